/*
 * Feeds intercepted touches to a GestureDetector. A completed single tap makes
 * onInterceptTouchEvent report onClick for the row under the finger. A long press reports
 * onLongClick from the detector's own callback. Interception always returns false, so the list
 * still handles every touch itself.
 */
package pl.sysazo.Listeners;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import pl.sysazo.Interfaces.IClickListener;

/**
 * Turns raw touches on the list into IClickListener calls.
 */
public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

    private GestureDetector gestureDetector;
    private IClickListener clickListener;

    public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final IClickListener clickListener) {
        this.clickListener = clickListener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true only tells onInterceptTouchEvent that this event completed a tap;
                // the click is sent from there.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {

                // The row is looked up at the press's coordinates, giving null when the press
                // falls between rows.
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());

                if (child != null && clickListener != null) {
                    clickListener.onLongClick(child, recyclerView.getChildPosition(child));
                }

            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

        View child = rv.findChildViewUnder(e.getX(), e.getY());
        // Because && stops early, the detector sees a touch only when it lands on a row and a
        // listener is set.
        if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
            clickListener.onClick(child, rv.getChildPosition(child));

        }
        return false;

    }


    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }
}

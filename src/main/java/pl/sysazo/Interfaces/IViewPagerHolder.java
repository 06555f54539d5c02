/*
 * Two-step holder contract: createView builds a view, and onBind fills it with the data at a
 * position.
 */
package pl.sysazo.Interfaces;

import android.content.Context;
import android.view.View;

public interface IViewPagerHolder<T> {
    View createView(Context context);

    void onBind(Context context, int position, T data);
}

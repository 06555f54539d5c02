/*
 * Callback contract for a tap or long press on the item at a position.
 */
package pl.sysazo.Interfaces;

import android.view.View;

public interface IClickListener {
    void onClick(View view, int position);

    void onLongClick(View view, int position);
}

/*
 * Callback that receives the clicked view and its position in the list.
 */
package pl.sysazo.Adapters.Listeners;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View view, int position);
}

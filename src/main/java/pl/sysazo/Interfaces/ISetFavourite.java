/*
 * Callback taking a Context, a String position and a Boolean ischeck flag.
 */
package pl.sysazo.Interfaces;

import android.content.Context;

public interface ISetFavourite {
    public void setFavorite(Context context, String position, Boolean ischeck);
}

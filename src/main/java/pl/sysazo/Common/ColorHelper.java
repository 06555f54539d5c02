/*
 * Resolves a color resource id to its ARGB int through ContextCompat.
 */
package pl.sysazo.Common;

import android.content.Context;

import androidx.core.content.ContextCompat;

public class ColorHelper {

    public static int getColor(Context context, int colorResId) {
        return ContextCompat.getColor(context, colorResId);
    }
}

/*
 * Maps a style number to a Titillium Web font loaded from the app's assets: 1 is semi-bold, 2
 * italic, 3 semi-bold italic, and any other value regular. Each call creates a new Typeface from
 * the font file.
 */
package pl.sysazo.Common;

import android.content.Context;
import android.graphics.Typeface;

public class TypefaceUtil {

    public static Typeface getTypeface(int iType, Context context) {
        switch (iType) {
            case 1:
                return Typeface.createFromAsset(context.getAssets(), "fonts/TitilliumWeb-SemiBold.ttf");
            case 2:
                return Typeface.createFromAsset(context.getAssets(), "fonts/TitilliumWeb-Italic.ttf");
            case 3:
                return Typeface.createFromAsset(context.getAssets(), "fonts/TitilliumWeb-SemiBoldItalic.ttf");
            default:
                return Typeface.createFromAsset(context.getAssets(), "fonts/TitilliumWeb-Regular.ttf");
        }
    }
}

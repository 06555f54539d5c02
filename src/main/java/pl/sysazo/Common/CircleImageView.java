/*
 * Network image view that shows every non-null bitmap it is given cropped to a circle.
 * setImageBitmap sends each bitmap through getCircularBitmap before displaying it.
 * getCircularBitmap paints the source through a clamped shader onto a square sized by the shorter
 * side, drawn as a round rectangle whose corner radius is half that side.
 */
package pl.sysazo.Common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

public class CircleImageView extends NetworkImageView {
    Context mContext;

    public CircleImageView(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Delegates to the three-argument constructor with style 0, which already sets mContext to the
     * same value.
     */
    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        mContext = context;
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // A null bitmap is ignored, leaving the current image in place rather than clearing it.
        if (bm == null)
            return;
        setImageDrawable(new BitmapDrawable(mContext.getResources(), getCircularBitmap(bm)));
    }

    public Bitmap getCircularBitmap(Bitmap bitmap) {
        // For a 200x120 bitmap the output is 120x120; the shader draws from the top-left, so the
        // rightmost 80 columns are cut off rather than centred.
        final int shortSide = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(shortSide, shortSide, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(shader);

        RectF rect = new RectF(0.0f, 0.0f, shortSide, shortSide);
        // Integer division: a side of 121 gives a radius of 60.0.
        float radius = shortSide / 2;
        canvas.drawRoundRect(rect, radius, radius, paint);
        return output;
    }
}

/*
 * Renders text as a QR code bitmap with ZXing at the highest error-correction level. Set modules
 * are coloured with moduleColor and all other pixels with backgroundColor. The bitmap takes the
 * size of the matrix that ZXing returns, and any encoding failure is printed and yields null.
 */
package pl.sysazo.Common;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

public class QRCodeHelper {

    /**
     * Size constants for callers; encodeAsBitmap itself uses only its w and h arguments.
     */
    public static final int WIDTH = 300;
    public static final int HEIGHT = 300;

    /**
     * ARGB colours: moduleColor paints the set modules and backgroundColor the rest.
     */
    public static int moduleColor=0XFF00539F;
    /**
     * Both colours are public and mutable static fields, so a change affects every later encoding.
     */
    public static int backgroundColor=0XFFFFFFFF;

    public static Bitmap encodeAsBitmap(String contents, int w, int h) {
        try{
            BitMatrix result;
            Map<EncodeHintType,Object> hintMap = new HashMap<EncodeHintType,Object>();
            // Level H keeps the code readable with roughly 30% of its modules damaged, at the cost
            // of a denser code.
            hintMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            result = new MultiFormatWriter().encode(contents, BarcodeFormat.QR_CODE, w, h,hintMap);
            // The matrix can be larger than w and h when the data needs more modules than fit, so
            // the bitmap uses the matrix's own size.
            int w2 = result.getWidth();
            int h2 = result.getHeight();
            int[] pixels = new int[w2*h2];
            for (int y = 0; y < h2; y++) {
                // Row-major layout places pixel (x, y) at y*w2+x, which matches the stride w2
                // passed to setPixels.
                int offset = y * w2;
                for (int x = 0; x < w2; x++) {
                    pixels[offset + x] = result.get(x, y) ? moduleColor : backgroundColor;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(w2, h2, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, w2, 0, 0, w2,h2);
            return bitmap;
        }catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}

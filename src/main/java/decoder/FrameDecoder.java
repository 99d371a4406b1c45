/*
 * Wraps an entire preview frame as a luminance source and runs zxing's multi-format reader over
 * it, turning the no-code failure into null.
 */
package decoder;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * Decodes camera preview frames (NV21: the luminance plane comes first) with zxing.
 */
public class FrameDecoder {

    /**
     * Returns null when the frame holds no code.
     */
    public static Result decode(byte[] frame, int width, int height) {
        // The crop starts at the origin, covers the full frame and is not mirrored; only the first
        // width*height bytes, the luminance plane, are read.
        PlanarYUVLuminanceSource source =
                new PlanarYUVLuminanceSource(frame, width, height, 0, 0, width, height, false);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return null;
        }
    }

    public static String getText(Result result) {
        // result must not be null, so check decode's return value before passing it here.
        return result.getText();
    }
}

package maxicode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;

import java.util.Map;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.maxicode.decoder.Decoder;

/**
 * This implementation can detect and decode a MaxiCode in an image.
 */
public final class MaxiCodeReader implements Reader {

    private static final ResultPoint[] NO_POINTS = new ResultPoint[0];

    private final Decoder decoder = new Decoder();

    /**
     * Locates and decodes a MaxiCode in an image. Only pure images are supported,
     * so the PURE_BARCODE hint is required.
     *
     * @return the decoded result
     * @throws NotFoundException if a MaxiCode cannot be found
     */
    @Override
    public Result decode(BinaryBitmap image, Map<DecodeHintType,?> hints) {
        try {
            // Only pure images are handled, so decoding is refused unless PURE_BARCODE is present;
            // the one-argument decode passes null hints and therefore always fails here.
            if (hints == null || !hints.containsKey(DecodeHintType.PURE_BARCODE)) {
                throw NotFoundException.getNotFoundInstance();
            }
            BitMatrix bits = sampleGrid(image.getBlackMatrix());
            DecoderResult decoderResult = decoder.decode(bits, hints);
            Result result = new Result(decoderResult.getText(),
                    decoderResult.getRawBytes(),
                    NO_POINTS,
                    BarcodeFormat.MAXICODE);
            String ecLevel = decoderResult.getECLevel();
            if (ecLevel != null) {
                result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
            }
            return result;
        } catch (Throwable thrown) {
            // Checked exceptions such as NotFoundException are rethrown unchanged even though this
            // method declares none.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Locates and decodes a MaxiCode in an image without hints.
     *
     * @return the decoded result
     * @throws NotFoundException if a MaxiCode cannot be found
     */
    @Override
    public Result decode(BinaryBitmap image) {
        return decode(image, null);
    }

    @Override
    public void reset() {
        // do nothing
    }

    /**
     * This method detects a code in a "pure" image -- that is, pure monochrome image
     * which contains only an unrotated, unskewed, image of a code, with some white border
     * around it. This is a specialized method that works exceptionally fast in this special
     * case.
     */
    private static BitMatrix sampleGrid(BitMatrix image) throws NotFoundException {
        int[] enclosingRectangle = image.getEnclosingRectangle();
        // A null here means no barcode area was found; otherwise entries 0 to 3 are read as left,
        // top, width and height.
        if (enclosingRectangle == null) {
            throw NotFoundException.getNotFoundInstance();
        }

        int left = enclosingRectangle[0];
        int top = enclosingRectangle[1];
        int width = enclosingRectangle[2];
        int height = enclosingRectangle[3];

        // Now just read off the bits
        BitMatrix bits = new BitMatrix(30, 33);
        for (int y = 0; y < 33; y++) {
            // Samples the vertical centre of each of the 33 rows; with height 330, row 0 reads top
            // + 5 and row 1 reads top + 15.
            int iy = top + (y * height + height / 2) / 33;
            for (int x = 0; x < 30; x++) {
                // Odd rows are shifted right by half a module, matching MaxiCode's offset rows;
                // with width 300, column 0 reads left + 5 on even rows and left + 10 on odd rows.
                int ix = left + (x * width + width / 2 + (y & 0x01) * width / 2) / 30;
                if (image.get(ix, iy)) {
                    bits.set(x, y);
                }
            }
        }
        return bits;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so any Throwable passes through; the RuntimeException
        // return type only lets callers write "throw".
        throw (T) thrown;
    }

}

/*
 * Draws a MaxiCode image module by module and checks that the MaxiCodeReader in this package
 * decodes it only when told the image is a pure barcode. Which codeword bit each module carries is
 * learned from zxing's own parser, reached by reflection, so the drawing follows zxing's reading
 * order. Check words come from zxing's Reed-Solomon encoder over the MaxiCode field.
 */
package maxicode;

import static org.junit.Assert.*;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.ReedSolomonEncoder;
import com.google.zxing.RGBLuminanceSource;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

public class MaxiCodeReaderTest {

    private static final int MODULE = 10;

    /** zxing's own codeword reader, which is package-private. */
    private static byte[] readCodewords(BitMatrix grid) throws Exception {
        // The class and its method are package-private, so setAccessible is needed; a rename
        // inside zxing breaks this lookup.
        Class<?> parser = Class.forName("com.google.zxing.maxicode.decoder.BitMatrixParser");
        Constructor<?> constructor = parser.getDeclaredConstructor(BitMatrix.class);
        constructor.setAccessible(true);
        Method read = parser.getDeclaredMethod("readCodewords");
        read.setAccessible(true);
        return (byte[]) read.invoke(constructor.newInstance(grid));
    }

    /** Error correction over the codewords whose index, less start, has the given parity (-1: all). */
    private static void correct(int[] codewords, int start, int data, int ec, int parity) {
        // With parity -1 the block is every codeword from start; with 0 or 1 it is every second
        // one, and both counts are halved. For (20, 84, 40, 0) the block is the 62 words at 20, 22
        // … 142, of which 42 are data, and the 20 check words go back to 104, 106 … 142.
        int step = parity < 0 ? 1 : 2;
        int[] block = new int[(data + ec) / step];
        for (int i = 0; i < block.length; i++) {
            block[i] = codewords[start + i * step + Math.max(parity, 0)];
        }
        // encode overwrites the block's last ec/step entries with check words, and only those
        // entries are copied back.
        new ReedSolomonEncoder(GenericGF.MAXICODE_FIELD_64).encode(block, ec / step);
        for (int i = data / step; i < block.length; i++) {
            codewords[start + i * step + Math.max(parity, 0)] = block[i];
        }
    }

    /** A pure mode-4 MaxiCode of upper-case text: even rows hold 30 modules, odd rows 29, half a module in. */
    private static BinaryBitmap symbol(String text) throws Exception {
        int[] datawords = new int[94];
        // The first data word is the mode, 4. The text follows with 'A' as 1, so "HELLO" gives 8,
        // 5, 12, 12, 15, and every later word is 33.
        datawords[0] = 4;
        for (int i = 1; i < datawords.length; i++) {
            datawords[i] = i <= text.length() ? text.charAt(i - 1) - 'A' + 1 : 33;
        }
        int[] codewords = new int[144];
        // The first 10 data words fill positions 0 to 9 and the other 84 fill 20 to 103, leaving
        // 10 to 19 and 104 to 143 for check words.
        System.arraycopy(datawords, 0, codewords, 0, 10);
        System.arraycopy(datawords, 10, codewords, 20, 84);
        correct(codewords, 0, 10, 10, -1);
        correct(codewords, 20, 84, 40, 0);
        correct(codewords, 20, 84, 40, 1);

        int width = 30 * MODULE;
        int height = 33 * MODULE;
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, 0xFFFFFFFF);
        for (int y = 0; y < 33; y++) {
            for (int x = 0; x < 30 - (y & 1); x++) {
                // A grid with only this module set makes the parser return at most one nonzero
                // byte: its index is the codeword that owns the module, and its value is the bit's
                // mask. The module is dark when that bit is set in the codeword, and a module that
                // no codeword owns stays dark.
                BitMatrix one = new BitMatrix(30, 33);
                one.set(x, y);
                byte[] bit = readCodewords(one);
                boolean dark = true;
                for (int w = 0; w < bit.length; w++) {
                    if (bit[w] != 0) {
                        dark = (codewords[w] & bit[w]) != 0;
                    }
                }
                for (int py = 0; dark && py < MODULE; py++) {
                    for (int px = 0; px < MODULE; px++) {
                        // Odd rows are shifted right by half a module, 5 pixels: module (0, 1)
                        // covers columns 5 to 14 of pixel rows 10 to 19.
                        pixels[(y * MODULE + py) * width + x * MODULE + (y & 1) * MODULE / 2 + px] = 0xFF000000;
                    }
                }
            }
        }
        return new BinaryBitmap(new GlobalHistogramBinarizer(new RGBLuminanceSource(width, height, pixels)));
    }

    @Test
    public void pureImageDecodesWithHintAndIsRefusedWithout() throws Exception {
        BinaryBitmap image = symbol("HELLO");
        Map<DecodeHintType, ?> pure = Map.of(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
        assertEquals("HELLO", new MaxiCodeReader().decode(image, pure).getText());
        // Without PURE_BARCODE, the reader must throw NotFoundException for the same image.
        assertThrows(NotFoundException.class, () -> new MaxiCodeReader().decode(image));
    }
}

/*
 * Decodes an ImageSource into a BitmapGifPair that holds either a still bitmap or an animated GIF
 * drawable. decode borrows a scratch buffer from the shared ByteArrayPool. A source with a stream
 * is wrapped in a buffered stream over that buffer, its header type is sniffed, and the stream is
 * rewound; the GIF decoder is tried only for GIF data. A source without a stream, or a GIF that
 * yields no result, goes to the bitmap decoder instead. Single-frame GIFs become a bitmap resource
 * of their first frame, so only animations keep the drawable.
 */
package app.gif;

import android.graphics.Bitmap;

import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.IOException;
import java.io.InputStream;

import bitmap.BitmapResource;
import bitmap.ImageHeaderParser;
import gifdrawable.GifDrawable;
import load.ResourceDecoder;
import model.ImageSource;
import pool.BitmapPool;
import resource.Resource;
import util.ByteArrayPool;

/**
 * A Glide based GifDecoder
 */
public class GifImageDecoder implements ResourceDecoder<ImageSource, BitmapGifPair> {
    /**
     * Both default factories have no fields, so one shared instance serves every decoder built
     * through the public constructor.
     */
    private static final HeaderParserWrapper defaultParserFactory = new HeaderParserWrapper();
    private static final StreamFactory defaultStreamFactory = new StreamFactory();

    private final ResourceDecoder<ImageSource, Bitmap> bitmapDecoder;
    private final ResourceDecoder<InputStream, GifDrawable> gifDecoder;
    /**
     * Despite the name, this is a BitmapPool; it backs the BitmapResource made from a single-frame
     * GIF's first frame.
     */
    private final BitmapPool arrayPool;
    private final HeaderParserWrapper parserFactory;
    private final StreamFactory streamFactory;

    /**
     * Built on the first getId call and reused on later calls.
     */
    private String cachedId;

    public GifImageDecoder(ResourceDecoder<ImageSource, Bitmap> bitmapDecoder,
                           ResourceDecoder<InputStream, GifDrawable> gifDecoder, BitmapPool arrayPool) {
        this(bitmapDecoder, gifDecoder, arrayPool, defaultParserFactory, defaultStreamFactory);
    }

    GifImageDecoder(ResourceDecoder<ImageSource, Bitmap> bitmapDecoder,
                    ResourceDecoder<InputStream, GifDrawable> gifDecoder, BitmapPool arrayPool,
                    HeaderParserWrapper parserFactory, StreamFactory streamFactory) {
        this.bitmapDecoder = bitmapDecoder;
        this.gifDecoder = gifDecoder;
        this.arrayPool = arrayPool;
        this.parserFactory = parserFactory;
        this.streamFactory = streamFactory;
    }

    @Override
    public Resource<BitmapGifPair> decode(ImageSource source, int width, int height) throws IOException {
        // The buffer goes back to the pool in finally, even when decoding throws, so nothing may
        // keep using it after decode returns.
        ByteArrayPool pool = ByteArrayPool.get();
        byte[] tempHeaderBytes = pool.getBytes();
        try {
            BitmapGifPair pair = decodeSource(source, width, height, tempHeaderBytes);

            // A null pair means neither decoder produced anything; it maps to null rather than
            // reaching GifResource, whose constructor rejects null.
            return pair != null ? new GifResource(pair) : null;
        } finally {
            pool.releaseBytes(tempHeaderBytes);
        }
    }

    private BitmapGifPair decodeSource(
            ImageSource source, int width, int height, byte[] bytes) throws IOException {
        // Decode from the stream when there is one, else as a bitmap.
        return source.getStream() != null
                ? decodeStream(source, width, height, bytes) : decodeBitmap(source, width, height);
    }

    private BitmapGifPair decodeBitmap(ImageSource source, int width, int height) throws IOException {
        Resource<Bitmap> bitmapResource = bitmapDecoder.decode(source, width, height);
        // Only the bitmap slot is filled, and a null decode result passes through as null.
        return bitmapResource != null ? new BitmapGifPair(bitmapResource, null) : null;
    }

    private BitmapGifPair decodeGif(InputStream is, int width, int height) throws IOException {
        BitmapGifPair bitmapGifPair = null;
        Resource<GifDrawable> gifResource = gifDecoder.decode(is, width, height);
        if (gifResource != null) {
            GifDrawable drawable = gifResource.get();
            // Example: a GIF with 1 frame is stored as a BitmapResource of its first frame with an
            // empty GIF slot. With 2 or more frames, the drawable resource is kept and the bitmap
            // slot is null.
            if (drawable.getFrameCount() > 1) {
                bitmapGifPair = new BitmapGifPair(null, gifResource);
            } else {
                BitmapResource frameLoader = new BitmapResource(drawable.getFirstFrame(), arrayPool);
                bitmapGifPair = new BitmapGifPair(frameLoader, null);
            }
        }

        return bitmapGifPair;
    }

    private BitmapGifPair decodeStream(
            ImageSource source, int width, int height, byte[] bytes) throws IOException {
        InputStream bis = streamFactory.wrapStream(source.getStream(), bytes);
        // Reset is only guaranteed if the header parser reads no more than 2048 bytes past this
        // mark.
        bis.mark(2048);
        ImageHeaderParser.ImageType type = parserFactory.parseHeader(bis);
        // Rewinds so that whichever decoder runs next reads the data from its first byte.
        bis.reset();

        BitmapGifPair result = null;
        if (type == ImageHeaderParser.ImageType.GIF) {
            result = decodeGif(bis, width, height);
        }
        // Decoding the gif failed, or we intended to decode a still image.
        if (result == null) {
            // Reuses the buffered stream with the original descriptor, so the bitmap decoder reads
            // the same data through the same pooled buffer.
            result = decodeBitmap(new ImageSource(bis, source.getDescriptor()), width, height);
        }
        return result;
    }

    @Override
    public String getId() {
        if (cachedId == null) {
            // Example: a GIF decoder id "G" and a bitmap decoder id "B" give "GB"; the GIF id
            // always comes first.
            cachedId = gifDecoder.getId() + bitmapDecoder.getId();
        }
        return cachedId;
    }

    /**
     * Kept as an instance so that the package-private constructor can supply a different header
     * parser.
     */
    static class HeaderParserWrapper {
        public ImageHeaderParser.ImageType parseHeader(InputStream is) throws IOException {
            return new ImageHeaderParser(is).getType();
        }
    }

    static class StreamFactory {
        /**
         * The wrapper reads ahead into the pooled buffer, which provides the mark and reset that
         * decodeStream relies on.
         */
        public InputStream wrapStream(InputStream is, byte[] buffer) {
            return new RecyclableBufferedInputStream(is, buffer);
        }
    }
}

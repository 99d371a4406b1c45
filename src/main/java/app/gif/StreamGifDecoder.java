/*
 * Adapts a decoder of ImageSource into a decoder of raw InputStream, so stream-based callers reuse
 * the same pair decoder and its id.
 */
package app.gif;

import java.io.IOException;
import java.io.InputStream;

import load.ResourceDecoder;
import model.ImageSource;
import resource.Resource;

public class StreamGifDecoder implements ResourceDecoder<InputStream, BitmapGifPair> {
    private final ResourceDecoder<ImageSource, BitmapGifPair> resourceDecoder;

    public StreamGifDecoder(ResourceDecoder<ImageSource, BitmapGifPair> resourceDecoder) {
        this.resourceDecoder = resourceDecoder;
    }

    @Override
    public Resource<BitmapGifPair> decode(InputStream source, int width, int height) throws IOException {
        // A null descriptor is used, so the stream is the only data the delegate receives.
        ImageSource wrapped =
                new ImageSource(source, null);
        return resourceDecoder.decode(wrapped, width, height);
    }

    @Override
    public String getId() {
        return resourceDecoder.getId();
    }
}

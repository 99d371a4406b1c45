/*
 * Assembles a provider that loads images as a BitmapGifPair by combining a bitmap provider with a
 * GIF drawable provider. The constructor builds one GifImageDecoder from both providers' stream
 * decoders and the bitmap pool. That same instance serves ImageSource input directly and file
 * input through a StreamGifDecoder inside a FileToStreamDecoder. Finished resources are encoded by
 * a GifEncoder built from both providers, while source data uses only the bitmap provider's
 * encoder.
 */
package app.gif;

import android.graphics.Bitmap;

import java.io.File;
import java.io.InputStream;

import file.FileToStreamDecoder;
import gifdrawable.GifDrawable;
import load.Encoder;
import load.ResourceDecoder;
import load.ResourceEncoder;
import model.ImageSource;
import pool.BitmapPool;
import provider.DataLoadProvider;

/**
 * Gif 解析工厂
 */
public class GifDecoderFactory implements DataLoadProvider<ImageSource, BitmapGifPair> {
    /**
     * Although named transformation, this holds a ResourceEncoder; getTransformation returns it.
     */
    private final ResourceEncoder<BitmapGifPair> transformation;
    private final Encoder<ImageSource> sourceEncoder;
    private final ResourceDecoder<ImageSource, BitmapGifPair> streamDecoder;
    private final ResourceDecoder<File, BitmapGifPair> fileDecoder;

    public GifDecoderFactory(DataLoadProvider<ImageSource, Bitmap> bitmapLoader,
                             DataLoadProvider<InputStream, GifDrawable> gifLoader, BitmapPool bitmapPool) {
        GifImageDecoder gifImageDecoder = new GifImageDecoder(bitmapLoader.getStreamDecoder(), gifLoader.getStreamDecoder(), bitmapPool);
        fileDecoder = new FileToStreamDecoder<>(new StreamGifDecoder(gifImageDecoder));
        streamDecoder = gifImageDecoder;
        // Both arguments come from the providers' getTransformation, so the combined encoder works
        // on whichever slot a pair holds.
        transformation = new GifEncoder(bitmapLoader.getTransformation(), gifLoader.getTransformation());
        sourceEncoder = bitmapLoader.getSourceEncoder();
    }

    @Override
    public ResourceDecoder<File, BitmapGifPair> getFileDecoder() {
        return fileDecoder;
    }

    @Override
    public Encoder<ImageSource> getSourceEncoder() {
        return sourceEncoder;
    }

    @Override
    public ResourceEncoder<BitmapGifPair> getTransformation() {
        return transformation;
    }

    @Override
    public ResourceDecoder<ImageSource, BitmapGifPair> getStreamDecoder() {
        return streamDecoder;
    }
}

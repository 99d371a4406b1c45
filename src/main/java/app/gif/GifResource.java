/*
 * Wraps a non-null BitmapGifPair as a Resource, reporting the pair's size and recycling whichever
 * of its bitmap and GIF resources are present.
 */
package app.gif;

import android.graphics.Bitmap;

import gifdrawable.GifDrawable;
import resource.Resource;

/**
 * A resource class wrapping an {@link BitmapGifPair}.
 */
public class GifResource implements Resource<BitmapGifPair> {

    private final BitmapGifPair data;

    public GifResource(BitmapGifPair bitmapGifPair) {
        // Failing here means get, getSize and recycle can use data without null checks.
        if (bitmapGifPair == null) {
            throw new NullPointerException("Data must not be null");
        }
        data = bitmapGifPair;
    }


    @Override
    public BitmapGifPair get() {
        return data;
    }

    @Override
    public int getSize() {
        return data.getSize();
    }

    @Override
    public void recycle() {
        // Either slot may be null; each non-null one is recycled, so a pair holding both releases
        // both.
        Resource<Bitmap> bitmapResource = data.getBitmapResource();
        if (bitmapResource != null) {
            bitmapResource.recycle();
        }

        Resource<GifDrawable> gifResource = data.getGifResource();
        if (gifResource != null) {
            gifResource.recycle();
        }
    }
}

/*
 * Applies a size transformation to a BitmapGifPair, using a bitmap transformation for still images
 * and a GIF drawable transformation for animations. The public constructor derives the GIF
 * transformation from the bitmap one through GifDrawableTransformation, so both paths apply the
 * same bitmap transform. When the delegate returns an equal resource, the original wrapper comes
 * back unchanged. Any new result is wrapped in a fresh GifResource, with the other slot copied
 * over.
 */
package app.gif;

import android.graphics.Bitmap;

import gifdrawable.GifDrawable;
import gifdrawable.GifDrawableTransformation;
import load.Transformation;
import pool.BitmapPool;
import resource.Resource;

/**
 * 类描述：gif图片处理器
 */
public class GifTransformation implements Transformation<BitmapGifPair> {

    private final Transformation<Bitmap> bitmapTransformation;
    private final Transformation<GifDrawable> gifTransformation;

    public GifTransformation(BitmapPool bitmapPool, Transformation<Bitmap> bitmapTransformation) {
        this(bitmapTransformation, new GifDrawableTransformation(bitmapTransformation, bitmapPool));
    }

    GifTransformation(Transformation<Bitmap> bitmapTransformation, Transformation<GifDrawable> gifTransformation) {
        this.bitmapTransformation = bitmapTransformation;
        this.gifTransformation = gifTransformation;
    }

    @Override
    public Resource<BitmapGifPair> transform(Resource<BitmapGifPair> resource, int outWidth,
                                             int outHeight) {
        Resource<Bitmap> bitmapResource = resource.get().getBitmapResource();
        Resource<GifDrawable> gifResource = resource.get().getGifResource();
        // The bitmap slot takes priority: when it is present, a GIF slot is left untransformed
        // even if it is also set.
        if (bitmapResource != null && bitmapTransformation != null) {
            Resource<Bitmap> transformed = bitmapTransformation.transform(bitmapResource, outWidth, outHeight);
            // An equal result means the delegate kept its input, so no new pair or wrapper is
            // created.
            if (!bitmapResource.equals(transformed)) {
                BitmapGifPair pair = new BitmapGifPair(transformed, resource.get().getGifResource());
                return new GifResource(pair);
            } else {
                return resource;
            }
        } else if (gifResource != null && gifTransformation != null) {
            Resource<GifDrawable> transformed = gifTransformation.transform(gifResource, outWidth, outHeight);
            if (!gifResource.equals(transformed)) {
                BitmapGifPair pair =
                        new BitmapGifPair(resource.get().getBitmapResource(), transformed);
                return new GifResource(pair);
            } else {
                return resource;
            }
        }
        // Reached when no present slot has a matching non-null transformation, which includes a
        // pair with both slots empty.
        return resource;
    }

    @Override
    public String getId() {
        // Only the bitmap transformation contributes to the id, so instances that share it but
        // differ in GIF transformation report the same id.
        return bitmapTransformation.getId();
    }
}

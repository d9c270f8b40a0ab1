// Stand-in for Google Play services' image loader (its real one never calls back without the Play
// services app): loads a picture from its uri and hands it to the listener on the main thread.
package com.google.android.gms.common.images;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;

public class ImageManager {

    public interface OnImageLoadedListener {
        void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable);
    }

    private final Context context;

    private ImageManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ImageManager create(Context context) {
        return new ImageManager(context);
    }

    public void loadImage(final OnImageLoadedListener listener, final Uri uri) {
        Drawable drawable = null;
        // Reads the picture on the calling thread, unlike Play services' loader. Only the callback
        // is posted.
        try (InputStream stream = context.getContentResolver().openInputStream(uri)) {
            drawable = Drawable.createFromStream(stream, uri.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        final Drawable loaded = drawable;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onImageLoaded(uri, loaded, loaded != null);
            }
        });
    }
}

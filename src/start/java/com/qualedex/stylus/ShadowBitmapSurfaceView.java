/*
 * Gives a SurfaceView under Robolectric a surface that is a Bitmap, so the game can draw frames
 * and a screenshot can read them back. One holder lives as long as the shadow, and both getHolder
 * and getFakeSurfaceHolder hand out that same holder. Attaching to a window posts the surface's
 * creation to the main looper, so it runs once layout has given the view its size. The holder then
 * makes the Bitmap and tells its callbacks that the surface was created and changed. Until then
 * lockCanvas gives null and the frame is empty.
 */
package com.qualedex.stylus;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's surface (Robolectric gives a SurfaceView none): its holder hands out a Canvas over a
 * Bitmap and calls surfaceCreated/surfaceChanged after the first layout, as a device does.
 */
@Implements(SurfaceView.class)
public class ShadowBitmapSurfaceView extends ShadowSurfaceView {
    @RealObject private SurfaceView realView;
    private final BitmapSurfaceHolder holder = new BitmapSurfaceHolder();

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    /**
     * Returns the bitmap holder too, so code using Robolectric's fake-holder API reaches the same
     * callbacks and bitmap.
     */
    @Override
    public FakeSurfaceHolder getFakeSurfaceHolder() {
        return holder;
    }

    /** The surface's pixels: the last frame drawn. */
    public Bitmap getBitmap() {
        return holder.bitmap;
    }

    @Implementation
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Posting defers creation until after the first layout; called directly here, width and
        // height would still be 0 and create would return without a surface.
        realView.post(() -> holder.create(realView.getWidth(), realView.getHeight()));
    }

    static class BitmapSurfaceHolder extends FakeSurfaceHolder {
        private Bitmap bitmap;

        void create(int width, int height) {
            // Runs at most once: a second call keeps the first bitmap. A size of 0, as before
            // layout, makes no surface, and only this one call is posted per attach.
            if (bitmap != null || width <= 0 || height <= 0) {
                return;
            }
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // Callbacks learn of the surface only after the bitmap exists, so a lockCanvas made
            // inside surfaceCreated already gets a Canvas.
            for (Callback callback : getCallbacks()) {
                callback.surfaceCreated(this);
            }
            emitSurfaceChanged(PixelFormat.RGBA_8888, width, height);
        }

        /**
         * Each call wraps the same bitmap, so whatever is drawn lands directly in getBitmap's
         * pixels; null before create tells the drawer there is no surface yet.
         */
        @Override public Canvas lockCanvas() {
            return bitmap == null ? null : new Canvas(bitmap);
        }

        @Override public Canvas lockCanvas(Rect dirty) {
            return lockCanvas();
        }

        /**
         * Nothing to post: the Canvas has already drawn into the bitmap.
         */
        @Override public void unlockCanvasAndPost(Canvas canvas) {
        }

        /**
         * An empty Rect before create, else the bitmap's size.
         */
        @Override public Rect getSurfaceFrame() {
            return bitmap == null ? new Rect() : new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
    }
}

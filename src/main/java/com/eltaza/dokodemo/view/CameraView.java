/*
 * Opens the default camera in startPreview, attaches it to this view's surface and starts a focus
 * loop on the view's message queue. The loop keeps running until stopPreview removes it. Each
 * finished focus calls onAutoFocus and schedules the next attempt, so focusing repeats for as long
 * as a camera is held. Frames arrive on every preview tick, but the flag that the owner toggles
 * decides whether they go on to onFrame. stopPreview is the only place that releases the camera.
 * The surface callbacks only attach the display again.
 */
package com.eltaza.dokodemo.view;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows the back camera's preview while started. It focuses again and again, reports each
 * completed focus, and while oneShotAfterAutoFocus is on hands preview frames to the callback.
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Gap between one focus ending, or failing to start, and the next autoFocus call.
     */
    private static final long FOCUS_INTERVAL_MS = 1000;

    public interface CameraCallback {
        void onFrame(byte[] data);

        void onAutoFocus();
    }

    private Camera camera;
    private Camera.Size previewSize;
    private CameraCallback cameraCallback;
    /**
     * Checked on every preview frame; volatile makes a change from any thread visible to the next
     * check.
     */
    private volatile boolean oneShotAfterAutoFocus = false;

    /**
     * Posts itself again after each focus result and after each failed attempt, forming a loop
     * that stopPreview ends by removing the pending run.
     */
    private final Runnable focusTask = new Runnable() {
        @Override
        public void run() {
            // Once stopPreview has cleared camera, this run posts nothing more and the loop stops.
            if (camera == null) {
                return;
            }
            try {
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera focused) {
                        if (cameraCallback != null) {
                            cameraCallback.onAutoFocus();
                        }
                        // The next focus is scheduled only after this one completes, so focus
                        // attempts never overlap.
                        postDelayed(focusTask, FOCUS_INTERVAL_MS);
                    }
                });
            } catch (RuntimeException e) {
                // The preview may not run yet; try again later.
                postDelayed(focusTask, FOCUS_INTERVAL_MS);
            }
        }
    };

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setCameraCallback(CameraCallback cameraCallback) {
        this.cameraCallback = cameraCallback;
    }

    public void setOneShotAfterAutoFocus(boolean oneShotAfterAutoFocus) {
        this.oneShotAfterAutoFocus = oneShotAfterAutoFocus;
    }

    public Camera.Size getPreviewSize() {
        return previewSize;
    }

    public void startPreview() {
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            Log.e("CameraView", "camera unavailable", e);
        }
        // Camera.open() returns null when the device has no back-facing camera, and in that case
        // there is nothing to preview or focus.
        if (camera == null) {
            return;
        }
        // Read once after opening so that callers can size or parse frames; the size is not
        // changed here.
        previewSize = camera.getParameters().getPreviewSize();
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera previewCamera) {
                // While the flag is off or no callback is set, frames are dropped rather than
                // queued.
                if (oneShotAfterAutoFocus && cameraCallback != null) {
                    cameraCallback.onFrame(data);
                }
            }
        });
        // The display is set before camera.startPreview; if the surface is created later,
        // surfaceCreated attaches it again.
        setDisplay();
        camera.startPreview();
        // The first focus runs on a later turn of the view's queue, after the preview has started.
        post(focusTask);
    }

    public void stopPreview() {
        // Removed first so that a queued focus run cannot call autoFocus on a released camera.
        removeCallbacks(focusTask);
        if (camera != null) {
            // Clearing the preview callback before release stops frames from reaching onFrame
            // during teardown.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            // With camera set to null, focusTask and surfaceCreated skip their work and
            // startPreview can open a new camera.
            camera = null;
        }
    }

    private void setDisplay() {
        try {
            camera.setPreviewDisplay(getHolder());
        } catch (IOException e) {
            Log.e("CameraView", "preview display", e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Attaches the display only while a camera is open; a surface created before startPreview
        // is attached there instead.
        if (camera != null) {
            setDisplay();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}

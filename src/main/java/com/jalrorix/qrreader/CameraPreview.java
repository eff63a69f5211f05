/*
 * Shows the camera's preview on a SurfaceView and drives it from the surface's lifecycle.
 * surfaceCreated binds the display. surfaceChanged restarts the preview with the frame callback
 * and one autofocus request. surfaceDestroyed detaches the callback and stops the preview. A
 * camera error in any of these steps is logged rather than thrown.
 */
package com.jalrorix.qrreader;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * The QR reader's camera preview: it hands each frame to the preview callback and starts the
 * autofocus loop. The camera is released by QRCodeReaderView, not here.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "CameraPreview";
    private final Camera camera;
    private final Camera.PreviewCallback previewCallback;
    private final Camera.AutoFocusCallback autoFocusCallback;

    public CameraPreview(Context context, Camera camera, Camera.PreviewCallback previewCallback,
                         Camera.AutoFocusCallback autoFocusCallback) {
        super(context);
        this.camera = camera;
        this.previewCallback = previewCallback;
        this.autoFocusCallback = autoFocusCallback;
        // Registers this view for its own surface events; nothing starts until the surface exists.
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            Log.e(TAG, "setPreviewDisplay: " + e.getMessage());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        try {
            // The preview is stopped before rebinding because the surface's size or format may
            // have changed.
            camera.stopPreview();
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(previewCallback);
            camera.startPreview();
            // autoFocus focuses once per call, so any repeat has to be started from the focus
            // callback.
            camera.autoFocus(autoFocusCallback);
        } catch (Exception e) {
            Log.e(TAG, "starting the preview: " + e.getMessage());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        try {
            // The frame callback is cleared before stopping, so no frame is delivered after the
            // surface is gone.
            camera.setPreviewCallback(null);
            camera.stopPreview();
        } catch (Exception e) {
            Log.e(TAG, "stopping the preview: " + e.getMessage());
        }
    }
}

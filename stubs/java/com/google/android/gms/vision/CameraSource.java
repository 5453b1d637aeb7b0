// Stand-in for Play Services Vision's CameraSource (com.google.android.gms.vision.CameraSource): a camera device; this one sends no frames to its detector.
package com.google.android.gms.vision;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.zalnotor.utils.LogUtils;

import java.io.IOException;

/**
 * Opens the host's camera on start and shows its preview, as the real source does, so callers
 * that read the camera (by reflection) can set its parameters. No frames reach the detector.
 */
public class CameraSource {
    public Context context;
    public int requestedPreviewWidth;
    public int requestedPreviewHeight;
    public boolean autoFocusEnabled;
    // The one Camera field: callers find it by its type.
    private Camera camera;

    public void start(SurfaceHolder holder) throws IOException {
        if (camera != null) return;
        camera = Camera.open();
        if (camera == null) throw new IOException("No camera");
        try {
            Camera.Parameters params = camera.getParameters();
            // Asks for this exact size, where the real source picks the nearest supported one.
            if (requestedPreviewWidth > 0) params.setPreviewSize(requestedPreviewWidth, requestedPreviewHeight);
            if (autoFocusEnabled) params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(params);
        } catch (Exception e) {
            LogUtils.log(context, e);
        }
        camera.setPreviewDisplay(holder);
        camera.startPreview();
    }

    public void stop() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void release() {
        stop();
    }

    public static class Builder {
        public CameraSource cameraSource = new CameraSource();

        /**
         * The detector is ignored here, so nothing feeds it frames.
         */
        public Builder(Context context, Detector<?> detector) {
            cameraSource.context = context;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            cameraSource.requestedPreviewWidth = width;
            cameraSource.requestedPreviewHeight = height;
            return this;
        }

        public Builder setAutoFocusEnabled(boolean autoFocusEnabled) {
            cameraSource.autoFocusEnabled = autoFocusEnabled;
            return this;
        }

        public CameraSource build() {
            return cameraSource;
        }
    }
}

package com.valrelin.videolocker.applock;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.IOException;
import java.util.List;

/**
 * Shows the camera preview on a SurfaceView that already sits in the layout (the intruder selfie
 * needs a running preview). The preview itself is an empty, zero-size view: callers add it to the
 * screen only to keep the screen on while the photo is taken.
 */
public class CameraPreview extends View implements SurfaceHolder.Callback {

    private final SurfaceHolder holder;
    private Camera camera;
    private boolean surfaceReady;

    public CameraPreview(Context context, SurfaceView surfaceView) {
        super(context);
        holder = surfaceView.getHolder();
        holder.addCallback(this);
    }

    /**
     * Shows this camera's preview on the surface, at once when the surface is ready, else as soon
     * as it is created.
     */
    public void setCamera(Camera camera) {
        this.camera = camera;
        if (camera != null && surfaceReady) {
            startPreview(getWidth(), getHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        surfaceReady = true;
        if (camera != null) {
            try {
                camera.setPreviewDisplay(surfaceHolder);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        surfaceReady = true;
        if (camera != null) {
            startPreview(width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        surfaceReady = false;
        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Restarts the preview on the surface, with the supported preview size nearest to width x
     * height when the surface size is known.
     */
    private void startPreview(int width, int height) {
        try {
            camera.stopPreview();
            if (width > 0 && height > 0) {
                Camera.Parameters parameters = camera.getParameters();
                Camera.Size size = nearestSize(parameters.getSupportedPreviewSizes(), width, height);
                if (size != null) {
                    parameters.setPreviewSize(size.width, size.height);
                    camera.setParameters(parameters);
                }
            }
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Camera.Size nearestSize(List<Camera.Size> sizes, int width, int height) {
        Camera.Size best = null;
        if (sizes == null) {
            return null;
        }
        long bestDiff = Long.MAX_VALUE;
        for (Camera.Size s : sizes) {
            long diff = Math.abs((long) s.width * s.height - (long) width * height);
            if (diff < bestDiff) {
                bestDiff = diff;
                best = s;
            }
        }
        return best;
    }
}

// Stand-in for MediaPipe's camera helper. The camera is a device and is not here: this one draws a
// plain frame into the given texture at the asked frame rate, on the main looper.
package com.google.mediapipe.components;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;

public class h extends a {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Surface surface;
    private Runnable drawFrame;

    public void w(Activity activity, a_2 cameraFacing, SurfaceTexture surfaceTexture,
                  Size targetSize, int frameRate) {
        surfaceTexture.setDefaultBufferSize(targetSize.getWidth(), targetSize.getHeight());
        surface = new Surface(surfaceTexture);
        long periodMs = 1000 / frameRate;
        drawFrame = new Runnable() {
            @Override
            public void run() {
                Canvas canvas = surface.lockCanvas(null);
                canvas.drawColor(Color.GRAY);
                surface.unlockCanvasAndPost(canvas);
                handler.postDelayed(this, periodMs);
            }
        };
        listener.onCameraStarted(surfaceTexture);
        handler.postDelayed(drawFrame, periodMs);
    }

    public void y() {
        handler.removeCallbacks(drawFrame);
        surface.release();
    }
}

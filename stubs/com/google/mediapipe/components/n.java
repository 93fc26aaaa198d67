// Stand-in for MediaPipe's frame processor. The graph is a GPU model and is not here: this one
// passes each frame through, drawing it onto the output surface.
package com.google.mediapipe.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.Surface;

public class n {
    public interface AsynchronousErrorListener {
        void onError(RuntimeException error);
    }

    public static final class VideoSurfaceOutput {
        private boolean flipY;
        private Surface surface;

        public void a(boolean flipY) {
            this.flipY = flipY;
        }

        public void b(Surface surface) {
            this.surface = surface;
        }
    }

    private final VideoSurfaceOutput videoSurfaceOutput = new VideoSurfaceOutput();
    private AsynchronousErrorListener errorListener;

    public n(String graphName, Context context, long nativeContext, String inputStream,
             String outputStream) {
    }

    public void g(AsynchronousErrorListener listener) {
        errorListener = listener;
    }

    public VideoSurfaceOutput d() {
        return videoSurfaceOutput;
    }

    public void c() {
        videoSurfaceOutput.surface = null;
    }

    /** Draws one frame of the given size, turned by rotation quarter turns, on the output. */
    void onNewFrame(int width, int height, int rotation) {
        Surface surface = videoSurfaceOutput.surface;
        if (surface == null) {
            return;
        }
        try {
            Canvas canvas = surface.lockCanvas(null);
            if (videoSurfaceOutput.flipY) {
                canvas.scale(1, -1, width / 2f, height / 2f);
            }
            canvas.rotate(rotation * 90, width / 2f, height / 2f);
            surface.unlockCanvasAndPost(canvas);
        } catch (RuntimeException e) {
            errorListener.onError(e);
        }
    }
}

// Stand-in for MediaPipe's external texture converter: hands each frame that arrives on the
// attached SurfaceTexture to its consumer, at the attached size and with the rotation index set.
package com.google.mediapipe.components;

import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;

public class m {
    private n consumer;
    private SurfaceTexture surfaceTexture;
    private int rotation;

    public m(EGLContext parentContext, int numBuffers) {
    }

    public void g(n consumer) {
        this.consumer = consumer;
    }

    public void i(SurfaceTexture surfaceTexture, int width, int height) {
        this.surfaceTexture = surfaceTexture;
        surfaceTexture.setOnFrameAvailableListener(
                texture -> consumer.onNewFrame(width, height, rotation));
    }

    public void h(int rotation) {
        this.rotation = rotation;
    }

    public void c() {
        if (surfaceTexture != null) {
            surfaceTexture.setOnFrameAvailableListener(null);
            surfaceTexture = null;
        }
    }
}

// Stand-in for MediaPipe's camera helper base, under the one-letter names the code calls.
package com.google.mediapipe.components;

import android.graphics.SurfaceTexture;

public abstract class a {
    public interface b {
        void onCameraStarted(SurfaceTexture surfaceTexture);
    }

    public enum a_2 { FRONT, BACK }

    protected b listener;

    public void a(b listener) {
        this.listener = listener;
    }
}

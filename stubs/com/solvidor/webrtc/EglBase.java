// Stand-in for the WebRTC build's EglBase: an EGL context holder. GL work is not rebuilt here.
package com.solvidor.webrtc;

import android.opengl.EGL14;

public interface EglBase {
    int[] CONFIG_PLAIN = {
            EGL14.EGL_RED_SIZE, 8,
            EGL14.EGL_GREEN_SIZE, 8,
            EGL14.EGL_BLUE_SIZE, 8,
            EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
            EGL14.EGL_NONE
    };

    interface Context {
    }

    Context getEglBaseContext();

    void release();
}

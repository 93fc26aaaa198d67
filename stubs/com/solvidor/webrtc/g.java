// Stand-in for the WebRTC build's EglBase factory, under the one-letter name the code calls.
package com.solvidor.webrtc;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;

public final class g {
    private g() {
    }

    /** Makes an EglBase14 on a new EGL14 context with the given config attributes. */
    public static EglBase14 j(int[] configAttributes) {
        // No EGL result is checked here; WebRTC throws when getting the display, initialisation,
        // config choice or context creation fails.
        EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        EGL14.eglInitialize(display, version, 0, version, 1);
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        EGL14.eglChooseConfig(display, configAttributes, 0, configs, 0, 1, count, 0);
        int[] contextAttributes = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        EGLContext context = EGL14.eglCreateContext(
                display, configs[0], EGL14.EGL_NO_CONTEXT, contextAttributes, 0);
        EglBase14.Context eglBaseContext = () -> context;
        return new EglBase14() {
            @Override
            public EglBase.Context getEglBaseContext() {
                return eglBaseContext;
            }

            @Override
            public void release() {
                EGL14.eglDestroyContext(display, context);
            }
        };
    }
}

// Stand-in for MediaPipe's EGL manager: holds the parent EGL context. GL work is not rebuilt.
package com.google.mediapipe.glutil;

import android.opengl.EGLContext;

public class a {
    private final EGLContext context;

    public a(Object parentContext) {
        this.context = (EGLContext) parentContext;
    }

    public EGLContext g() {
        return context;
    }

    public long h() {
        return context.getNativeHandle();
    }
}

// Stand-in for the WebRTC build's EglBase14: an EglBase on an EGL14 context.
package com.solvidor.webrtc;

import android.opengl.EGLContext;

public interface EglBase14 extends EglBase {
    interface Context extends EglBase.Context {
        EGLContext getRawContext();
    }
}

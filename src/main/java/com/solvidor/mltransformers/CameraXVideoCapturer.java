/*
 * Feeds camera frames into a video capturer. A SurfaceTextureHelper built on the shared EGL
 * context supplies the SurfaceTexture, which startCamera passes to w() on the helper in
 * cameraXPreviewHelper, together with the requested size and frame rate. Frames the
 * SurfaceTextureHelper delivers arrive in onFrame and go to videoCapturerListener, and so do the
 * started and stopped notices. A state field orders the calls: CREATED or STOPPED may start, only
 * STARTED may stop, and dispose runs once, stopping the camera first if it is running. Calls made
 * out of order are logged and ignored.
 */
package com.solvidor.mltransformers;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.util.Log;
import android.util.Size;

import com.google.mediapipe.components.a;
import com.google.mediapipe.components.h;
import com.solvidor.webrtc.EglBase;
import com.solvidor.webrtc.SurfaceTextureHelper;
import com.solvidor.webrtc.VideoFrame;
import com.solvidor.webrtc.VideoSink;

public class CameraXVideoCapturer extends VideoCapturer implements a.b, VideoSink {

    /**
     * STOPPED may be started again, while DISPOSED is final and refuses every later call.
     */
    private enum State { CREATED, STARTED, STOPPED, DISPOSED }

    private static final String LOGTAG =
            CameraXVideoCapturer.class.getName();

    private State state;

    /**
     * Starts as the helper's own texture, but onCameraStarted replaces it with the texture passed
     * in, and dispose releases whichever one is current.
     */
    private SurfaceTexture surfaceTexture;
    private SurfaceTextureHelper surfaceTextureHelper;
    private h cameraXPreviewHelper;

    private EglBase.Context sharedContext;

    public CameraXVideoCapturer(EglBase.Context sharedContext) {
        Log.d(LOGTAG, "Ctor");
        this.sharedContext = sharedContext;
        this.cameraXPreviewHelper = new h();
        this.surfaceTextureHelper = SurfaceTextureHelper
                .create(LOGTAG, this.sharedContext);
        this.surfaceTexture = surfaceTextureHelper.getSurfaceTexture();
        this.state = State.CREATED;
    }

    public void dispose() {
        Log.d(LOGTAG, "dispose");
        // Stopping first moves the state to STOPPED, so the release below still runs in this same
        // call.
        if (state == State.STARTED) {
            stopCamera();
        }

        if (state == State.DISPOSED) {
            Log.e(LOGTAG, "Wrong current state (disposed");
            return;
        }

        // The texture is released before the helper that created it is disposed. All three fields
        // are then nulled, and the DISPOSED state keeps startCamera and stopCamera from reaching
        // them again.
        this.surfaceTexture.release();
        this.surfaceTextureHelper.dispose();
        this.surfaceTexture = null;
        this.surfaceTextureHelper = null;
        this.cameraXPreviewHelper = null;
        this.state = State.DISPOSED;
    }

    @Override
    public void onCameraStarted(SurfaceTexture surfaceTexture) {
        Log.d(LOGTAG, "onCameraStarted");
        this.surfaceTexture = surfaceTexture;
        // A listener is optional; without one the event is only logged.
        if (super.videoCapturerListener == null) {
            return;
        }

        super.videoCapturerListener.onCameraStarted();
    }

    @Override
    public void onFrame(VideoFrame videoFrame) {
        if (super.videoCapturerListener == null) {
            return;
        }

        super.videoCapturerListener.onFrameCaptured(videoFrame);
    }

    @Override
    public void startCamera(Activity activity,
                            CameraFacing cameraFacing,
                            int surfaceTextureWidth,
                            int surfaceTextureHeight,
                            int frameRate) {
        Log.d(LOGTAG, "startCamera");
        if (
                state == State.STARTED || state == State.DISPOSED) {
            Log.e(LOGTAG, "Wrong current state (either started or disposed");
            return;
        }

        this.surfaceTextureHelper.setTextureSize(
                surfaceTextureWidth,
                surfaceTextureHeight);
        // Makes this object the sink, so frames that reach the helper's texture arrive in onFrame.
        this.surfaceTextureHelper.startListening(this);

        // Any facing other than FRONT becomes BACK.
        a.a_2 mediapipeCameraFacing =
                cameraFacing == CameraFacing.FRONT ?
                        a.a_2.FRONT :
                        a.a_2.BACK;
        this.cameraXPreviewHelper.a(this);
        // Gets the current surfaceTexture field and the same width and height given to
        // setTextureSize above.
        this.cameraXPreviewHelper.w(
                activity,
                mediapipeCameraFacing,
                this.surfaceTexture,
                new Size(surfaceTextureWidth, surfaceTextureHeight),
                frameRate);
        this.state = State.STARTED;
    }

    @Override
    public void stopCamera() {
        Log.d(LOGTAG, "stopCamera");
        if (
                state == State.CREATED ||
                state == State.STOPPED ||
                state == State.DISPOSED) {
            Log.e(LOGTAG,
                    "Wrong current state (either created or stopped or disposed");
            return;
        }

        // Listening stops before the listener hears onCameraStopped and before y() is called on
        // the helper.
        this.surfaceTextureHelper.stopListening();
        if (super.videoCapturerListener != null) {
            super.videoCapturerListener.onCameraStopped();
        }

        this.cameraXPreviewHelper.y();
        this.state = State.STOPPED;
    }

}

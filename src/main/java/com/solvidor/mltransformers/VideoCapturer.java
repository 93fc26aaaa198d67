/*
 * Defines an abstract frame source driven by startCamera, given a facing, a texture size and a
 * frame rate, and by stopCamera; the protected listener field lets subclasses report start, each
 * frame and stop.
 */
package com.solvidor.mltransformers;

import android.app.Activity;

import com.solvidor.webrtc.VideoFrame;

/**
 * A camera that hands its frames to a VideoCapturerListener.
 */
public abstract class VideoCapturer {

    public enum CameraFacing { FRONT, BACK }

    public interface VideoCapturerListener {
        void onCameraStarted();

        void onCameraStopped();

        void onFrameCaptured(VideoFrame videoFrame);
    }

    protected VideoCapturerListener videoCapturerListener;

    /**
     * Null is stored as given, and each call replaces the listener set before it.
     */
    public void setVideoCapturerListener(VideoCapturerListener videoCapturerListener) {
        this.videoCapturerListener = videoCapturerListener;
    }

    public abstract void startCamera(Activity activity,
                                     CameraFacing cameraFacing,
                                     int surfaceTextureWidth,
                                     int surfaceTextureHeight,
                                     int frameRate);

    public abstract void stopCamera();
}

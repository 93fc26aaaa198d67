// Stand-in for the WebRTC build's VideoSink.
package com.solvidor.webrtc;

public interface VideoSink {
    void onFrame(VideoFrame frame);
}

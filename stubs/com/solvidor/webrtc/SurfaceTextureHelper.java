// Stand-in for the WebRTC build's SurfaceTextureHelper: owns a SurfaceTexture and, while a sink
// listens, hands it each frame that the texture receives, on the main looper. GL work is not
// rebuilt: a frame carries the texture size, the frame rotation and the texture's timestamp.
package com.solvidor.webrtc;

import android.graphics.SurfaceTexture;

public class SurfaceTextureHelper {
    public interface FrameRefMonitor {
        default void onNewBuffer(VideoFrame.TextureBuffer textureBuffer) {
        }

        default void onRetainBuffer(VideoFrame.TextureBuffer textureBuffer) {
        }

        default void onReleaseBuffer(VideoFrame.TextureBuffer textureBuffer) {
        }

        default void onDestroyBuffer(VideoFrame.TextureBuffer textureBuffer) {
        }
    }

    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        return create(threadName, sharedContext, false, new YuvConverter(),
                new FrameRefMonitor() {
                });
    }

    public static SurfaceTextureHelper create(String threadName,
                                              EglBase.Context sharedContext,
                                              boolean alignTimestamps,
                                              YuvConverter yuvConverter,
                                              FrameRefMonitor frameRefMonitor) {
        // threadName, sharedContext and alignTimestamps are ignored here; WebRTC's helper runs its
        // own thread of that name, with a GL texture shared from sharedContext.
        return new SurfaceTextureHelper(yuvConverter, frameRefMonitor);
    }

    private final SurfaceTexture surfaceTexture = new SurfaceTexture(0);
    private final YuvConverter yuvConverter;
    private final FrameRefMonitor frameRefMonitor;
    private VideoSink listener;
    private int textureWidth;
    private int textureHeight;
    private int frameRotation;

    private SurfaceTextureHelper(YuvConverter yuvConverter, FrameRefMonitor frameRefMonitor) {
        this.yuvConverter = yuvConverter;
        this.frameRefMonitor = frameRefMonitor;
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public void setTextureSize(int textureWidth, int textureHeight) {
        this.textureWidth = textureWidth;
        this.textureHeight = textureHeight;
        surfaceTexture.setDefaultBufferSize(textureWidth, textureHeight);
    }

    public void setFrameRotation(int rotation) {
        this.frameRotation = rotation;
    }

    public void startListening(VideoSink listener) {
        // A second call replaces the sink; WebRTC's helper throws if a sink is already set.
        this.listener = listener;
        surfaceTexture.setOnFrameAvailableListener(texture -> onFrameAvailable());
    }

    public void stopListening() {
        listener = null;
        surfaceTexture.setOnFrameAvailableListener(null);
    }

    public void dispose() {
        stopListening();
        surfaceTexture.release();
    }

    private void onFrameAvailable() {
        if (listener == null) {
            return;
        }
        // A texture size that was never set gives a 0x0 buffer here; WebRTC's helper throws on
        // delivery instead.
        VideoFrame frame = new VideoFrame(
                new TextureBuffer(), frameRotation, surfaceTexture.getTimestamp());
        listener.onFrame(frame);
        frame.release();
    }

    private final class TextureBuffer implements VideoFrame.TextureBuffer {
        private final int width = textureWidth;
        private final int height = textureHeight;
        private int refCount = 1;

        TextureBuffer() {
            frameRefMonitor.onNewBuffer(this);
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public VideoFrame.I420Buffer toI420() {
            return yuvConverter.convert(this);
        }

        @Override
        public void retain() {
            refCount++;
            frameRefMonitor.onRetainBuffer(this);
        }

        @Override
        public void release() {
            frameRefMonitor.onReleaseBuffer(this);
            if (--refCount == 0) {
                frameRefMonitor.onDestroyBuffer(this);
            }
        }
    }
}

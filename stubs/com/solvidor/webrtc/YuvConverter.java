// Stand-in for the WebRTC build's YuvConverter: gives an I420 buffer of the texture's size. The
// pixel conversion is GL work and is not rebuilt.
package com.solvidor.webrtc;

public class YuvConverter {
    public VideoFrame.I420Buffer convert(VideoFrame.TextureBuffer textureBuffer) {
        int width = textureBuffer.getWidth();
        int height = textureBuffer.getHeight();
        return new VideoFrame.I420Buffer() {
            private int refCount = 1;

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
                retain();
                return this;
            }

            // It holds no pixels, but counts its references so that a released buffer can't be
            // used again.
            @Override
            public void retain() {
                if (refCount == 0) {
                    throw new IllegalStateException("retain() on a released buffer");
                }
                refCount++;
            }

            @Override
            public void release() {
                if (refCount == 0) {
                    throw new IllegalStateException("release() on a released buffer");
                }
                refCount--;
            }
        };
    }
}

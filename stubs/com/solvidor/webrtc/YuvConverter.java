// Stand-in for the WebRTC build's YuvConverter: gives an I420 buffer of the texture's size. The
// pixel conversion is GL work and is not rebuilt.
package com.solvidor.webrtc;

public class YuvConverter {
    public VideoFrame.I420Buffer convert(VideoFrame.TextureBuffer textureBuffer) {
        int width = textureBuffer.getWidth();
        int height = textureBuffer.getHeight();
        return new VideoFrame.I420Buffer() {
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
                return this;
            }

            // It holds no pixels, so there is nothing to count or free.
            @Override
            public void retain() {
            }

            @Override
            public void release() {
            }
        };
    }
}

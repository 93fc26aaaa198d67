/*
 * Runs raw frames through a MediaPipe graph and returns the results as WebRTC I420 frames. init
 * creates a private EGL base, the frameProcessor for the named graph, the converter linked to it,
 * and two SurfaceTextureHelpers: the input helper's texture is given to the converter, and the
 * output helper's Surface is given to frameProcessor.d(). processFrameBuffer draws each byte frame
 * onto the input Surface, resetting size and rotation when they change. Frames arriving on the
 * output helper are converted to I420 and handed to the Callback, which
 * createMediapipeVideoFrameProcessorCallback can bind to native code. init must succeed before
 * frames are processed, and close tears everything down so that init can run again.
 */
package com.solvidor.mltransformers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.EGLContext;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import com.google.mediapipe.components.m;
import com.google.mediapipe.components.n;
import com.google.mediapipe.framework.AndroidAssetUtil;
import com.google.mediapipe.glutil.a;
import com.solvidor.webrtc.ContextUtils;
import com.solvidor.webrtc.EglBase;
import com.solvidor.webrtc.EglBase14;
import com.solvidor.webrtc.SurfaceTextureHelper;
import com.solvidor.webrtc.VideoFrame;
import com.solvidor.webrtc.YuvConverter;
import com.solvidor.webrtc.g;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MediapipeVideoFrameProcessor {

    public interface Callback {
        void onVideoFrameTransformed(VideoFrame videoFrame);
    }

    private static final String LOGTAG =
            MediapipeVideoFrameProcessor.class.getName();

    private static final boolean FLIP_FRAMES_VERTICALLY = false;

    private static final int NUM_BUFFERS = 2;

    // Stream names need to match the ones in the graph
    private static final String INPUT_STREAM = "input_video";
    private static final String OUTPUT_STREAM = "output_video";

    // WebRTC rotation in degrees -> MediaPipe rotation index
    private static final Map<Integer, Integer> WEBRTC_MEDIAPIPE_ROTATION_MAP;
    /**
     * Only the four right angles are mapped; any other rotation gives null, and the converter
     * keeps its previous setting. Example: a 270-degree frame gives index 3.
     */
    static
    {
        Map<Integer, Integer> aMap = new HashMap<>();
        aMap.put(0, 0);
        aMap.put(90, 1);
        aMap.put(180, 2);
        aMap.put(270, 3);
        WEBRTC_MEDIAPIPE_ROTATION_MAP = Collections.unmodifiableMap(aMap);
    }

    private boolean initialized = false;

    /**
     * Together with rotation, these hold the last frame geometry applied. Starting at 0, 0 and -1
     * makes the first processed frame take both reset branches, and close puts these values back
     * so a later init behaves the same way.
     */
    private int width = 0;
    private int height = 0;
    private int rotation = -1;

    private n frameProcessor;

    private m converter;

    private Surface inputSurface;
    private Surface outputSurface;

    private SurfaceTextureHelper videoSurfaceInputSurfaceTextureHelper;
    private SurfaceTextureHelper videoSurfaceOutputSurfaceTextureHelper;

    private EglBase14 eglBase;

    /**
     * Set by the first successful init and not cleared by close; the output listener reads it on
     * every frame.
     */
    private Callback callback;

    public MediapipeVideoFrameProcessor() {
        Log.d(LOGTAG, "MediapipeVideoFrameProcessor()");
    }

    /**
     * The returned callback holds on to nativeHandle and passes every transformed frame to native
     * code with it; the handle is not checked here.
     */
    public static Callback createMediapipeVideoFrameProcessorCallback(long nativeHandle) {
        Log.d(LOGTAG, "MediapipeVideoFrameProcessor.createMediapipeVideoFrameProcessorCallback()");
        return new Callback() {

            @Override
            public void onVideoFrameTransformed(VideoFrame videoFrame) {
                nativeOnVideoFrameTransformed(nativeHandle, videoFrame);
            }
        };
    }

    private static boolean isEmulator() {
        Log.i(LOGTAG, "isEmulator() Build.BOARD: " + Build.BOARD);
        String _brand = Build.BRAND;
        Log.i(LOGTAG, "isEmulator() Build.BRAND: " + _brand);
        String _device = Build.DEVICE;
        Log.i(LOGTAG, "isEmulator() Build.DEVICE: " + _device);
        String _fingerprint = Build.FINGERPRINT;
        Log.i(LOGTAG, "isEmulator() Build.FINGERPRINT: " + _fingerprint);
        String _hardware = Build.HARDWARE;
        Log.i(LOGTAG, "isEmulator() Build.HARDWARE: " + _hardware);
        String _manufacturer = Build.MANUFACTURER;
        Log.i(LOGTAG, "isEmulator() Build.MANUFACTURER: " + _manufacturer);
        String _model = Build.MODEL;
        Log.i(LOGTAG, "isEmulator() Build.MODEL: " + _model);
        String _product = Build.PRODUCT;
        Log.i(LOGTAG, "isEmulator() Build.PRODUCT: " + _product);

        // && binds tighter than ||, so the Google and sdk_gphone fingerprint group needs all of
        // its tests to pass, while any one of the later tests returns true by itself. Example:
        // HARDWARE "ranchu" gives true whatever the other fields hold.
        return
                _manufacturer.equals("Google") &&
                        _brand.equals("google") &&
                        (
                                _fingerprint.startsWith("google/sdk_gphone_")
                                        && _fingerprint.endsWith(":user/release-keys")
                                        && _product.startsWith("sdk_gphone_")
                                        && _model.startsWith("sdk_gphone_")
                                        //alternative
                                        || _fingerprint.startsWith(
                                                "google/sdk_gphone64_")
                                        && (_fingerprint.endsWith(":user/release-keys")
                                        || _fingerprint.endsWith(":userdebug/dev-keys"))
                                        && _product.startsWith("sdk_gphone64_")
                                        && _model.startsWith("sdk_gphone64_")
                        )
                        || _hardware.equals("goldfish")
                        || _hardware.equals("vbox86")
                        || _hardware.equals("ranchu")
                        //emulator
                        || _fingerprint.startsWith("generic")
                        || _fingerprint.startsWith("unknown")
                        || _model.contains("google_sdk")
                        || _model.contains("Emulator")
                        || _model.contains("Android SDK built for x86")
                        || _manufacturer.contains("Genymotion")
                        || Build.HOST.startsWith("Build")
                        //another Android SDK emulator
                        || (_brand.startsWith("generic") && _device.startsWith("generic"))
                        || _product.equals("google_sdk");
    }

    private static native void nativeOnVideoFrameTransformed(long nativeHandle,
                                                             VideoFrame videoFrame);

    public void close() {
        Log.d(LOGTAG, "close()");
        if (!initialized) {
            Log.w(LOGTAG, "close(): Not initialized");
            return;
        }

        // Both helpers stop listening and are disposed first, so no output frame reaches the
        // callback during teardown. The converter and frameProcessor then get c(), the Surfaces
        // are released next, and the EGL base goes last because both helpers were created on its
        // context.
        if (videoSurfaceOutputSurfaceTextureHelper != null) {
            videoSurfaceOutputSurfaceTextureHelper.stopListening();
            videoSurfaceOutputSurfaceTextureHelper.dispose();
            videoSurfaceOutputSurfaceTextureHelper = null;
        }

        if (videoSurfaceInputSurfaceTextureHelper != null) {
            videoSurfaceInputSurfaceTextureHelper.stopListening();
            videoSurfaceInputSurfaceTextureHelper.dispose();
            videoSurfaceInputSurfaceTextureHelper = null;
        }

        // Not null-checked, because initialized is true only after init reached its end, and by
        // then both objects exist.
        converter.c();
        frameProcessor.c();

        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }

        if (outputSurface != null) {
            outputSurface.release();
            outputSurface = null;
        }

        if (eglBase != null) {
            eglBase.release();
            eglBase = null;
        }

        initialized = false;
        width = 0;
        height = 0;
        rotation = -1;
    }

    /**
     * On an emulator this returns false on every call. On a device, a second call before close()
     * returns true and keeps the first callback; the new arguments are ignored.
     */
    public boolean init(Callback callback, String graphName) {
        Log.d(LOGTAG, "init()");
        if (isEmulator()) {
            Log.w(LOGTAG, "init(): Running on emulator");
            return false;
        } else {
            Log.i(LOGTAG, "init(): Running on device");
        }

        if (initialized) {
            Log.w(LOGTAG, "init(): Already initialized");
            return true;
        }

        // Stored only on a first init; a repeated init returns before this line, so its arguments
        // are dropped.
        this.callback = callback;
        Context context = ContextUtils.getApplicationContext();
        AndroidAssetUtil.a(context);
        // A new EGL base with CONFIG_PLAIN. Its raw context is used to build eglManager, and its
        // wrapper context is used to create both helpers, so all of them come from one context.
        eglBase = g.j(EglBase.CONFIG_PLAIN);
        EGLContext eglContext = ((EglBase14.Context) eglBase.getEglBaseContext())
                .getRawContext();
        a eglManager = new a(eglContext);
        // graphName is passed through unchecked. Errors that frameProcessor reports later come
        // through the listener set below and are only logged.
        frameProcessor =
                new n(
                        graphName,
                        context,
                        eglManager.h(),
                        INPUT_STREAM,
                        OUTPUT_STREAM);
        Log.d(LOGTAG, "FrameProcessor created for graph:");
        Log.d(LOGTAG, graphName);

        frameProcessor
                .g(e -> Log.e(
                        LOGTAG,
                        "FrameProcessor.AsynchronousErrorListener.onError(): " +
                                e.toString()));
        Log.d(LOGTAG, "FrameProcessor error listener set");
        converter =
                new m(
                        eglManager.g(),
                        NUM_BUFFERS);
        Log.d(LOGTAG, "TextureFrameProducer created");

        converter.g(frameProcessor);
        Log.d(LOGTAG, "TextureFrameProducer sets FrameProcessor as its consumer");

        // Of the monitor hooks, only onDestroyBuffer acts: it asks for a garbage collection each
        // time a texture buffer is destroyed.
        videoSurfaceInputSurfaceTextureHelper =
                SurfaceTextureHelper.create(
                        "inputSurfaceTextureHelper",
                        eglBase.getEglBaseContext(),
                        false,
                        new YuvConverter(),
                        new SurfaceTextureHelper.FrameRefMonitor() {
                            @Override
                            public void onNewBuffer(VideoFrame.TextureBuffer textureBuffer) {

                            }

                            @Override
                            public void onRetainBuffer(VideoFrame.TextureBuffer textureBuffer) {

                            }

                            @Override
                            public void onReleaseBuffer(VideoFrame.TextureBuffer textureBuffer) {

                            }

                            @Override
                            public void onDestroyBuffer(VideoFrame.TextureBuffer textureBuffer) {
                                System.gc();
                            }
                        });

        // processFrameBuffer draws onto this Surface. Its texture is the one given to
        // converter.i() whenever the size changes.
        inputSurface = new Surface(videoSurfaceInputSurfaceTextureHelper.getSurfaceTexture());

        videoSurfaceOutputSurfaceTextureHelper =
                SurfaceTextureHelper.create(
                        "outputSurfaceTextureHelper",
                        eglBase.getEglBaseContext(),
                        false,
                        new YuvConverter(),
                        new SurfaceTextureHelper.FrameRefMonitor() {
                            @Override
                            public void onNewBuffer(VideoFrame.TextureBuffer textureBuffer) {

                            }

                            @Override
                            public void onRetainBuffer(VideoFrame.TextureBuffer textureBuffer) {

                            }

                            @Override
                            public void onReleaseBuffer(VideoFrame.TextureBuffer textureBuffer) {

                            }

                            @Override
                            public void onDestroyBuffer(VideoFrame.TextureBuffer textureBuffer) {
                                System.gc();
                            }
                        });

        outputSurface = new Surface(videoSurfaceOutputSurfaceTextureHelper.getSurfaceTexture());
        // Each output frame is converted to I420 and wrapped again with the current rotation field
        // and the source timestamp. The I420 buffer is released as soon as the callback returns,
        // so a callback that keeps the frame must retain it first. A null result from toI420 drops
        // the frame.
        videoSurfaceOutputSurfaceTextureHelper.startListening(
                videoFrame -> {
                    if (this.callback == null) {
                        return;
                    }

                    VideoFrame.I420Buffer i420Buffer =
                        videoFrame.getBuffer().toI420();
                    if (i420Buffer != null) {
                        VideoFrame i420videoFrame =
                            new VideoFrame(i420Buffer, rotation, videoFrame.getTimestampNs());

                        this.callback.onVideoFrameTransformed(i420videoFrame);
                        i420Buffer.release();
                    }

                    // Asks for a collection after every output frame, dropped ones included.
                    System.gc();
                }
        );

        // The flip flag and outputSurface are given to frameProcessor.d() only after the output
        // helper is already listening.
        frameProcessor.d().a(FLIP_FRAMES_VERTICALLY);
        frameProcessor.d().b(outputSurface);

        // Set only after every step above has completed; an exception along the way propagates and
        // leaves this false.
        initialized = true;
        return true;
    }

    /**
     * Needs a successful init, and videoFrame must hold at least width*height*4 bytes in the
     * Bitmap's ARGB_8888 memory layout. Example: a 640x480 frame needs 1,228,800 bytes, and a
     * shorter array makes copyPixelsFromBuffer throw.
     */
    void processFrameBuffer(byte[] videoFrame,
                            int videoFrameSize,
                            int width,
                            int height,
                            int rotation) {
        if (!initialized) {
            Log.w(LOGTAG, "processFrameBuffer(): Not initialized");
            return;
        }

        if (videoFrame == null) {
            Log.w(LOGTAG, "processFrameBuffer(): videoFrame is null");
            return;
        }

        // A change in size resizes both textures and points the converter at the input texture
        // with the new dimensions; an unchanged size skips all of this.
        if (this.width != width ||
                this.height != height) {
            this.width = width;
            this.height = height;

            if (this.videoSurfaceOutputSurfaceTextureHelper != null) {
                videoSurfaceOutputSurfaceTextureHelper.setTextureSize(
                        this.width,
                        this.height);
            }

            if (this.videoSurfaceInputSurfaceTextureHelper != null) {
                videoSurfaceInputSurfaceTextureHelper.setTextureSize(
                        this.width,
                        this.height);
            }

            converter.i(
                    videoSurfaceInputSurfaceTextureHelper.getSurfaceTexture(),
                    this.width,
                    this.height);
            Log.d(LOGTAG,
                    "processFrameBuffer(): texture is " +
                            this.width + "x" + this.height);
        }

        // The rotation is kept in degrees for the output listener to stamp on outgoing frames,
        // while the converter gets the mapped index; for example, 180 becomes 2.
        if (this.rotation != rotation) {
            this.rotation = rotation;

            if (this.videoSurfaceOutputSurfaceTextureHelper != null) {
                videoSurfaceOutputSurfaceTextureHelper.setFrameRotation(this.rotation);
            }

            if (this.videoSurfaceInputSurfaceTextureHelper != null) {
                videoSurfaceInputSurfaceTextureHelper.setFrameRotation(this.rotation);
            }

            Log.d(LOGTAG,
                    "processFrameBuffer(): rotation is " + this.rotation);
            Integer mediapipeRotation =
                    WEBRTC_MEDIAPIPE_ROTATION_MAP.get(this.rotation);
            if (mediapipeRotation != null) {
                converter.h(mediapipeRotation);
            }
        }

        // Each call allocates a new Bitmap, copies the bytes in without conversion and draws it at
        // the origin. Posting the canvas queues the image on the input texture.
        if (inputSurface != null) {
            Bitmap bitmap =
                    Bitmap.createBitmap(this.width, this.height,
                            Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(videoFrame));
            Canvas canvas = inputSurface.lockCanvas(null);
            canvas.drawBitmap(bitmap, 0, 0, null);
            inputSurface.unlockCanvasAndPost(canvas);
        }
    }
}

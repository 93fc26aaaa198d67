/*
 * Runs three unrelated demonstrations in one Robolectric test and prints their results instead of
 * asserting. The first starts, restarts and disposes a capturer. The second feeds raw RGBA buffers
 * to a frame processor. The third has the platform API send call events to a fake Dart side.
 * ShadowLog goes to standard output first, so log lines appear among the prints.
 */
package com.solvidor.mltransformers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.solvidor.webrtc.ContextUtils;
import com.solvidor.webrtc.EglBase;
import com.solvidor.webrtc.VideoFrame;
import com.solvidor.webrtc.g;

import java.time.Duration;

import io.flutter.plugin.common.BinaryMessenger;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import unnamed.Connection;
import unnamed.ConnectionCodec;
import unnamed.SolvidorVideoCallPlatformApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs each job as its hosts do (the app, native code, the Flutter engine and its Dart side), under
 * Robolectric, and prints what comes back: mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() {
        ShadowLog.stream = System.out;
        cameraCapture();
        mlFrameProcessing();
        callEvents();
    }

    private static void cameraCapture() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EglBase eglBase = g.j(EglBase.CONFIG_PLAIN);
        CameraXVideoCapturer capturer = new CameraXVideoCapturer(eglBase.getEglBaseContext());
        capturer.setVideoCapturerListener(new VideoCapturer.VideoCapturerListener() {
            @Override
            public void onCameraStarted() {
                System.out.println("camera started");
            }

            @Override
            public void onCameraStopped() {
                System.out.println("camera stopped");
            }

            @Override
            public void onFrameCaptured(VideoFrame frame) {
                System.out.println("frame " + size(frame));
            }
        });
        capturer.startCamera(activity, VideoCapturer.CameraFacing.FRONT, 320, 240, 15);
        runLooper();
        // No looper run separates stopCamera from the next start, so the 640x480, 10 fps session
        // follows the stop directly; the stopCamera after dispose prints whatever a disposed
        // capturer reports.
        capturer.stopCamera();
        capturer.startCamera(activity, VideoCapturer.CameraFacing.BACK, 640, 480, 10);
        runLooper();
        capturer.dispose();
        capturer.stopCamera();
    }

    private static void mlFrameProcessing() {
        ContextUtils.initialize(RuntimeEnvironment.getApplication());
        MediapipeVideoFrameProcessor processor = new MediapipeVideoFrameProcessor();
        // init returns false on emulator-like builds, as the processor test shows; in that case
        // the calls below print nothing.
        boolean initialized = processor.init(
                frame -> System.out.println("transformed " + size(frame)
                        + " rotation " + frame.getRotation()),
                "example_graph.binarypb");
        System.out.println("init: " + initialized);
        // The byte count is width × height × 4 for RGBA, here 4 × 2 × 4 = 32.
        processor.processFrameBuffer(rgba(4, 2), 4 * 2 * 4, 4, 2, 0);
        runLooper();
        // A new size, 6 × 4 × 4 = 96 bytes, and a 90-degree rotation, to show that the output
        // follows both.
        processor.processFrameBuffer(rgba(6, 4), 6 * 4 * 4, 6, 4, 90);
        runLooper();
        // A null buffer, which the processor test expects to yield no frame.
        processor.processFrameBuffer(null, 0, 6, 4, 90);
        processor.close();
    }

    private static void callEvents() {
        // Plays the Dart side: prints each channel name with its message decoded by the connection
        // codec, then replies with null at once, so each printer callback runs inside its send
        // call.
        BinaryMessenger dartSide = (channel, message, reply) -> {
            System.out.println(channel + " " + ConnectionCodec.Companion.getINSTANCE()
                    .decodeMessage(message));
            reply.reply(null);
        };
        SolvidorVideoCallPlatformApi api = new SolvidorVideoCallPlatformApi(dartSide);
        api.sendConnectionStateChanges(new Connection("c1", "connected"),
                printer("onConnectionStateChanges"));
        api.sendConnectionStateChanges(new Connection("c2", "disconnected"),
                printer("onConnectionStateChanges"));
        api.sendError("camera unavailable", printer("onError"));
        api.sendSessionConnected("c1", printer("onSessionConnected"));
        api.sendSubscriberConnectionChanges(true, printer("onSubscriberConnectionChanges"));
        api.sendSubscriberVideoChanges(false, printer("onSubscriberVideoChanges"));
    }

    /**
     * Builds the Kotlin () -> Unit callback in Java: a Function0 lambda must return Unit.INSTANCE
     * explicitly.
     */
    private static Function0<Unit> printer(String name) {
        return () -> {
            System.out.println(name + " callback ran");
            return Unit.INSTANCE;
        };
    }

    /**
     * Each byte is i * 8 cut to a byte, so the pattern repeats every 32 bytes: index 33 gives 264,
     * which wraps to 8.
     */
    private static byte[] rgba(int width, int height) {
        byte[] pixels = new byte[width * height * 4];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = (byte) (i * 8);
        }
        return pixels;
    }

    private static String size(VideoFrame frame) {
        return frame.getBuffer().getWidth() + "x" + frame.getBuffer().getHeight();
    }

    private static void runLooper() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }
}

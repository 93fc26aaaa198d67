/*
 * Logs each capturer callback as a string in events, and each frame by its buffer size, so one
 * equality check covers order, count and which start's size held. Each test gets a fresh capturer
 * on a new EGL14 context from the stub factory.
 */
package com.solvidor.mltransformers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.solvidor.webrtc.EglBase;
import com.solvidor.webrtc.VideoFrame;
import com.solvidor.webrtc.g;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CameraXVideoCapturerTest {
    private final List<String> events = new ArrayList<>();
    private Activity activity;
    private CameraXVideoCapturer capturer;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        capturer = new CameraXVideoCapturer(g.j(EglBase.CONFIG_PLAIN).getEglBaseContext());
        capturer.setVideoCapturerListener(new VideoCapturer.VideoCapturerListener() {
            @Override
            public void onCameraStarted() {
                events.add("started");
            }

            @Override
            public void onCameraStopped() {
                events.add("stopped");
            }

            @Override
            public void onFrameCaptured(VideoFrame frame) {
                events.add(frame.getBuffer().getWidth() + "x" + frame.getBuffer().getHeight());
            }
        });
    }

    @Test
    public void handsOnFramesOfTheAskedSizeBetweenStartAndStop() {
        // At 15 fps the period is 1000 / 15 = 66 ms, so 200 ms yields frames at 66, 132 and 198
        // ms.
        capturer.startCamera(activity, VideoCapturer.CameraFacing.FRONT, 320, 240, 15);
        runLooper();
        assertEquals(List.of("started", "320x240", "320x240", "320x240"), events);

        events.clear();
        capturer.stopCamera();
        runLooper();
        assertEquals(List.of("stopped"), events);
    }

    @Test
    public void ignoresCallsInTheWrongStateAndStartsAgainAfterAStop() {
        capturer.startCamera(activity, VideoCapturer.CameraFacing.FRONT, 320, 240, 15);
        // A start while already running is expected to be ignored, so every event after "started"
        // must stay 320x240.
        capturer.startCamera(activity, VideoCapturer.CameraFacing.BACK, 640, 480, 10);
        runLooper();
        assertTrue(events.stream().skip(1).allMatch("320x240"::equals));

        capturer.stopCamera();
        // The list is cleared after stopCamera, so its "stopped" is dropped and the list begins
        // with the next "started".
        events.clear();
        capturer.startCamera(activity, VideoCapturer.CameraFacing.BACK, 640, 480, 10);
        runLooper();
        // Two frames at 10 fps: the 100 ms period puts them at 100 and 200 ms.
        assertEquals(List.of("started", "640x480", "640x480"), events);

        events.clear();
        // The camera still runs from the start above; across dispose, start, stop and a second
        // dispose, only one "stopped" may appear.
        capturer.dispose();
        capturer.startCamera(activity, VideoCapturer.CameraFacing.FRONT, 320, 240, 15);
        capturer.stopCamera();
        capturer.dispose();
        runLooper();
        assertEquals(List.of("stopped"), events);
    }

    private static void runLooper() {
        // Advances main-looper time by 200 ms and runs every task due by then, delayed posts
        // included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }
}

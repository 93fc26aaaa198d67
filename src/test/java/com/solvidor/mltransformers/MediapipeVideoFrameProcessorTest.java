/*
 * Feeds zero-filled RGBA buffers through the frame processor and checks what its callback adds to
 * frames. process runs the main looper to idle after each call, so posted deliveries land before
 * the assertions. JUnit makes a new instance for each test, so each test starts with an empty list
 * and an uninitialised processor.
 */
package com.solvidor.mltransformers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solvidor.webrtc.ContextUtils;
import com.solvidor.webrtc.VideoFrame;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class MediapipeVideoFrameProcessorTest {
    private final List<VideoFrame> frames = new ArrayList<>();
    private final MediapipeVideoFrameProcessor processor = new MediapipeVideoFrameProcessor();

    @Before
    public void setUp() {
        ContextUtils.initialize(RuntimeEnvironment.getApplication());
    }

    @Test
    public void handsEachFrameOnAsI420WithItsSizeAndRotation() {
        assertTrue(processor.init(frames::add, "graph"));
        process(4, 2, 90);

        assertEquals(1, frames.size());
        VideoFrame frame = frames.get(0);
        assertTrue(frame.getBuffer() instanceof VideoFrame.I420Buffer);
        assertEquals(4, frame.getBuffer().getWidth());
        assertEquals(2, frame.getBuffer().getHeight());
        assertEquals(90, frame.getRotation());
        // The callback kept no reference, so the buffer is freed once it returns.
        assertThrows(IllegalStateException.class, () -> frame.getBuffer().retain());
    }

    @Test
    public void startsAgainAfterClose() {
        assertTrue(processor.init(frames::add, "graph"));
        process(4, 2, 0);
        processor.close();
        // After close, the 6x4 frame must not arrive and a second close must not fail, which
        // leaves only the first frame.
        process(6, 4, 0);
        processor.close();
        assertEquals(1, frames.size());

        // init works again after close, and frames flow to the callback once more.
        assertTrue(processor.init(frames::add, "graph"));
        process(4, 2, 0);
        assertEquals(2, frames.size());
    }

    @Test
    public void doesNothingBeforeInitOrForANullFrame() {
        // Nothing may arrive before init; init then comes first, so the null frame is tried on a
        // ready processor.
        process(4, 2, 0);
        assertTrue(processor.init(frames::add, "graph"));
        processor.processFrameBuffer(null, 0, 4, 2, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(frames.isEmpty());
    }

    @Test
    public void refusesToInitOnAnEmulator() {
        ShadowBuild.setHardware("goldfish");
        assertFalse(processor.init(frames::add, "graph"));

        // reset clears the hardware value, so the second refusal must come from the other
        // emulator-like build values alone.
        ShadowBuild.reset();
        ShadowBuild.setManufacturer("Google");
        ShadowBuild.setBrand("google");
        ShadowBuild.setFingerprint("google/sdk_gphone64_arm64/emu64a:15/AE3A/1:userdebug/dev-keys");
        ShadowBuild.setProduct("sdk_gphone64_arm64");
        ShadowBuild.setModel("sdk_gphone64_arm64");
        assertFalse(processor.init(frames::add, "graph"));
        // A refused init leaves the processor unready, so this frame must be dropped.
        process(4, 2, 0);
        assertTrue(frames.isEmpty());
    }

    @Test
    public void followsANewSizeAndRejectsAShortBuffer() {
        assertTrue(processor.init(frames::add, "graph"));
        process(4, 2, 0);
        // The second frame changes both size and rotation, so the processor must not keep the
        // first size.
        process(6, 4, 270);
        assertEquals(6, frames.get(1).getBuffer().getWidth());
        assertEquals(4, frames.get(1).getBuffer().getHeight());
        assertEquals(270, frames.get(1).getRotation());

        // 32 bytes fit a 4x2 RGBA frame, but 6x4 needs 6 × 4 × 4 = 96, so the call must throw.
        assertThrows(RuntimeException.class,
                () -> processor.processFrameBuffer(new byte[4 * 2 * 4], 32, 6, 4, 0));
    }

    private void process(int width, int height, int rotation) {
        byte[] rgba = new byte[width * height * 4];
        processor.processFrameBuffer(rgba, rgba.length, width, height, rotation);
        shadowOf(Looper.getMainLooper()).idle();
    }
}

// Stand-in for MediaPipe's AndroidAssetUtil, which hands the app's assets to MediaPipe's native
// code. That native code is not here and reads no assets, so there is nothing to hand on.
package com.google.mediapipe.framework;

import android.content.Context;

public final class AndroidAssetUtil {
    private AndroidAssetUtil() {
    }

    public static void a(Context context) {
    }
}

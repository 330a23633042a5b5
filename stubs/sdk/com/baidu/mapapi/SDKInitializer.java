// Stand-in for the Baidu map SDK: its start-up call. The real SDK checks the app key and loads its
// native map engine here; this stand-in has neither, so there is nothing to set up.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
    }
}

// Stand-in for the Baidu navigation SDK: its entry point. There is no navigation engine here:
// init always succeeds (reported on the main thread, in the order of a real successful init), and
// a route plan with a start and an end goes straight on to the navigator (onJumpToNavigator);
// fewer than two points fail (onRoutePlanFailed).
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class BaiduNaviManager {

    public interface NaviInitListener {
        void onAuthResult(int status, String msg);

        void initStart();

        void initSuccess();

        void initFailed();
    }

    public interface RoutePlanListener {
        void onJumpToNavigator();

        void onRoutePlanFailed();
    }

    private static BaiduNaviManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Where the real SDK loads its native libraries from; nothing is loaded here. */
    private String nativeLibraryPath;

    private BaiduNaviManager() {
    }

    public static synchronized BaiduNaviManager getInstance() {
        if (instance == null) {
            instance = new BaiduNaviManager();
        }
        return instance;
    }

    public void setNativeLibraryPath(String path) {
        nativeLibraryPath = path;
    }

    public void init(Activity activity, String sdcardRootPath, String appFolderName,
                     final NaviInitListener listener, BNOuterTTSPlayerCallback ttsCallback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.initStart();
                listener.onAuthResult(0, "授权成功");
                listener.initSuccess();
            }
        });
    }

    /**
     * Plans a route through the nodes (first = start, last = end); the listener is answered on
     * the main thread.
     */
    public void launchNavigator(Activity activity, List<BNRoutePlanNode> nodes, int preference,
                                boolean isGPSNav, final RoutePlanListener listener) {
        final boolean planned = nodes != null && nodes.size() >= 2;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (planned) {
                    listener.onJumpToNavigator();
                } else {
                    listener.onRoutePlanFailed();
                }
            }
        });
    }
}

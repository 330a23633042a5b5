// Stand-in for the JPush SDK: the push service's switches. There is no push server here; it keeps
// whether push was started (init), stopped or resumed, and the alias this device is known by.
// It is connected while started and not stopped.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class JPushInterface {

    private static boolean inited;
    private static boolean stopped;
    private static String alias;

    public static void init(Context context) {
        inited = true;
    }

    public static void stopPush(Context context) {
        stopped = true;
    }

    public static void resumePush(Context context) {
        stopped = false;
    }

    public static boolean isPushStopped(Context context) {
        return stopped;
    }

    public static boolean getConnectionState(Context context) {
        return inited && !stopped;
    }

    /**
     * The real SDK counts page views here; no statistics are kept in this stand-in.
     */
    public static void onPause(Context context) {
    }

    /**
     * Records the alias and answers the callback with code 0 on the main thread.
     */
    public static void setAlias(Context context, final String newAlias, final TagAliasCallback callback) {
        alias = newAlias;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, newAlias, null);
            }
        });
    }

    /**
     * The alias last set, or null.
     */
    public static String getAlias() {
        return alias;
    }
}

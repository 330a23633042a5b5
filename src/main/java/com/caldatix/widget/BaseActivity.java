/*
 * Base for the app's FragmentActivity screens. onCreate sets window flags, loads the shared
 * Preferences and registers the activity with ActivityManage. setContentView then runs
 * ParamsKiller over the content root, binds ButterKnife fields and calls initWidget and then
 * initData. Loading and invalid popups are built lazily, reused, and dismissed in onDestroy, which
 * also removes the activity from ActivityManage.
 */
package com.caldatix.widget;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import butterknife.ButterKnife;

import com.caldatix.data.Preferences;
import com.caldatix.util.ActivityManage;
import com.galravio.tools.LogSwitch;
import com.caldatix.util.ParamsKiller;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseActivity extends FragmentActivity {

    /**
     * Taken from the runtime class, so logs name the concrete subclass.
     */
    private final String TAG = getClass().getSimpleName();
    private WindowLoading windowLoading;
    private WindowInvalid windowInvalid;
    private Preferences preferences;

    /**
     * Flags are applied before super.onCreate: keep-screen-on always, and translucent status and
     * navigation bars from API 19. preferences is set after super.onCreate, so a subclass that
     * calls super.onCreate before setContentView has it ready in initData.
     */
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        LogSwitch.i(TAG, "onCreate");
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        super.onCreate(savedInstanceState);
        preferences = Preferences.getInstance(this);
        ActivityManage.addActivity(this);
    }

    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    protected void onStart() {
        LogSwitch.v(TAG, "onStart");
        super.onStart();
    }

    protected void onResume() {
        LogSwitch.d(TAG, "onResume");
        super.onResume();
    }

    protected void onPause() {
        LogSwitch.d(TAG, "onPause");
        super.onPause();
    }

    protected void onRestart() {
        LogSwitch.v(TAG, "onRestart");
        super.onRestart();
    }

    protected void onStop() {
        LogSwitch.v(TAG, "onStop");
        super.onStop();
    }

    protected void onDestroy() {
        LogSwitch.i(TAG, "onDestroy");
        super.onDestroy();
        ActivityManage.removeActivity(this);
        if (windowLoading != null) {
            windowLoading.dismiss();
        }
        if (windowInvalid != null && windowInvalid.isShowing()) {
            windowInvalid.dismiss();
        }
    }

    /**
     * Both abstract hooks run only from here and only after binding, so initWidget sees
     * ButterKnife fields already set and initData runs after it.
     */
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        ParamsKiller paramsKiller = new ParamsKiller();
        paramsKiller.setParams(this, 0);
        paramsKiller.setViewsSize(getWindow().getDecorView().findViewById(android.R.id.content));
        ButterKnife.bind(this);
        initWidget();
        initData();
    }

    public void showInvalid(String info) {
        if (windowInvalid == null) {
            windowInvalid = new WindowInvalid(this);
        }
        windowInvalid.show(info);

    }

    /**
     * closeTiming false calls show and true calls showAndDismiss; one lazily built window serves
     * every call.
     */
    public void showLoading(String info, boolean closeTiming) {
        if (windowLoading == null) {
            windowLoading = new WindowLoading(this);
        }
        if (!closeTiming)
            windowLoading.show(info);
        else
            windowLoading.showAndDismiss(info);
    }

    /**
     * Hands out the same window that showLoading uses, building it if needed.
     */
    public PopupWindow getPopwindow() {
        if (windowLoading == null) {
            windowLoading = new WindowLoading(this);
        }
        return windowLoading;
    }

    public void dismissLoading() {
        if (windowLoading != null) {
            windowLoading.dismiss();
        }
    }

    /**
     * Returns true only when the window exists and is showing, and in that case also dismisses it,
     * so an immediate second call returns false.
     */
    public boolean isLoadingShowing() {
        boolean isShowing = false;
        if (windowLoading != null) {
            if (windowLoading.isShowing()) {
                isShowing = true;
                dismissLoading();
            }
        }
        return isShowing;
    }

    public View inflate(int resource) {
        // With attachToRoot true, inflate returns the throwaway LinearLayout, so the caller gets
        // that wrapper with the layout as its child.
        View v = getLayoutInflater().inflate(resource, new LinearLayout(this), true);
        new ParamsKiller().setViewsSize(v);
        return v;
    }

    protected abstract void initData();

    protected abstract void initWidget();

    protected View getRootView() {
        return getWindow().getDecorView().findViewById(android.R.id.content);
    }

    protected ViewGroup getRootViewGroup() {
        return (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
    }

    /**
     * preferences is null until onCreate runs, so these helpers throw if called earlier.
     */
    protected void setValuesByKey(String key, Object object) {
        preferences.setValuesByKey(key, object);
    }

    protected void setValuesByKey(String key, String value) {
        preferences.setValuesByKey(key, value);
    }

    protected Object getValuesByKey(String key, Class clz) {
        return preferences.getValuesByKey(key, clz);
    }

    /**
     * Calls must be paired; register hands this instance to the default EventBus, which then
     * delivers events to its subscriber methods.
     */
    protected void setEventBus(boolean isRegister) {
        if (isRegister) {
            EventBus.getDefault().register(this);
        } else {
            EventBus.getDefault().unregister(this);
        }
    }

    protected String getValuesByKey(String key) {
        return preferences.getValuesByKey(key);
    }
}

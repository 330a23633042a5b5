/*
 * Base for the app's support fragments, mirroring BaseActivity. onCreateView asks the subclass for
 * its view through createView, runs ParamsKiller over it, binds ButterKnife fields and loads
 * Preferences, then calls initWidget with the view and then initData. Lifecycle callbacks only
 * log, and onDestroy dismisses the loading window. The remaining methods delegate to Preferences,
 * EventBus or a lazily created WindowLoading.
 */
package com.caldatix.widget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.caldatix.data.Preferences;
import com.galravio.tools.LogSwitch;
import com.caldatix.util.ParamsKiller;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment extends Fragment {

    private String TAG;
    private WindowLoading windowLoading;
    private Preferences preferences;
    private View v;

    public abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public abstract void initData();

    public abstract void initWidget(View view);

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // TAG is set on view creation, not at construction.
        TAG = getClass().getSimpleName();
        LogSwitch.i(TAG, "onCreateView");
        v = createView(inflater, container, savedInstanceState);
        new ParamsKiller().setViewsSize(v);
        ButterKnife.bind(this, v);
        // preferences is loaded before initWidget and initData, so both hooks can use the
        // preference helpers; getActivity must be non-null here.
        preferences = Preferences.getInstance(getActivity());
        initWidget(v);
        initData();
        return v;
    }

    public void onStart() {
        LogSwitch.v(TAG, "onStart");
        super.onStart();
    }

    public void onResume() {
        LogSwitch.d(TAG, "onResume");
        super.onResume();
    }

    public void onPause() {
        LogSwitch.d(TAG, "onPause");
        super.onPause();
    }

    public void onStop() {
        LogSwitch.v(TAG, "onStop");
        super.onStop();
    }

    public void onDestroy() {
        LogSwitch.i(TAG, "onDestroy");
        super.onDestroy();
        dismissLoading();
    }

    /**
     * Returns the view built by createView, or null before onCreateView.
     */
    protected View getRootView() {
        return v;
    }

    public View inflate(int resource) {
        // As in BaseActivity, the result is the new LinearLayout wrapper; this local v shadows the
        // field and leaves getRootView unchanged.
        View v = getActivity().getLayoutInflater().inflate(resource, new LinearLayout(getActivity()), true);
        new ParamsKiller().setViewsSize(v);
        return v;
    }

    protected void setValuesByKey(String key, Object object) {
        preferences.setValuesByKey(key, object);
    }

    protected void setValuesByKey(String key, String value) {
        preferences.setValuesByKey(key, value);
    }

    protected Object getValuesByKey(String key, Class clz) {
        return preferences.getValuesByKey(key, clz);
    }

    protected String getValuesByKey(String key) {
        return preferences.getValuesByKey(key);
    }

    protected String getUrlByKey(String key) {
        // Puts the stored value between an http scheme prefix and an empty Param query value; a
        // null stored value would become the text null through concatenation.
        return "http://" + preferences.getValuesByKey(key) + "?Param=";
    }

    protected void setEventBus(boolean isRegister) {
        if (isRegister) {
            EventBus.getDefault().register(this);
        } else {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Only the first of showLoadingAlways or showLoading creates the window, so the extra true
     * argument applies only when this method runs first.
     */
    public void showLoadingAlways(String info) {
        if (windowLoading == null) {
            windowLoading = new WindowLoading(getActivity(), true);
        }
        windowLoading.show(info);
    }

    public void showLoading(String info, boolean closeTiming) {
        if (windowLoading == null) {
            windowLoading = new WindowLoading(getActivity());
        }
        if (!closeTiming)
            windowLoading.show(info);
        else
            windowLoading.showAndDismiss(info);
    }

    public void dismissLoading() {
        if (windowLoading != null) {
            windowLoading.dismiss();
        }
    }

    /**
     * Dismisses the window as a side effect whenever it reports true.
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

    protected void removeValuesByKey(String key) {
        preferences.removeValuesByKey(key);
    }

}

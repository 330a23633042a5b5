/*
 * Shows a centered popup with a rotating image and a message over the activity's content view,
 * either until dismissed or for one second. Both show methods set the text, reattach the rotation
 * if it is missing, and place the popup at the center of the root content view. showAndDismiss
 * schedules a runnable that sends message 0 to the handler, whose handling calls dismiss. dismiss
 * removes any pending runnable, so a later show carries no stale timeout. alwaysShowing, read once
 * in init, turns off touch handling inside and outside the popup.
 */
package com.caldatix.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galravio.vm.jiuyun.R;
import com.caldatix.util.ParamsKiller;

public class WindowLoading extends PopupWindow {
    private Activity activity;

    /**
     * When true, init makes the popup neither touchable nor closable by outside touches; the
     * one-argument constructor leaves it false.
     */
    private boolean alwaysShowing;
    private View vRoot;
    private Animation animLoading;
    @BindView(R.id.layout_loading_imageview_rotate)
    ImageView ivRotate;
    @BindView(R.id.layout_loading_textview_remind)
    TextView tvRemind;

    /**
     * Posted with a one-second delay by showAndDismiss; it goes through the handler as message 0
     * rather than dismissing directly.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            handler.sendEmptyMessage(0);
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    WindowLoading.this.dismiss();
                    break;
            }
        }
    };

    public WindowLoading(Context context) {
        super(context);
        // The context must be an Activity or the cast throws ClassCastException; the activity
        // supplies the window, inflater and animation.
        activity = (Activity) context;
        init();
    }

    public WindowLoading(Context context, boolean alwaysShowing) {
        super(context);
        activity = (Activity) context;
        // Assigned before init because init reads it for the touch flags.
        this.alwaysShowing = alwaysShowing;
        init();
    }

    private void init() {
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // PopupWindow needs a background drawable for outside touches to dismiss it.
        setBackgroundDrawable(new ColorDrawable());
        setOutsideTouchable(!alwaysShowing);
        setTouchable(!alwaysShowing);
        setFocusable(true);
        // Anchor for every showAtLocation call, so the popup is centered over this content view.
        vRoot = activity.getWindow().getDecorView()
                .findViewById(android.R.id.content); // 最主要的布局父View

        View v = activity.getLayoutInflater().inflate(R.layout.layout_loading,
                new LinearLayout(activity), false);
        ButterKnife.bind(this, v);
        new ParamsKiller().setViewsSize(v);
        setContentView(v);

        // 增加loading动画
        animLoading = AnimationUtils.loadAnimation(activity, R.anim.rotate_loading);
        animLoading.setInterpolator(new LinearInterpolator());
        ivRotate.setAnimation(animLoading);
    }

    @Override
    public void setContentView(View contentView) {
        super.setContentView(contentView);
        new ParamsKiller().setViewsSize(contentView);
        ButterKnife.bind(this, contentView);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Cancels a pending auto-dismiss so it cannot later close a popup that was shown again.
        handler.removeCallbacks(runnable);
    }

    void show(String content) {
        // Reattaches the rotation when the image view no longer holds an animation.
        if (ivRotate.getAnimation() == null) {
            ivRotate.setAnimation(animLoading);
        }
        tvRemind.setText(content);
        if (!isShowing()) {
            showAtLocation(vRoot, Gravity.CENTER, 0, 0);
        }
        showAtLocation(vRoot, Gravity.CENTER, 0, 0);
        // Drops a timeout left by showAndDismiss, so after this call the popup stays open until
        // dismiss.
        handler.removeCallbacks(runnable);
    }

    void showAndDismiss(String content) {
        if (ivRotate.getAnimation() == null) {
            ivRotate.setAnimation(animLoading);
        }
        tvRemind.setText(content);
        if (!isShowing()) {
            showAtLocation(vRoot, Gravity.CENTER, 0, 0);
        }
        handler.removeCallbacks(runnable);
        // Replaces any earlier timeout, so repeated calls keep the popup open until one second
        // after the last call.
        handler.postDelayed(runnable, 1000);
    }
}

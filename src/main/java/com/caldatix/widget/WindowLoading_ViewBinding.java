/*
 * Binds the popup's image and text fields to views found by id in the inflated layout, failing if
 * either is missing or of the wrong type, and clears both fields on unbind.
 */
package com.caldatix.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galravio.vm.jiuyun.R;

public class WindowLoading_ViewBinding implements Unbinder {
    private WindowLoading target;

    @UiThread
    public WindowLoading_ViewBinding(WindowLoading target, View source) {
        this.target = target;

        target.ivRotate = Utils.findRequiredViewAsType(source, R.id.layout_loading_imageview_rotate, "field 'ivRotate'", ImageView.class);
        target.tvRemind = Utils.findRequiredViewAsType(source, R.id.layout_loading_textview_remind, "field 'tvRemind'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        WindowLoading target = this.target;
        // A second unbind throws because the first one nulls the target reference.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivRotate = null;
        target.tvRemind = null;
    }
}

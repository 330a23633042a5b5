package com.caldatix.util;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fits inflated view trees to the screen: setViewsSize narrows every view whose fixed width is
 * wider than the width the screen leaves for content, so nothing sized for a wider screen runs off
 * the edge. Views that already fit are left as they are, so running it again on a tree changes
 * nothing. transformDpToPx converts with the screen's density.
 */
public class ParamsKiller {

    /**
     * Width in px left for content, as setParams last found it; 0 before the first setParams.
     */
    private static int contentWidth;

    /**
     * @param margin px of the screen's width kept free of content (0: the whole width)
     */
    public void setParams(Activity activity, int margin) {
        contentWidth = activity.getResources().getDisplayMetrics().widthPixels - margin;
    }

    public void setViewsSize(View view) {
        int width = contentWidth;
        if (width <= 0) {
            width = view.getResources().getDisplayMetrics().widthPixels;
        }
        fitWidth(view, width);
    }

    private void fitWidth(View view, int width) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null && params.width > width) {
            params.width = width;
            view.setLayoutParams(params);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                fitWidth(group.getChildAt(i), width);
            }
        }
    }

    public int transformDpToPx(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}

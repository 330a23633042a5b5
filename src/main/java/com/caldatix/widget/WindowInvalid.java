/*
 * Full-screen, focusable popup that shows a message and closes when its got-it text is tapped. The
 * constructor builds and binds the content once, and show sets the text and centres the popup over
 * the activity's content view.
 */
package com.caldatix.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galravio.vm.jiuyun.R;
import com.caldatix.util.ParamsKiller;

public class WindowInvalid extends PopupWindow {

    @BindView(R.id.layout_invalid_textview_content)
    TextView tvContent;
    @BindView(R.id.layout_invalid_textview_gotit)
    TextView tvGotIt;
    private Activity activity;
    private View vRoot;
    private GotListener gotListener;

    public WindowInvalid(Context context) {
        super(context);
        // The context must be an Activity, because any other Context fails this cast.
        this.activity = (Activity) context;
        init();
    }

    private void init() {
        // -1 is MATCH_PARENT for both width and height.
        setWidth(-1);
        setHeight(-1);
        setBackgroundDrawable(new ColorDrawable());
        setTouchable(true);
        setFocusable(true);
        vRoot = activity.getWindow().getDecorView().findViewById(android.R.id.content);

        View v = activity.getLayoutInflater().inflate(R.layout.layout_invalid, new LinearLayout(activity), false);
        ButterKnife.bind(this, v);
        ParamsKiller paramsKiller = new ParamsKiller();
        paramsKiller.setViewsSize(v);
        setContentView(v);

        v.findViewById(R.id.layout_invalid_textview_gotit).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Every content view set here gets ParamsKiller sizing and ButterKnife binding, so init's own
     * calls on the same view are repeated.
     */
    public void setContentView(View contentView) {
        super.setContentView(contentView);
        ParamsKiller paramsKiller = new ParamsKiller();
        paramsKiller.setViewsSize(contentView);
        ButterKnife.bind(this, contentView);
    }

    public void dismiss() {
        super.dismiss();
    }

    /**
     * tvContent is bound in init, so the text can be set before the popup is shown.
     */
    void show(String info) {
        tvContent.setText(info);
        showAtLocation(vRoot, Gravity.CENTER, 0, 0);
    }

    public interface GotListener {
        public void clicked();
    }
}

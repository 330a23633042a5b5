/*
 * Binds a StreetActivity to its layout. The two-argument constructor looks up the title text view
 * and the web view, and sends debounced clicks on the back image to the activity's onClick. It
 * also copies the app-name string into the activity. The one-argument constructor searches from
 * the window's decor view. unbind clears the bound views and the click listener.
 */
package com.caldatix.activity;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galravio.vm.jiuyun.R;

public class StreetActivity_ViewBinding implements Unbinder {
  private StreetActivity target;

  /**
   * Kept so unbind can detach the click listener from the back image.
   */
  private View view2131427494;

  @UiThread
  public StreetActivity_ViewBinding(StreetActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public StreetActivity_ViewBinding(final StreetActivity target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.activity_street_textview_title, "field 'tvTitle'", TextView.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.activity_street_webview, "field 'webView'", WebView.class);
    view = Utils.findRequiredView(source, R.id.activity_street_imageview_back, "method 'onClick'");
    view2131427494 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    Context context = source.getContext();
    target.sAppName=context.getResources().getString(R.string.app_name);
  }

  @Override
  @CallSuper
  public void unbind() {
    StreetActivity target = this.target;
    // Clearing target first means a second unbind call fails here instead of touching the views
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.webView = null;

    view2131427494.setOnClickListener(null);
    view2131427494 = null;
  }
}

/*
 * Shows a street-level panorama in a WebView for the location passed in the "street" intent extra.
 * On the first window focus it calls the map server's coordinate translate service and takes the
 * first returned location. It then asks the streetview getpano service for a panorama at that
 * point and loads the panorama page with the returned pano id. Each response has its backslashes
 * reduced before JSON parsing. A parse failure, a non-zero status or a request failure ends in
 * showLoading, and only the success path calls dismissLoading. Links stay inside the WebView, and
 * the back key closes the screen.
 */
package com.caldatix.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galravio.data.DataKey;
import com.galravio.vm.jiuyun.R;
import com.caldatix.bean.StreetBean;
import com.caldatix.interfas.HttpBuider;
import com.caldatix.net.HttpPost;
import com.caldatix.widget.BaseActivity;

public class StreetActivity extends BaseActivity {


    @BindString(R.string.app_name)
    String sAppName;
    @BindView(R.id.activity_street_textview_title)
    TextView tvTitle;
    @BindView(R.id.activity_street_webview)
    WebView webView;



    //内部常量
    private final int Flag_BannerResult = 0;
    private final int Flag_AllGoodsResult = 1;
    private final int Flag_LoadFail = 2;
    /**
     * Stays null until the first focus gain, where it is set, so it also marks that init has run.
     */
    private String TAG;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            switch (what) {
                case Flag_BannerResult:
                    break;
                case Flag_AllGoodsResult:
                    break;

                case Flag_LoadFail:
                    break;
            }
        }
    };

    private final Context context = this;


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Starting the requests here rather than in onCreate runs them once, after the window is
        // shown; TAG makes later focus changes skip this.
        if (hasFocus&&TAG==null){
            TAG = this.getClass().getSimpleName();
            init();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_street);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * widget
     */

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void initWidget() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading each clicked link in the same view and returning true keeps navigation
                // inside this WebView.
                view.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    public void initData() {

    }

    public void init() {


        showLoading("",false);
        // The extra is pasted into the query string as is, with no encoding. A missing extra puts
        // the text "null" there.
        final String latlng_wgs84=getIntent().getStringExtra("street");
        String url = "http://" + DataKey.mapServer + "/ws/coord/v1/translate?locations="+latlng_wgs84+"";
        new HttpPost().setRequest(url, "1", true, new HttpBuider() {
            @Override
            public void requestSuccess(String result, String id) {
                // Each run of backslashes loses one. Runs of four, three and two are swapped for
                // placeholders, lone backslashes are deleted, and the placeholders come back one
                // shorter. So a backslash-quote pair becomes a bare quote, and a double backslash
                // becomes a single one.
                String removeSlash=result.replace("\\\\\\\\","Mellow4").replace("\\\\\\","Mellow3");
                removeSlash=removeSlash.replace("\\\\","Mellow2").replace("\\","");
                removeSlash=removeSlash.replace("Mellow2","\\").replace("Mellow3","\\\\").replace("Mellow4","\\\\\\");

                JSONObject json_main = null;
                try {
                    json_main = JSON.parseObject(removeSlash);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (json_main == null) {
                    showLoading("",true);
                } else {

                    // Status 0 is the only value treated as success; any other value shows the
                    // response's message.
                    if (json_main.getInteger("status") == 0) {


                        //json转对象
                        JSONArray JArray = json_main.getJSONArray("locations");
                        // Only the first entry of "locations" is used, joined as "lat,lng" for the
                        // next request.
                        JSONObject location = JArray.getJSONObject(0);
                        String latlng = location.getString("lat") + "," + location.getString("lng");

                        final String url = "http://" + DataKey.mapServer + "/ws/streetview/v1/getpano?location=" + latlng;
                        new HttpPost().setRequest(url, "1", true, new HttpBuider() {
                            @Override
                            public void requestSuccess(String result, String id) {
                                // Same backslash reduction as for the first response.
                                String removeSlash=result.replace("\\\\\\\\","Mellow4").replace("\\\\\\","Mellow3");
                                removeSlash=removeSlash.replace("\\\\","Mellow2").replace("\\","");
                                removeSlash=removeSlash.replace("Mellow2","\\").replace("Mellow3","\\\\").replace("Mellow4","\\\\\\");

                                StreetBean bean = null;
                                try {
                                    bean = JSON.parseObject(removeSlash, StreetBean.class);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // A null bean means parsing failed; a bean with status 0 carries
                                // the panorama id in detail.id.
                                if (bean == null) {
                                    showLoading("",true);
                                } else if (bean.status==0){
                                    // 请求成功
                                    // webView加载全景
                                    webView.loadUrl("http://" + DataKey.mapServer + "/uri/v1/streetview?pano="+bean.detail.id+"&heading=236&pitch=8&zoom=1&referer="+sAppName);

                                    // Reached only on success. The page loaded just above uses the
                                    // pano id with a fixed heading of 236, pitch of 8 and zoom of
                                    // 1, and the app name as referer.
                                    dismissLoading();

                                }else {
                                    // 请求失败
                                    showLoading(bean.getMessage(),false);
                                }
                            }

                            @Override
                            public void requestFail(String result, String id) {
                                showLoading(result,true);
                            }
                        });


                    } else {
                        showLoading(json_main.getString("message"),true);
                    }
                }
            }

            @Override
            public void requestFail(String result, String id) {
                showLoading(result,true);
            }
        });
    }


    @OnClick({R.id.activity_street_imageview_back

    })
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.activity_street_imageview_back:
                finish();
                break;

            default:
                break;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity directly, without stepping back through pages in the WebView.
        // Returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }
}

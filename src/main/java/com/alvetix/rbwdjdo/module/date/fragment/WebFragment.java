/*
 * Embeds a WebView that loads a page built from the current user id and city, with JavaScript and
 * the app cache turned on. Link taps stay inside the WebView except for two kinds: WeChat pay
 * links go to an ACTION_VIEW intent, and app-launch links matched by isAppUrl are parsed as intent
 * URIs and started. The back key walks the WebView's history first. On destroy the WebView is
 * hidden and then destroyed on the main thread once the zoom-controls timeout has passed.
 */
package com.alvetix.rbwdjdo.module.date.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alvetix.rbwdjdo.R;
import com.alvetix.rbwdjdo.base.BaseFragment;
import com.alvetix.rbwdjdo.utils.MyApplication;

import java.util.Timer;
import java.util.TimerTask;

public class WebFragment extends BaseFragment {

    private WebView webView;

    public static WebFragment newInstance(int index){
        WebFragment fragment = new WebFragment();
        return fragment;
    }
    @Override
    protected void initData() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_vip_city_date, container,false);
        webView = (WebView) rootView.findViewById(R.id.fragment_vip_city_date_wb);

        //设置WebView属性，能够执行Javascript脚本
        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(false);//不显示缩放按钮
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true);

        // 低版本先不自动加载图片，页面加载完成后再开启
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSettings.setLoadsImagesAutomatically(true);
        } else {
            webSettings.setLoadsImagesAutomatically(false);
        }

        // The city passes through removeLastChar before it is appended as the last path segment
        // after the user id.
        String url="https://share.example/wechat/leaser/list/yuejian/"+ MyApplication.getUserIdString()+"/"+removeLastChar(MyApplication.getCity());
        webView.loadUrl(url);
        //如果希望点击链接继续在当前浏览器中响应，而不是新开Android的系统浏览器中响应该链接
        webView.setWebViewClient(new CustomWebViewClient());
        //拦截返回事件，浏览器可以返回到上一页
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Only a key-down back press with history is consumed; otherwise false lets
                    // the host handle the key.
                    if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                        webView.goBack();
                        return true;
                    }
                }
                return false;
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        if (webView != null) {

            // Zoom controls are switched back on and the view is hidden before the delayed
            // destroy.
            webView.getSettings().setBuiltInZoomControls(true);
            webView.setVisibility(View.GONE);
            // 等缩放控件超时后再销毁WebView
            long timeout = ViewConfiguration.getZoomControlsTimeout();
            System.out.println("time==" + timeout);
            Timer timer = new Timer();
            TimerTask destroyTask = new TimerTask() {
                @Override
                public void run() {
                    // Cancelling the timer inside its own task ends the timer thread after this
                    // single run.
                    timer.cancel();
                    // WebView calls must run on the thread that created it, so destroy is posted
                    // to the main looper instead of running on the timer thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            webView.destroy();
                        }
                    });

                }
            };

            timer.schedule(destroyTask, timeout);

        }
        super.onDestroy();
    }

    private String removeLastChar(String s){
        // Null or empty input is returned unchanged.
        if(!TextUtils.isEmpty(s) && s.endsWith("")){
            return s.substring(0,s.length()-1);
        }
        return s;
    }
    private class CustomWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //截取返回的url
            if (url.startsWith("weixin://wap/pay?")) {

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));

                try {
                    getActivity().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }

                // Returning true keeps the WebView from loading the pay link itself, and a missing
                // handler app only prints the exception.
                return true;
            }
            if (isAppUrl(url)) {
                try {
                    // Adding CATEGORY_BROWSABLE and clearing the component and selector limit the
                    // parsed intent to activities that accept browsable links, whatever target the
                    // URI named. Any failure falls through to the default handling.
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    startActivity(intent);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Turns on the deferred image loading once the page is done; this does nothing where
            // images already load automatically.
            if (!view.getSettings().getLoadsImagesAutomatically()) {
                view.getSettings().setLoadsImagesAutomatically(true);
            }

            super.onPageFinished(view, url);
        }
    }


    public boolean isAppUrl(String url) {
        // Matches "platformapi/startapp" in either casing. Above Android M it also matches a URL
        // that holds "platformapi" and "startapp" or "startApp" anywhere, so
        // "platformapi/x?a=startapp" matches only there.
        return url.contains("platformapi/startapp") || url.contains("platformapi/startApp")
                ||(Build.VERSION.SDK_INT > Build.VERSION_CODES.M&&url.contains("platformapi")&&(url.contains("startapp")||url.contains("startApp")));
    }

}

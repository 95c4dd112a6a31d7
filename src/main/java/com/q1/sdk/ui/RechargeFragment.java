/*
 * Fragment that shows a recharge web page in a WebView. The URL is read in onCreate from the
 * arguments Bundle under Q1RechargeView.RechargeHelper.KEY_URL. onViewCreated sets up the WebView,
 * shows a loading dialog, binds the WebView and close listener through RechargeHelper, then loads
 * the URL; the loading dialog is dismissed once progress reaches 100. The host Activity gets close
 * events only if it implements RechargeCloseListener, and that link is dropped on detach.
 */
package com.q1.sdk.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.q1.sdk.core.AccountUtil;
import com.q1.sdk.core.Logger;
import com.q1.sdk.core.ResourceUtil;

/**
 * 充值Fragment
 */
public class RechargeFragment extends Fragment {
    protected Activity activity;
    private String url;
    private WebView webView;

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // The listener is set only when the host implements RechargeCloseListener; otherwise it
        // stays null and close events are ignored.
        if (activity instanceof RechargeCloseListener)
            listener = (RechargeCloseListener)activity;
    }

    private RechargeCloseListener listener;

    static Fragment newInstance(Bundle arguments){
        Fragment fragment = new RechargeFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseArguments(getArguments());
    }

    // 解析参数
    private boolean parseArguments(Bundle arguments) {
        // With no arguments, url stays null and is still passed to loadPage later.
        if (arguments == null)
            return false;

        url = arguments.getString(Q1RechargeView.RechargeHelper.KEY_URL);
        Logger.logWithTag(RechargeFragment.class.getSimpleName(),"Q1RechargeSys url: " + url);
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResourceUtil.getLayoutId("q1_activity_recharge_view_sys"), container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so WebView callbacks that arrive afterwards stop at the null checks
        // instead of reaching the departed Activity.
        listener = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        webView = view.findViewById(ResourceUtil.getViewId("webView1"));
        webView.getSettings().setDomStorageEnabled(true);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);//使用软件渲染
        AccountUtil.setupWebView(webView);
        // Turns off the WebView's saving of form passwords.
        webView.getSettings().setSavePassword(false);
        //设置网页window.alert的回调函数
        webView.setWebChromeClient(new JsDialogChromeClient() {
            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
                // A script calling window.close arrives here, and the host is told through
                // onClose(true) if it is still attached.
                if (listener != null) {
                    listener.onClose(true);
                }
            }
            //网页加载进度，加载完成时隐藏加载框
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Only full progress dismisses the loading dialog that is shown in the try block
                // below.
                if (newProgress == 100){
                    DialogManager.dismissLoadingDialog();
                    //重新加载
                    Q1RechargeView.RechargeHelper.getReloadUrl();
                    webView.loadUrl(Q1RechargeView.RechargeHelper.getReloadUrl());
                }
            }

            //收到标题
            @Override
            public void onReceivedTitle(WebView view, String title) {
                //重新加载
                Q1RechargeView.RechargeHelper.getReloadUrl();
                webView.loadUrl(Q1RechargeView.RechargeHelper.getReloadUrl());
            }
        });

        //设置WebViewClient的目的是：网页中超链接，还是在WebView中跳转。不设置，则会跳出去，显示在手机自带的浏览器里面。
        webView.setWebViewClient(new NetworkErrorWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.logWithTag("Q1Recharge", "url:" + url);
                // http and https links stay in this WebView and load with RechargeHelper's
                // headers; any other scheme becomes an ACTION_VIEW intent, started only if an
                // Activity can resolve it, and any exception from starting it is swallowed.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    view.loadUrl(url,Q1RechargeView.RechargeHelper.getHeaders());
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        if (activity!= null && intent.resolveActivity(activity.getPackageManager()) != null) {
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                    }
                }
                // Always true, so the WebView never loads a URL on its own; every navigation is
                // handled above.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

            }
        });

        // Exceptions while showing the dialog or binding are printed and ignored, so the page is
        // still loaded below.
        try {
            webView.getSettings().setDomStorageEnabled(true);
            DialogManager.showDialogWithType(ResourceUtil.getStringId("Q1_Loading"));
            Q1RechargeView.RechargeHelper.bindWebView(webView, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(webView != null){
            Q1RechargeView.RechargeHelper.loadPage(webView, url);
        }

    }
}

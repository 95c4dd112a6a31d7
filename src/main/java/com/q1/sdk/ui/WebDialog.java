/*
 * Full-screen dialog that shows a web page in a WebView, with an optional header holding back,
 * close, title and progress views. The constructor builds and configures the WebView and tries to
 * inflate the header layout around it. If that fails it uses the bare WebView, which is why every
 * header view is null-checked. onCreate switches the window to full screen with hidden system
 * bars. Callers use loadUrl, which starts loading and shows the dialog.
 */
package com.q1.sdk.ui;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.q1.sdk.core.ResourceUtil;

class WebDialog extends BaseDialog {

    /**
     * Created in the constructor, so it exists before onCreate or loadUrl run.
     */
    private WebView webView;

    /**
     * These header views stay null when the layout cannot be inflated.
     */
    private ProgressBar progressBar;
    private ImageView backButton;
    private ImageView closeButton;
    private TextView titleView;


    @Override
    public void dismiss() {
        Log.e("Dana", "dismiss");
        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first. Only at the first page does the default dialog back
        // handling run.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams
                .FLAG_FULLSCREEN);//去掉Activity上面的状态栏
        int uiOptions;
        // From API 19 the immersive sticky flag is added, so swiping shows the hidden bars only
        // briefly. Older versions add low profile instead.
        if (Build.VERSION.SDK_INT >= 19) {
            uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE //布局位于状态栏下方
  | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION //隐藏导航栏
  | View.SYSTEM_UI_FLAG_FULLSCREEN //全屏
  | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            //粘性
        } else {
            uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE;
        }

        window.getDecorView().setSystemUiVisibility(uiOptions);
    }

    public WebDialog(Context context) {
        // The no-title fullscreen theme is set here, and onCreate adds the window flags on top.
        super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
        // The WebView is created before any layout so the fallback below can use it as the whole
        // content.
        webView = createWebView(context, getWindow().getDecorView());
        // Software rendering, DOM storage on, zoom buttons hidden and single-column layout apply
        // to every page this dialog loads.
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // If inflating or looking up the header throws, the catch makes the bare WebView the
        // content. Header fields not reached stay null.
        try{
            View view = LayoutInflater.from(getContext()).inflate(ResourceUtil.getLayoutId("q1_dialog_webview"),null,false);
            FrameLayout parent = view.findViewById(ResourceUtil.getViewId("q1dialog_webview"));
            parent.addView(webView);
            progressBar = view.findViewById(ResourceUtil.getViewId("q1dialog_web_progressbar"));
            backButton = view.findViewById(ResourceUtil.getViewId("q1_iv_back"));
            closeButton = view.findViewById(ResourceUtil.getViewId("q1_iv_close"));
            titleView = view.findViewById(ResourceUtil.getViewId("q1_tv_title"));
            setContentView(view);
        }catch(Exception e){
            setContentView(webView);
        }
        // Cancelable, so system back at the first page can close the dialog.
        setCancelable(true);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView1, int newProgress) {
                super.onProgressChanged(webView1, newProgress);
                if (progressBar == null) {
                    return;
                }
                // At 100 the bar is hidden, and a later load below 100 shows it again. For
                // example, progress 30 after 100 makes it visible with value 30.
                if (newProgress >= 100) {//加载完毕进度条消失
                    progressBar.setVisibility(View.GONE);
                } else {//更新进度
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if(titleView != null){
                    titleView.setText(title);
                }
            }
        });
        if(backButton != null){
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // At the first page the back icon does nothing. Only the close icon or system
                    // back closes the dialog.
                    if (webView.canGoBack()){
                        webView.goBack();
                    }
                }
            });
        }
        if (closeButton != null){
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }


    /**
     * Loading starts before show. Each call reuses the same WebView and its history.
     */
    void loadUrl(String url) {
        webView.loadUrl(url);
        show();
    }

    private WebView createWebView(final Context context, View root) {
        // doClose is overridden to dismiss this dialog. The @JavascriptInterface mark makes it
        // callable from page script when the object is registered as a JavaScript interface.
        return new DefaultWebView(context) {
            @JavascriptInterface
            @Override
            protected void doClose() {
                WebDialog.this.dismiss();
            }
        };
    }
}

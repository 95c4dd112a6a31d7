/*
 * Shared base for dialog pages: when the page's view is attached to a window it binds the
 * toolbar's back, close and title views, and when it is detached it cancels the request holder.
 * Subclasses override the visibility flags, the back and close actions and bindViews, calling
 * super first so the toolbar and rootView are set. Network calls take their holder from
 * getPendingRequest, so cancelPending reaches the holder those requests were given.
 */
package com.q1.sdk.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.q1.sdk.core.ResourceUtil;
import com.q1.sdk.core.callback.DialogCallback;

abstract class BasePage implements Page {
    protected View rootView;
    private View backButton;
    private View closeButton;
    private Dialog dialog;
    /**
     * 页面初始状态用于存放请求task
     */
    private DialogCallback requestHolder = new DialogCallback();

    /**
     * 绑定views
     * @param view
     */
    public void bindViews(View view) {
        rootView = view;
        closeButton = view.findViewById(ResourceUtil.getViewId("q1toolbar_close"));
        backButton = view.findViewById(ResourceUtil.getViewId("q1toolbar_back"));
        TextView titleText = view.findViewById(ResourceUtil.getViewId("q1toolbar_title"));
        if (backButton != null) {
            // A hidden button is set INVISIBLE rather than GONE, so it keeps its space in the
            // toolbar layout.
            backButton.setVisibility(isBackVisible() ? View.VISIBLE : View.INVISIBLE);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackClick();
                }
            });
        }
        if (closeButton != null) {
            closeButton.setVisibility(isCloseVisible() ? View.VISIBLE : View.INVISIBLE);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onCloseClick();
                }
            });
        }
        // A title id of 0 or less means no title, and the layout's own text is left as it is.
        if (titleText != null && getTitleRes() > 0)
            titleText.setText(getTitleRes());
    }

    public void cancelPending() {
        requestHolder.cancel();
    }

    protected void dismissDialog() {
        if (dialog != null)
            dialog.dismiss();
    }

    protected void onCloseClick() {
        DialogManager.dismissAll();
    }

    /**
     * 获得一个可用的（未完成的）请求对象
     * @return request 返回请求对象
     */
    protected DialogCallback getPendingRequest() {
        // A finished holder is replaced rather than reused, so a new request never gets a holder
        // that has already completed; an unfinished one is shared by every request made until it
        // finishes.
        if (requestHolder.isFinished())
            requestHolder = new DialogCallback();
        return requestHolder;
    }

    /**
     * 是否显示返回按钮
     */
    public boolean isBackVisible() {
        return true;
    }

    /**
     * 是否显示关闭按钮
     */
    public boolean isCloseVisible() {
        return true;
    }

    protected void onBackClick() {
        DialogManager.popDialog();
    }

    /**
     * view绑定到window上
     * @param view
     */
    @Override
    public void onViewAttachedToWindow(View view) {
        bindViews(view);
    }

    /**
     * view从window上移走
     * @param view
     */
    @Override
    public void onViewDetachedFromWindow(View view) {
        cancelPending();
    }

    /**
     * 根据button的name设置点击事件
     * @param buttonName
     * @param listener
     */
    protected void setOnClickByName(String buttonName, View.OnClickListener listener) {
        // The named view must exist under rootView, which bindViews sets, so this can only be used
        // after binding.
        View view = findViewByName(buttonName);
        view.setOnClickListener(listener);
    }

    /**
     * 查找一个view
     * @param group
     * @param viewName
     * @param <T> 类型不符时会有类型转换异常
     * @return 返回查到的view，否则返回null
     */
    protected <T extends View> T findViewByNameIn(View group, String viewName) {
        return group.findViewById(ResourceUtil.getViewId(viewName));
    }

    /**
     * 根据view的name查找对应的view
     * @param viewName
     * @param <T>
     */
    protected <T extends View> T findViewByName(String viewName){
        return rootView.findViewById(ResourceUtil.getViewId(viewName));
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }
}

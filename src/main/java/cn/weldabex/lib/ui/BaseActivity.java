/*
 * Base for the app's screens. Each instance forces a title-less portrait window and registers
 * itself in a static stack shared by all subclasses, which quit() and quitNotMySelf() walk to
 * finish screens. Work goes out through processAction, which wraps an action id and data in a
 * Request and hands it to a Processor. Results and cancellations can arrive on any thread; they
 * are moved to the UI thread as onProcessUiResult and onCancelUiResult for subclasses to override.
 * Toast and dialog helpers are included, and an optional image loader is paused while a list is
 * flinging.
 */
package cn.weldabex.lib.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Toast;

import cn.weldabex.lib.R;
import cn.weldabex.lib.common.BaseActionResultCode;
import cn.weldabex.lib.loader.DefaultImageLoader;
import cn.weldabex.lib.logic.CancelListener;
import cn.weldabex.lib.logic.Processor;
import cn.weldabex.lib.logic.Request;
import cn.weldabex.lib.logic.Response;
import cn.weldabex.lib.logic.ResponseListener;
import cn.weldabex.lib.view.alert.CustomAlterDialog;
import cn.weldabex.lib.view.alert.CustomProgressDialog;

import java.util.Stack;

/**
 * 所有页面的父类，用来做一些处理
 */
public abstract class BaseActivity extends FragmentActivity implements BaseFragment.FragmentMessageListener,
        ResponseListener, CancelListener, AbsListView.OnScrollListener {

    /**
     * Static and shared by every subclass instance; an activity is added in onCreate and removed
     * when it is finished through finish() or destroyed.
     */
    private static Stack<Activity> sActivityStack = new Stack<Activity>();

    public CustomProgressDialog mDialog;
    /**
     * Stays null until something assigns it; every use here checks for null, so onDestroy and
     * scroll handling then do nothing with it.
     */
    public DefaultImageLoader mImageLoader;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content is added, so subclasses should call
        // setContentView only after super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        sActivityStack.add(this);
        if (!isInit()) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removal happens both here and in finish(); removing an element that is no longer on the
        // stack leaves the stack unchanged.
        sActivityStack.remove(this);
        if (mImageLoader != null) {
            mImageLoader.stop();
        }
    }

    protected boolean isInit() {
        return true;
    }

    protected Request processAction(Processor processor, int actionId, Object data) {
        // Uses this activity as the listener, so the result comes back through onProcessResult.
        return processAction(processor, actionId, data, this);
    }

    protected Request processAction(Processor processor, int actionId, Object data,
                                    ResponseListener responseListener) {
        // The returned Request is the handle that cancelRequest needs later.
        Request request = new Request();
        request.setActionId(actionId);
        request.setData(data);
        request.setResponseListener(responseListener);
        processor.process(request);
        return request;
    }

    protected void cancelRequest(Processor processor, Request request) {
        // Passes this activity as the cancel listener, so the outcome comes back through
        // onCancelResult.
        processor.cancel(request, this);
    }

    @Override
    public void handleFragmentMessage(String tag, int what, Object obj) {

    }

    @Override
    public void onProcessResult(final Request request, final Response response) {
        // Processor callbacks may come from a worker thread; runOnUiThread runs the body at once
        // when already on the UI thread and otherwise posts it, so toasts and view updates happen
        // on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onProcessUiResult(request, response);
            }
        });
    }

    @Override
    public void onCancelResult(final Request request, final boolean isCancel) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onCancelUiResult(request, isCancel);
            }
        });
    }

    /**
     * 子类如果不实现 onProcessResult方法 则该方法自动会被调用,子类实现时该方法不带没自动被调
     */
    protected void onProcessUiResult(Request request, Response response) {
        // Subclasses that override this should call super to keep the shared network-error toast;
        // any other result code shows nothing here.
        switch (response.getResultCode()) {
            // 网络相关错误码，统一提示网络错误
            case BaseActionResultCode.NETWORK_ERROR:
            case BaseActionResultCode.NETWORK_TIMEOUT:
            case BaseActionResultCode.HOST_CONNECT_ERROR:
                show(R.string.net_error_str);
                break;
            default:
                break;
        }
    }

    protected void onCancelUiResult(Request request, boolean isCancel) {

    }

    public void finish() {
        sActivityStack.remove(this);
        super.finish();
    }

    /**
     * 关闭程序
     */
    protected void quit() {
        Stack<Activity> tmpStack = sActivityStack;
        // A fresh stack is installed before finishing, so each BaseActivity's finish() removes
        // itself from the new stack rather than from the one being indexed, which would otherwise
        // shift elements under the loop and skip activities.
        sActivityStack = new Stack<Activity>();
        clearActivityStack(tmpStack);
    }

    /**
     * 关闭除自己以后的其他Activity
     */
    protected void quitNotMySelf() {
        Stack<Activity> tmpStack = sActivityStack;
        // Same swap as in quit(), keeping the loop index valid while finished activities remove
        // themselves.
        sActivityStack = new Stack<Activity>();
        for (int i = 0; i < tmpStack.size(); i++) {
            // The current activity is skipped and kept in the new stack, so a later quit()
            // finishes it.
            if (!tmpStack.get(i).equals(this)) {
                tmpStack.get(i).finish();
            } else {
                sActivityStack.add(this);
            }
        }
    }

    /**
     * Finishes the detached stack's activities from bottom to top.
     */
    private void clearActivityStack(Stack<Activity> stack) {
        for (int i = 0; i < stack.size(); i++) {
            stack.get(i).finish();
        }
    }

    protected void show(String desc) {
        Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();
    }

    protected void show(int id) {
        Toast.makeText(this, id, Toast.LENGTH_SHORT).show();
    }

    protected void showCustomDialog(int titleId, int contentId) {
        CustomAlterDialog.createDailog(this, null, getResources()
                        .getString(titleId), getResources().getString(contentId),
                getResources().getString(R.string.ok), null, true);
    }

    protected void showCustomDialog(String titleStr, String contentStr) {
        CustomAlterDialog.createDailog(this, null, titleStr, contentStr,
                getResources().getString(R.string.ok), null, true);
    }

    protected void showDefaultCustomDialog(String contentStr) {
        CustomAlterDialog.createDailog(this, null, getResources()
                        .getString(R.string.tips), contentStr,
                getResources().getString(R.string.ok), null, true);
    }

    protected void showDefaultCustomDialog(int id) {
        CustomAlterDialog.createDailog(this, null, getResources()
                        .getString(R.string.tips),
                getResources().getString(id), getResources().getString(R.string.ok),
                null, true);
    }

    protected String getStringFromRes(int id) {
        return getResources().getString(id);
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int newState) {
        if (mImageLoader != null) {
            // Loading pauses only during a fling and resumes on idle or touch scrolling.
            if (newState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                mImageLoader.pause();
            } else {
                mImageLoader.resume();
            }
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}

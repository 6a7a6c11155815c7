/*
 * Base fragment activity, parallel to MyActivity, that owns an AsyncHttpClient, initializes the
 * image loader, applies slide transitions on open and close, and can check whether the app is in
 * the foreground. get and the three-argument post tag requests with this activity, so finish and
 * onDestroy can cancel them before the client is set to null. httpClient cannot be used after
 * onDestroy.
 */
package com.oa.view;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.example.log.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.oa.utils.Util_ImageLoader;

import org.apache.http.client.params.ClientPNames;

import java.util.List;

public class MyFragmentActivity extends SherlockFragmentActivity {
    protected boolean alowDebug = true;
    /**
     * Set to this by get and the three-argument post before each request.
     */
    Context context;
    protected AsyncHttpClient httpClient;
    protected String tag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // tag, the client and the image loader are ready before super.onCreate, so subclass code
        // after its super call can use them.
        tag = getString(R.string.app_name);
        initHttpClientConfig();
        // Repeats the global ImageLoader setup on each creation of a subclass screen.
        Util_ImageLoader.initImageLoader(this);
        super.onCreate(savedInstanceState);
    }

    /**
     * 配置httpClient。
     */
    private void initHttpClientConfig() {
        httpClient = new AsyncHttpClient();
        httpClient.setTimeout(AsyncHttpClient.DEFAULT_SOCKET_TIMEOUT);
        httpClient.getHttpClient().getParams().setParameter(ClientPNames.ALLOW_CIRCULAR_REDIRECTS, true);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(com.oa.activity.R.anim.push_left_in, com.oa.activity.R.anim.push_left_out);
    }

    /**
     * 销毁时放掉对象，并手动垃圾回收。
     */
    @Override
    protected void onDestroy() {
        // Clearing context first does not affect the cancel below, which tags by this activity.
        context = null;
        if (httpClient != null)
            httpClient.cancelRequests(this, true);
        httpClient = null;
        System.gc();
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Passing true asks the client to interrupt requests that are already running, not only
        // queued ones.
        if (httpClient != null)
            httpClient.cancelRequests(this, true);
        if (alowDebug)
            Log.i(tag, "取消请求");
        super.finish();
        // Applied after super.finish so that the push_right pair replaces the default close
        // animation.
        overridePendingTransition(com.oa.activity.R.anim.push_right_in, com.oa.activity.R.anim.push_right_out);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 判断当前应用程序处于前台还是后台
     */
    public boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();

        List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // A null process list is treated as not in the foreground.
        if (appProcesses == null)
            return false;
        for (RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName) && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * 封装的http get请求,其实还是AsyncHttpClient
     */
    public void get(String url, ResponseHandlerInterface responseHandler) {
        context = this;
        httpClient.setTimeout(AsyncHttpClient.DEFAULT_SOCKET_TIMEOUT);
        httpClient.get(context, url, responseHandler);
    }

    /**
     * 封装的http post请求,其实还是AsyncHttpClient
     */
    public void post(String url, RequestParams params, ResponseHandlerInterface responseHandler) {
        context = this;
        // Three times the default socket timeout. The value stays on the shared client until the
        // next get or post sets it again.
        httpClient.setTimeout(AsyncHttpClient.DEFAULT_SOCKET_TIMEOUT * 3);
        httpClient.post(context, url, params, responseHandler);
    }

    /**
     * 封装的http post请求,其实还是AsyncHttpClient
     */
    public void post(Context context_, String url, RequestParams params, JsonHttpResponseHandler responseHandler, int timeOut1) {
        // timeOut1 is in seconds, so 20 gives 20000 ms; values above 2147483 overflow int.
        // context_ tags the request and context is left as is, so finish and onDestroy cancel it
        // only when context_ is this activity.
        httpClient.setTimeout(timeOut1 * 1000);
        httpClient.post(context_, url, params, responseHandler);
    }

}

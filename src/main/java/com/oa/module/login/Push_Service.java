/*
 * A background service that wakes once a minute. While the application has no push ID it starts
 * Baidu push registration; once an ID exists and Activity_Main6_0 is alive, it asks that activity
 * to run initNetWork_push on its UI thread. sendData submits the push token with the login key to
 * the server at application.HTTP, and stops the service once a JSON reply is parsed. Every start
 * command rebuilds the timer first.
 */
package com.oa.module.login;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.android.pushservice.PushManager;
import com.jj.tool.pop.JToast;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.oa.application.OA_Application;
import com.oa.module.main6_0.Activity_Main6_0;
import com.oa.module.push.Utils;
import com.oa.utils.HttpUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class Push_Service extends Service {
    private MyTimeTash timeTash;
    private Timer timer;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        init();
        // The first run is immediate, then every 60,000 ms. init must come first: a TimerTask can
        // be scheduled only once, and a cancelled Timer rejects new tasks.
        timer.schedule(timeTash, 0, 1*60*1000);
        // START_STICKY asks the system to restart the service after killing it.
        return START_STICKY;
    }

    /**
     * Cancels any earlier timer, so repeated start commands do not stack several timers.
     */
    public void init(){
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timeTash = new MyTimeTash();
    }

    /**
     * 推送开启连接，获取到pushid
     */
    public void setData() {
        PushManager.startWork(getApplicationContext(), 0, Utils.getMetaValue(getApplicationContext(), "api_key"));
        PushManager.enableLbs(getApplicationContext());
    }

    /**
     * 提交推送token
     */
    public void sendData() {
        String url = OA_Application.getInstance().HTTP + "phone.do?method=submit_pushtoken&key=" + OA_Application.getInstance().key
                + "&token=" + OA_Application.getInstance().pushID;
        AsyncHttpClient client = new AsyncHttpClient();
        HttpUtil.get(client, url, new JsonHttpResponseHandler(OA_Application.getInstance().Charset) {

            @Override
            public void onStart() {
                System.out.println("请求网络:" + url);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                System.out.println("完成");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // Status 0 shows the "info" text as a toast. The service then stops whatever
                    // the status is; only a JSONException skips stopSelf.
                    if (response.getInt("status") == 0) {
                        JToast.show(Push_Service.this, response.getString("info"));
                    }
                    System.out.println("-----------stopSelf---------------");
                    Push_Service.this.stopSelf();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public IBinder onBind(Intent intent) {
        // The service does not support binding.
        return null;
    }

    @Override
    public void onDestroy() {
        System.out.println("-----------onDestroy---------------");
        super.onDestroy();
        // Cancelling both the timer and the task stops any further ticks once the service is
        // destroyed.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timeTash != null) {
            timeTash.cancel();
            timeTash = null;
        }
    }

    class MyTimeTash extends TimerTask {
        @Override
        public void run() {
            // Runs on the timer thread. Registration is retried on every tick until pushID is set.
            if(OA_Application.getInstance().pushID == null) {
                setData();
            }else if(Activity_Main6_0.getInstance() != null){
               Activity_Main6_0.getInstance().runOnUiThread(new Runnable() {
                   @Override
                   public void run() {
                       // Checked again because the activity may be gone by the time the UI thread
                       // runs this.
                       if(Activity_Main6_0.getInstance() != null){
                           Activity_Main6_0.getInstance().initNetWork_push();
                       }
                   }
               });
            }
        }
    }
}

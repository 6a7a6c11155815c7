/*
 * Shows recommended apps split into an installed group and a not-yet-installed group. Each time
 * the screen starts, initNetWork_getData requests the list as JSON, builds NominateBean objects
 * and posts message 888 to the handler. The handler then loads the logos one at a time through
 * initNetWork_getImage, and each image callback advances index and posts 888 again. When index
 * reaches the list size, the handler resets index and validate asks the PackageManager about each
 * package before filling the two ListViews. The shared index and nominateBeans fields carry this
 * loop, and callbacks from an older list are dropped by comparing list identity.
 */
package com.oa.module.setting;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.jj.tool.pop.JToast;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.util.domain.NominateBean;
import com.oa.utils.HttpUtil;
import com.oa.utils.ListViewItemHeightUtil;
import com.oa.utils.MyJsonResponseHandler;
import com.oa.utils.UseTimes;
import com.oa.view.JProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;

public class Activity_AppNominate extends SherlockActivity implements View.OnClickListener {


    private ListView download_ListView;
    private ListView installed_ListView;

    private ImageView left_Button;//actionbar左侧按钮
    private ImageView right_Button;//actionbar右侧按钮

    private NominateBean testNominateBean;//测试用javabalListView adapter
    private JProgressDialog progressDialog;

    private List<NominateBean> nominateBeans;

    TextView yianzhuangruanjian_TextView;//已安装软件
    TextView ruanjiantuijian_TextView;//软件推荐
    /**
     * Drives the logo loading loop on the main thread. Message 888 carries the list it was posted
     * for; if onStart has since replaced nominateBeans with a new list, the message is dropped so
     * an old round cannot move the new round's index. Example with three beans: index 0, 1 and 2
     * each start a download, and the message sent once index is 3 resets index to 0 and runs
     * validate.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 888:
                    if (msg.obj != nominateBeans) {
                        break;
                    }
                    if (index < nominateBeans.size()) {
                        initNetWork_getImage();
                    } else {
                        index = 0;
                        validate();
                    }
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Position of the bean whose logo is loaded next; shared by the handler and the image
     * callbacks, and reset to 0 both when a new list arrives and when a round ends.
     */
    int index = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) { // 当activity第一次被创建的时候会调用onCreate()方法
        // Created before the layout exists; onSuccess dismisses it once the last logo has arrived.
        progressDialog = JProgressDialog.createDialog(this);
        super.onCreate(savedInstanceState);
        initActionBar();//初始化actionbar

        UseTimes.setTimes(this, "ruanjiantuijian");
        setContentView(R.layout.activity_appnominate);// 为该activity设置布局文件

        initView();//初始化页面元素
    }


    /**
     * Runs on every start, not only the first, so coming back to the screen reloads the list and
     * the installed state; the new list makes any image callbacks still in flight stale.
     */
    @Override
    protected void onStart() {
        super.onStart();
        initNetWork_getData();
    }

    /**
     * Content types the binary image handler accepts; loopj's BinaryHttpResponseHandler reports
     * responses of other types through onFailure.
     */
    String[] allowedContentTypes = new String[]{"text/html;charset=utf8", "image/jpeg", "image/png", "image/x-png", "image/bmp", "image/gif"};

    /**
     * 初始化网络，请求数据
     */
    private void initNetWork_getData() {
        String url = OA_Application.getInstance().HTTP + "phone5_2.do?method=getAppRecommend" + "&key=" + OA_Application.getInstance().key + "&release=" + "android";
        HttpUtil.get(url, new MyJsonResponseHandler(url, this, OA_Application.getInstance().Charset) {

            @Override
            public void onExecute(JSONArray response) {
                super.onExecute(response);
                try {
                    System.out.println(response);
                    // A new list object each round, so the identity checks in the handler and the
                    // image callbacks can tell this round from an earlier one; index restarts at 0
                    // for it.
                    nominateBeans = new ArrayList<NominateBean>();
                    index = 0;
                    // Every field is read with getString, so an entry missing any of the five keys
                    // throws JSONException; the catch only shows a toast and nothing is posted to
                    // the handler.
                    for (int i = 0; i < response.length(); i++) {
                        NominateBean tempNominate = new NominateBean();
                        tempNominate.setDownloadurl(response.getJSONObject(i).getString("downloadurl"));
                        tempNominate.setLogourl(response.getJSONObject(i).getString("logourl"));
                        tempNominate.setName(response.getJSONObject(i).getString("name"));
                        tempNominate.setPackagename(response.getJSONObject(i).getString("packagename"));
                        tempNominate.setRemark(response.getJSONObject(i).getString("remark"));
                        nominateBeans.add(tempNominate);
                        System.out.println(tempNominate);
                    }
                    // An empty array still reaches the handler: with index 0 and size 0 it goes
                    // straight to validate, which sets both adapters to empty lists.
                    if (response.length() == 0) {
                        ruanjiantuijian_TextView.setText("暂无推荐");
                        yianzhuangruanjian_TextView.setVisibility(View.GONE);
                    }
                    handler.obtainMessage(888, nominateBeans).sendToTarget();
                } catch (JSONException e) {
                    JToast.show(getApplicationContext(), "服务器返回数据异常");

                }
            }
        });
    }

    List<NominateBean> downloadBeans;
    List<NominateBean> installedBeans;

    /**
     * 验证已安装程序和需要下载但是未安装的
     */
    protected void validate() {
        downloadBeans = new ArrayList<NominateBean>();
        installedBeans = new ArrayList<NominateBean>();
        for (int i = 0; i < nominateBeans.size(); i++) {
            System.out.println("循环" + i);
            try {
                // getPackageInfo throws NameNotFoundException when the package is not installed,
                // so the catch branch is what puts a bean into the download list; flag 0 requests
                // no extra package details.
                this.getPackageManager().getPackageInfo(nominateBeans.get(i).getPackagename(), 0);
                installedBeans.add(nominateBeans.get(i));
            } catch (PackageManager.NameNotFoundException e) {
                downloadBeans.add(nominateBeans.get(i));
            }
        }
        System.out.println("installedBeans" + installedBeans.size());
        System.out.println("downloadBeans" + downloadBeans.size());
        installed_ListView.setAdapter(new Adapter_AppNominate_Installed(this, installedBeans));
        download_ListView.setAdapter(new Adapter_AppNominate_Download(this, downloadBeans));
        // Both height adjustments run after setAdapter, so they work on the new item lists.
        ListViewItemHeightUtil.setListViewHeightBasedOnChildren(download_ListView);
        ListViewItemHeightUtil.setListViewHeightBasedOnChildren(installed_ListView);

    }

    /**
     * 请求服务器返回图片数据
     */
    protected void initNetWork_getImage() {
        // The logo URL from the server is appended to the application's HTTP base.
        String url = OA_Application.getInstance().HTTP + nominateBeans.get(index).getLogourl();
        // Captures the list this request belongs to; both result callbacks compare it with the
        // current field before touching index.
        final List<NominateBean> beans = nominateBeans;
        HttpUtil.get(url, new BinaryHttpResponseHandler(allowedContentTypes) {

            @Override
            public void onStart() {
                super.onStart();
                System.out.println("开始请求" + nominateBeans.get(index).getLogourl());
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                System.out.println(error);
                JToast.show(getApplicationContext(), "请求服务器失败");
                if (beans != nominateBeans) {
                    return;
                }
                // A failed logo still advances index, so one bad image does not stop the loop;
                // that bean simply keeps no bitmap.
                index++;
                handler.obtainMessage(888, beans).sendToTarget();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                System.out.println("请求成功");
                if (beans != nominateBeans) {
                    return;
                }
                // BitmapFactory returns null for bytes it cannot decode, in which case the bean's
                // bitmap is set to null.
                Bitmap bitmap = BitmapFactory.decodeByteArray(binaryData, 0, binaryData.length);
                nominateBeans.get(index).setBitmap(bitmap);
                System.out.println("第：" + index);
                index++;
                // After the last logo index equals the size; the dialog is dismissed here, and the
                // message posted below then makes the handler run validate.
                if (index == nominateBeans.size()) {
                    if (Activity_AppNominate.this != null && !Activity_AppNominate.this.isFinishing()) {
                        progressDialog.dismiss();
                    }
                }
                handler.obtainMessage(888, beans).sendToTarget();
            }
        });
    }

    /**
     * Fills the screen with one bean built from a local drawable and puts the same list into both
     * adapters, with no network request.
     */
    private void test() {
        nominateBeans = new ArrayList<NominateBean>();
        testNominateBean = new NominateBean();
        testNominateBean.setBitmap(BitmapFactory.decodeResource(this.getResources(),
                R.drawable.guanyuwomen));
        testNominateBean.setDownloadurl(OA_Application.getInstance().outside("http://203.0.113.10:8555/OA//upload/images/38390871857073684167517209191049997417.png"));
        testNominateBean.setName("OA");
        testNominateBean.setLogourl(OA_Application.getInstance().outside("http://203.0.113.10:8555/OA//upload/images/38390871857073684167517209191049997417.png"));
        testNominateBean.setPackagename("com.oa.activity");
        testNominateBean.setRemark("哈哈哈哈哈哈哈哈哈哈哈哈哈哈哈哈哈哈哈哈哈哈哈哈哈哈哈哈哈哈哈哈哈哈哈哈哈AAA");
        nominateBeans.add(testNominateBean);
        installed_ListView
                .setAdapter(new Adapter_AppNominate_Installed(this,
                        nominateBeans));
        download_ListView.setAdapter(new Adapter_AppNominate_Download(this,
                nominateBeans));

    }

    /**
     * 初始化页面元素
     */
    private void initView() {
        download_ListView = (ListView) findViewById(R.id.download_ListView);
        installed_ListView = (ListView) findViewById(R.id.installed_ListView);
        yianzhuangruanjian_TextView = (TextView) findViewById(R.id.yianzhuangruanjian_TextView);
        ruanjiantuijian_TextView = (TextView) findViewById(R.id.ruanjiantuijian_TextView);
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_ActionBar_Button:
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;

            default:
                break;
        }
    }

    /**
     * 初始化actionbar
     */
    private void initActionBar() {
        View actionBarView = getLayoutInflater().inflate(R.layout.actionbar, null);
        actionBarView.setOnClickListener(this);
        getSupportActionBar().setBackgroundDrawable(
                getResources().getDrawable(R.color.blue_actionbar));
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setLogo(R.drawable.ic_launcher1);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setCustomView(actionBarView);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        //actionbar相关
        left_Button = (ImageView) actionBarView.findViewById(R.id.left_ActionBar_Button);
        left_Button.setImageResource(R.drawable.selector_actionbar_left);
        // Clicks go to onClick, which closes the screen with the right slide animation.
        left_Button.setOnClickListener(this);
        left_Button.setVisibility(View.VISIBLE);
        ((TextView) actionBarView.findViewById(R.id.title_ActionBar)).setText("软件推荐");
        right_Button = (ImageView) findViewById(R.id.right_ActionBar_Button);
        right_Button.setImageResource(R.drawable.selector_userinfo);
        right_Button.setOnClickListener(this);
        right_Button.setVisibility(View.INVISIBLE);
    }

    /**
     * 捕获按键事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            //按下返回键时返回该软件程序
            case KeyEvent.KEYCODE_BACK:
                // Closes the same way as the left action bar button, with the same slide
                // animation.
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;

            default:
                break;
        }
        // Only back is consumed here; other keys go to the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

}

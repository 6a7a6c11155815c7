/*
 * Presents a grid of shortcut tiles and routes each tap to another screen, a dialog, or a server
 * check. onCreate sets up the custom action bar, then the layout, then looks up each tile and
 * registers this activity as its click listener, so one onClick switch on the view id decides what
 * every tap does. Most tiles open an activity directly, and a few pass an extra. The sign-in tile
 * launches an external package or offers to download it, the care tile reads a JSON object held by
 * Activity_Main6_0, and the two personnel tiles ask the server whether a request already exists
 * before opening a form. The isRegular and isResign fields are written only from that server
 * response.
 */
package com.oa.module.main6_0;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener;

import com.jj.tool.pop.JToast;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.module.apply.Actiticy_OverTime;
import com.oa.module.apply.Activity_ChongZhi;
import com.oa.module.apply.Activity_Leave;
import com.oa.module.apply.Activity_LiZhi;
import com.oa.module.apply.Activity_Month;
import com.oa.module.apply.Activity_Order_Change;
import com.oa.module.apply.Activity_Order_Ticket;
import com.oa.module.apply.Activity_ZhuanZheng;
import com.oa.module.auditing.Activity_Auditing;
import com.oa.module.car.Activity_Caruser;
import com.oa.module.coll.Activity_Exam;
import com.oa.module.coll.Activity_Train;
import com.oa.module.college.Activity_Signin;
import com.oa.module.dispatch.Activity_Dispatch;
import com.oa.module.fapiao.Activity_FaPiaoMain;
import com.oa.module.finance.Activity_Finance_Listview;
import com.oa.module.finance.Activity_Finance_Suggestion_List;
import com.oa.module.notice.Activity_Notice;
import com.oa.module.personnel.Activity_Personnel;
import com.oa.module.pop_main.Activity_SafeWarn;
import com.oa.module.rule.Activity_Rule;
import com.oa.module.vectoring.Activity_Thanks;
import com.oa.module.wtr.Activity_WTR_Query;
import com.oa.utils.DialogUtil;
import com.oa.utils.HttpUtil;
import com.oa.utils.JNotificationUpdate;
import com.oa.utils.MyJsonResponseHandler;
import com.oa.view.MyActivity;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页点击更多完成的界面
 */
public class Activity_Home_More extends MyActivity implements OnClickListener {
    /**
     * Back arrow inside the custom action bar view; assigned in initActionBar, and a tap on it
     * reaches the left_ActionBar_Button case, which finishes this activity.
     */
    private ImageView left_Button;
    /**
     * 请假
     */
    private LinearLayout xj_LinearLayout;
    /**
     * Tile that opens Activity_Personnel, the same target as the rz tile.
     */
    private LinearLayout ht_LinearLayout;
    /**
     * 签到
     */
    private LinearLayout qd_LinearLayout;
    /**
     * 入职
     */
    private LinearLayout rz_LinearLayout;
    /**
     * 加班
     */
    private LinearLayout jb_LinearLayout;
    /**
     * 转正
     */
    private LinearLayout zz_LinearLayout;
    /**
     * 离职
     */
    private LinearLayout lz_LinearLayout;
    /**
     * Tile that opens Activity_WTR_Query.
     */
    private LinearLayout rb_LinearLayout;
    /**
     * 工资
     */
    private LinearLayout gz_LinearLayout;
    /**
     * 奖金
     */
    private LinearLayout jj_LinearLayout;
    /**
     * 社保
     */
    private LinearLayout sb_LinearLayout;

    /**
     * 发票
     */
    private LinearLayout fp_LinearLayout;
    /**
     * 充值
     */
    private LinearLayout cz_LinearLayout;
    /**
     * Tile that opens Activity_Month.
     */
    private LinearLayout ybx_LinearLayout;
    /**
     * 订票
     */
    private LinearLayout dp_LinearLayout;
    /**
     * 考试
     */
    private LinearLayout ks_LinearLayout;
    /**
     * 培训
     */
    private LinearLayout px_LinearLayout;
    /**
     * 现场签到
     */
    private LinearLayout xcqd_LinearLayout;

    /**
     * 规章制度
     */
    private LinearLayout gzzd_LinearLayout;
    /**
     * Tile that opens Activity_Finance_Suggestion_List.
     */
    private LinearLayout ss_LinearLayout;
    /**
     * 关爱计划
     */
    private LinearLayout ga_LinearLayout;
    /**
     * 公告
     */
    private LinearLayout gg_LinearLayout;
    /**
     * Tile with no screen behind it; a tap only shows a placeholder dialog.
     */
    private LinearLayout bljh_LinearLayout;
    /**
     * 安全生产
     */
    private LinearLayout aqsc_LinearLayout;
    /**
     * 用车
     */
    private LinearLayout ycjl_LinearLayout;
    /**
     * Tile that opens Activity_Order_Change.
     */
    private LinearLayout xm_LinearLayout;
    /**
     * Tile that opens Activity_Dispatch.
     */
    private LinearLayout fw_LinearLayout;
    /**
     * 审批
     */
    private LinearLayout sp_LinearLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar is configured before the content view is set, and initView comes after
        // setContentView because findViewById returns null until the layout is inflated, which
        // would make every setOnClickListener call throw.
        initActionBar();//初始化actionBar
        setContentView(R.layout.activity_home_more);
        initView();
    }

    @Override
    public void onClick(View v) {
        // Every tile and the back arrow share this handler, so the view id is the only thing that
        // tells them apart. The action bar root view is registered too; unless its id matches a
        // case, its taps fall to default and are ignored.
        switch (v.getId()) {
            case R.id.left_ActionBar_Button://返回按钮
                this.finish();
                break;
            case R.id.xj_LinearLayout://请假
                Intent intent_xj = new Intent(Activity_Home_More.this, Activity_Leave.class);
                startActivity(intent_xj);
                break;
            case R.id.ht_LinearLayout:
                Intent intent_ht = new Intent(Activity_Home_More.this, Activity_Personnel.class);
                startActivity(intent_ht);
                break;
            case R.id.qd_LinearLayout://签到，跳转到已安装的iSite
                try {
                    // getPackageInfo throws NameNotFoundException when this fixed package is not
                    // installed, and that exception is the only path to the download offer below.
                    String packageName = "com.yinta.isite";
                    PackageInfo packInfo = getPackageManager().getPackageInfo(packageName, 0);
                    packInfo = getPackageManager().getPackageInfo(packageName, 0);
                    // Looks for ACTION_MAIN activities restricted to that package, with no
                    // category filter, so any matching activity counts and the first one returned
                    // is launched.
                    Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
                    resolveIntent.setPackage(packInfo.packageName);

                    PackageManager pManager = getPackageManager();
                    List<ResolveInfo> apps = pManager.queryIntentActivities(resolveIntent,
                            0);

                    // If the package is installed but exposes no matching activity, ri is null and
                    // the tap does nothing, with no message to the user.
                    ResolveInfo ri = apps.isEmpty() ? null : apps.iterator().next();
                    if (ri != null) {
                        packageName = ri.activityInfo.packageName;
                        String className = ri.activityInfo.name;
                        Intent intent2 = new Intent(Intent.ACTION_MAIN);

                        // An explicit component is built so the launch goes to exactly the
                        // resolved activity and not through a chooser.
                        ComponentName cn = new ComponentName(packageName, className);

                        intent2.setComponent(cn);
                        startActivity(intent2);
                    }

                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    // Shown only when the package is missing. Confirming dismisses the dialog,
                    // starts the background download, and then shows a toast saying installation
                    // will be offered when it completes; the second button only dismisses.
                    DialogUtil.showSelectDialog(Activity_Home_More.this, "您手机上未安装iSite，是否现在下载iSite软件进行签到?", "下载", new OnSweetClickListener() {

                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                            downloadIsite();
                            JToast.show(getApplicationContext(), "正在后台下载iSite软件，下载完成后将自动提示安装");
                        }
                    }, "以后再说", new OnSweetClickListener() {

                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                        }
                    });

                }
                break;
            case R.id.rz_LinearLayout://入职
                Intent intent_rz = new Intent(Activity_Home_More.this, Activity_Personnel.class);
                startActivity(intent_rz);
                break;
            case R.id.jb_LinearLayout://加班
                Intent intent_jb = new Intent(Activity_Home_More.this, Actiticy_OverTime.class);
                startActivity(intent_jb);
                break;
            case R.id.zz_LinearLayout://转正
                // Argument 1 selects the regularisation check in initPersonnelMsg; any other
                // value, such as the 2 below, selects the resignation check.
                initPersonnelMsg(1);
                break;
            case R.id.lz_LinearLayout://离职
                initPersonnelMsg(2);
                break;
            case R.id.rb_LinearLayout:
                Intent intent_rb = new Intent(Activity_Home_More.this, Activity_WTR_Query.class);
                startActivity(intent_rb);
                break;
            case R.id.gz_LinearLayout://工资
                Intent intent_gz = new Intent(Activity_Home_More.this, Activity_Finance_Listview.class);
                // The same list activity serves three tiles, and function_type picks the content:
                // 1 for this tile, 2 for the jj tile, 3 for the sb tile.
                intent_gz.putExtra("function_type", 1);
                startActivity(intent_gz);
                break;
            case R.id.jj_LinearLayout://奖金
                Intent intent_jj = new Intent(Activity_Home_More.this, Activity_Finance_Listview.class);
                intent_jj.putExtra("function_type", 2);
                startActivity(intent_jj);
                break;
            case R.id.sb_LinearLayout://社保
                Intent intent_sb = new Intent(Activity_Home_More.this, Activity_Finance_Listview.class);
                intent_sb.putExtra("function_type", 3);
                startActivity(intent_sb);
                break;
            case R.id.fp_LinearLayout://发票
                Intent intent_fp = new Intent(Activity_Home_More.this, Activity_FaPiaoMain.class);
                startActivity(intent_fp);
                // The slide animation must be set right after startActivity so it applies to this
                // transition.
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.cz_LinearLayout://充值
                Intent intent_cz = new Intent(Activity_Home_More.this, Activity_ChongZhi.class);
                startActivity(intent_cz);
                break;
            case R.id.ybx_LinearLayout:
                Intent intent_ybx = new Intent(Activity_Home_More.this, Activity_Month.class);
                startActivity(intent_ybx);
                break;
            case R.id.dp_LinearLayout://订票
                Intent intent_dp = new Intent(Activity_Home_More.this, Activity_Order_Ticket.class);
                startActivity(intent_dp);
                break;
            case R.id.ks_LinearLayout://考试
                Intent intent_ks = new Intent(Activity_Home_More.this, Activity_Exam.class);
                startActivity(intent_ks);
                break;
            case R.id.px_LinearLayout: //培训
                Intent intent_px = new Intent(Activity_Home_More.this, Activity_Train.class);
                startActivity(intent_px);
                break;
            case R.id.xcqd_LinearLayout://现场签到
                Intent intent_xc = new Intent(Activity_Home_More.this, Activity_Signin.class);
                startActivity(intent_xc);
                break;
            case R.id.gzzd_LinearLayout://规章制度
                Intent intent_gp = new Intent(Activity_Home_More.this, Activity_Rule.class);
                startActivity(intent_gp);
                break;
            case R.id.ss_LinearLayout:
                Intent intent_ss = new Intent(Activity_Home_More.this, Activity_Finance_Suggestion_List.class);
                startActivity(intent_ss);
                break;
            case R.id.ga_LinearLayout://关爱计划
                try {
                    // Reads the JSON object cached on the Activity_Main6_0 instance. If it is
                    // still null the tap does nothing at all. A missing "care" object or a missing
                    // or non-boolean "isHave" throws JSONException and shows the data-error toast
                    // instead.
                    JSONObject jsonObjct = Activity_Main6_0.getInstance().jsonObjct;
                    if (jsonObjct != null) {
                        JSONObject careObj = jsonObjct.getJSONObject("care");
                        // Example: {"care":{"isHave":false}} shows the not-eligible dialog, and
                        // true opens Activity_Thanks.
                        if (careObj.getBoolean("isHave")) {//有资格参与关爱计划
                            Intent intent_ga = new Intent(Activity_Home_More.this, Activity_Thanks.class);
                            startActivity(intent_ga);
                        } else {
                            DialogUtil.showIKnowDialog(Activity_Home_More.this, "您暂时还不符合参与关爱计划的条件", new OnSweetClickListener() {

                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    JToast.show(Activity_Home_More.this, "服务器返回数据异常");
                }


                break;
            case R.id.gg_LinearLayout://公告
                Intent intent_gg = new Intent(Activity_Home_More.this, Activity_Notice.class);
                startActivity(intent_gg);
                break;
            case R.id.bljh_LinearLayout://尚未开放
                DialogUtil.showIKnowDialog(Activity_Home_More.this, "敬请期待", new OnSweetClickListener() {

                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                });
                break;
            case R.id.aqsc_LinearLayout://安全生产
                // Opens the safety screen, forwarding extras this activity was started with.
                initPop();
                break;
            case R.id.ycjl_LinearLayout://用车
                Intent intent_ycjs = new Intent(Activity_Home_More.this, Activity_Caruser.class);
                startActivity(intent_ycjs);
                break;
            case R.id.xm_LinearLayout:
                Intent intent_xm = new Intent(Activity_Home_More.this, Activity_Order_Change.class);
                startActivity(intent_xm);
                break;
            case R.id.fw_LinearLayout:
                Intent intent_fw = new Intent(Activity_Home_More.this, Activity_Dispatch.class);
                startActivity(intent_fw);
                break;
            case R.id.sp_LinearLayout://审批
                Intent intent_sp = new Intent(Activity_Home_More.this, Activity_Auditing.class);
                startActivity(intent_sp);
                break;
            default:
                break;
        }
    }

    /**
     * 安全生产提示界面
     */
    private void initPop() {
        Intent intent = new Intent(Activity_Home_More.this, Activity_SafeWarn.class);
        // Copies the "content" and "type" extras from the intent that started this activity; when
        // they are absent, getStringExtra returns null and null values are forwarded.
        String content = getIntent().getStringExtra("content");
        intent.putExtra("content", content);
        String type = getIntent().getStringExtra("type");
        intent.putExtra("type", type);
        Activity_Home_More.this.startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        //第一行
        xj_LinearLayout = (LinearLayout) findViewById(R.id.xj_LinearLayout);
        // Every id looked up here must exist in activity_home_more, otherwise findViewById returns
        // null and the setOnClickListener call below throws.
        ht_LinearLayout = (LinearLayout) findViewById(R.id.ht_LinearLayout);
        qd_LinearLayout = (LinearLayout) findViewById(R.id.qd_LinearLayout);

        rz_LinearLayout = (LinearLayout) findViewById(R.id.rz_LinearLayout);
        jb_LinearLayout = (LinearLayout) findViewById(R.id.jb_LinearLayout);
        zz_LinearLayout = (LinearLayout) findViewById(R.id.zz_LinearLayout);
        lz_LinearLayout = (LinearLayout) findViewById(R.id.lz_LinearLayout);
        rb_LinearLayout = (LinearLayout) findViewById(R.id.rb_LinearLayout);

        // Each tile gets this activity as its listener; the order of registration has no effect.
        xj_LinearLayout.setOnClickListener(this);
        ht_LinearLayout.setOnClickListener(this);
        qd_LinearLayout.setOnClickListener(this);
        rz_LinearLayout.setOnClickListener(this);
        jb_LinearLayout.setOnClickListener(this);
        zz_LinearLayout.setOnClickListener(this);
        lz_LinearLayout.setOnClickListener(this);
        rb_LinearLayout.setOnClickListener(this);

        //第二行

        gz_LinearLayout = (LinearLayout) findViewById(R.id.gz_LinearLayout);
        jj_LinearLayout = (LinearLayout) findViewById(R.id.jj_LinearLayout);
        sb_LinearLayout = (LinearLayout) findViewById(R.id.sb_LinearLayout);
        fp_LinearLayout = (LinearLayout) findViewById(R.id.fp_LinearLayout);
        cz_LinearLayout = (LinearLayout) findViewById(R.id.cz_LinearLayout);
        ybx_LinearLayout = (LinearLayout) findViewById(R.id.ybx_LinearLayout);
        dp_LinearLayout = (LinearLayout) findViewById(R.id.dp_LinearLayout);

        // fp is registered before sb here, unlike the lookup order, which does not matter since
        // each tile is handled by id.
        gz_LinearLayout.setOnClickListener(this);
        jj_LinearLayout.setOnClickListener(this);
        fp_LinearLayout.setOnClickListener(this);
        sb_LinearLayout.setOnClickListener(this);
        cz_LinearLayout.setOnClickListener(this);
        ybx_LinearLayout.setOnClickListener(this);
        dp_LinearLayout.setOnClickListener(this);

        //第三行

        ks_LinearLayout = (LinearLayout) findViewById(R.id.ks_LinearLayout);
        px_LinearLayout = (LinearLayout) findViewById(R.id.px_LinearLayout);
        xcqd_LinearLayout = (LinearLayout) findViewById(R.id.xcqd_LinearLayout);

        // Only three tiles are wired in this group.
        ks_LinearLayout.setOnClickListener(this);
        px_LinearLayout.setOnClickListener(this);
        xcqd_LinearLayout.setOnClickListener(this);


        //第四行

        gzzd_LinearLayout = (LinearLayout) findViewById(R.id.gzzd_LinearLayout);
        ss_LinearLayout = (LinearLayout) findViewById(R.id.ss_LinearLayout);
        ga_LinearLayout = (LinearLayout) findViewById(R.id.ga_LinearLayout);
        gg_LinearLayout = (LinearLayout) findViewById(R.id.gg_LinearLayout);
        bljh_LinearLayout = (LinearLayout) findViewById(R.id.bljh_LinearLayout);
        aqsc_LinearLayout = (LinearLayout) findViewById(R.id.aqsc_LinearLayout);
        ycjl_LinearLayout = (LinearLayout) findViewById(R.id.ycjl_LinearLayout);
        xm_LinearLayout = (LinearLayout) findViewById(R.id.xm_LinearLayout);
        fw_LinearLayout = (LinearLayout) findViewById(R.id.fw_LinearLayout);
        sp_LinearLayout = (LinearLayout) findViewById(R.id.sp_LinearLayout);


        // The last group includes tiles that open screens, show dialogs, or start the safety
        // screen, all routed through the same onClick.
        gzzd_LinearLayout.setOnClickListener(this);
        ss_LinearLayout.setOnClickListener(this);
        ga_LinearLayout.setOnClickListener(this);
        gg_LinearLayout.setOnClickListener(this);
        bljh_LinearLayout.setOnClickListener(this);
        aqsc_LinearLayout.setOnClickListener(this);
        ycjl_LinearLayout.setOnClickListener(this);
        xm_LinearLayout.setOnClickListener(this);
        fw_LinearLayout.setOnClickListener(this);
        sp_LinearLayout.setOnClickListener(this);
    }

    /**
     * 初始化actionBar
     */
    private void initActionBar() {
        // Inflating with a null parent means the root's layout parameters are not applied; the
        // view is then placed as the action bar's custom view.
        View actionBarView = getLayoutInflater().inflate(R.layout.actionbar, null);
        actionBarView.setOnClickListener(this);
        // Replaces the default action bar background with the blue colour resource.
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.blue_actionbar));
        // These calls turn off the standard home, logo, title, and up affordances so only the
        // custom view is shown.
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setLogo(R.drawable.ic_launcher1);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setCustomView(actionBarView);
        // Without enabling the custom display option, the view set above would not appear.
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        // The back arrow is looked up in the inflated action bar view, not in the activity layout,
        // because it belongs to the custom view.
        left_Button = (ImageView) actionBarView.findViewById(R.id.left_ActionBar_Button);
        left_Button.setImageResource(R.drawable.selector_actionbar_left);
        left_Button.setOnClickListener(this);
        left_Button.setVisibility(View.VISIBLE);

        TextView titleText = (TextView) actionBarView.findViewById(R.id.title_ActionBar);
        // The title is set in code rather than taken from the layout.
        titleText.setText("快捷导航");
    }

    /**
     * Written from the server response in initPersonnelMsg and read in the same callback; each
     * response overwrites the values from the previous one.
     */
    private boolean isRegular;
    private boolean isResign;

    /**
     * 转正、离职判断
     */
    public void initPersonnelMsg(final int type) {
        // The request URL is the application's base address plus a fixed method query, with the
        // session key from OA_Application appended as-is.
        final String url = OA_Application.getInstance().HTTP + "phone6_0.do?method=getAffairsInterface&key="
                + OA_Application.getInstance().key;
        // The check runs asynchronously, so the form or dialog appears only after the response
        // arrives, and nothing happens on the tile tap itself.
        HttpUtil.get(this, url, new MyJsonResponseHandler(url, this, "GBK", true) {
            @Override
            public void onfail(JSONObject response) {
                // Failure handling is left entirely to the base handler; no form is opened.
                super.onfail(response);
            }

            @Override
            public void onExecute(JSONObject obj) {
                try {
                    //转正
                    JSONObject regular = obj.getJSONObject("regular");
                    isRegular = regular.getBoolean("isRegular");
                    //离职
                    JSONObject resign = obj.getJSONObject("resign");
                    isResign = resign.getBoolean("isResign");

                    // Example: initPersonnelMsg(2) with
                    // {"regular":{"isRegular":false},"resign":{"isResign":true}} takes the else
                    // branch, finds isResign true, and shows the already-applied dialog instead of
                    // opening Activity_LiZhi.
                    if (type == 1) {
                        //转正
                        if (isRegular) {
                            // A true flag means a request is already on file, so only a
                            // dismissable notice is shown.
                            DialogUtil.showIKnowDialog(Activity_Home_More.this,
                                    "您已申请转正", new OnSweetClickListener() {

                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismiss();
                                        }
                                    });
                            return;
                        } else {
                            // A false flag opens the regularisation application form.
                            Intent intent_zz = new Intent(Activity_Home_More.this, Activity_ZhuanZheng.class);
                            startActivity(intent_zz);
                            return;
                        }
                    } else {
                        //离职
                        if (isResign) {
                            DialogUtil.showIKnowDialog(Activity_Home_More.this,
                                    "您已申请离职", new OnSweetClickListener() {

                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismiss();
                                        }
                                    });
                            return;
                        } else {
                            // A false flag opens the resignation application form.
                            Intent intent_lz = new Intent(Activity_Home_More.this, Activity_LiZhi.class);
                            startActivity(intent_lz);
                            return;
                        }

                    }
                } catch (Exception e) {
                    // Catches any exception from parsing or from starting the activity and reports
                    // it as a server data error.
                    JToast.show(getApplicationContext(), "服务器返回数据异常");
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * 后台下载iSite安装包
     */
    protected void downloadIsite() {
        // Downloading needs external storage in the MEDIA_MOUNTED state; any other state shows a
        // toast and returns before anything is requested.
        String sdStatus = Environment.getExternalStorageState();
        if(!sdStatus.equals(Environment.MEDIA_MOUNTED)){
            JToast.show(Activity_Home_More.this, "SD卡不可用");
            return;
        }
        File updateDir=new File(Environment.getExternalStorageDirectory()+"/appUpdateApplication/");
        File updateFile=new File(updateDir+"/iSite.apk");
        // Passes the application context so the download is not tied to this activity, along with
        // a display title, the address passed through OA_Application.outside, and an icon bitmap
        // decoded from resources.
        JNotificationUpdate.todownload_new(getApplicationContext(),
                "iSite现场管理平台",
                OA_Application.getInstance().outside("http://isite.example:8833/iSite/iSite.apk"), BitmapFactory.decodeResource(getResources(), R.drawable.isite));
    }
}

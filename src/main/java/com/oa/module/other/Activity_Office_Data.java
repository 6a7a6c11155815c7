/*
 * Shows the details of one office, whose id arrives as the "id" extra from the office list.
 * onCreate sets up the action bar, finds the nine detail TextViews and then requests the record.
 * The reply handler fills those TextViews from the single object returned. The only click handled
 * is the left action bar button, which closes the screen with a slide-out animation.
 */
package com.oa.module.other;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.jj.tool.pop.JToast;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.utils.HttpUtil;
import com.oa.utils.MyJsonResponseHandler;

import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_Office_Data extends SherlockActivity implements View.OnClickListener {


    private OA_Application application;
    /**
     * Read once in onCreate and sent unencoded as the id parameter of the request.
     */
    private String id;
    private ImageView left_Button;
    private ImageView right_Button;
    private TextView tv_oaddress;
    private TextView tv_ostate;
    private TextView tv_oarea;
    private TextView tv_ocode;
    private TextView tv_username;
    private TextView tv_userphone;
    private TextView tv_obeds;
    private TextView tv_onums;
    private TextView tv_oremark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        application = OA_Application.getInstance();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_office_data);
        // Must run before initNetWork, which puts id into the URL; if the extra is missing, id is
        // null and the request carries the text null.
        id = getIntent().getStringExtra("id");
        initActionBar();
        // initView must come before initNetWork so the TextViews exist when the reply handler
        // writes to them.
        initView();
        initNetWork();

    }

    public void setViewVal() {

    }

    public void initView() {
        tv_oaddress = (TextView) findViewById(R.id.tv_office_data_oaddress);
        tv_ostate = (TextView) findViewById(R.id.tv_office_data_ostate);
        tv_oarea = (TextView) findViewById(R.id.tv_office_data_oarea);
        tv_ocode = (TextView) findViewById(R.id.tv_office_data_ocode);
        tv_username = (TextView) findViewById(R.id.tv_office_data_username);
        tv_userphone = (TextView) findViewById(R.id.tv_office_data_userphone);
        tv_obeds = (TextView) findViewById(R.id.tv_office_data_obeds);
        tv_onums = (TextView) findViewById(R.id.tv_office_data_onums);
        tv_oremark = (TextView) findViewById(R.id.tv_office_data_oremark);
    }

    public void initActionBar() {
        // 设置布局
        View actionBarView = getLayoutInflater().inflate(R.layout.actionbar, null);
        actionBarView.setOnClickListener(this);
        // ActionBar 设置背景色
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.blue_actionbar));
        // 设置ActionBar 左上角是否显示应用程序的Logo,默认为true
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        // 设置ActionBar 左上角logo是否可以点击,默认false
        getSupportActionBar().setHomeButtonEnabled(false);
        // 设置ActionBar 左上角的logo
        getSupportActionBar().setLogo(R.drawable.ic_launcher1);
        // 设置ActionBar 是否显示title
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // 设置ActionBar 左上角返回的选项
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        // 设置是否使用logo代替应用的图标,默认为false
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        // 设置自定义的布局
        getSupportActionBar().setCustomView(actionBarView);
        // 设置ActionBar 是否显示自定义的布局
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        // 左
        left_Button = (ImageView) actionBarView.findViewById(R.id.left_ActionBar_Button);
        left_Button.setImageResource(R.drawable.selector_actionbar_left);
        left_Button.setOnClickListener(this);
        left_Button.setVisibility(View.VISIBLE);
        // 中
        ((TextView) actionBarView.findViewById(R.id.title_ActionBar)).setText("办事处查询");
        // 右
        right_Button = (ImageView) findViewById(R.id.right_ActionBar_Button);
        right_Button.setImageResource(R.drawable.selector_userinfo);
        right_Button.setOnClickListener(this);
        right_Button.setVisibility(View.INVISIBLE);

    }

    public void initNetWork() {
        String url = application.HTTP + "phone.do?method=getoffice_d&key=" + application.key + "&id=" + id;
        // Decodes the reply with the application's configured Charset, whereas the office list
        // passes gb2312.
        HttpUtil.get(url, new MyJsonResponseHandler(url, this, OA_Application.getInstance().Charset) {
            @Override
            public void onExecute(JSONArray response) {
                super.onExecute(response);
                try {
                    // Exactly one object is expected; an empty reply or several objects shows the
                    // failure toast and leaves the fields as they were.
                    if (response.length() == 1) {
                        JSONObject jsonObject = response.getJSONObject(0);
                        // getString throws if a key is missing. Fields set before that key keep
                        // their new values, later ones keep their previous text, and the catch
                        // shows the error toast.
                        tv_ostate.setText(jsonObject.getString("ostate"));
                        tv_oarea.setText(jsonObject.getString("oarea"));
                        tv_ocode.setText(jsonObject.getString("ocode"));
                        tv_oaddress.setText(jsonObject.getString("oaddress"));
                        tv_username.setText(jsonObject.getString("username"));
                        tv_userphone.setText(jsonObject.getString("userphone"));
                        tv_obeds.setText(jsonObject.getString("obeds"));
                        tv_onums.setText(jsonObject.getString("onums"));
                        tv_oremark.setText(jsonObject.getString("oremark"));
                    } else {
                        JToast.show(getApplicationContext(), "获取数据失败");
                    }

                } catch (Exception e) {
                    JToast.show(getApplicationContext(), "获取数据错误");
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_ActionBar_Button:
                this.finish();
                // Called right after finish so the slide-right animation replaces the default exit
                // transition.
                this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
        }
    }
}

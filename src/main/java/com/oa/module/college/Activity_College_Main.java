/*
 * Shows the college home screen: four shortcut panels for own trainings, own exams, news and
 * sign-in, plus a list of the newest trainings and exams. Loading runs as two chained GET
 * requests. The first stores the college base URL and server type on the shared OA_Application,
 * and only on success does initNetWork_Top use them to fetch the items. getArraylist flattens
 * those items into rows of strings with header rows between types, and onItemClick reads the same
 * row positions to open either a sign-up screen or the full list.
 */
package com.oa.module.college;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.jj.tool.pop.JToast;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.module.exam.Activity_BaoMing;
import com.oa.utils.HttpUtil;
import com.oa.utils.MyJsonResponseHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学院首页
 */
public class Activity_College_Main extends SherlockActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private ListView listView;
    private Adapter_College_Main adapter;
    /**
     * Rows shown by the adapter, in display order. Index 0 of each row is a kind code: "0" is a
     * training header, "1" an exam header, and "2" an item whose indices 1 to 6 hold title, id,
     * type, online, start time and state.
     */
    private ArrayList<ArrayList<String>> arrayList;
    private JSONArray jsonArray;
    /**
     * Shared application object holding the HTTP base, charset and user code, and it receives
     * collegeurl and servertype from the first request.
     */
    private OA_Application application;
    // actionbar
    private ImageView left_Button;
    private ImageView right_Button;
    // View
    private LinearLayout linear_mytrain, linear_myexam, linear_mynews, linear_signin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = OA_Application.getInstance();
        setContentView(R.layout.activity_college_main);
        // Views must be bound and arrayList created before the network callback fills the list and
        // sets the adapter, so these calls come before any request.
        initActionBar();
        initView();
        initVal();
        initNetWork_CollegeUrl();
    }

    private void initActionBar() {
        View actionBarView = getLayoutInflater().inflate(R.layout.actionbar, null);
        actionBarView.setOnClickListener(this);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.blue_actionbar));
        getSupportActionBar().setDisplayShowHomeEnabled(false); // 不显示左上角的icon
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setLogo(R.drawable.ic_launcher1);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        // The custom view replaces the default title, icon and logo, which the calls above switch
        // off.
        getSupportActionBar().setCustomView(actionBarView);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        left_Button = (ImageView) actionBarView.findViewById(R.id.left_ActionBar_Button);
        left_Button.setImageResource(R.drawable.selector_actionbar_left);
        left_Button.setOnClickListener(this);
        left_Button.setVisibility(View.VISIBLE);

        TextView tttTextView = (TextView) actionBarView.findViewById(R.id.title_ActionBar);
        tttTextView.setText("示例书院");

        // Found on the activity rather than on actionBarView, then hidden; onClick has no case for
        // this id, so it does nothing.
        right_Button = (ImageView) findViewById(R.id.right_ActionBar_Button);
        right_Button.setImageResource(R.drawable.selector_userinfo);
        right_Button.setOnClickListener(this);
        right_Button.setVisibility(View.INVISIBLE);
    }

    public void initView() {
        linear_mytrain = (LinearLayout) findViewById(R.id.linear_mytrain);
        linear_myexam = (LinearLayout) findViewById(R.id.linear_myexam);
        linear_mynews = (LinearLayout) findViewById(R.id.linear_mynews);
        linear_signin = (LinearLayout) findViewById(R.id.linear_signin);
        listView = (ListView) findViewById(R.id.lv_college);
        // 注册
        linear_mytrain.setOnClickListener(this);
        linear_myexam.setOnClickListener(this);
        linear_mynews.setOnClickListener(this);
        linear_signin.setOnClickListener(this);
    }

    public void initVal() {
        arrayList = new ArrayList<>();
    }

    public void initNetWork_CollegeUrl() {
        // Step one of loading: a head.status of 0 is a refusal and only its info text is toasted.
        // Otherwise data.collegeurl and data.servertype are stored for every later college URL,
        // including those built in Activity_Exam_Train.
        String url = application.HTTP + "phone5_2.do?method=college_url";
        HttpUtil.get(url, new MyJsonResponseHandler(url, this, OA_Application
                .getInstance().Charset) {
            @Override
            public void onExecute(JSONObject response) {
                super.onExecute(response);
                try {
                    JSONObject jsonHead = response.getJSONObject("head");
                    if (jsonHead.getInt("status") == 0) {
                        JToast.show(Activity_College_Main.this, jsonHead.getString("info"));
                    } else {
                        JSONObject jsonData = response.getJSONObject("data");
                        application.collegeurl = jsonData.getString("collegeurl");
                        application.servertype = jsonData.getString("servertype");
                        // Chained here so the second request is never built before collegeurl and
                        // servertype are set.
                        initNetWork_Top();
                    }
                } catch (JSONException e) {
                    // Any missing key or wrong type in the reply lands here, and the second
                    // request is not sent.
                    JToast.show(Activity_College_Main.this, "数据异常");
                }
            }
        });
    }

    public void initNetWork_Top() {
        // Built from the stored college URL and server type plus the user code. onActivityResult
        // calls this directly and relies on those values still being set.
        String url = application.collegeurl + "/College_new/OACollege_5_2!NewCollegeInfo.action?server=" + application.servertype + "&UserCode="
                + application.usercode;
        HttpUtil.get(url, new MyJsonResponseHandler(url, this, OA_Application
                .getInstance().Charset) {
            @Override
            public void onExecute(JSONObject response) {
                super.onExecute(response);
                try {
                    System.out.println(response);
                    JSONObject jsonHead = response.getJSONObject("head");
                    if (jsonHead.getInt("status") == 0) {
                        JToast.show(Activity_College_Main.this, jsonHead.getString("info"));
                    } else {
                        jsonArray = response.getJSONArray("data");
                        // An empty data array only toasts, and any rows already on screen stay as
                        // they were.
                        if (jsonArray.length() == 0) {
                            JToast.show(Activity_College_Main.this, "未找到数据");
                        } else {
                            if (adapter != null) {
                                // getArraylist only appends, so reloads start from a fresh list.
                                // The field then points at the new list, which is the one
                                // onItemClick indexes.
                                arrayList = new ArrayList<ArrayList<String>>();
                                getArraylist(jsonArray);
                                adapter.update(arrayList);
                            } else {
                                // First load: arrayList is still the empty list from initVal and
                                // is filled in place. The item listener is attached once, together
                                // with the adapter.
                                getArraylist(jsonArray);
                                adapter = new Adapter_College_Main(Activity_College_Main.this, arrayList);
                                listView.setAdapter(adapter);
                                listView.setOnItemClickListener(Activity_College_Main.this);
                            }
                        }
                    }
                } catch (JSONException e) {
                    JToast.show(Activity_College_Main.this, "数据异常");
                }
            }
        });
    }

    /**
     * Appends to arrayList and never clears it. Each item adds one "2" row, preceded by a header
     * when its type differs from the previous item's type. Example: types train, train, exam give
     * header 0, item, item, header 1, item, which is five rows. Types train, exam, train give a
     * second training header. Any type other than train is headed as exam.
     */
    public void getArraylist(JSONArray jsonArray) throws JSONException {
        String keyCode = null;
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            String type = jsonObject.getString("type");
            // The first item always gets a header, since there is no previous type to compare
            // with.
            if (i == 0) {
                ArrayList<String> tmp = new ArrayList<String>();
                keyCode = jsonObject.getString("type");
                if (keyCode.equals("train")) {
                    tmp.add("0");// 培训
                    tmp.add("最新培训");
                } else {
                    tmp.add("1");// 考试
                    tmp.add("最新考试");
                }
                arrayList.add(tmp);
            } else {
                ArrayList<String> tmp = new ArrayList<String>();
                // Every later change of type inserts the header of the new type.
                if (!type.equals(keyCode)) {
                    keyCode = type;
                    tmp.add(type.equals("train") ? "0" : "1");// 培训 : 考试
                    tmp.add(type.equals("train") ? "最新培训" : "最新考试");
                    arrayList.add(tmp);
                }
            }
            ArrayList<String> tmp = new ArrayList<String>();
            tmp.add("2");// 报名
            // These positions are read back in onItemClick: 2 is the id, 3 the type and 6 the
            // state. A missing key throws and aborts the whole parse.
            tmp.add(jsonObject.getString("title"));
            tmp.add(jsonObject.getString("id"));
            tmp.add(jsonObject.getString("type"));
            tmp.add(jsonObject.getString("online"));
            tmp.add(jsonObject.getString("starttime"));
            tmp.add(jsonObject.getString("state"));
            arrayList.add(tmp);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_ActionBar_Button:
                finish();
                break;
            case R.id.linear_mytrain:// 我的培训
                Intent intent1 = new Intent(Activity_College_Main.this, Activity_Exam_Train.class);
                // moduleType 2 or 3 selects the own-trainings or own-exams list in
                // Activity_Exam_Train. Request code 2 makes the return pass through
                // onActivityResult and reload this list.
                intent1.putExtra("moduleType", 2);
                startActivityForResult(intent1, 2);// 从本页面跳转到另外一个页面
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.linear_myexam:// 我的考试
                Intent intent2 = new Intent(Activity_College_Main.this, Activity_Exam_Train.class);
                intent2.putExtra("moduleType", 3);
                startActivityForResult(intent2, 2);// 从本页面跳转到另外一个页面
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.linear_mynews:
                // News and sign-in are started without a result, so returning from them does not
                // reload the list.
                Intent intent3 = new Intent(Activity_College_Main.this, Activity_MyNews.class);
                startActivity(intent3);
                break;
            case R.id.linear_signin:// 签到
                Intent intent4 = new Intent(Activity_College_Main.this, Activity_Signin.class);
                startActivity(intent4);
                break;

            default:
                break;
        }
    }

    // 点击Item事件
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes arrayList directly, so header rows respond to taps too.
        ArrayList<String> tmp = arrayList.get(position);
        // Item rows open sign-up. Integer.valueOf throws NumberFormatException if the stored id or
        // state is not numeric.
        if (tmp.get(0).equals("2")) {
            Intent intent = new Intent(Activity_College_Main.this, Activity_BaoMing.class);
            intent.putExtra("type", tmp.get(3));
            intent.putExtra("id", Integer.valueOf(tmp.get(2)));
            intent.putExtra("agreementurl", application.collegeurl);
            intent.putExtra("servertype", application.servertype);
            intent.putExtra("baomingType", Integer.valueOf(tmp.get(6)));
            // classType is 0 only for type exam; any other type, train included, sends 1.
            if (tmp.get(3).equals("exam")) {
                intent.putExtra("classType", 0);
            } else {
                intent.putExtra("classType", 1);
            }
            startActivityForResult(intent, 2);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        } else {
            // Header rows open the full list for their kind: "0" becomes moduleType 0 (newest
            // trainings) and "1" becomes moduleType 1 (newest exams).
            Intent intent = new Intent(Activity_College_Main.this, Activity_Exam_Train.class);
            intent.putExtra("moduleType",Integer.valueOf(tmp.get(0)));
            startActivity(intent);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Applied on every close, the back-arrow button included, so the exit slides right,
        // mirroring the push_left transition used when child screens open.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * 其他页面返回本页面的处理事件
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads whatever the request or result code. Activity_Exam_Train's finish sets result 2
        // with an isRefresh extra, which is not read here.
        initNetWork_Top();
    }
}

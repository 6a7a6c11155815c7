/*
 * Shows one paged list of trainings or exams, chosen by the moduleType extra: 0 newest trainings,
 * 1 newest exams, 2 own trainings, 3 own exams. setUrl stores the request URL in a field and moves
 * the page counter, and initNetWork sends that URL, so every load calls setUrl first. A first page
 * creates the adapter or shows an empty notice. Later pages are appended to jsonArray, while a
 * refresh swaps it for one large first page of all loaded rows. Tapping the row after the last
 * item loads more, and tapping an item opens sign-up.
 */
package com.oa.module.college;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.jj.tool.pop.JToast;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.module.exam.Activity_BaoMing;
import com.oa.utils.HttpUtil;
import com.oa.utils.MyJsonResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 最新培训，最新考试，我的培训，我的考试
 */
public class Activity_Exam_Train extends SherlockActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private ListView listView;
    private ImageView left_Button;
    private ImageView right_Button;
    private Adapter_Exam_Train adapter;
    private OA_Application application;
    private String url;
    private int moduleType;// 0培训，1考试，2我的培训，3我的考试
    /**
     * Holds all items loaded so far, in list order. onItemClick indexes it by list position and
     * treats a position equal to its length as the load-more row.
     */
    private JSONArray jsonArray;
    private TextView tv_title;// 模块标题
    /**
     * Starts at 0, and the first setUrl call in onCreate moves it to 1.
     */
    private int page;
    private TextView tv_none;
    /**
     * Set only in onActivityResult; it records whether the last return asked for a refresh.
     */
    private boolean isRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = OA_Application.getInstance();
        setContentView(R.layout.activity_exam_train);
        // Defaults to 0 when the extra is absent. Values outside 0 to 3 leave url unassigned and
        // both titles blank.
        moduleType = getIntent().getIntExtra("moduleType", 0);
        // Must run before initNetWork, which sends whatever url holds.
        setUrl(10, true);
        initActionBar();
        initView();
        initVal();
        initNetWork(true);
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
        getSupportActionBar().setCustomView(actionBarView);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        left_Button = (ImageView) actionBarView.findViewById(R.id.left_ActionBar_Button);
        left_Button.setImageResource(R.drawable.selector_actionbar_left);
        left_Button.setOnClickListener(this);
        left_Button.setVisibility(View.VISIBLE);

        //设置标题
        TextView tttTextView = (TextView) actionBarView.findViewById(R.id.title_ActionBar);
        // Same four titles that initVal writes into tv_title.
        switch (moduleType) {
            case 0:
                tttTextView.setText("最新培训");
                break;
            case 1:
                tttTextView.setText("最新考试");
                break;
            case 2:
                tttTextView.setText("我的培训");
                break;
            case 3:
                tttTextView.setText("我的考试");
                break;
            default:
                break;
        }

        // Hidden, and onClick handles only the left button, so this listener never acts.
        right_Button = (ImageView) findViewById(R.id.right_ActionBar_Button);
        right_Button.setImageResource(R.drawable.selector_userinfo);
        right_Button.setOnClickListener(this);
        right_Button.setVisibility(View.INVISIBLE);
    }

    public void initView() {
        listView = (ListView) findViewById(R.id.lv_myexam);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_none = (TextView) findViewById(R.id.tv_none);
    }

    public void initVal() {
        switch (moduleType) {
            case 0:
                tv_title.setText("最新培训");
                break;
            case 1:
                tv_title.setText("最新考试");
                break;
            case 2:
                tv_title.setText("我的培训");
                break;
            case 3:
                tv_title.setText("我的考试");
                break;
            default:
                break;
        }
    }

    // flag为true时翻到下一页，否则从第一页起取pageSize条
    public void setUrl(int pageSize, boolean flag) {
        // Paging increments page before the URL is built, so page equals the last page requested,
        // whether or not that page had rows. A failed or refused request steps it back.
        if (flag) {
            page++;
            switch (moduleType) {
                case 0:
                    // When paging, only case 0 uses the pageSize argument; cases 1 to 3 always
                    // send PageSize=10. The shown callers pass 10 on this path.
                    url = application.collegeurl + "/College_new/OACollege_5_2!NewTrain.action?server="
                            + application.servertype + "&PageSize=" + pageSize + "&PageNo=" + page + "&UserCode="
                            + application.usercode;
                    break;
                case 1:
                    url = application.collegeurl + "/College_new/OACollege_5_2!NewExam.action?server="
                            + application.servertype + "&PageSize=10&PageNo=" + page + "&UserCode="
                            + application.usercode;
                    break;
                case 2:
                    url = application.collegeurl + "/College_new/OACollege_5_2!MyTrain.action?server="
                            + application.servertype + "&PageSize=10&PageNo=" + page + "&UserCode="
                            + application.usercode;
                    break;
                case 3:
                    url = application.collegeurl + "/College_new/OACollege_5_2!MyExam.action?server="
                            + application.servertype + "&PageSize=10&PageNo=" + page + "&UserCode="
                            + application.usercode;
                    break;
                default:
                    break;
            }
        } else {
            // Refresh path: always PageNo=1 with the caller's pageSize, and page is left unchanged
            // so later paging continues after the rows already loaded.
            switch (moduleType) {
                case 0:
                    url = application.collegeurl + "/College_new/OACollege_5_2!NewTrain.action?server="
                            + application.servertype + "&PageSize=" + pageSize + "&PageNo=1"
                            + "&UserCode=" + application.usercode;
                    break;
                case 1:
                    url = application.collegeurl + "/College_new/OACollege_5_2!NewExam.action?server="
                            + application.servertype + "&PageSize=" + pageSize + "&PageNo=1"
                            + "&UserCode=" + application.usercode;
                    break;
                case 2:
                    url = application.collegeurl + "/College_new/OACollege_5_2!MyTrain.action?server="
                            + application.servertype + "&PageSize=" + pageSize + "&PageNo=1"
                            + "&UserCode=" + application.usercode;
                    break;
                case 3:
                    url = application.collegeurl + "/College_new/OACollege_5_2!MyExam.action?server="
                            + application.servertype + "&PageSize=" + pageSize + "&PageNo=1"
                            + "&UserCode=" + application.usercode;
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Sends the url last built by setUrl. flag must match the flag that built it, because the
     * reply handler and onfail use it to choose between appending and replacing, and to decide
     * whether to roll back page.
     */
    public void initNetWork(final boolean flag) {
        HttpUtil.get(url, new MyJsonResponseHandler(url, this, OA_Application
                .getInstance().Charset) {
            @Override
            public void onExecute(JSONObject response) {
                super.onExecute(response);
                try {
                    JSONObject jsonHead = response.getJSONObject("head");
                    // A head.status of 0 is a refusal: its info is toasted and onfail runs the
                    // page rollback.
                    if (jsonHead.getInt("status") == 0) {
                        JToast.show(Activity_Exam_Train.this, jsonHead.getString("info"));
                        onfail(response);
                    } else {
                        // Branches on page, not on flag. A refresh while page is still 1 takes
                        // this path too and replaces the rows through updateJsonArray(…, false).
                        if (page == 1) {// 第一次请求
                            jsonArray = response.getJSONArray("data");
                            if (jsonArray.length() == 0) {
                                // An empty first page hides the list and shows tv_none. The
                                // adapter stays null and jsonArray holds the empty array.
                                listView.setVisibility(View.GONE);
                                tv_none.setVisibility(View.VISIBLE);
                            } else {
                                if (adapter != null) {
                                    adapter.updateJsonArray(jsonArray, false);
                                } else {
                                    adapter = new Adapter_Exam_Train(Activity_Exam_Train.this,
                                            jsonArray, moduleType);
                                    listView.setAdapter(adapter);
                                    listView.setOnItemClickListener(Activity_Exam_Train.this);
                                }
                            }
                        } else {
                            JSONArray tmp = response.getJSONArray("data");
                            boolean isZero = false;
                            // Paging: new rows are put onto the existing jsonArray, so the adapter
                            // and onItemClick share one growing array. isZero is true only when
                            // this page brought no rows.
                            if (flag) {// 分页加载
                                if (tmp.length() == 0) {
                                    isZero = true;
                                }
                                for (int i = 0; i < tmp.length(); i++) {
                                    jsonArray.put(tmp.getJSONObject(i));
                                }
                                adapter.updateJsonArray(jsonArray, isZero);
                            } else {// 刷新
                                // Refresh: the reply already covers every loaded page, so it
                                // replaces jsonArray instead of being appended, and isZero stays
                                // false.
                                jsonArray = tmp;
                                adapter.updateJsonArray(tmp, isZero);
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Parse errors only toast. onfail is not reached on this path, so page keeps
                    // its increment.
                    JToast.show(Activity_Exam_Train.this, "数据异常");
                }
            }

            @Override
            public void onfail(JSONObject response) {
                super.onfail(response);
                // Undoes only a paging increment, since a refresh never moved page. page never
                // drops below 1.
                if (flag && page > 1) {
                    page--;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_ActionBar_Button:
                finish();
                break;

            default:
                break;
        }
    }

    // 点击Item事件
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A position equal to jsonArray.length(), one past the last item, counts as the load-more
        // row: page advances and the next page is requested in paging mode.
        if (position == jsonArray.length()) {// 加载 
            setUrl(10, true);
            initNetWork(true);
        } else {
            try {
                Intent intent = new Intent(Activity_Exam_Train.this, Activity_BaoMing.class);
                // id and state must be numeric strings. A parse failure or a missing key is caught
                // below, and the tap then only prints a stack trace.
                intent.putExtra("type", jsonArray.getJSONObject(position).getString("type"));
                intent.putExtra("id", Integer.valueOf(jsonArray.getJSONObject(position).getString("id")));
                intent.putExtra("agreementurl", application.collegeurl);
                intent.putExtra("servertype", application.servertype);
                intent.putExtra("baomingType",
                        Integer.valueOf(jsonArray.getJSONObject(position).getString("state")));
                // Sends moduleType (0 to 3) here, while Activity_College_Main sends only 0 or 1.
                intent.putExtra("classType", moduleType);
                startActivityForResult(intent, 2);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void finish() {
        // Every close, the back-arrow button included, reports result 2 with isRefresh set, and
        // the caller then reloads its list.
        Intent intent = new Intent(Activity_Exam_Train.this, Activity_College_Main.class);
        intent.putExtra("isRefresh", true);
        setResult(2, intent);
        super.finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * 其他页面返回本页面的处理事件
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println();
        // Activity_BaoMing answers result 2 (with no data) on back, sign-up and cancel; that
        // result asks for the refresh.
        if (requestCode == 2) {
            isRefresh = resultCode == 2;

            if (isRefresh) {
                // Re-requests every row loaded so far as one first page of page × 10 rows.
                // Example: after three pages this sends PageSize=30, PageNo=1, and page stays 3.
                setUrl(page * 10, false);
                initNetWork(false);
            }
        }
    }
}

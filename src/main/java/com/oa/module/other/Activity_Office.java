/*
 * Searches offices by keyword and lists the results page by page. A query click stores the trimmed
 * keyword, resets paging and calls initNetWork. initNetWork sends the keyword GBK-encoded with the
 * page number. On reply it shows the server's total, replaces the rows for page 1 or appends them
 * for later pages, and records that page as loaded. Tapping the row just past the data asks for
 * the next page; tapping a data row opens Activity_Office_Data with that row's id. The click
 * handlers and the asynchronous reply handler share jsonArray, page, loadedPage and keyStr.
 */
package com.oa.module.other;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.jj.tool.pop.JToast;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.utils.HttpUtil;
import com.oa.utils.MyJsonResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;

public class Activity_Office extends SherlockActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private OA_Application application;
    private EditText edt_office;
    private Button btn_query;
    private ListView listView;
    private Adapter_Office adapter;
    private JSONArray jsonArray;
    /**
     * Page number sent by the next request; the query button sets it to 1, and the load-more row
     * sets it to the next unloaded page.
     */
    private int page = 1;
    /**
     * Last page whose reply was applied; 0 means none yet for the current keyword.
     */
    private int loadedPage = 0;
    private String keyStr;
    private TextView tv_office;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        application = OA_Application.getInstance();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_office);
        initActionBar();
        initView();
    }

    public void initView() {
        btn_query = (Button) findViewById(R.id.btn_office_query);
        listView = (ListView) findViewById(R.id.lv_office_list);
        tv_office = (TextView) findViewById(R.id.tv_office_num);
        edt_office = (EditText) findViewById(R.id.edt_office_item);
        btn_query.setOnClickListener(this);
        jsonArray = new JSONArray();
        adapter = new Adapter_Office(this, jsonArray, R.layout.listview_office, "");
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    private void initActionBar() {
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

    private ImageView left_Button;
    private ImageView right_Button;

    public void initNetWork() throws UnsupportedEncodingException {
        // keyStr must be set before this runs, because URLEncoder.encode throws on null; the query
        // button sets it.
        String url = application.HTTP + "phone5_1.do?method=getoffice&key=" + application.key + "&page=" + page + "&keystring=" + URLEncoder.encode(keyStr, "GBK");
        // Captured so the reply is matched to the page it asked for, even if page changes while
        // the request is in flight.
        final int requestedPage = page;
        // The reply is decoded as gb2312, while the keyword is sent GBK-encoded.
        HttpUtil.get(url, new MyJsonResponseHandler(url, this, "gb2312") {
            @Override
            public void onExecute(JSONArray response) {
                super.onExecute(response);
                try {
                    if (tv_office.getVisibility() != View.VISIBLE) {
                        tv_office.setVisibility(View.VISIBLE);
                    }
                    // An empty reply counts as zero results only when page is 1 at reply time. An
                    // empty reply for a later page falls into the else branch, where
                    // getJSONObject(0) throws; the catch then shows an error toast and loadedPage
                    // stays unchanged.
                    if (page == 1 && response.length() == 0) {
                        tv_office.setText("亲，共有0个办事处");
                        jsonArray = new JSONArray();
                        adapter.update(jsonArray, "0", "");
                    } else {
                        // Each reply's first object must carry a total field, or getString throws
                        // and the catch shows the error toast.
                        tv_office.setText("亲，共有" + response.getJSONObject(0).getString("total") + "个办事处");
                        // Appends rather than replaces; only page 1 starts jsonArray afresh.
                        if (requestedPage == 1) jsonArray = new JSONArray();
                        addJsonarray(response);
                        adapter.update(jsonArray, response.getJSONObject(0).getString("total"), keyStr);
                    }
                    // Set only after the rows were applied; any exception above skips it.
                    loadedPage = requestedPage;
                } catch (Exception e) {
                    JToast.show(getApplicationContext(), "获取数据错误");
                }
            }
        });

    }

    /**
     * Copies each reply object into the shared jsonArray in order. For example, with 10 rows
     * loaded, a 10-row page makes rows 0 to 19. A JSONException stops the copy midway, with the
     * earlier objects already added.
     */
    public void addJsonarray(JSONArray response) throws JSONException {
        for (int i = 0; i < response.length(); i++) {
            jsonArray.put(response.getJSONObject(i));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_ActionBar_Button:
                this.finish();
                // Called right after finish so the slide-right animation applies to this exit.
                this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.btn_office_query:
                // Blank or whitespace-only input sends no request and keeps the old keyword and
                // rows.
                if (!edt_office.getText().toString().trim().equals("")) {
                    keyStr = edt_office.getText().toString().trim();
                    page = 1;
                    loadedPage = 0;
                    try {

                        // The reply to page 1 replaces the old rows, so the new query's rows are not
                        // appended to them. Until then the adapter and jsonArray keep the old rows.
                        initNetWork();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(this, "请输入查询条件", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A click at index jsonArray.length() is taken as "load more". page is set to one past the
        // last page that loaded, so a failed request is retried with the same page.
        if (position == jsonArray.length()) {
            // Example: with pages 1 and 2 loaded, loadedPage is 2, so this requests page 3.
            page = loadedPage + 1;
            try {
                initNetWork();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            try {
                Intent intent = new Intent(this, Activity_Office_Data.class);
                // The row's id string becomes the extra that Activity_Office_Data reads in
                // onCreate.
                intent.putExtra("id", jsonArray.getJSONObject(position).getString("id"));
                startActivity(intent);
                this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}

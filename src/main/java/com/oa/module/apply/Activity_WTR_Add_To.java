/*
 * Screen for filing a WTR back-fill request: the user picks a project and then an order from
 * server-supplied lists, chooses a start and end date no later than today, types a reason of at
 * most 150 characters, and submits everything in one GET request. Tapping the project field
 * fetches projects and shows them in a list dialog; the chosen project id then scopes the order
 * request, and picking a different project clears any chosen order. Picked names go into text
 * views, while their ids stay in parallel lists that are read back by list position. validate
 * gates the submit, and the switch image decides whether the request goes straight into review
 * (state 0) or is only saved (state -1).
 */
package com.oa.module.apply;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.actionbarsherlock.app.SherlockActivity;
import com.jj.tool.pop.JToast;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.utils.DialogUtil;
import com.oa.utils.HttpUtil;
import com.oa.utils.MyJsonResponseHandler;
import com.oa.utils.UseTimes;
import com.oa.view.JProgressDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * WTR补填申请
 */
@SuppressLint("SimpleDateFormat")
public class Activity_WTR_Add_To extends SherlockActivity implements View.OnClickListener {
    JProgressDialog progressDialog;
    private ImageView left_Button;
    private ImageView right_Button;
    private TextView username_TextView;    //用户名

    private TextView project_TextView;   //项目
    private TextView order_TextView;        //订单
    /**
     * Shows the code of the chosen order, taken from orderCodes at the same list position as the
     * order name.
     */
    private TextView orderid_TextView;     //订单
    private TextView startDate_TextView;     //时间
    private TextView endDate_TextView;     //时间
    private EditText remark_EditText;    //原因

    private Button submit_Button;

    /**
     * Today's date, captured once in onCreate; mMonth is 1-based (January = 1), so both date
     * pickers are opened with mMonth - 1.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    /**
     * projects and projectIDs are parallel: index i of each comes from the same JSON object, so a
     * position picked in the dialog maps straight to its id. Both lists are replaced on every
     * project fetch.
     */
    private List<String> projects;
    /**
     * orders, orderIDs and orderCodes are filled in one loop from the order reply and are always
     * read by the same list position.
     */
    private List<String> orders;
    private List<Integer> projectIDs;
    private List<Integer> orderIDs;
    private List<String> orderCodes;
    private List<String> types;
    /**
     * Name of the last picked project, compared on the next pick to decide whether the order
     * fields must be cleared.
     */
    protected String temp_project;
    /**
     * Id of the picked project, sent as pid when fetching orders; null until a project is picked.
     */
    protected Integer projectID;
    /**
     * Id of the picked order, sent as psid on submit; reset to 0 whenever a different project is
     * picked.
     */
    protected Integer orderid;
    private ImageView swich_ImageView;
    /**
     * Set just before each submit from isSubmit: 0 when the switch is on, -1 when it is off.
     */
    private int state;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initDate runs first so mYear, mMonth and mDay are set before any date dialog opens;
        // setContentView must come before initActionBar and initView because both look up views in
        // the inflated layout.
        initDate();
        progressDialog = JProgressDialog.createDialog(Activity_WTR_Add_To.this);
        UseTimes.setTimes(Activity_WTR_Add_To.this, "wtrbutian");
        setContentView(R.layout.activity_wtr_addto);
        // 初始化ActionBar
        initActionBar();
        // 初始化控件
        initView();
    }

    private void initView() {
        // Binds the form views and sends clicks on submit, both dates, project, order and the
        // switch to onClick; the user name is filled in once from the application instance.
        username_TextView = ((TextView) findViewById(R.id.username_TextView));
        project_TextView = (TextView) findViewById(R.id.project_TextView);
        order_TextView = (TextView) findViewById(R.id.order_TextView);
        orderid_TextView = (TextView) findViewById(R.id.orderid_TextView);
        startDate_TextView = (TextView) findViewById(R.id.startDate_TextView);
        endDate_TextView = (TextView) findViewById(R.id.endDate_TextView);
        remark_EditText = (EditText) findViewById(R.id.remark_EditText);

        submit_Button = (Button) findViewById(R.id.submit_Button);
        submit_Button.setOnClickListener(this);
        startDate_TextView.setOnClickListener(this);
        endDate_TextView.setOnClickListener(this);
        project_TextView.setOnClickListener(this);
        order_TextView.setOnClickListener(this);
        username_TextView.setText(OA_Application.getInstance().username);

        swich_ImageView = (ImageView) findViewById(R.id.swich_ImageView);
        swich_ImageView.setOnClickListener(this);

        remark_EditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text longer than 150 characters is cut to its first 150 and the cursor is moved
                // to the end. The setText call fires this watcher again, but the length is then
                // exactly 150, so it stops after one round; pasting 160 characters leaves 150.
                if (s.length() > 150) {
                    JToast.show(getApplicationContext(), "原因最多输入150个字");
                    remark_EditText.setText(s.toString().substring(0, 150));
                    remark_EditText.setSelection(150);
                }
            }
        });
    }

    // 获取项目列表
    private void initNetWork_project() {
        // Each tap on the project field rebuilds this URL and fetches again; no project list is
        // kept between taps.
        String url = OA_Application.getInstance().HTTP + "phone5_0.do?method=getapp_cp_wtr&key=" + OA_Application.getInstance().key;

        HttpUtil.get(url, new MyJsonResponseHandler(url, Activity_WTR_Add_To.this, OA_Application.getInstance().Charset) {
            @Override
            public void onExecute(JSONArray jsonArray) {
                super.onExecute(jsonArray);
                try {
                    System.out.println(jsonArray);
                    // New lists are built for each reply, so ids from an earlier fetch never mix
                    // with the new names. A missing name or id key throws JSONException, which
                    // shows the data-error toast instead of a dialog.
                    projects = new ArrayList<String>();
                    projectIDs = new ArrayList<Integer>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        projects.add(jsonArray.getJSONObject(i)
                                .getString("name"));
                        projectIDs.add(jsonArray.getJSONObject(i).getInt("id"));
                    }
                    // The dialog opens only after the whole array has parsed; passing
                    // project_TextView as the target tells the item click handler which branch to
                    // run.
                    initDialog(project_TextView, "选择项目", projects);
                } catch (JSONException e) {
                    JToast.show(getApplicationContext(), "服务器返回数据异常");
                }
            }
        });
    }

    // 初始化对话框
    protected void initDialog(final TextView textView, String title, final List<String> items) {
        // Builds a new list dialog on every call; the target view's id, not the title, decides
        // which fields a click fills.
        View sViewDindan1 = LayoutInflater.from(Activity_WTR_Add_To.this).inflate(R.layout.to_station_record_listview, null);
        ListView station_type_ListView = (ListView) sViewDindan1.findViewById(R.id.listview_shangzhanjilu);
        TextView title_TextView = (TextView) sViewDindan1.findViewById(R.id.title_TextView);
        title_TextView.setText(title);
        final ArrayAdapter<String> adapterDindan1 = new ArrayAdapter<String>(Activity_WTR_Add_To.this, R.layout.spinner_testcolor, items);
        station_type_ListView.setAdapter(adapterDindan1);
        final Dialog dialogDindan1 = new Dialog(Activity_WTR_Add_To.this, R.style.dialog);
        dialogDindan1.setContentView(sViewDindan1);
        station_type_ListView.setCacheColorHint(0);
        // The dialog is centred, 320dp wide and shifted 10dp down through lp.y; dip2px converts
        // these sizes to pixels for the device's density.
        Window dialogWindow = dialogDindan1.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogDindan1.setCancelable(true);
        dialogDindan1.setCanceledOnTouchOutside(true);
        lp.x = 0; // 新位置X坐标
        lp.y = dip2px(Activity_WTR_Add_To.this, 10); // 新位置Y坐标
        lp.width = dip2px(Activity_WTR_Add_To.this, 320); // 宽度
        dialogWindow.setAttributes(lp);
        station_type_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                //判断点击的哪个
                if (textView.getId() == R.id.project_TextView) {
                    textView.setText(items.get(position));
                    Log.v("jj", "选择：" + items.get(position));
                    // projectIDs is read at the clicked position, which relies on items being the
                    // projects list built in the same loop.
                    projectID = projectIDs.get(position);
                    // Picking a different project name clears the order name, code and id, so an
                    // order from the old project cannot be submitted; picking the same project
                    // again keeps them. temp_project is null on the first pick, so the first pick
                    // always clears.
                    if (!items.get(position).equals(temp_project)) {
                        order_TextView.setText("");
                        orderid_TextView.setText("");
                        orderid = 0;
                    }
                    temp_project = items.get(position);
                } else if (textView.getId() == R.id.order_TextView) {
                    // Order name, code and id all come from the three order lists at the same
                    // position.
                    order_TextView.setText(items.get(position));
                    orderid_TextView.setText(orderCodes.get(position));
                    orderid = orderIDs.get(position);
                }
                // Runs after either branch, so clicking any item closes the dialog.
                dialogDindan1.dismiss();
            }
        });
        dialogDindan1.show();
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        // Multiplies by the display density and adds 0.5 before truncating, which rounds to the
        // nearest pixel: 7dp at density 1.5 gives 10.5 + 0.5 = 11 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    // 获取订单列表
    private void initNetWork_order() {
        // projectID is appended as pid; onClick only calls this once project_TextView has text,
        // and that text is set only by the project dialog, which also sets projectID.
        String url = OA_Application.getInstance().HTTP + "phone5_0.do?method=getapp_cps_wtr" + "&pid=" + projectID + "&key=" + OA_Application.getInstance().key;
        HttpUtil.get(url, new MyJsonResponseHandler(url, Activity_WTR_Add_To.this, OA_Application.getInstance().Charset) {
            @Override
            public void onExecute(JSONArray jsonArray) {
                super.onExecute(jsonArray);
                try {
                    System.out.println(jsonArray);
                    // All three lists are rebuilt together so that one position in orders indexes
                    // the matching id and code.
                    orders = new ArrayList<String>();
                    orderIDs = new ArrayList<Integer>();
                    orderCodes = new ArrayList<String>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        orders.add(jsonArray.getJSONObject(i).getString("name"));
                        orderIDs.add(jsonArray.getJSONObject(i).getInt("id"));
                        orderCodes.add(jsonArray.getJSONObject(i).getString("code"));
                    }
                    initDialog(order_TextView, "选择订单", orders);
                } catch (JSONException e) {
                    JToast.show(getApplicationContext(), "服务器返回数据异常");
                }
            }
        });
    }

    private void initActionBar() {
        // 设置自定义View
        View actionBarView = getLayoutInflater().inflate(R.layout.actionbar, null);
        // Clicks on the bar itself also reach onClick, whose default case ignores any id it does
        // not list.
        actionBarView.setOnClickListener(this);
        // 设置背景图案
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.blue_actionbar));
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setLogo(R.drawable.ic_launcher1);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setCustomView(actionBarView);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        // 设置左面按钮
        left_Button = (ImageView) actionBarView.findViewById(R.id.left_ActionBar_Button);
        left_Button.setImageResource(R.drawable.selector_actionbar_left);
        left_Button.setOnClickListener(this);
        left_Button.setVisibility(View.VISIBLE);
        TextView title_TextView = (TextView) actionBarView.findViewById(R.id.title_ActionBar);
        title_TextView.setText("WTR补填申请");
        // 设置右面按钮
        right_Button = ((ImageView) findViewById(R.id.right_ActionBar_Button));
        right_Button.setImageResource(R.drawable.selector_userinfo);
        right_Button.setOnClickListener(this);
        // Kept INVISIBLE, so it still takes up its space in the bar but is not shown.
        right_Button.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; the bar's left button here and the hardware back key in onKeyDown
        // both finish with the same right-slide animation.
        switch (v.getId()) {
            case R.id.left_ActionBar_Button:
                finish();
                // Called right after finish so that closing the screen uses the slide animation.
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.submit_Button:
                // 判断是否可以提交
                if (validate()) {
                    try {
                        // The only checked exception comes from URLEncoder when the app charset
                        // name is not supported; it is printed and nothing is sent.
                        initNetWork_Submit();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.startDate_TextView:
                // onCreateDialog is called directly rather than through showDialog, so each tap
                // builds a new picker preset to the date captured in onCreate.
                onCreateDialog(DATE_DIALOG).show();
                break;
            case R.id.endDate_TextView:
                onCreateDialog(DATE_DIALOG2).show();
                break;
            case R.id.project_TextView:// 请求项目
                initNetWork_project();
                break;
            case R.id.order_TextView:
                // Orders depend on a project, so without one a hint is shown and no request is
                // made.
                if (project_TextView.getText().toString().equals("")) {
                    JToast.show(getApplicationContext(), "请选择项目");
                } else {
                    initNetWork_order();
                }
                break;
            case R.id.swich_ImageView:
                // Flips isSubmit and its image together; the value at the moment of submitting
                // decides the state that is sent.
                if (isSubmit) {
                    swich_ImageView.setImageResource(R.drawable.push_close);
                    isSubmit = false;
                } else {
                    swich_ImageView.setImageResource(R.drawable.push_open);
                    isSubmit = true;
                }
                break;
            default:
                break;
        }
    }

    // 提交
    private void initNetWork_Submit() throws UnsupportedEncodingException {
        // Maps the switch to the state sent: 0 sends the request into review and -1 only saves it,
        // which is why the success message for -1 tells the user to submit it to review manually.
        if (isSubmit) {
            state = 0;
        } else {
            state = -1;
        }

        // Only the remark is URL-encoded, using the app charset; the dates go in exactly as the
        // pickers wrote them, in yyyy-MM-dd form. orderid is set whenever validate passes, because
        // the order field only gets text together with it.
        String url = OA_Application.getInstance().HTTP + "phone5_0.do?method=saveorder_wtr_addto&key=" + OA_Application.getInstance().key + "&psid=" + orderid
                + "&sdate=" + startDate_TextView.getText().toString().trim() + "&edate=" + endDate_TextView.getText().toString().trim()
                + "&remark=" + URLEncoder.encode(remark_EditText.getText().toString().trim(), OA_Application.getInstance().Charset)
                + "&state=" + state;
        // Copied into a final local so the anonymous handler can read the state that was actually
        // sent with this request.
        final int state2 = state;
        HttpUtil.get(url, new MyJsonResponseHandler(url, Activity_WTR_Add_To.this, OA_Application.getInstance().Charset) {
            @Override
            public void onExecute(JSONObject jsonObject) {
                super.onExecute(jsonObject);
                System.out.println(jsonObject);
                try {
                    // Status 1 means success; any other status shows the server's info with a
                    // retry hint. A missing status or info key falls through to the outer catch
                    // and its toast.
                    if (jsonObject.getInt("status") == 1) {
                        try {
                            String info;
                            // For a request that was only saved (-1), a reminder is appended to
                            // the server's text.
                            if (state2 == -1) {
                                info = jsonObject.getString("info") + ",请记得去我的发文中手动提交该条申请至审核流程!";
                            } else {
                                info = jsonObject.getString("info");
                            }

                            // The screen closes only after the user confirms this dialog.
                            DialogUtil.showOKDialog(Activity_WTR_Add_To.this, info, new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                    finish();
                                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                            JToast.show(getApplicationContext(), "服务器返回数据异常");
                        }
                    } else {
                        Toast.makeText(Activity_WTR_Add_To.this, jsonObject.getString("info") + "！请重新输入···", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e1) {
                    JToast.show(getApplicationContext(), "服务器返回数据异常");
                }
            }
        });
    }

    // 判断是否可以提交
    private boolean validate() {
        // Checks the fields in a fixed order and toasts only the first problem found: project,
        // order, start, end, reason, then date order. It returns true only when every check
        // passes. The reason is trimmed, so spaces alone count as empty.
        if (project_TextView.getText().toString().trim().equals("")) {
            JToast.show(getApplicationContext(), "请选择项目");
        } else if (order_TextView.getText().toString().trim().equals("")) {
            JToast.show(getApplicationContext(), "请选择订单");
        } else if (startDate_TextView.getText().toString().trim().equals("")) {
            JToast.show(getApplicationContext(), "请选择开始时间");
        } else if (endDate_TextView.getText().toString().trim().equals("")) {
            JToast.show(getApplicationContext(), "请选择结束时间");
        } else if (remark_EditText.getText().toString().trim().length() == 0) {
            JToast.show(getApplicationContext(), "请填写原因");
        } else if (startDate_TextView.getText().toString().trim().compareTo(endDate_TextView.getText().toString().trim()) > 0) {
            JToast.show(getApplicationContext(), "开始日期需早于结束日期，请从新选择");
        } else {
            return true;
        }
        return false;
    }

    /**
     * Ids for onCreateDialog: 1 builds the start-date picker and 2 the end-date picker; any other
     * id returns null.
     */
    private static final int DATE_DIALOG = 1;
    private static final int DATE_DIALOG2 = 2;

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DATE_DIALOG:
                DatePickerDialog.OnDateSetListener dateListener =
                        new DatePickerDialog.OnDateSetListener() {
                            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                                // The picker reports a 0-based month; it is made 1-based here, and
                                // that form is what dateHolder keeps and the text shows.
                                month = month + 1;
                                // dateHolder keeps the picked start date so the end-date listener
                                // can read it.
                                dateHolder.year = year;
                                dateHolder.month = month;
                                dateHolder.day = dayOfMonth;
                                // Calendar.getInstance carries the current time of day and set
                                // only changes the date fields, so t and x below share that time
                                // and compare whole days.
                                Calendar c = Calendar.getInstance();
                                // The month here is 1-based, so 1 is subtracted for Calendar.
                                // Today's date below is parsed back with a 1-based month and
                                // converted the same way.
                                c.set(dateHolder.year, dateHolder.month - 1, dateHolder.day);
                                long t = c.getTimeInMillis();
                                Date d = new Date();
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                String date = sdf.format(d);
                                String[] dates = date.split("-");
                                c.set(Integer.parseInt(dates[0]), Integer.parseInt(dates[1]) - 1, Integer.parseInt(dates[2]));
                                long x = c.getTimeInMillis();
                                // x < t means the picked day is later than today, which is
                                // rejected; today itself is accepted.
                                if (x < t) {
                                    JToast.show(getApplicationContext(), "开始时间不能晚于当前时间");
                                } else {
                                    // A valid start fills both the start and end fields with the
                                    // same date, so the end defaults to the start. Month and day
                                    // below 10 get a leading zero, and the second setText
                                    // overwrites the first when the day also needs padding: month
                                    // 3, day 5 gives year-03-05, and month 11, day 7 gives
                                    // year-11-07.
                                    if (month < 10) {
                                        endDate_TextView.setText((new StringBuilder().append(year).append("-").append("0").append(month).append("-").append(dayOfMonth).toString()));
                                        startDate_TextView.setText((new StringBuilder().append(year).append("-").append("0").append(month).append("-").append(dayOfMonth).toString()));
                                        if (dayOfMonth < 10) {
                                            endDate_TextView.setText((new StringBuilder().append(year).append("-").append("0").append(month).append("-").append("0").append(dayOfMonth).toString()));
                                            startDate_TextView.setText((new StringBuilder().append(year).append("-").append("0").append(month).append("-").append("0").append(dayOfMonth).toString()));
                                        }
                                    } else {
                                        endDate_TextView.setText((new StringBuilder().append(year).append("-").append(month).append("-").append(dayOfMonth).toString()));
                                        startDate_TextView.setText((new StringBuilder().append(year).append("-").append(month).append("-").append(dayOfMonth).toString()));
                                        if (dayOfMonth < 10) {
                                            endDate_TextView.setText((new StringBuilder().append(year).append("-").append(month).append("-").append("0").append(dayOfMonth).toString()));
                                            startDate_TextView.setText((new StringBuilder().append(year).append("-").append(month).append("-").append("0").append(dayOfMonth).toString()));
                                        }
                                    }
                                }
                            }
                        };
                // Opens at the date captured in onCreate, turning the 1-based mMonth back into the
                // picker's 0-based month.
                dialog = new DatePickerDialog(this, dateListener, mYear, mMonth - 1, mDay);
                break;

            case DATE_DIALOG2:
                DatePickerDialog.OnDateSetListener dateListener2 =
                        new DatePickerDialog.OnDateSetListener() {
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // Made 1-based, as in the start listener.
                                monthOfYear = monthOfYear + 1;
                                boolean dateFlag = false;
                                if (year >= dateHolder.year && monthOfYear >= dateHolder.month && dayOfMonth >= dateHolder.day) {
                                }
                                dateFlag = true;
                                Calendar c_end = Calendar.getInstance();
                                c_end.set(year, monthOfYear - 1, dayOfMonth);
                                long end_time = c_end.getTimeInMillis();
                                c_end.set(dateHolder.year, dateHolder.month, dateHolder.day);
                                long begain_time = c_end.getTimeInMillis();
                                Date d = new Date();
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                String date = sdf.format(d);
                                String[] dates = date.split("-");
                                // Today is rebuilt on the same calendar with its 1-based month
                                // converted for Calendar, matching end_time, and the time of day
                                // carried over from the earlier set() calls.
                                c_end.set(Integer.parseInt(dates[0]), Integer.parseInt(dates[1]) - 1, Integer.parseInt(dates[2]));
                                long x = c_end.getTimeInMillis();
                                // An end date later than today is rejected and the end field is
                                // left unchanged.
                                if (x < end_time) {
                                    JToast.show(getApplicationContext(), "结束时间不能晚于当前时间");
                                    return;
                                }
                                if (dateFlag) {
                                    // Uses the same zero-padding as the start date but writes only
                                    // the end field: month 12, day 3 gives year-12-03.
                                    if (monthOfYear < 10) {
                                        endDate_TextView.setText((new StringBuilder().append(year).append("-").append("0").append(monthOfYear).append("-").append(dayOfMonth).toString()));
                                        if (dayOfMonth < 10) {
                                            endDate_TextView.setText((new StringBuilder().append(year).append("-").append("0").append(monthOfYear).append("-").append("0").append(dayOfMonth).toString()));
                                        }
                                    } else {
                                        endDate_TextView.setText((new StringBuilder().append(year).append("-").append(monthOfYear).append("-").append(dayOfMonth).toString()));
                                        if (dayOfMonth < 10) {
                                            endDate_TextView.setText((new StringBuilder().append(year).append("-").append(monthOfYear).append("-").append("0").append(dayOfMonth).toString()));
                                        }
                                    }
                                } else {
                                    Toast.makeText(Activity_WTR_Add_To.this, "日期选择错误！", Toast.LENGTH_SHORT).show();
                                }
                            }
                        };
                // Also opens at the date from onCreate, not at the chosen start date.
                dialog = new DatePickerDialog(this, dateListener2, mYear, mMonth - 1, mDay);
                break;
        }

        return dialog;
    }

    private void initDate() {
        // Called once from onCreate, so the pickers keep opening at that day for as long as the
        // screen stays open.
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);      // 获取当前年份
        mMonth = c.get(Calendar.MONTH) + 1;    // 获取当前月份
        mDay = c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Holds the most recently picked start date with a 1-based month; all fields are zero until a
     * start date is picked.
     */
    private DateHolder dateHolder = new DateHolder();

    private class DateHolder {
        int year;
        int month;
        int day;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed (returns true) so that finish with the slide animation replaces the
        // default back handling; other keys go to the superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Read at submit time; it starts true, which sends state 0, and is flipped by each click on
     * swich_ImageView.
     */
    private boolean isSubmit = true;
}

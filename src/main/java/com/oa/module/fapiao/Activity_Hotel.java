/*
 * Lets the user add, edit or view one hotel receipt, with the mode taken from the "type" extra (0
 * add, 1 edit, 2 view, per the title set in initActionBar) and from the "save" extra, which is 1
 * when the record lives on the server. onCreate gets an ORMLite DAO, builds the action bar and
 * form, then fills the form from a serialized Bean_Hotel for types 1 and 2. onClick routes every
 * tap: the date fields open pickers that check against today and each other, the image opens a
 * look/take/pick/delete popup, and the reason field loads a server list. Saving either writes the
 * bean through the DAO or posts the form to the server. The shared imagePath field carries the
 * chosen picture from the image handlers to both save paths.
 */
package com.oa.module.fapiao;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.j256.ormlite.dao.Dao;
import com.jj.tool.pop.JToast;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.module.apply.Activity_ImageLook;
import com.oa.utils.Camera_Rotate;
import com.oa.utils.DialogUtil;
import com.oa.utils.HttpUtil;
import com.oa.utils.ImageUtils2;
import com.oa.utils.MD5;
import com.oa.utils.MyJsonResponseHandler;
import com.oa.view.MyActivity;
import com.oa.view.MyEdittext;
import com.oa.view.PicPopupWindow;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 住宿票的添加、修改与查看
 */
public class Activity_Hotel extends MyActivity implements View.OnClickListener {
    /**
     * Holds both save buttons; the whole bar is hidden in view mode (type 2).
     */
    private LinearLayout save_LinearLayout;
    private TextView startDate_TextView, endDate_TextView;
    private MyEdittext money_EditText;
    private MyEdittext days_EditText;
    private MyEdittext remark_EditText;
    private MyEdittext hotelName_EditText;
    /**
     * Reason is not typed: its text comes only from the list dialog that initNetWork_Reason opens.
     */
    private TextView reason_EditText;
    private ImageView imageView;
    private Button saveOnline_Button, saveOffline_Button;
    private ImageView left_Button, right_Button;
    // 日期
    private class DateHolder {
        /**
         * The month is 1-based (1 to 12), unlike Calendar's 0-based month, because it is filled
         * from picker values plus one or parsed from the displayed text.
         */
        int year;
        int month;
        int day;
    }

    /**
     * The start date last accepted or loaded, read by the end-date picker as its lower bound.
     * Until a start date is set, all three fields are 0, so that bound falls far in the past and
     * only the "not after today" check limits the end date.
     */
    private DateHolder dateHolder = new DateHolder();

    // 请求码
    private static int RESULT_LOAD_IMAGE = 1, RESULT_TAKE_PHOTO = 2;

    /**
     * Stays null if getDao fails in onCreate; saveToDatabase fetches it again before use.
     */
    private Dao<Bean_Hotel, Integer> dao;
    /**
     * A new bean for type 0, or the "bean" extra for types 1 and 2, which may be null if the extra
     * is missing. saveToDatabase treats id 0 as not yet stored locally.
     */
    private Bean_Hotel bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A database failure only shows a toast; the screen still opens and can still save online.
        try {
            dao = OA_Application.getInstance().dataHelper_FaPiao.getDao(Bean_Hotel.class);
        } catch (SQLException e) {
            e.printStackTrace();
            JToast.show(getApplicationContext(), "操作数据库失败");
        }

        // initDate must run before any picker opens, because both pickers start at mYear, mMonth
        // and mDay.
        initDate();
        initActionBar();
        // initViews comes after setContentView because it looks up views in this layout.
        setContentView(R.layout.activity_hotel);
        initViews();

        // 判断页面打开方式
        switch (getIntent().getIntExtra("type", 0)) {
            // Add mode starts with an empty bean, so a local save creates a new row.
            case 0:
                bean = new Bean_Hotel();
                break;
            case 1:
            case 2:
                // Edit and view modes share the loading below; they differ only in which buttons
                // are hidden.
                bean = (Bean_Hotel) getIntent().getSerializableExtra("bean");

                // When editing a server record, the offline button is hidden, matching the toast
                // in onClick that refuses saving a server receipt to the phone.
                if (getIntent().getIntExtra("type", 0) > 0
                        && getIntent().getIntExtra("save", 0) == 1)
                    saveOffline_Button.setVisibility(View.GONE);

                if (getIntent().getIntExtra("type", 0) == 2)
                    save_LinearLayout.setVisibility(View.GONE);

                if (bean != null) {
                    startDate_TextView.setText(bean.getStartDate());
                    endDate_TextView.setText(bean.getEndDate());
                    money_EditText.setText(bean.getPrice());
                    days_EditText.setText(bean.getDays());
                    reason_EditText.setText(bean.getReason());
                    hotelName_EditText.setText(bean.getHotelName());
                    remark_EditText.setText(bean.getRemark());
                    // The bean's image string becomes the shared imagePath, so later saves keep
                    // the existing picture unless it is replaced or deleted.
                    imagePath = bean.getImageURL();
                    // Loading the start date into dateHolder lets the end picker check against it;
                    // unparseable text keeps the zeroed holder.
                    DateHolder loadedStart = parseDate(bean.getStartDate());
                    if (loadedStart != null) dateHolder = loadedStart;

                    // Server images are shown by their http URL, while local paths are wrapped in
                    // ImageLoader's file scheme first.
                    if (imagePath.startsWith("http://"))
                        ImageLoader.getInstance().displayImage(imagePath,
                                imageView);
                    else
                        ImageLoader.getInstance().displayImage(
                                ImageDownloader.Scheme.FILE.wrap(imagePath), imageView);
                }
                break;

            default:
                break;
        }


    }

    /**
     * Binds the form views and registers this activity as the click listener for every tappable
     * field and both save buttons.
     */
    private void initViews() {
        save_LinearLayout = (LinearLayout) findViewById(R.id.save_LinearLayout);
        startDate_TextView = (TextView) findViewById(R.id.startDate_TextView);
        endDate_TextView = (TextView) findViewById(R.id.endDate_TextView);
        money_EditText = (MyEdittext) findViewById(R.id.money_EditText);
        remark_EditText = (MyEdittext) findViewById(R.id.remark_EditText);
        imageView = (ImageView) findViewById(R.id.imageView);
        saveOnline_Button = (Button) findViewById(R.id.saveOnline_Button);
        saveOffline_Button = (Button) findViewById(R.id.saveOffline_Button);
        days_EditText = (MyEdittext) findViewById(R.id.days_EditText);
        reason_EditText = (TextView) findViewById(R.id.reason_EditText);
        hotelName_EditText = (MyEdittext) findViewById(R.id.hotelName_EditText);

        saveOffline_Button.setOnClickListener(this);
        saveOnline_Button.setOnClickListener(this);
        startDate_TextView.setOnClickListener(this);
        endDate_TextView.setOnClickListener(this);
        imageView.setOnClickListener(this);
        reason_EditText.setOnClickListener(this);
    }

    /**
     * Replaces the default action bar title and logo with the custom actionbar layout, which
     * supplies the back button and title text.
     */
    private void initActionBar() {
        View actionBarView = getLayoutInflater().inflate(
                R.layout.actionbar, null);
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

        // 左侧按钮
        left_Button = (ImageView) actionBarView
                .findViewById(R.id.left_ActionBar_Button);
        left_Button.setImageResource(R.drawable.selector_actionbar_left);
        left_Button.setOnClickListener(this);
        left_Button.setVisibility(View.VISIBLE);

        // 标题
        TextView tttTextView = (TextView) actionBarView
                .findViewById(R.id.title_ActionBar);
        String title = "住宿票";
        // The title prefix follows the mode; for example type 1 gives "修改住宿票", and an unknown type
        // leaves the bare "住宿票".
        switch (getIntent().getIntExtra("type", 0)) {
            case 0:
                title = "添加" + title;
                break;
            case 1:
                title = "修改" + title;
                break;
            case 2:
                title = "查看" + title;
                break;
            default:
                break;
        }
        tttTextView.setText(title);

        // 右侧按钮
        right_Button = (ImageView) findViewById(R.id.right_ActionBar_Button);
        right_Button.setImageResource(R.drawable.selector_userinfo);
        right_Button.setOnClickListener(this);
        right_Button.setVisibility(View.INVISIBLE);

    }

    /**
     * Rebuilt from scratch on every fetch, so the dialog always shows the latest server list.
     */
    protected List<String> reasons;

    /**
     * Sends a GET with the login key and expects a JSON array of objects that each have a "name".
     * Each tap on the reason field fetches again and opens a new dialog only after the list is
     * complete. If one element lacks "name", the JSONException shows a toast and no dialog
     * appears.
     */
    private void initNetWork_Reason() {
        String url = OA_Application.getInstance().HTTP
                + "phone4.do?method=getmonthclaims_zs"
                + "&key=" + OA_Application.getInstance().key;

        HttpUtil.get(url, new MyJsonResponseHandler(url, this,
                OA_Application.getInstance().Charset) {
            @Override
            public void onExecute(JSONArray response) {
                super.onExecute(response);
                try {
                    System.out.println(response);

                    reasons = new ArrayList<String>();
                    for (int i = 0; i < response.length(); i++)
                        reasons.add(response.getJSONObject(i).getString("name"));

                    initDialog(reason_EditText, "选择住宿原因", reasons);

                } catch (JSONException e) {
                    JToast.show(getApplicationContext(), "服务器返回数据异常");
                }
            }
        });

    }

    /**
     * Central dispatcher for the action bar back button, both date fields, the image, the reason
     * field and both save buttons.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_ActionBar_Button:
                finish();
                break;
            case R.id.startDate_TextView:
                createDialog(DATE_DIALOG);
                break;
            case R.id.endDate_TextView:
                createDialog(DATE_DIALOG2);
                break;
            case R.id.imageView:
                // Hides the soft keyboard so it does not cover the popup that opens from the
                // bottom.
                View view = getWindow().peekDecorView();
                if (view != null) {
                    InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(view.getWindowToken(),
                            0);
                }

                // The control string passed to PicPopupWindow is chosen from the save flag and
                // from whether an image is already set.
                if (getIntent().getIntExtra("save", 0) == 1) {
                    if (imagePath == null || imagePath.equals("")) {
                        showPic("23");
                    } else {
                        showPic("123");
                    }
                } else {
                    if (imagePath == null || imagePath.equals("")) {
                        showPic("234");
                    } else {
                        showPic("1234");
                    }
                }

                break;
            case R.id.saveOffline_Button:
                // Editing a server record (type above 0 with save 1) may not go to local storage;
                // every other case saves locally after validation.
                if (getIntent().getIntExtra("type", 0) > 0
                        && getIntent().getIntExtra("save", 0) == 1)
                    JToast.show(getApplicationContext(), "您正在修改服务器上的发票，不可保存到手机");
                else
                    if (validate()) saveToDatabase();
                break;
            case R.id.saveOnline_Button:
                // Type 0 submits a new receipt. Type 1 with save 1 updates the server record. Type
                // 1 with save 0 submits a locally stored draft as new. No branch fires for type 2,
                // whose buttons are hidden.
                if (validate()) {
                    try {
                        if (getIntent().getIntExtra("type", 0) == 0)
                            initNetWork();
                        else if (getIntent().getIntExtra("type", 0) == 1
                                && getIntent().getIntExtra("save", 0) == 1)
                            initNetWork_Modity();
                        else if (getIntent().getIntExtra("type", 0) == 1
                                && getIntent().getIntExtra("save", 0) == 0)
                            initNetWork();

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        JToast.show(getApplicationContext(), "找不到要上传的图片");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        JToast.show(getApplicationContext(), "服务器返回数据异常");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.reason_EditText:
                initNetWork_Reason();
                break;
            default:
                break;
        }
    }

    private void initNetWork_Modity() throws FileNotFoundException,
            JSONException, UnsupportedEncodingException {
        String url = OA_Application.getInstance().HTTP
                + "phone6_0.do?method=updateReceiptImage"
                + "&key=" + OA_Application.getInstance().key
                + "&type=4";

        RequestParams params = new RequestParams();
        if (!(imagePath == null || imagePath.equals("")))
            if (!imagePath.startsWith("http://"))
                params.put("file", new File(imagePath));

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("month", getIntent().getStringExtra("month"));
        jsonObject.put("imageID", getIntent().getIntExtra("imageID", 0));
        jsonObject.put("startDate", startDate_TextView.getText().toString());
        jsonObject.put("endDate", endDate_TextView.getText().toString().trim());
        // Free-text fields are URL-encoded as GBK before being put into the JSON. ASCII letters
        // and digits pass unchanged, while each Chinese character becomes its GBK bytes written as
        // %XX pairs.
        jsonObject.put("hotelName", URLEncoder.encode(hotelName_EditText.getText().toString(), "GBK"));
        jsonObject.put("reason", URLEncoder.encode(reason_EditText.getText().toString().trim(), "GBK"));
        jsonObject.put("days", days_EditText.getText().toString().trim());
        jsonObject.put("price", money_EditText.getText().toString().trim());
        jsonObject.put("remark",
                URLEncoder.encode(remark_EditText.getText().toString(), "GBK"));
        // City is always sent empty from this screen.
        jsonObject.put("city", "");
        params.put("data", jsonObject.toString());

        post(url, params, new MyJsonResponseHandler(url, Activity_Hotel.this,
                OA_Application.getInstance().Charset) {
            @Override
            public void onExecute(JSONObject response) {
                try {
                    DialogUtil.showOKDialog(Activity_Hotel.this, response.getString("info"),
                            new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                    // Result code 1 is set only on this success path; backing out
                                    // or saving locally leaves the default result.
                                    setResult(1, new Intent());
                                    finish();
                                }
                            });
                } catch (JSONException e) {
                    e.printStackTrace();
                    JToast.show(getApplicationContext(), "服务器返回数据异常");
                }
            }
        });
    }

    /**
     * Puts all fields in the query string: dates, price and days as typed, and remark, hotel name
     * and reason GBK-encoded. The image goes as the multipart "file" part.
     */
    private void initNetWork() throws FileNotFoundException,
            UnsupportedEncodingException {
        String url = OA_Application.getInstance().HTTP
                + "phone6_0.do?method=submitHotelTicket"
                + "&key=" + OA_Application.getInstance().key
                + "&startDate=" + startDate_TextView.getText().toString()
                + "&endDate=" + endDate_TextView.getText().toString()
                + "&price=" + money_EditText.getText().toString()
                + "&days=" + days_EditText.getText().toString()
                + "&remark=" + URLEncoder.encode(remark_EditText.getText().toString(), "GBK")
                + "&hotelName=" + URLEncoder.encode(hotelName_EditText.getText().toString(), "GBK")
                + "&reason=" + URLEncoder.encode(reason_EditText.getText().toString(), "GBK");

        RequestParams params = new RequestParams();
        // The file part is always added here. validate has already rejected an empty imagePath for
        // both callers, type 0 and type 1 with save 0. A path that no longer exists raises
        // FileNotFoundException, which onClick turns into a toast.
        params.put("file", new File(imagePath));

        post(url, params, new MyJsonResponseHandler(url, Activity_Hotel.this,
                OA_Application.getInstance().Charset) {
            @Override
            public void onExecute(JSONObject response) {
                try {
                    // After a successful upload the bean is deleted from the local table, so a
                    // draft sent from local storage does not stay behind as a duplicate.
                    dao.delete(bean);

                    DialogUtil.showOKDialog(Activity_Hotel.this, response.getString("info"),
                            new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                    setResult(1, new Intent());
                                    finish();
                                }
                            });
                } catch (JSONException e) {
                    e.printStackTrace();
                    JToast.show(getApplicationContext(), "服务器返回数据异常");
                } catch (SQLException e) {
                    e.printStackTrace();
                    JToast.show(getApplicationContext(), "操作数据库失败");
                }

            }
        });
    }

    /**
     * Copies every trimmed field plus imagePath into the bean. It then creates a row when the id
     * is 0 and updates the existing row otherwise, so an edited local draft overwrites itself
     * instead of adding a copy.
     */
    private void saveToDatabase() {
        try {
            // The DAO is fetched again here, so a failure in onCreate does not block a local save.
            dao = OA_Application.getInstance().dataHelper_FaPiao.getDao(Bean_Hotel.class);

            if (bean == null) bean = new Bean_Hotel();

            bean.setStartDate(startDate_TextView.getText().toString().trim());
            bean.setEndDate(endDate_TextView.getText().toString().trim());
            bean.setPrice(money_EditText.getText().toString().trim());
            bean.setReason(reason_EditText.getText().toString().trim());
            bean.setHotelName(hotelName_EditText.getText().toString().trim());
            bean.setDays(days_EditText.getText().toString().trim());
            bean.setRemark(remark_EditText.getText().toString().trim());
            bean.setImageURL(imagePath);

            if (bean.getId() == 0)
                // 创建新的
                dao.create(bean);
            else
                // 更新已有的
                dao.update(bean);

            // A local save closes the screen without setting a result code, unlike the online
            // paths.
            DialogUtil.showOKDialog(Activity_Hotel.this, "保存本地成功", new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismiss();
                    finish();
                }
            });

        } catch (SQLException e) {
            e.printStackTrace();
            JToast.show(getApplicationContext(), "操作数据库失败");
        }
    }

    /**
     * 验证
     */
    private boolean validate() {

        // Fields are checked in screen order, and only the first empty one is reported; for
        // example, an empty reason hides any later missing field.
        if (reason_EditText.getText().toString().trim().equals(""))
            JToast.show(getApplicationContext(), "请填写住宿原因");
        else if (hotelName_EditText.getText().toString().trim().equals(""))
            JToast.show(getApplicationContext(), "请填旅馆名称");
        else if (startDate_TextView.getText().toString().trim().equals(""))
            JToast.show(getApplicationContext(), "请选择入住日期");
        else if (endDate_TextView.getText().toString().trim().equals(""))
            JToast.show(getApplicationContext(), "请选择离店日期");
        else if (money_EditText.getText().toString().trim().equals(""))
            JToast.show(getApplicationContext(), "请填写金额");
        else if (days_EditText.getText().toString().trim().equals(""))
            JToast.show(getApplicationContext(), "请填写天数");
        else if (getIntent().getIntExtra("type", 0) == 0
                && (imagePath == null || imagePath.equals("")))
            JToast.show(getApplicationContext(), "请拍摄发票照片");
        else if (getIntent().getIntExtra("save", 0) == 0
                && (imagePath == null || imagePath.equals("")))
            JToast.show(getApplicationContext(), "请拍摄发票照片");
        else
            return true;

        return false;
    }

    /**
     * The end date last accepted by the end picker, month 1-based; the pickers open at mYear,
     * mMonth and mDay, not at these values.
     */
    private int mMonth2;
    private int mYear2;
    private int mDay2;
    protected String sTime;
    protected String eTime;

    /**
     * Reset to false each time a picker opens and set on the first onDateSet, so a second delivery
     * for the same dialog (some Android versions call onDateSet more than once) is ignored.
     */
    private boolean dialogFlag;
    protected double startTime;
    protected double endTime;

    /**
     * Sets the pickers' start point to today; the month is stored 1-based, so March is 3 and
     * becomes 2 again when passed to the picker.
     */
    private void initDate() {
        // 日期初始化
        Calendar cal = Calendar.getInstance();
        mYear = cal.get(Calendar.YEAR);// 获取年份
        mMonth = cal.get(Calendar.MONTH) + 1;// 获取月份
        mDay = cal.get(Calendar.DATE);// 获取日
    }

    /**
     * Splits "year-month-day" text on "-" and parses the first three parts; leading zeros drop
     * away, so "04" gives 4. Null text, fewer than three parts or a non-number all throw
     * RuntimeExceptions, which turn into a null return. Extra parts are ignored.
     */
    private DateHolder parseDate(String text) {
        DateHolder holder = new DateHolder();
        try {
            String[] parts = text.trim().split("-");
            holder.year = Integer.parseInt(parts[0]);
            holder.month = Integer.parseInt(parts[1]);
            holder.day = Integer.parseInt(parts[2]);
        } catch (RuntimeException e) {
            return null;
        }
        return holder;
    }

    private final int DATE_DIALOG = 1;
    private final int DATE_DIALOG2 = 2;
    private int mMonth;
    private int mYear;
    private int mDay;

    /**
     * Both pickers open at mYear, mMonth and mDay. The start picker moves these on each accepted
     * choice, so the end picker opens at the last accepted start date, or at today.
     */
    protected void createDialog(int id) {

        switch (id) {
            case DATE_DIALOG:
                dialogFlag = false;
                final DatePickerDialog dd = new android.app.DatePickerDialog(
                        Activity_Hotel.this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {

                        // Only the first onDateSet for this dialog acts; see dialogFlag.
                        if (dialogFlag == false) {
                            dialogFlag = true;

                            // The chosen day and today are both taken at 00:00:00, so today is
                            // accepted and any later day is rejected.
                            Calendar setDate = Calendar.getInstance();
                            setDate.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
                            long startDate = setDate.getTimeInMillis();

                            Calendar currentDate = Calendar.getInstance();
                            currentDate.setTime(new Date());
                            currentDate.set(Calendar.HOUR_OF_DAY, 0);
                            currentDate.set(Calendar.MINUTE, 0);
                            currentDate.set(Calendar.SECOND, 0);
                            long date = currentDate.getTimeInMillis();
                            // If no end date is shown yet or it cannot be parsed, the start date
                            // is checked only against today.
                            DateHolder end = parseDate(endDate_TextView.getText().toString());

                            if (date < startDate) {
                                JToast.show(getApplicationContext(),
                                        "开始时间不能晚于当前时间");

                            } else if (end != null && year * 10000 + (monthOfYear + 1) * 100 + dayOfMonth
                                    > end.year * 10000 + end.month * 100 + end.day) {
                                Toast.makeText(Activity_Hotel.this,
                                        "开始时间不能晚于结束时间！",
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                dateHolder.year = year;
                                dateHolder.month = monthOfYear + 1;
                                dateHolder.day = dayOfMonth;

                                // Month and day are padded to two digits by writing their tens and
                                // units separately: month 3 gives "0" then "3", and day 17 gives
                                // "1" then "7". This keeps the text in the form parseDate reads
                                // back.
                                startDate_TextView.setText(year
                                        + "-"
                                        + (monthOfYear + 1)
                                        / 10
                                        + (monthOfYear + 1)
                                        % 10
                                        + "-"
                                        + dayOfMonth
                                        / 10
                                        + dayOfMonth
                                        % 10);
                                // Moves the pickers' default date to the accepted start date.
                                mYear = year;
                                mMonth = monthOfYear + 1;
                                mDay = dayOfMonth;
                            }
                        }
                    }
                }, mYear, mMonth - 1, mDay);
                dd.show();
                break;

            case DATE_DIALOG2:
                dialogFlag = false;
                final DatePickerDialog dd2 = new android.app.DatePickerDialog(
                        Activity_Hotel.this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {

                        // Only the first onDateSet for this dialog acts; see dialogFlag.
                        if (dialogFlag == false) {
                            dialogFlag = true;

                            if (year >= dateHolder.year
                                    && (monthOfYear >= dateHolder.month && dayOfMonth >= dateHolder.day)) {
                            }

                            // Today at 00:00:00. The same Calendar is reused below, so its
                            // leftover milliseconds are the same in all three timestamps and
                            // cancel out in the comparisons.
                            Calendar setDate = Calendar.getInstance();
                            setDate.set(setDate.get(Calendar.YEAR),
                                    setDate.get(Calendar.MONTH),
                                    setDate.get(Calendar.DATE) ,0,0,0);
                            long currentDate = setDate.getTimeInMillis();

                            // The three-argument set keeps the time fields already zeroed, so
                            // endDate is also midnight of the chosen day.
                            setDate.set(year , monthOfYear, dayOfMonth);
                            long endDate = setDate.getTimeInMillis();

                            // dateHolder's month is 1-based and must be turned back into
                            // Calendar's 0-based month.
                            setDate.set(dateHolder.year , dateHolder.month - 1, dateHolder.day ,0,0,0);
                            long startDate = setDate.getTimeInMillis();

                            // An end date after today is rejected; ending today is allowed.
                            if (currentDate < endDate) {
                                JToast.show(getApplicationContext(),
                                        "结束时间不能晚于当前时间");
                            } else {
                                // An end date equal to the start is accepted, so a same-day stay
                                // is valid; an earlier one shows the order error.
                                if (endDate >= startDate) {
                                    endDate_TextView.setText(year
                                            + "-"
                                            + (monthOfYear + 1) / 10
                                            + (monthOfYear + 1) % 10
                                            + "-"
                                            + dayOfMonth
                                            / 10
                                            + dayOfMonth
                                            % 10);
                                    mYear2 = year;
                                    mMonth2 = monthOfYear + 1;
                                    mDay2 = dayOfMonth;
                                } else
                                    Toast.makeText(Activity_Hotel.this,
                                            "开始时间不能晚于结束时间！",
                                            Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }, mYear, mMonth - 1, mDay);
                dd2.show();
                break;

            default:
                break;
        }

    }

    // 调用传参与拍照

    private PicPopupWindow menuWindow_all_in_one;

    /**
     * Builds a new popup on every call and anchors it at the bottom centre of the root view. The
     * control string chooses which buttons PicPopupWindow offers, and all of its clicks go to
     * itemsOnClick.
     */
    public void showPic(String control) {
        menuWindow_all_in_one = new PicPopupWindow(Activity_Hotel.this,
                itemsOnClick, control);
        // 显示窗口

        menuWindow_all_in_one.showAtLocation(
                Activity_Hotel.this.findViewById(R.id.root),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Dismisses the popup first, then acts on the button that was pressed.
     */
    public View.OnClickListener itemsOnClick = new View.OnClickListener() {
        public void onClick(View v) {

            menuWindow_all_in_one.dismiss();
            switch (v.getId()) {

                case R.id.btn_look_photo:
                    Intent intent_look = new Intent(Activity_Hotel.this,
                            Activity_ImageLook.class);
                    // The viewer gets imagePath under the key "path", whether it is a server URL
                    // or a local file.
                    intent_look.putExtra("path", imagePath);
                    System.out.println("查看图片" + intent_look.getStringExtra("url"));
                    startActivity(intent_look);
                    overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                    break;
                case R.id.btn_take_photo:
                    // Releases the bitmap kept from an earlier photo before a new one is taken.
                    destoryBimap();
                    if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        // 写到自己的文件夹里
                        String dirString = Environment
                                .getExternalStorageDirectory() + "/OA/fapiao";
                        File dir = new File(dirString);
                        if (!dir.exists()) dir.mkdirs();

                        // 此处为文件完整地址

                        file = new File(dirString, MD5.getMD5(String.valueOf(Math.random())));

                        // Any file with the same name is removed and an empty one is created. A
                        // creation failure is only logged, and the camera is still launched.
                        if (file.exists()) file.delete();

                        try {
                            file.createNewFile();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                        Intent intent = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(file));
                        startActivityForResult(intent, RESULT_TAKE_PHOTO);
                    } else Toast.makeText(getApplicationContext(), "未发现SDCard", Toast.LENGTH_LONG).show();

                    break;
                case R.id.btn_pick_photo:
                    // Opens the gallery; the result comes back in onActivityResult as
                    // RESULT_LOAD_IMAGE.
                    Intent intent = new Intent(
                            Intent.ACTION_PICK,
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, RESULT_LOAD_IMAGE);
                    break;
                case R.id.btn_delete_photo:
                    delImage();
                    break;

                default:
                    break;
            }

        }

    };
    private Bitmap bitmap;

    /**
     * Recycles only a bitmap that is still live, then drops the reference so it is not recycled
     * twice.
     */
    public void destoryBimap() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }

    }

    /**
     * Clears the bean's image as well, so a later local save stores no picture; the placeholder
     * image is shown instead.
     */
    protected void delImage() {
        imagePath = "";
        imageView.setImageResource(R.drawable.addimage);
        if (bean != null)
            bean.setImageURL("");
    }

    private String imagePath = "";
    /**
     * The camera's output file, set before the camera starts and read when the photo comes back.
     */
    private File file;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gallery result: resolves the picked URI to a file path through the DATA column, copies
        // it through ImageUtils2.getsaveimage into a new random .jpg in OA/fapiao, and uses the
        // returned path as imagePath.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK
                && data != null) {

            needDegree = false;

            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            Cursor cursor = this.getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            // A null cursor means the URI could not be queried for a file path, so the user is
            // asked to choose the original picture and nothing changes.
            if (cursor == null) {
                JToast.show(getApplicationContext(), "请选择原图");
                return;
            }
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            imagePath = cursor.getString(columnIndex);
            String saveDir = Environment.getExternalStorageDirectory() + "/OA/fapiao";
            System.out.println("saveDir" + saveDir);
            File dir = new File(saveDir);
            if (!dir.exists()) dir.mkdirs();

            saveDir += "/" + MD5.getMD5(String.valueOf(Math.random())) + ".jpg";
            // This local file shadows the field, so the camera's output file is left untouched.
            File file = new File(saveDir);
            if (file.exists()) file.delete();

            try {
                file.createNewFile();

            } catch (IOException e) {
                e.printStackTrace();
            }
            imagePath = ImageUtils2.getsaveimage(imagePath, saveDir);
            System.out.println("imagePath" + imagePath);
            addImage();
            cursor.close();

        }

        // Camera result: goes on only if the output file still exists, then rotates, copies and
        // shows it through photoHandler.
        if (requestCode == RESULT_TAKE_PHOTO && resultCode == RESULT_OK) {

            if (resultCode == RESULT_OK) if (file != null && file.exists()) {
                needDegree = true;
                photoHandler();
            } else Toast.makeText(this, "未发现图片", Toast.LENGTH_LONG).show();

        }
    }

    private void addImage() {
        ImageLoader.getInstance().displayImage(
                ImageDownloader.Scheme.FILE.wrap(imagePath), imageView);
    }

    int degree = 0;

    boolean needDegree = false;

    /**
     * Reads the photo's rotation with Camera_Rotate and decodes a downscaled bitmap (sample size
     * 6) into the bitmap field, which destoryBimap releases later. It then copies the original
     * through ImageUtils2.getsaveimage into a random .jpg under /isite and shows it. imagePath
     * briefly holds the camera file, then the returned copy path.
     */
    public void photoHandler() {
        BitmapFactory.Options op2 = new BitmapFactory.Options();
        op2.inSampleSize = 6;
        degree = Camera_Rotate.readPictureDegree(file.getAbsolutePath());
        bitmap = BitmapFactory.decodeFile(file.getPath(), op2);
        imagePath = file.getPath();
        String saveDir = Environment.getExternalStorageDirectory() + "/isite";
        System.out.println("saveDir" + saveDir);
        File dir = new File(saveDir);
        if (!dir.exists()) dir.mkdirs();

        saveDir += "/" + MD5.getMD5(String.valueOf(Math.random())) + ".jpg";

        // This local file shadows the field; the source of the copy below is explicitly this.file,
        // the camera output.
        File file = new File(saveDir);
        System.out.println(saveDir);

        if (file.exists()) file.delete();

        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        imagePath = ImageUtils2.getsaveimage(this.file.getPath(),
                saveDir);
        addImage();

    }


    /**
     * Shows a centred list dialog that is 320dp wide and offset 10dp vertically. Tapping an item
     * writes that string into textView and closes the dialog; tapping outside or back closes it
     * with no change.
     */
    protected void initDialog(final TextView textView, String title, final List<String> items) {
        View sViewDindan1 = LayoutInflater.from(Activity_Hotel.this).inflate(
                R.layout.to_station_record_listview, null);
        ListView station_type_ListView = (ListView) sViewDindan1
                .findViewById(R.id.listview_shangzhanjilu);

        ((TextView) sViewDindan1.findViewById(R.id.title_TextView))
                .setText(title);

        // The adapter uses the items list passed in; initNetWork_Reason builds a new list on each
        // fetch, so earlier dialogs do not change.
        ArrayAdapter<String> adapterDindan1 = new ArrayAdapter<String>(
                Activity_Hotel.this, R.layout.spinner_testcolor, items);

        station_type_ListView.setAdapter(adapterDindan1);

        final Dialog dialogDindan1 = new Dialog(Activity_Hotel.this,
                R.style.dialog);
        dialogDindan1.setContentView(sViewDindan1);
        station_type_ListView.setCacheColorHint(0);

        Window dialogWindow = dialogDindan1.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);

        dialogDindan1.setCancelable(true);
        dialogDindan1.setCanceledOnTouchOutside(true);
        lp.x = 0;
        lp.y = ImageUtils2.dip2px(Activity_Hotel.this, 10.0F);
        lp.width = ImageUtils2.dip2px(Activity_Hotel.this, 320.0F);

        dialogWindow.setAttributes(lp);

        station_type_ListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        textView.setText(items.get(position));
                        dialogDindan1.dismiss();
                    }
                });

        dialogDindan1.show();
    }

}

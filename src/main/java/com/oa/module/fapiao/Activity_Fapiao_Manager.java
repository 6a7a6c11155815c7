/*
 * Hosts a two-page screen for one record type, chosen by the integer "type" extra (1 to 5), with
 * an action bar that offers back and add buttons. The pager adapter builds Fragment_YiShangChuan
 * for page 0 and Fragment_WeiShangChuan for page 1, and the tab headers and page changes keep the
 * highlight and the pager in step. The add button opens a per-type entry activity. For type 3 it
 * opens a chooser dialog instead, which either builds a blank train record locally or fetches
 * train tickets from the server into a second dialog. Every entry activity is started with request
 * code 1, and a result code of 1 makes the page-0 fragment reload.
 */
package com.oa.module.fapiao;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jj.tool.pop.JToast;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.utils.ImageUtils2;
import com.oa.utils.MyJsonResponseHandler;
import com.oa.view.MyFragmentActivity;
import com.oa.view.MyViewPager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wires the action bar, tab headers and pager together; onClick handles taps for the back button,
 * the add button and both tab headers, because each of them registers this activity as its
 * listener.
 */
public class Activity_Fapiao_Manager extends MyFragmentActivity implements View.OnClickListener{

    private TextView weishangchuan_TextView, yishangchuan_TextView, right_Button;
    private ImageView left_Button;
    private LinearLayout tab_LinearLayout;
    MyViewPager pager;
    /**
     * Both fragment fields are assigned by MyFragmentPagerAdapter.getItem when the pager creates
     * each page, and stay null until then.
     */
    Fragment_WeiShangChuan fragment_WeiShangChuan;
    Fragment_YiShangChuan  fragment_YiShangChuan;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initActionBar and initViews, since both look views up in
        // it.
        setContentView(R.layout.activity_fapiao_manager);
        initActionBar();
        initViews();
    }
    
    private void initViews(){
        
        yishangchuan_TextView = (TextView)findViewById(R.id.yishangchuan_TextView);
        weishangchuan_TextView = (TextView)findViewById(R.id.weishangchuan_TextView);
        tab_LinearLayout = (LinearLayout)findViewById(R.id.tab_LinearLayout);
        yishangchuan_TextView.setOnClickListener(this);
        weishangchuan_TextView.setOnClickListener(this);
        
        pager = (MyViewPager)findViewById(R.id.pager);
        pager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager()));
        // With only two pages, an offscreen limit of 1 keeps both fragments alive whichever page
        // is shown.
        pager.setOffscreenPageLimit(1);
        pager.setScanScroll(true);
        // The page change listener is not registered yet, so this initial selection does not
        // recolor the tabs.
        pager.setCurrentItem(0,false);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            
            // Swaps which header is highlighted: page 0 shows yishangchuan_TextView in
            // blue_actionbar on the right_blue background, and page 1 does the reverse with
            // left_blue; any other index leaves the tabs as they are, though the adapter only has
            // these two pages.
            @Override
            public void onPageSelected(int arg0) {
                switch (arg0) {
                case 0:
                    yishangchuan_TextView.setTextColor(getResources().getColor(R.color.blue_actionbar));
                    weishangchuan_TextView.setTextColor(getResources().getColor(R.color.white));
                    tab_LinearLayout.setBackgroundResource(R.drawable.right_blue);
                    break;
                    
                case 1:
                    yishangchuan_TextView.setTextColor(getResources().getColor(R.color.white));
                    weishangchuan_TextView.setTextColor(getResources().getColor(R.color.blue_actionbar));
                    tab_LinearLayout.setBackgroundResource(R.drawable.left_blue);
                    break;
                }
            }
            
            // The scroll callbacks are required by the interface but do nothing here.
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                
            }
            
            @Override
            public void onPageScrollStateChanged(int arg0) {
                
            }
        });
    }
    
    /**
     * Replaces the standard action bar content with the actionbar_righttext custom view and turns
     * off home, title and logo so that only the custom view shows.
     */
    private void initActionBar() {
        
        View actionBarView = getLayoutInflater().inflate(R.layout.actionbar_righttext, null);
        actionBarView.setOnClickListener(this);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.blue_actionbar));
        getSupportActionBar().setDisplayShowHomeEnabled(false);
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
        TextView titleTextView = (TextView) actionBarView
                .findViewById(R.id.title_ActionBar);
        // The title follows the "type" extra; with no extra the default 0 matches no case and the
        // title is left unchanged.
        switch (getIntent().getIntExtra("type", 0)) {
        case 1:
            titleTextView.setText("的士票");
            break;
        case 2:
            titleTextView.setText("公交地铁票");
            break;        
        case 3:
            titleTextView.setText("火车票");
            break;        
        case 4:
            titleTextView.setText("汽车票");
            break;        
        case 5:
            titleTextView.setText("住宿票");
            break;
        }
        

        // Looked up through the activity rather than through actionBarView, which relies on
        // setCustomView above having already attached the custom view.
        right_Button = (TextView)findViewById(R.id.right_ActionBar_TextView);
        right_Button.setText("新增");
        right_Button.setOnClickListener(this);
        right_Button.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.left_ActionBar_Button:
            finish();
            overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
            break;
        case R.id.right_ActionBar_TextView:
            // Here a missing "type" extra defaults to 1, so the add button opens Activity_Taxi,
            // while the title switch above uses 0 as its default.
            switch (getIntent().getIntExtra("type", 1)) {
            case 1:
                Intent intent1 = new Intent(this, Activity_Taxi.class);
                // Every entry activity uses request code 1; onActivityResult ignores the request
                // code and reacts only to a result code of 1.
                startActivityForResult(intent1, 1);
                break;
            case 2:
                Intent intent2 = new Intent(this, Activity_Bus.class);
                startActivityForResult(intent2, 1);
                break;
            case 3:
                // Type 3 opens no activity directly: the three labels go to initDialog(String,
                // List), whose click handler tells them apart by the substrings "市内" and "省内", so
                // their wording must keep matching those checks.
                List<String> list = new ArrayList<String>();
                list.add("市内火车票");
                list.add("省内火车票");
                list.add("跨省长途火车票");
                initDialog("请选择要报销的火车票类型", list);
                break;
            case 4:
                Intent intent4 = new Intent(this, Activity_Car.class);
                startActivityForResult(intent4, 1);
                break;
            case 5:
                Intent intent5 = new Intent(this, Activity_Hotel.class);
                startActivityForResult(intent5, 1);
                break;
            }

            break;
        case R.id.yishangchuan_TextView:
            // Tab taps switch pages without animation; when the page actually changes,
            // onPageSelected updates the highlight.
            pager.setCurrentItem(0,false);
            break;
        case R.id.weishangchuan_TextView:
            pager.setCurrentItem(1,false);
            break;
        }
    }
    
    /**
     * Requests the train ticket list from the server, building the URL from OA_Application's HTTP
     * base and session key, through the inherited get. MyJsonResponseHandler decodes the response
     * as GBK, and its onExecute callback passes the resulting JSONArray to initDialog(JSONArray).
     */
    private void initNetWork_GetTrainTickets() {
        String url = OA_Application.getInstance().HTTP + "phone6_0.do?method=getlong_buytk&key=" +  OA_Application.getInstance().key;
        get(url, new MyJsonResponseHandler(url, this, "GBK") {

            @Override
            public void onExecute(JSONArray jsonArray) {
                Activity_Fapiao_Manager.this.initDialog(jsonArray);
            }
        
        });
    }
    
    /**
     * Shows the fetched tickets in a centered dialog, one row per array element, through
     * Adapter_Train; the adapter also receives the dialog so that a row tap can close it.
     */
    public void initDialog(JSONArray jsonArray) {
        View sViewDindan1 = LayoutInflater.from(this).inflate(
                R.layout.to_station_record_listview, null);
        final ListView station_type_ListView = (ListView) sViewDindan1
                .findViewById(R.id.listview_shangzhanjilu);
        TextView title_TextView = (TextView)sViewDindan1.findViewById(R.id.title_TextView);
        title_TextView.setText("选择火车票");
        final Dialog dialogDindan1 = new Dialog(this, R.style.dialog);
        
        Adapter_Train adapter = new Adapter_Train(jsonArray, dialogDindan1);
        station_type_ListView.setAdapter(adapter);
        
        dialogDindan1.setContentView(sViewDindan1);
        // A zero cache color hint makes the list draw without an opaque scroll cache, so the
        // dialog background stays visible while scrolling.
        station_type_ListView.setCacheColorHint(0);
        Window dialogWindow = dialogDindan1.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogDindan1.setCancelable(true);
        dialogDindan1.setCanceledOnTouchOutside(true);
        lp.x = 0;
        // The vertical offset from center and the width are given in dp (10 and 320) and converted
        // through ImageUtils2.dip2px.
        lp.y = ImageUtils2.dip2px(this, 10);
        lp.width = ImageUtils2.dip2px(this, 320);
        dialogWindow.setAttributes(lp);
        dialogDindan1.show();
    }

    /**
     * Reads train tickets straight from the JSONArray by position; each element is expected to be
     * an object with an integer "id" and a "data" array whose indices 0, 1, 3 and 4 feed the row.
     * getItem and getItemId return placeholders, so code that needs an item reads jsonArray
     * itself, as the row click handler does.
     */
    class Adapter_Train extends BaseAdapter {
        
        private JSONArray jsonArray;
        Dialog dialog;
        public Adapter_Train(JSONArray jsonArray, Dialog dialog) {
            this.jsonArray = jsonArray;
            this.dialog = dialog;
        }

        @Override
        public int getCount() {
            // A null array yields an empty list.
            return jsonArray != null ? jsonArray.length() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
        
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call, and convertView is never reused.
            View view = getLayoutInflater().inflate(R.layout.item_long, null);
            TextView date_TextView = (TextView)view.findViewById(R.id.date_TextView);
            TextView stationName_TextView = (TextView)view.findViewById(R.id.stationName_TextView);
            TextView type_TextView = (TextView)view.findViewById(R.id.type_TextView);
            // type_TextView is filled below but stays hidden.
            type_TextView.setVisibility(View.GONE);
            try {
                JSONArray _jsonArray = jsonArray.getJSONObject(position).getJSONArray("data");
                date_TextView.setText(_jsonArray.getString(0));
                // Joins data[1] and data[3] with " - ": for data ["d","A","x","B","t"] the row
                // shows d as the date and "A - B" as the station text.
                stationName_TextView.setText(_jsonArray.getString(1)+ " - " + _jsonArray.getString(3));
                type_TextView.setText(_jsonArray.getString(4));
                
                
                // The click listener is attached only after every field has parsed; if parsing
                // throws, the row still appears, partly filled, but does nothing when tapped.
                view.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        // Dismisses first, so the dialog closes even when the item turns out to be
                        // unusable.
                        dialog.dismiss();
                        try {
                            // fails into the catch below when the item has no id
                            jsonArray.getJSONObject(position).getInt("id");
                            Intent intenttrain = new Intent(Activity_Fapiao_Manager.this, Activity_Train.class);
                            // Passes the whole element, id and data together, as the "json" extra
                            // to Activity_Train; this is the same shape that initDialog(String,
                            // List) builds for local records.
                            intenttrain.putExtra("json", jsonArray.getJSONObject(position).toString());
                            startActivityForResult(intenttrain, 1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            JToast.show(getApplicationContext(), "服务器返回数据异常");
                        }
                    }
                });
                
            } catch (JSONException e) {
                e.printStackTrace();
                JToast.show(getApplicationContext(), "服务器返回数据异常");
            }
            
            return view;
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == 1){
            if(Fragment_YiShangChuan.instance.listView != null){
                Fragment_YiShangChuan.instance.listView.setRefreshing(true);
                Fragment_YiShangChuan.instance.initNetWork();
            }
        } 
    }
    
    /**
     * Shows mlist as a tappable list in the same centered 320 dp dialog used for the ticket list.
     * A tap either starts Activity_Train with a blank record or fetches tickets from the server,
     * and then closes the dialog.
     */
    protected void initDialog(String title, final List<String> mlist) {
        View sViewDindan1 = LayoutInflater.from(this).inflate(
                R.layout.to_station_record_listview, null);
        final ListView station_type_ListView = (ListView) sViewDindan1
                .findViewById(R.id.listview_shangzhanjilu);
        TextView title_TextView = (TextView)sViewDindan1.findViewById(R.id.title_TextView);
        title_TextView.setText(title);
        ArrayAdapter<String> adapterDindan1 = new ArrayAdapter<String>(
                this, R.layout.spinner_testcolor, mlist);
        station_type_ListView.setAdapter(adapterDindan1);
        final Dialog dialogDindan1 = new Dialog(this, R.style.dialog);
        dialogDindan1.setContentView(sViewDindan1);
        station_type_ListView.setCacheColorHint(0);
        Window dialogWindow = dialogDindan1.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogDindan1.setCancelable(true);
        dialogDindan1.setCanceledOnTouchOutside(true);
        lp.x = 0;
        lp.y = ImageUtils2.dip2px(this, 10);
        lp.width = ImageUtils2.dip2px(this, 320);
        dialogWindow.setAttributes(lp);
        station_type_ListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent,
                            View view, int position, long id) {
                        Intent intent = new Intent(Activity_Fapiao_Manager.this, Activity_Train.class);
                        // Matching is by substring on the tapped label: with the list built in
                        // onClick, "市内火车票" hits this branch, "省内火车票" hits the next, and "跨省长途火车票"
                        // contains neither and falls through to the server fetch.
                        if (mlist.get(position).contains("市内")) {
                            // The two local branches differ only in id, -1 here and 0 below; the
                            // record is otherwise {"id":-1,"data":["","","","","","自购"]}, with the
                            // same id and data shape that Adapter_Train reads from server items.
                            int id_ = -1;
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("id", id_);
                                JSONArray jsonArray = new JSONArray();
                                jsonArray.put("");
                                jsonArray.put("");
                                jsonArray.put("");
                                jsonArray.put("");
                                jsonArray.put("");
                                jsonArray.put("自购");
                                jsonObject.put("data", jsonArray);
                                
                                intent.putExtra("json", jsonObject.toString());
                                startActivityForResult(intent, 1);
                          } catch (JSONException e) {
                                e.printStackTrace();
                                JToast.show(Activity_Fapiao_Manager.this.getApplicationContext(), "Json数据异常");
                          }
                            
                        } else if (mlist.get(position).contains("省内")) {
                            int id_ = 0;
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("id", id_);
                                JSONArray jsonArray = new JSONArray();
                                jsonArray.put("");
                                jsonArray.put("");
                                jsonArray.put("");
                                jsonArray.put("");
                                jsonArray.put("");
                                jsonArray.put("自购");
                                jsonObject.put("data", jsonArray);
                                
                                intent.putExtra("json", jsonObject.toString());
                                startActivityForResult(intent, 1);
                          } catch (JSONException e) {
                                e.printStackTrace();
                                JToast.show(Activity_Fapiao_Manager.this.getApplicationContext(), "Json数据异常");
                          }
                            
                        } else{
                            // Neither local label matched, so the ticket list comes from the
                            // server and opens in a second dialog.
                            initNetWork_GetTrainTickets();
                        }

                        // Runs after every branch, including when building the JSON failed.
                        dialogDindan1.dismiss();
                    }
                });

        dialogDindan1.show();

    }
    
    /**
     * Supplies exactly two pages, each created with the "type" extra (default 1) and this
     * activity. getItem also stores each created fragment in the matching activity field, so those
     * fields point at the latest instance the pager asked for.
     */
    class MyFragmentPagerAdapter extends FragmentStatePagerAdapter
    {
        FragmentManager fm;
        public MyFragmentPagerAdapter(FragmentManager fm)
        {
            super(fm);
            this.fm = fm;
        }
        
        @Override
        public int getCount()
        {
            return 2;
        }
        
        @Override
        public Fragment getItem( int position )
        {
            Fragment fg;
            switch ( position )
            {
                case 0:
                    fg = fragment_YiShangChuan = Fragment_YiShangChuan.getInstance(getIntent().getIntExtra("type", 1), Activity_Fapiao_Manager.this);
                    break;
                
                case 1:
                    fg = fragment_WeiShangChuan = Fragment_WeiShangChuan.getInstance(getIntent().getIntExtra("type", 1), Activity_Fapiao_Manager.this);
                    break;
                default:
                    // Reached only for positions other than 0 and 1, which a pager whose getCount
                    // is 2 does not request.
                    fg = new Fragment();
                    break;
            }
            return fg;
        }
    
    }
}

package com.oa.module.main6_0;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.jj.tool.pop.JToast;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.module.apply.Activity_Order_Change;
import com.oa.module.auditing.Activity_Auditing;
import com.oa.module.car.Activity_Caruser;
import com.oa.module.dispatch.Activity_Dispatch;
import com.oa.module.finance.Activity_Finance_Suggestion_List;
import com.oa.module.notice.Activity_Notice;
import com.oa.module.pop_main.Activity_SafeWarn;
import com.oa.module.rule.Activity_Rule;
import com.oa.module.vectoring.Activity_Thanks;
import com.oa.util.domain.CarUserBean3;
import com.oa.utils.DialogUtil;
import com.oa.utils.MyJsonResponseHandler;
import com.oa.view.MyFragment;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//更多页面
public class Fragment_More extends MyFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static Fragment_More instance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    /**
     * Lazily creates one shared fragment. The method is synchronized so concurrent callers still
     * get the same instance.
     */
    public static synchronized Fragment_More getInstance() {
        if (instance == null) {
            instance = new Fragment_More();
        }
        return instance;
    }

    public Fragment_More() {

    }

    View view;
    public int count = 1;
    private LinearLayout gzzd_LinearLayout, xm_LinearLayout, fw_LinearLayout,
            sp_LinearLayout, ss_LinearLayout, ga_LinearLayout,
            gg_LinearLayout, bljh_LinearLayout, aqsc_LinearLayout,
            ycjl_LinearLayout;
    private TextView gg_TextView, ycjl_TextView, fw_TextView, sp_TextView;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_more, null);
        initView(view);
        return view;
    }

    public void initView() {

    }

    private SwipeRefreshLayout swipe;

    /**
     * Every row handled in onClick must register this listener here, or taps on it never reach the
     * switch. The view fields stay null until onCreateView has run.
     */
    private void initView(View view) {
        swipe = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
        gzzd_LinearLayout = (LinearLayout) view.findViewById(R.id.gzzd_LinearLayout);
        gzzd_LinearLayout.setOnClickListener(this);
        ss_LinearLayout = (LinearLayout) view.findViewById(R.id.ss_LinearLayout);
        ss_LinearLayout.setOnClickListener(this);
        ga_LinearLayout = (LinearLayout) view.findViewById(R.id.ga_LinearLayout);
        ga_LinearLayout.setOnClickListener(this);
        gg_LinearLayout = (LinearLayout) view.findViewById(R.id.gg_LinearLayout);
        gg_LinearLayout.setOnClickListener(this);
        bljh_LinearLayout = (LinearLayout) view.findViewById(R.id.bljh_LinearLayout);
        bljh_LinearLayout.setOnClickListener(this);
        aqsc_LinearLayout = (LinearLayout) view.findViewById(R.id.aqsc_LinearLayout);
        aqsc_LinearLayout.setOnClickListener(this);
        ycjl_LinearLayout = (LinearLayout) view.findViewById(R.id.ycjl_LinearLayout);
        ycjl_LinearLayout.setOnClickListener(this);
        xm_LinearLayout = (LinearLayout) view.findViewById(R.id.xm_LinearLayout);
        xm_LinearLayout.setOnClickListener(this);
        fw_LinearLayout = (LinearLayout) view.findViewById(R.id.fw_LinearLayout);
        fw_LinearLayout.setOnClickListener(this);
        sp_LinearLayout = (LinearLayout) view.findViewById(R.id.sp_LinearLayout);
        sp_LinearLayout.setOnClickListener(this);

        gg_TextView = (TextView) view.findViewById(R.id.gg_TextView);
        ycjl_TextView = (TextView) view.findViewById(R.id.ycjl_TextView);
        fw_TextView = (TextView) view.findViewById(R.id.fw_TextView);
        sp_TextView = (TextView) view.findViewById(R.id.sp_TextView);


        swipe.setColorSchemeResources(android.R.color.holo_purple, android.R.color.holo_blue_bright, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        // A pull-to-refresh reloads the counters through the same request used elsewhere.
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                initMoreMsg();
            }
        });

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.gzzd_LinearLayout:
                intent = new Intent(getActivity(), Activity_Rule.class);
                startActivity(intent);
                break;

            case R.id.ss_LinearLayout:
                intent = new Intent(getActivity(), Activity_Finance_Suggestion_List.class);
                startActivity(intent);
                break;

            case R.id.ga_LinearLayout:
                try {
                    // The flag is read from the main activity's cached response. While that is
                    // null, tapping this row does nothing.
                    JSONObject jsonObjct = Activity_Main6_0.getInstance().jsonObjct;
                    if (jsonObjct != null) {
                        // Throws JSONException if "care" or "isHave" is missing, which ends in the
                        // toast below rather than a crash.
                        if (jsonObjct.getJSONObject("care").getBoolean("isHave")) {
                            intent = new Intent(getActivity(), Activity_Thanks.class);
                            startActivity(intent);
                        } else {
                            DialogUtil.showIKnowDialog(getActivity(),
                                    "您暂时还不符合参与关爱计划的条件",
                                    new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismiss();
                                        }
                                    });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    JToast.show(getActivity(), "服务器返回数据异常");
                }
                break;

            case R.id.gg_LinearLayout:
                intent = new Intent(getActivity(), Activity_Notice.class);
                startActivity(intent);
                break;

            case R.id.bljh_LinearLayout:
                DialogUtil.showIKnowDialog(getActivity(), "敬请期待",
                        new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                            }
                        });
                break;

            case R.id.aqsc_LinearLayout:
                initPop();
                break;

            case R.id.ycjl_LinearLayout:
                intent = new Intent(getActivity(), Activity_Caruser.class);
                startActivity(intent);
                break;

            case R.id.xm_LinearLayout:
                intent = new Intent(getActivity(), Activity_Order_Change.class);
                startActivity(intent);
                break;

            case R.id.fw_LinearLayout:
                intent = new Intent(getActivity(), Activity_Dispatch.class);
                startActivity(intent);
                break;

            case R.id.sp_LinearLayout:
                intent = new Intent(getActivity(), Activity_Auditing.class);
                startActivity(intent);
                break;
        }
    }


    private void initPop() {
        Intent intent = new Intent(getActivity(), Activity_SafeWarn.class);
        // Passes the hosting activity's "content" and "type" extras on unchanged. If either is
        // absent, a null extra is forwarded.
        intent.putExtra("content", getActivity().getIntent().getStringExtra("content"));
        intent.putExtra("type", getActivity().getIntent().getStringExtra("type"));
        startActivity(intent);
        // Must follow startActivity so the slide animation applies to this transition.
        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }


    public void initMoreMsg() {
        // The session key is taken from the application object at call time, so each refresh uses
        // the current key.
        final String url = OA_Application.getInstance().HTTP + "phone6_0.do?method=getMoreInterface&key=" + OA_Application.getInstance().key;
        // The response body is decoded as GBK before it reaches the handler.
        this.get(getActivity(), url, new MyJsonResponseHandler(url, getActivity(), "GBK", false) {

            @Override
            public void onStart() {
                super.onStart();

                // A pull gesture already shows the spinner, so it is only switched on here when
                // the refresh was started in code.
                if (swipe != null && !swipe.isRefreshing()) {
                    swipe.setRefreshing(true);
                }
            }

            @Override
            public void onFinish() {
                // Runs after success or failure, so the spinner is always cleared.
                if (swipe != null && swipe.isRefreshing()) {
                    swipe.setRefreshing(false);
                }
            }

            @Override
            public void onExecute(JSONObject obj) {
                try {
                    // Only status "1" fills the counts; any other status blanks the three labels.
                    // A missing key throws JSONException, which skips the remaining labels and the
                    // car query below.
                    if (obj.getString("status").equals("1")) {
                        gg_TextView.setText(obj.getString("notice").equals("0") ? "无未阅读公告" : obj.getString("notice"));
                        fw_TextView.setText(obj.getString("dispatchNum").equals("0") ? "无未处理发文" : obj.getString("dispatchNum"));
                        // A count of "0" is swapped for a fixed message. Any other value is shown
                        // as sent, e.g. auditnum "3" becomes "3项待审批".
                        sp_TextView.setText(obj.getString("auditnum").equals("0") ? "无未处理审批" : obj.getString("auditnum") + "项待审批");
                    } else {
                        gg_TextView.setText("");
                        fw_TextView.setText("");
                        sp_TextView.setText("");
                    }

                    // The car count comes from the local database, not the response, and is
                    // refreshed whenever the JSON above parsed. Rows with colorupdate "no" are
                    // counted, so two such rows show "2".
                    List<CarUserBean3> carNum = OA_Application.getInstance().dataHelper_Car.getDao(CarUserBean3.class).queryBuilder().where().eq("colorupdate", "no").query();
                    ycjl_TextView.setText(carNum.size() == 0 ? "暂无用车记录" : carNum.size() + "");

                } catch (JSONException e) {
                    JToast.show(getActivity(), "服务器返回数据异常");
                    e.printStackTrace();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}

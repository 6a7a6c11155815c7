/*
 * Fills a grid of eight navigation cells from module beans, each cell launching its module through
 * the bean's intent action, with optional count badges from a PopNumBean. Two modules, "我的财务" and
 * "审批", may first require the login password. Whether they do depends on the "quanxiantime"
 * setting in the "oa_setting" preferences and on the shared OA_Application.countDown. A correct
 * password schedules MyTimerTask, which keeps countDown non-zero for the configured number of
 * minutes, so taps within that window skip the dialog. The context must be an Activity, since
 * every launch casts it to one.
 */
package com.oa.module.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jj.tool.io.JLog;
import com.jj.tool.pop.JToast;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.util.domain.IconOrderingBean;
import com.oa.util.domain.PopNumBean;
import com.oa.utils.StringUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Adapter_Navigate_GridView extends BaseAdapter {
    private List<IconOrderingBean> beans;
    private PopNumBean popNumBean;
    private Context context;
    /**
     * Both constructors create the timer and task, but they are scheduled only from initDialog
     * after a correct password.
     */
    private MyTimerTask timerTask;
    private Timer timer;
    /**
     * Holds the current unlock window in milliseconds while the task sleeps.
     */
    private long sleepTime;

    public Adapter_Navigate_GridView(Context context, List<IconOrderingBean> list) {
        this.context = context;
        beans = list;
        timer = new Timer(true);
        timerTask = new MyTimerTask();
    }

    public Adapter_Navigate_GridView(Context context,
                                     List<IconOrderingBean> list, PopNumBean popNumBean) {
        this.context = context;
        beans = list;
        this.popNumBean = popNumBean;
        timer = new Timer(true);
        timerTask = new MyTimerTask();
    }

    /**
     * Runs on the timer's own daemon thread, so its sleep blocks only that thread. A setting of
     * 100000, which is also the default when the key is absent, leaves countDown untouched; 0
     * clears it at once, so the next gated tap asks for the password again.
     */
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            JLog.e("定时任务启动");
            try {

                SharedPreferences preferences = context.getSharedPreferences("oa_setting", Context.MODE_PRIVATE);
                int time = preferences.getInt("quanxiantime", 100000);
                if (time == 100000) {
                    return;
                } else if (time == 0) {
                    OA_Application.getInstance().countDown = 0;
                } else {
                    JLog.e("非零");
                    // Minutes become milliseconds: 5 gives 5 × 60 × 1000 = 300000. The int product
                    // stays in range only up to 35791 minutes.
                    time = time * 60 * 1000;
                    sleepTime = time;
                    // While the thread sleeps, countDown is non-zero and the click handler opens
                    // the gated modules directly; when the sleep ends it drops back to 0.
                    OA_Application.getInstance().countDown = time;
                    Thread.currentThread().sleep(sleepTime);
                    OA_Application.getInstance().countDown = 0;
                }
                JLog.e("密码验证开启");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Reports eight cells whenever beans is not null, whatever the list size; with five beans,
     * positions 5 to 7 are drawn as blank white cells without a click listener.
     */
    @Override
    public int getCount() {
        return beans != null ? 8 : 0;
    }

    /**
     * Reads the list directly, so it applies only to positions below beans.size(), not to the
     * padding cells that getCount adds.
     */
    @Override
    public Object getItem(int position) {
        return beans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // view starts as null, so every call inflates a new cell.
        View view = null;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(
                    R.layout.item_navigate_gridview, null);
            view.setBackgroundResource(R.drawable.selector_click);
            TextView title = (TextView) view.findViewById(R.id.title);
            ImageView image = (ImageView) view.findViewById(R.id.image);
            final TextView popNum_TextView = (TextView) view
                    .findViewById(R.id.popNum_TextView);
            // Only positions backed by a bean get a title, icon, click handler and badge.
            if (position <= beans.size() - 1) {
                title.setText(beans.get(position).getModuleName());
                image.setImageResource(beans.get(position).getImageID());
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction(beans.get(position).getAction());
                        // The gated modules get function_type 2 here; initDialog adds the same
                        // extra, so the target receives the same intent whichever path launches
                        // it.
                        if (beans.get(position).getModuleName().equals("我的财务")
                                || beans.get(position).getModuleName().equals("审批")) {
                            intent.putExtra("function_type", 2);
                            SharedPreferences preferences = context
                                    .getSharedPreferences("oa_setting", Context.MODE_PRIVATE);
                            // 100000 opens the module without a password. Any other value makes
                            // the tap depend on countDown: 0 shows the password dialog for this
                            // bean's action, and non-zero opens the module directly.
                            int time = preferences.getInt("quanxiantime", 100000);
                            if (time == 100000) {
                                try {
                                    Activity context = (Activity) Adapter_Navigate_GridView.this.context;
                                    context.startActivity(intent);
                                    context.overridePendingTransition(
                                            R.anim.push_left_in,
                                            R.anim.push_left_out);
                                } catch (ActivityNotFoundException e) {
                                    JToast.show(Adapter_Navigate_GridView.this.context,
                                            "模块未开发完成");
                                }
                            } else {
                                JLog.e("time : " + time);
                                JLog.e("countDown : " + OA_Application.getInstance().countDown);
                                if (OA_Application.getInstance().countDown == 0) {
                                    initDialog(beans.get(position).getAction());

                                } else {
                                    try {
                                        Activity context = (Activity) Adapter_Navigate_GridView.this.context;
                                        context.startActivity(intent);
                                        context.overridePendingTransition(
                                                R.anim.push_left_in,
                                                R.anim.push_left_out);
                                    } catch (ActivityNotFoundException e) {
                                        JToast.show(Adapter_Navigate_GridView.this.context,
                                                "模块未开发完成");
                                    }
                                }
                            }
                        } else {
                            // Other modules open directly; when no activity handles the action,
                            // ActivityNotFoundException is turned into a toast.
                            try {
                                Activity context = (Activity) Adapter_Navigate_GridView.this.context;
                                context.startActivity(intent);
                                context.overridePendingTransition(
                                        R.anim.push_left_in,
                                        R.anim.push_left_out);
                            } catch (ActivityNotFoundException e) {
                                JToast.show(Adapter_Navigate_GridView.this.context,
                                        "模块未开发完成");
                            }
                        }

                    }
                });
                // Without a PopNumBean every badge is hidden. With one, each listed module shows
                // its own count when that count is non-null and not "0". A listed module whose
                // count is null or "0" keeps the visibility it was inflated with, and any unlisted
                // module hides the badge.
                if (popNumBean == null) {
                    popNum_TextView.setVisibility(View.INVISIBLE);
                } else {
                    if (beans.get(position).getModuleName().equals("审批")) {
                        if (popNumBean != null) {
                            if (popNumBean.getAuditing_num() != null && !popNumBean.getAuditing_num().equals("0")) {
                                popNum_TextView.setText(popNumBean
                                        .getAuditing_num());
                                popNum_TextView.setVisibility(View.VISIBLE);
                            }
                        }
                    } else if (beans.get(position).getModuleName()
                            .equals("我的发文")) {
                        if (popNumBean != null
                                && popNumBean.getDispatch_num() != null
                                && !popNumBean.getDispatch_num().equals("0")) {
                            popNum_TextView
                                    .setText(popNumBean.getDispatch_num());
                            popNum_TextView.setVisibility(View.VISIBLE);
                        }
                    } else if (beans.get(position).getModuleName()
                            .equals("我的日报")) {
                        if (popNumBean != null && popNumBean.getWtr_num() != null
                                && !popNumBean.getWtr_num().equals("0")) {
                            popNum_TextView.setText(popNumBean.getWtr_num());
                            popNum_TextView.setVisibility(View.VISIBLE);
                        }
                    } else if (beans.get(position).getModuleName()
                            .equals("最新公告")) {
                        if (popNumBean != null
                                && popNumBean.getNotice_num() != null
                                && !popNumBean.getNotice_num().equals("0")) {
                            popNum_TextView.setText(popNumBean.getNotice_num());
                            popNum_TextView.setVisibility(View.VISIBLE);
                        }
                    } else if (beans.get(position).getModuleName()
                            .equals("规章制度")) {
                        if (popNumBean != null
                                && popNumBean.getRule_num() != null
                                && !popNumBean.getRule_num().equals("0")) {
                            popNum_TextView.setText(popNumBean.getRule_num());
                            popNum_TextView.setVisibility(View.VISIBLE);
                        }
                    } else if (beans.get(position).getModuleName()
                            .equals("用车记录")) {
                        if (popNumBean != null
                                && popNumBean.getCar_num() != null
                                && !popNumBean.getCar_num().equals("0")) {
                            popNum_TextView.setText(popNumBean.getCar_num());
                            System.out.println("!!!!!!!!!!!"
                                    + popNumBean.getCar_num());
                            popNum_TextView.setVisibility(View.VISIBLE);
                        }
                    } else if (beans.get(position).getModuleName()
                            .equals("发票上传")) {
                        if (popNumBean != null
                                && popNumBean.getInvoice_num() != null
                                && !popNumBean.getInvoice_num().equals("0")) {
                            popNum_TextView.setText(popNumBean.getInvoice_num());
                            System.out.println("!!!!!!!!!!!"
                                    + popNumBean.getInvoice_num());
                            popNum_TextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        popNum_TextView.setVisibility(View.INVISIBLE);
                    }

                }
            } else {
                // Padding cells beyond the bean list get a plain white background.
                view.setBackgroundResource(R.color.white);
            }
        }

        return view;
    }

    /**
     * Shows a password dialog; action is the gated module's intent action, launched only after the
     * entry matches.
     */
    private void initDialog(final String action) {
        LayoutInflater inflaterDl = LayoutInflater.from(context);
        View sViewDindan1 = inflaterDl.inflate(R.layout.dialog_password_confim,
                null);
        final EditText password_EditText;
        Button ok_Button; // 确定按钮
        Button cancel_Button; // 取消按钮
        password_EditText = (EditText) sViewDindan1
                .findViewById(R.id.password_EditText);
        ok_Button = (Button) sViewDindan1.findViewById(R.id.ok_Button);
        cancel_Button = (Button) sViewDindan1.findViewById(R.id.cancel_Button);

        // 拿到Dialog
        final Dialog dialogDindan1 = new Dialog(context,
                R.style.dialog);

        cancel_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogDindan1.dismiss();
            }
        });

        ok_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry is compared with the saved login password ("OA" preferences: base64
                // "password_secret" when "md5" is set, as the login saves it). Either way the dialog
                // closes, so a wrong entry needs another tap.
                SharedPreferences preferences_for_password = context
                        .getSharedPreferences("OA", Context.MODE_PRIVATE);
                String password_for_password = preferences_for_password.getBoolean("md5", false) ? StringUtil.base64Decoder(preferences_for_password
                        .getString("password_secret", "")) : preferences_for_password.getString("password", "");
                if (!password_for_password.equals(password_EditText.getText()
                        .toString())) {
                    JToast.show(context, "密码错误");
                    dialogDindan1.dismiss();
                } else {
                    dialogDindan1.dismiss();
                    try {
                        // A cancelled java.util.Timer accepts no new tasks, and a TimerTask can be
                        // scheduled only once, so both are replaced before scheduling. Cancelling
                        // also discards any task still queued on the old timer.
                        if (timer == null) {
                            timer = new Timer(true);
                        } else {
                            timer.cancel();
                            timer = new Timer(true);

                        }

                        timerTask = new MyTimerTask();
                        // The 1 ms delay makes countDown non-zero almost at once, before the user
                        // can return to the grid.
                        timer.schedule(timerTask, 1);

                        Intent intent = new Intent();
                        intent.setAction(action);
                        intent.putExtra("function_type", 2);
                        Activity context = (Activity) Adapter_Navigate_GridView.this.context;
                        context.startActivity(intent);
                        context.overridePendingTransition(R.anim.push_left_in,
                                R.anim.push_left_out);
                    } catch (ActivityNotFoundException e) {
                        JToast.show(context,
                                "模块未开发完成");
                    }

                }
            }
        });

        dialogDindan1.setContentView(sViewDindan1);
        Window dialogWindow = dialogDindan1.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        // The dialog is centred and 320dp wide, with lp.y moving it 10dp from the centre; both
        // sizes go through dip2px for the device density.
        dialogWindow.setGravity(Gravity.CENTER); // 此处可以设置dialog显示的位置
        // Back or a touch outside dismisses the dialog as Cancel does, without starting the timer.
        dialogDindan1.setCancelable(true);
        dialogDindan1.setCanceledOnTouchOutside(true);
        lp.x = 0; // 新位置X坐标
        lp.y = dip2px(context, 10); // 新位置Y坐标
        lp.width = dip2px(context, 320); // 宽度
        dialogWindow.setAttributes(lp);

        dialogDindan1.show();

    }

    /**
     * Always throws a new Exception with no message.
     */
    public void exception() throws Exception {
        throw new Exception();
    }

    /**
     * Converts dp to pixels, rounded to the nearest pixel for positive values: at density 2.75,
     * 320dp gives 880 + 0.5 → 880, and 10dp gives 27.5 + 0.5 → 28.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

}

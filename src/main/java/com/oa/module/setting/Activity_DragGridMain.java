/*
 * Lets the user reorder the current user's shortcut icons in a drag grid and save the new order.
 * onCreate loads the IconOrderingBean rows for application.userid sorted by position, records
 * their positions in arrayList, and gives the same list to DragAdapter. Leaving through the back
 * key or the left button goes through isSave, which compares the recorded positions with the list.
 * Saving writes each item's list index as its new position through changeIndex and then calls
 * Activity_Main.getInstance().initBeans(). Every finish plays the right slide animation.
 */
package com.oa.module.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.j256.ormlite.dao.Dao;
import com.jj.tool.pop.JToast;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.module.main.Activity_Main;
import com.oa.util.domain.IconOrderingBean;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class Activity_DragGridMain extends SherlockActivity implements View.OnClickListener {
    DragAdapter mDragAdapter;
    private ImageView left_Button;//actionbar左侧按钮
    private Button gexinghua_queding_btn;
    private ImageView right_Button;//actionbar右侧按钮
    private OA_Application application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.draggridview);
        application = OA_Application.getInstance();
        initActionBar();
        gexinghua_queding_btn = (Button) findViewById(R.id.gexinghua_queding_btn);
        gexinghua_queding_btn.setOnClickListener(this);
        DragGridView mDragGridView = (DragGridView) findViewById(R.id.dragGridView);
        // If the query throws, dataSourceList keeps its empty initial list, so the grid shows
        // nothing and isSave finds no change.
        try {
            dao = application.dataHelper.getDao(IconOrderingBean.class);
            dataSourceList = dao.queryBuilder()
                    .orderBy("position", true)
                    .where()
                    .eq("userID", application.userid)
                    .query();
            // Snapshot of the positions as loaded; isSave compares it index by index with the list
            // handed to DragAdapter.
            arrayList = new ArrayList<Integer>();
            for (int i = 0; i < dataSourceList.size(); i++) {
                arrayList.add(dataSourceList.get(i).getPosition());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("liu", "size" + dataSourceList.size());
        mDragAdapter = new DragAdapter(this, dataSourceList);
        mDragGridView.setAdapter(mDragAdapter);
    }

    private void initActionBar() {
        View actionBarView = getLayoutInflater().inflate(R.layout.actionbar, null);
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
        //actionbar相关
        left_Button = (ImageView) actionBarView.findViewById(R.id.left_ActionBar_Button);
        left_Button.setImageResource(R.drawable.selector_actionbar_left);
        left_Button.setOnClickListener(this);
        left_Button.setVisibility(View.VISIBLE);
        ((TextView) actionBarView.findViewById(R.id.title_ActionBar)).setText("快捷设置");
        right_Button = (ImageView) findViewById(R.id.right_ActionBar_Button);
        right_Button.setImageResource(R.drawable.selector_userinfo);
        right_Button.setOnClickListener(this);
        right_Button.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_ActionBar_Button:
                isSave();
                break;
            // Saves without asking, then calls initBeans on the main activity.
            case R.id.gexinghua_queding_btn:
                changeIndex(dataSourceList);
                Activity_Main.getInstance().initBeans();
                break;
            default:
                break;
        }
    }

    /**
     * 保存修改过的属性
     */
    public void changeIndex(List<IconOrderingBean> dataSourceList) {
        // Each position becomes the item's list index, so a grid ordered B, A, C writes 0, 1, 2 to
        // those rows. Rows are updated one at a time; on SQLException the failure toast shows and
        // the method returns, and rows before the failing one stay written.
        for (int i = 0; i < dataSourceList.size(); i++) {
            IconOrderingBean iconOrderingBean = dataSourceList.get(i);
            iconOrderingBean.setPosition(i);
            try {
                dao = application.dataHelper.getDao(IconOrderingBean.class);
                dao.update(iconOrderingBean);
                finish();
            } catch (SQLException e) {
                e.printStackTrace();
                JToast.show(this, "保存失败");
                return;
            }
        }
        JToast.show(this, "保存成功");
    }

    Dao<IconOrderingBean, Integer> dao;
    private ArrayList<Integer> arrayList;
    /**
     * Initialized here so it is never null, even when the query in onCreate throws.
     */
    private List<IconOrderingBean> dataSourceList = new ArrayList<IconOrderingBean>();

    /**
     * Example: loaded positions 0, 1, 2; if the first item now reports position 1, tmp becomes
     * true and the dialog asks whether to save. With no difference the screen closes directly.
     * Both dialog buttons end in finish.
     */
    public void isSave() {
        boolean tmp = false;
        for (int i = 0; i < dataSourceList.size(); i++) {
            if (arrayList.get(i) != dataSourceList.get(i).getPosition()) {
                tmp = true;
                break;
            }
        }
        if (tmp) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("温馨提示");
            builder.setMessage("是否保存修改？");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    changeIndex(dataSourceList);
                    Activity_Main.getInstance().initBeans();
                    finish();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.show();
        } else {
            finish();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            //按下返回键时返回该软件程序
            case KeyEvent.KEYCODE_BACK:
                isSave();
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        // Only back is consumed, so back always goes through isSave.
        return true;
    }

    /**
     * 添加结束效果
     */
    @Override
    public void finish() {
        super.finish();
        // Placed in finish itself, so every close, whether from a dialog button, changeIndex or
        // back, plays the same right slide transition.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}

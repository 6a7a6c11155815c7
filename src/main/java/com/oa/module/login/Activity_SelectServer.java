/*
 * Lets the user choose the server base URL the app talks to, in one of three ways: from preset
 * buttons, from a history list in the ListView, or by typing a new address. The history is kept in
 * the "default_server" preferences under "address" as one comma-joined string, which onCreate
 * splits into ls. The chosen server is written under "defaultserver" and copied into the
 * application object's HTTP field before the screen closes. The adapter is given the handler, and
 * messages 1 and 2, carrying "selIndex" or "delIndex" in their data bundle, select or delete an
 * entry of ls.
 */
package com.oa.module.login;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.oa.activity.R;
import com.oa.application.OA_Application;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Activity_SelectServer extends Activity implements View.OnClickListener
{
	private Button daiweiOA_Button, jienengOA_Button, diantongOA_Button, xinerdaOA_Button, xinerdadaiweiOA_Button, zongbuOA_Button, jituanOA_Button,shiyeOA_Button;
	private Button bntBack;
	private List<String> ls;
	private LonginOptionsAdapter adapter;
	private ListView listView;
	private LinearLayout return_LinearLayout;
	private ImageView return_ImageView,imgAdd,xiala_ImageView;
	private ImageView left_Button;
	private EditText et;

	private OA_Application application;
	/**
	 * Runs on the main thread, so it may touch the views and ls directly. Message 1 chooses a
	 * history entry and closes the screen, message 2 removes one and rewrites the stored history,
	 * and any other what value is ignored.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			Bundle bundle = msg.getData();
			System.out.println(msg.what);
			switch (msg.what)
			{
				case 1:
					// The index must be a valid position in ls, or get throws. The value is
					// persisted under "defaultserver" before application.HTTP is set and the
					// screen finishes.
					int selIndex = bundle.getInt("selIndex");// 获得当前选择的项
					et.setText(ls.get(selIndex));
					SharedPreferences sharedPrefrences_default_server = getSharedPreferences("default_server", Context.MODE_PRIVATE);
					String http = ls.get(selIndex);
					SharedPreferences.Editor editor_default_server = sharedPrefrences_default_server.edit();
					editor_default_server.putString("defaultserver", http);
					editor_default_server.commit();
					application.HTTP = http;
					et.setText(application.HTTP);
					Toast.makeText(Activity_SelectServer.this, "服务器:" + http, Toast.LENGTH_SHORT).show();
					finish();
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					break;
				case 2:
					int delIndex = bundle.getInt("delIndex");// 获得当前选择的项
					// Removing from ls changes what the adapter shows, because the adapter was
					// built on this same list; notifyDataSetChanged makes the ListView redraw.
					ls.remove(delIndex);
					adapter.notifyDataSetChanged();
					// 更新到xml中
					String address = "";
					// The list is reversed so the saved string holds the entries in reverse order,
					// with the last added first. An entry is kept only if it differs from the
					// entry after it, and the final one is always kept. Example: ls [A, B, B]
					// reversed is [B, B, A]; B at 0 is skipped, B at 1 gives "B,", A gives "B,A,".
					Collections.reverse(ls); //Collections的reverse算法
					for (int i = 0; i < ls.size(); i++)
					{
						// Empty entries are left out of the saved string.
						if (!ls.get(i).equals("") && ls.get(i) != null)
						{
							if (i < ls.size() - 1)// 不是最后一个时，与下一个不同才添加
							{

								if (!ls.get(i).equals(ls.get(i + 1)))
								{
									address += ls.get(i) + ",";
								}

							} else{
								if(i == ls.size() - 1)// 最后一个直接添加
								{
									address += ls.get(i) + ",";
								}
							}
						}
					}
					// Reversing again restores the order the adapter shows, so row positions sent
					// in later messages still match indexes in ls.
					Collections.reverse(ls);
					SharedPreferences sharedPrefrences = getSharedPreferences("default_server", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPrefrences.edit();
					// Deleting the last entry leaves address empty, and substring(0, -1) would
					// then throw, hence this check.
					if (address.length() > 0)
					{
						// Drops the trailing comma, so "B,A," is stored as "B,A".
						editor.putString("address", address.substring(0, address.length() - 1));

					} else
					{
						// Once an empty string is stored, the "address" key exists, so onCreate's
						// default is not used; split gives [""], which is skipped, and the list
						// loads empty.
						editor.putString("address", "");
					}
					editor.commit();
					Toast.makeText(Activity_SelectServer.this, "删除成功！", Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};

	private float endx;
	private float startx;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		application = OA_Application.getInstance();
		// Must run before setContentView (here, before super.onCreate as well); requesting a
		// window feature after content is set makes Android throw.
		requestWindowFeature(1);// 去除title
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectserver);
		et = (EditText) findViewById(R.id.login_more_addserver_et);
		System.out.println(" VehicleLoginMore: " + application.HTTP);
		// With no server chosen yet (null or blank), the field shows the built-in default address
		// instead.
		if (application.HTTP == null || application.HTTP.trim().length() <= 0){
			et.setText("http://oa.vendor.example:2011/OA/");
		}
		else{
			et.setText(application.HTTP);
		}

		xiala_ImageView = (ImageView) findViewById(R.id.xiala_ImageView);
		xiala_ImageView.setOnClickListener(this);
		// 找到主页的返回按钮
		return_ImageView = (ImageView) findViewById(R.id.return_ImageView);
		return_ImageView.setOnClickListener(this);

		imgAdd = (ImageView) findViewById(R.id.login_more_addserver_btn);
		listView = (ListView) findViewById(R.id.list_loginmore);
		
		// 预设服务器按钮
		shiyeOA_Button = (Button) findViewById(R.id.shiyeOA_Button);
		xinerdaOA_Button=(Button) findViewById(R.id.xinerdaOA_Button);
		daiweiOA_Button=(Button) findViewById(R.id.daiweiOA_Button);
		jituanOA_Button=(Button) findViewById(R.id.jituanOA_Button);
		jienengOA_Button=(Button) findViewById(R.id.jienengOA_Button);
		diantongOA_Button=(Button) findViewById(R.id.diantongOA_Button);
		xinerdadaiweiOA_Button=(Button) findViewById(R.id.xinerdadaiweiOA_Button);
		zongbuOA_Button=(Button) findViewById(R.id.zongbuOA_Button);
		
		shiyeOA_Button.setOnClickListener(this);
		xinerdaOA_Button.setOnClickListener(this);
		daiweiOA_Button.setOnClickListener(this);
		jienengOA_Button.setOnClickListener(this);
		jituanOA_Button.setOnClickListener(this);
		diantongOA_Button.setOnClickListener(this);
		xinerdadaiweiOA_Button.setOnClickListener(this);
		zongbuOA_Button.setOnClickListener(this);

		imgAdd.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String str = et.getText().toString().trim();
				if (str.equals(""))
				{
					Toast.makeText(Activity_SelectServer.this, "服务器地址不能为空！", Toast.LENGTH_SHORT).show();
					return;
				} else
				{
					if (str.startsWith("http://") || str.startsWith("https://"))
					{
						if (!ls.contains(str))
						{
							ls.add(str);
							adapter.notifyDataSetChanged();
							// 更新到xml中
							String address = "";
							// Builds the saved string the same way as the delete branch of the
							// handler, newest entry first.
							Collections.reverse(ls); //Collections的reverse算法
							for (int i = 0; i < ls.size(); i++)
							{
								if (!ls.get(i).equals("") && ls.get(i) != null)
								{
									if (i < ls.size() - 1)// 不是最后一个时，与下一个不同才添加
									{

										if (!ls.get(i).equals(ls.get(i + 1)))
										{
											address += ls.get(i) + ",";
										}

									} else{
										if(i == ls.size() - 1)// 最后一个直接添加
										{
											address += ls.get(i) + ",";
										}
									}
								}
							}
							Collections.reverse(ls);
							SharedPreferences sharedPrefrences = getSharedPreferences("default_server", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sharedPrefrences.edit();
							// The new address is non-empty and was just added, so address has at
							// least one entry plus a comma and the substring is safe.
							editor.putString("address", address.substring(0, address.length() - 1));
							editor.commit();
							Toast.makeText(Activity_SelectServer.this, "添加服务器地址成功！", Toast.LENGTH_SHORT).show();
						} else
						{
							Toast.makeText(Activity_SelectServer.this, "当前服务器地址已存在！", Toast.LENGTH_SHORT).show();
						}
					} else
					{
						Toast.makeText(Activity_SelectServer.this, "请输入正确服务器地址", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		// 获取数据
		final SharedPreferences sharedPrefrences_default_server = getSharedPreferences("default_server", Context.MODE_PRIVATE);
		// ls is created only after the add listener is registered. It is still set before any
		// click, since clicks arrive only after onCreate returns.
		ls = new ArrayList<String>();
		// 获取存储的历史服务器地址(以逗号分隔)
		String listhttp = sharedPrefrences_default_server.getString("address", "http://oa.vendor.example:2011/OA/");
		String[] serverArr = listhttp.toString().split(",");
		for (int i = 0; i < serverArr.length; i++)
		{
			// Entries that are blank after trimming are skipped, but the others are added
			// untrimmed: "A, ,B" loads as [A, B].
			if (!(serverArr[i].trim().equals("")) && serverArr[i].trim() != null )
			{
				ls.add(serverArr[i]);
			}
		}
		// The adapter shares ls with this activity and gets the handler it uses to send selection
		// and delete messages.
		adapter = new LonginOptionsAdapter(this, handler, ls);
		listView.setAdapter(adapter);
	}

	// 定义一个按键事件，改为返回按钮的调转事件
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back closes the screen with the same slide animation as the return image; any other key
		// gets the default handling.
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v)
	{
		// Each preset button stores its fixed URL under "defaultserver", sets application.HTTP and
		// finishes. Unlike a history selection, it does not override the closing animation and
		// does not add the URL to the "address" history.
		switch (v.getId())
		{
			// 返回按钮
			case R.id.return_ImageView:
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				break;
			case R.id.xiala_ImageView:
				// The dropdown image toggles the history list between shown and gone.
				if(listView.getVisibility() == ListView.VISIBLE){
					listView.setVisibility(ListView.GONE);
				}else{
					listView.setVisibility(ListView.VISIBLE);
				}
				break;
			case R.id.shiyeOA_Button:
				SharedPreferences shiyesharedPrefrences = getSharedPreferences("default_server", Context.MODE_PRIVATE);
				String shiyehttp = "http://oa.vendor.example:2011/OA/";
				SharedPreferences.Editor shiyeeditor = shiyesharedPrefrences.edit();
				shiyeeditor.putString("defaultserver", shiyehttp);
				shiyeeditor.commit();
				application.HTTP = shiyehttp;
				et.setText(shiyehttp);
				Toast.makeText(this, "已选择服务器:\n实业OA："+shiyehttp, Toast.LENGTH_SHORT).show();
				finish();
				break;
			case R.id.jituanOA_Button:
				SharedPreferences jtsharedPrefrences = getSharedPreferences("default_server", Context.MODE_PRIVATE);
				String jthttp = "http://jtoa.vendor.example:8844/OA/";
				SharedPreferences.Editor jteitor = jtsharedPrefrences.edit();
				jteitor.putString("defaultserver", jthttp);
				jteitor.commit();
				application.HTTP = jthttp;
				et.setText(jthttp);
				Toast.makeText(this, "已选择服务器:\n集团OA："+jthttp, Toast.LENGTH_SHORT).show();
				finish();
				break;
			case R.id.daiweiOA_Button:
				SharedPreferences dwsharedPrefrences = getSharedPreferences("default_server", Context.MODE_PRIVATE);
				String dwhttp = "http://dwoa.vendor.example:8866/OA/";
				SharedPreferences.Editor dweditor = dwsharedPrefrences.edit();
				dweditor.putString("defaultserver", dwhttp);
				dweditor.commit();
				application.HTTP = dwhttp;
				et.setText(dwhttp);
				Toast.makeText(this, "已选择服务器:\n实业(代维)OA："+dwhttp, Toast.LENGTH_SHORT).show();
				finish();
				break;
			case R.id.diantongOA_Button:
				SharedPreferences dtsharedPrefrences = getSharedPreferences("default_server", Context.MODE_PRIVATE);
				String dthttp = "http://203.0.113.10:8888/OA/";
				SharedPreferences.Editor dteditor = dtsharedPrefrences.edit();
				dteditor.putString("defaultserver", dthttp);
				dteditor.commit();
				application.HTTP = dthttp;
				et.setText(dthttp);
				Toast.makeText(this, "已选择服务器:\n电通OA："+dthttp, Toast.LENGTH_SHORT).show();
				finish();
				break;
			case R.id.xinerdaOA_Button:
				SharedPreferences xsharedPrefrences = getSharedPreferences("default_server", Context.MODE_PRIVATE);
				String xhttp = "http://oa.partner.example:8822/OA/";
				SharedPreferences.Editor xeditor = xsharedPrefrences.edit();
				xeditor.putString("defaultserver", xhttp);
				xeditor.commit();
				application.HTTP = xhttp;
				et.setText(xhttp);
				Toast.makeText(this, "已选择服务器:\n合作方OA："+xhttp, Toast.LENGTH_SHORT).show();
				finish();
				break;
			case R.id.xinerdadaiweiOA_Button:
				SharedPreferences xdwsharedPrefrences = getSharedPreferences("default_server", Context.MODE_PRIVATE);
				String xdwhttp = "http://oa.partner.example:8833/OA/";
				SharedPreferences.Editor xdweditor = xdwsharedPrefrences.edit();
				xdweditor.putString("defaultserver", xdwhttp);
				xdweditor.commit();
				application.HTTP = xdwhttp;
				et.setText(xdwhttp);
				Toast.makeText(this, "已选择服务器:\n合作方(代维)OA："+xdwhttp, Toast.LENGTH_SHORT).show();
				finish();
				break;
			case R.id.jienengOA_Button:
				SharedPreferences jnsharedPrefrences = getSharedPreferences("default_server", Context.MODE_PRIVATE);
				String jnhttp = "http://jnoa.vendor.example:2013/OA/";
				SharedPreferences.Editor jneditor = jnsharedPrefrences.edit();
				jneditor.putString("defaultserver", jnhttp);
				jneditor.commit();
				application.HTTP = jnhttp;
				et.setText(jnhttp);
				Toast.makeText(this, "已选择服务器:\n实业(节能)OA："+jnhttp, Toast.LENGTH_SHORT).show();
				finish();
				break;
			case R.id.zongbuOA_Button:
				SharedPreferences zbsharedPrefrences = getSharedPreferences("default_server", Context.MODE_PRIVATE);
				String zbhttp = "http://oa.vendor.example:8877/OA/";
				SharedPreferences.Editor zbeditor = zbsharedPrefrences.edit();
				zbeditor.putString("defaultserver", zbhttp);
				zbeditor.commit();
				application.HTTP = zbhttp;
				et.setText(zbhttp);
				Toast.makeText(this, "已选择服务器:\n实业(总部)OA："+zbhttp, Toast.LENGTH_SHORT).show();
				finish();
				break;
		}
	}
}

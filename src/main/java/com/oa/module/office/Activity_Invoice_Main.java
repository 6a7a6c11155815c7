/*
 * Lets the user photograph invoices, keeps each photo as a row in a local ORMLite table, and
 * uploads the stored rows to the server one at a time. Each camera photo is written to a file on
 * external storage, rotated by its EXIF angle, saved through dao and shown in the grid adapter,
 * and listbean is reloaded from the table after every insert or delete. Uploading is a chain: each
 * successful response deletes the uploaded row, reloads the list, posts a progress message to
 * handler and starts the next upload. Any failure dismisses the progress dialog and offers a retry
 * dialog that resumes from the current list. The fields number and number_all are shared by the
 * upload callbacks, the handler and the dialogs, and count successes against the batch size.
 */
package com.oa.module.office;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.jj.tool.io.JLog;
import com.jj.tool.pop.JToast;
import com.loopj.android.http.RequestParams;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.module.main.Activity_Main;
import com.oa.util.domain.InvoiceBean;
import com.oa.utils.IfConnect;
import com.oa.utils.ImageUtils;
import com.oa.utils.MyJsonResponseHandler;
import com.oa.view.MyActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Invoice_Main extends MyActivity implements View.OnClickListener {

	private LinearLayout linearlayout_add;
	private Button btn_upload;
	private ImageView left_Button;
	private ImageView right_Button;
	private GridView mGridView;

	/**
	 * Request code that ties the camera result in onActivityResult back to the capture started
	 * from either add button.
	 */
	private static int RESULT_TAKE_PHOTO = 0x2;
	Bitmap photo = null;
	String picturePath = null;
	private Adapter_Invoice adapter;
	
	private LinearLayout linearlayout_invoice_upload;
	private ImageView addpic;
	
	
	private Dialog  dialog;
	private ProgressBar item_pb;
	private TextView pb_tv,pb_tv_all,pb_baifenbi;
	private Button wanchengbtn;

	private SharedPreferences preferences;
	private Dialog dialog_progressbar;
	/**
	 * Uploads that have succeeded in the current batch; it is reset only when the batch completes
	 * or the user declines a retry.
	 */
	private int number = 0;
	/**
	 * Batch size, taken from listbean.size() when upload is pressed; it is the progress bar
	 * maximum and the divisor for the percentage.
	 */
	private int number_all = 0;

	private Handler handler;
	private Dao<InvoiceBean, Integer> dao;
	/**
	 * In-memory copy of the stored invoices; it is replaced by a fresh dao.queryForAll() after
	 * every insert or delete, so the adapter and the uploads work on the same rows.
	 */
	private List<InvoiceBean> listbean = new ArrayList<InvoiceBean>();
	/**
	 * Only set here, so it stays 0 and every upload takes the head of listbean. Because each
	 * success deletes that row and reloads the list, the head is always the next pending invoice.
	 */
	private int count=0;
	
	private NetState receiver_net=new NetState();
	private IntentFilter filter=new IntentFilter();
	private LinearLayout linearlayout_root;
	
	
	/**
	 * Connectivity receiver: when neither mobile nor wifi is connected, it closes the upload
	 * progress dialog and tells the user to upload again. Once any progress dialog has been
	 * created the field stays non-null, so every later loss of connectivity shows the toast.
	 */
	private class NetState extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager manager=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo gprs=manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifi=manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// A missing NetworkInfo counts as disconnected, so devices without a mobile radio
			// still reach this branch when wifi drops.
			if((gprs==null||!gprs.isConnected())&&(wifi==null||!wifi.isConnected())){
				if(dialog_progressbar!=null){
					dialog_progressbar.dismiss();
					JToast.show(Activity_Invoice_Main.this, "请检查您的网络，网络正常后重新上传");
				}
			}
		}}

	

	/**
	 * Wires up the screen in a fixed order: the dao must exist before initView queries it and
	 * setView hands it to the adapter, and the views must be found before setView adds listeners.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invoice_main);

		//监听网络状态变化
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(receiver_net, filter);
		// The receiver never reads the intent, so a direct call with null checks the current state
		// immediately.
		receiver_net.onReceive(this, null);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Screen width is passed to Adapter_Invoice in setView.
		width = dm.widthPixels;
		System.out.println("width"+dm.widthPixels+"----height"+dm.heightPixels);
		try {
			dao = OA_Application.getInstance().getDataHelper_Invoice().getDao(InvoiceBean.class);
		} catch (SQLException e) {
			e.printStackTrace();
			JLog.i("数据库初始化失败-----abc");
		}
		initActionBar();
		initView();
		setView();
		handler();
	}

	/**
	 * Shows the first-visit popup. It runs here rather than in onCreate because showAtLocation
	 * needs the root view attached to a window, which is the case once focus changes.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		preferences = getSharedPreferences("invoice", Activity.MODE_PRIVATE);  
		int isfrist=preferences.getInt("isfrist", 0);
		// The flag is committed before the popup opens, so the popup appears only once per install
		// even if focus changes again before it is dismissed.
		if(isfrist==0){
		SharedPreferences.Editor editor = preferences.edit();//获取编辑器  
		    editor.putInt("isfrist", 1);  
		    editor.commit();  
		    isFristDialog();}
		super.onWindowFocusChanged(hasFocus);
	}
	
	private void initActionBar() {
		View actionBarView = getLayoutInflater().inflate(
				R.layout.actionbar_righttext, null);
		actionBarView.setOnClickListener(this);
		getActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.color.blue_actionbar));
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setHomeButtonEnabled(false);
		getActionBar().setLogo(R.drawable.ic_launcher1);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setDisplayUseLogoEnabled(false);
		getActionBar().setCustomView(actionBarView);
		getActionBar().setDisplayShowCustomEnabled(true);
		left_Button = (ImageView) actionBarView
				.findViewById(R.id.left_ActionBar_Button);
		left_Button.setImageResource(R.drawable.selector_actionbar_left);
		left_Button.setOnClickListener(this);
		left_Button.setVisibility(View.VISIBLE);
		TextView textView = (TextView) actionBarView
				.findViewById(R.id.title_ActionBar);
		textView.setText("发票上传");
		TextView right = (TextView) actionBarView
				.findViewById(R.id.right_ActionBar_TextView);
		right.setText("发票管理");
		right.setOnClickListener(this);

	}

	// 初始化控件
	public void initView() {
		// Loads the stored invoices before the adapter is built in setView, so the grid starts
		// with the rows left from earlier sessions.
		linearlayout_add = (LinearLayout) findViewById(R.id.invoice_add);
		btn_upload = (Button) findViewById(R.id.invoice_upload_btn);
		mGridView = (GridView) findViewById(R.id.invoice_gridview);
		linearlayout_invoice_upload = (LinearLayout) findViewById(R.id.layout_invoice_upload);
		addpic=(ImageView)findViewById(R.id.invoice_add_2);
		
		try {
			listbean = dao.queryForAll();
			SetViewVisibility();
		} catch (SQLException e) {
			e.printStackTrace();
			JLog.i("查询发票信息错误------abc");
		}
	}

	// 设置控件属性
	public void setView() {
		linearlayout_add.setOnClickListener(this);
		btn_upload.setOnClickListener(this);
		addpic.setOnClickListener(this);
		

		// The adapter gets the same list and dao as this activity; later changes reach it through
		// adapter.update.
		adapter = new Adapter_Invoice(Activity_Invoice_Main.this,listbean,width,dao);
		mGridView.setAdapter(adapter);
	}


	// 点击事件
	@Override
	public void onClick(View v) {
		// Both add views start the same camera capture; the upload button starts the upload chain
		// or explains why it cannot.
		int id = v.getId();
		switch (id) {
		case R.id.left_ActionBar_Button:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.right_ActionBar_TextView:
			Intent manage = new Intent(Activity_Invoice_Main.this,
					Activity_Invoice_Manage.class);
			startActivity(manage);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		// The camera writes the full-size photo into take_photo_file through EXTRA_OUTPUT.
		// onActivityResult then reads that file instead of the returned intent, so the field must
		// still point to it when the result arrives.
		case R.id.invoice_add:
			
			String status = Environment.getExternalStorageState();
			if (status.equals(Environment.MEDIA_MOUNTED)) {
				DateFormat df = new DateFormat();// 命名文字
				String name = df.format("yyyyMMdd_kkmmss",
						Calendar.getInstance(Locale.CHINA)) + ".jpg";
				String saveDir = Environment.getExternalStorageDirectory()
						+ "/OA"; // 路径
				File dir = new File(saveDir);
				if (!dir.exists()) {
					dir.mkdir(); // 建立文件夹
				}
				take_photo_file = new File(saveDir, name);
				// The name has one-second resolution, so it can repeat. Any existing file with
				// that name is removed, and the camera then writes into a new empty file.
				take_photo_file.delete();
				if (!take_photo_file.exists()) {
					try {
						take_photo_file.createNewFile();
					} catch (IOException e) {
						Toast.makeText(Activity_Invoice_Main.this, "未找到图片", Toast.LENGTH_LONG)
								.show();
						// On a failed createNewFile the break leaves the switch without starting
						// the camera.
						break;
					}
				}
				// 调用相机，启动拍照Activity
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(take_photo_file));
				startActivityForResult(intent, RESULT_TAKE_PHOTO);
			}
			break;
			
		// Same capture steps as the invoice_add branch, for the second add view.
		case R.id.invoice_add_2:
			
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				DateFormat df = new DateFormat();// 命名文字
				String name = df.format("yyyyMMdd_kkmmss",
						Calendar.getInstance(Locale.CHINA)) + ".jpg";
				String saveDir = Environment.getExternalStorageDirectory()
						+ "/OA"; // 路径
				File dir = new File(saveDir);
				if (!dir.exists()) {
					dir.mkdir(); // 建立文件夹
				}
				take_photo_file = new File(saveDir, name);
				take_photo_file.delete();
				if (!take_photo_file.exists()) {
					try {
						take_photo_file.createNewFile();
					} catch (IOException e) {
						Toast.makeText(Activity_Invoice_Main.this, "未找到图片", Toast.LENGTH_LONG)
								.show();
						break;
					}
				}
				// 调用相机，启动拍照Activity
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(take_photo_file));
				startActivityForResult(intent, RESULT_TAKE_PHOTO);
			}
			break;
		// Uploads every stored invoice; on wifi it starts at once, on mobile data it asks first,
		// and with no network it only shows a notice.
		case R.id.invoice_upload_btn:
		
			//检测是否联网
			boolean flag=new IfConnect(Activity_Invoice_Main.this).isNet();
			//获取待上传发票个数
			
			
			number_all=listbean.size();
			
			if(flag){
				if(new IfConnect(Activity_Invoice_Main.this).NetType().equals("wifi")){
					progressbar_dialog(number_all);
					// Only this first upload is started here; the rest follow from the success
					// callback in network_Uploadpic.
					network_Uploadpic(listbean.get(count));
					
					System.out.println("~~~~~~~"+listbean.get(0).getImg_data());
				}else{

					// 对话
					upload_dialog(listbean.get(count));
				}
			}else{
				
				Connect();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Set by the capture branches of onClick and read in onActivityResult.
	 */
	File take_photo_file;//拍照后照片
	int width;//屏幕宽度
	int height;//屏幕高度

	/**
	 * Turns a finished capture into a stored invoice: it rotates the image upright, overwrites the
	 * file with the rotated JPEG, inserts a row and refreshes the grid. If the save fails, no row
	 * is created.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RESULT_TAKE_PHOTO && resultCode == RESULT_OK) {
			if (take_photo_file != null && take_photo_file.exists()) {
				// 处理照相后的图像
				BitmapFactory.Options options=new BitmapFactory.Options();
				// A sample size of 2 decodes at half width and half height, so a 4000x3000 photo
				// becomes 2000x1500. This bitmap is replaced a few lines below.
				options.inSampleSize=2;
				photo=BitmapFactory.decodeFile(take_photo_file.getPath(),options);
				picturePath = take_photo_file.getPath();
				
				
				// 旋转照片
				int angle = Adapter_Invoice.readPictureDegree(picturePath);
				adapter.angle(angle);
				picturePath = ImageUtils.invoicegetsaveimage(picturePath);
				photo = BitmapFactory.decodeFile(picturePath);
				photo = Adapter_Invoice.rotaingImageView(angle, photo);
				DateFormat df = new DateFormat();// 命名文字
				String name = df.format("yyyyMMdd_hhmmss",
						Calendar.getInstance(Locale.CHINA))
						+ ".jpg";
				File dir = new File(picturePath, name);
				if (!dir.exists()) {
					dir.mkdir(); // 建立文件夹
				}
				File file2 = new File(picturePath);
				try {
					// 输出到文件
					FileOutputStream fOut = new FileOutputStream(file2);
					try {
						// Quality 100 keeps the rotated image at full JPEG quality. The bitmap is
						// recycled only after a successful write, because it is no longer drawn
						// from memory once it is on disk.
						if (photo.compress(Bitmap.CompressFormat.JPEG, 100, fOut)) {
							fOut.flush();
							photo.recycle();

						} else {
							throw new IOException("compress failed");
						}
					} finally {
						fOut.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(Activity_Invoice_Main.this, "保存图片失败", Toast.LENGTH_SHORT).show();
					return;
				}
				
				
				InvoiceBean bean = new InvoiceBean();
				bean.setKey("file");
				bean.setIfsubmit("0");
				bean.setImg_data(picturePath);
				bean.setAngel(angle);
				
				// Adding to listbean before the insert lets SetViewVisibility switch to the upload
				// layout; the list is then replaced by the table contents so it holds the stored
				// rows.
				listbean.add(bean);
				SetViewVisibility();
				keepdao(bean);
				listbean=new ArrayList<InvoiceBean>();
				try {
					listbean=dao.queryForAll();
					adapter.update(listbean);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				System.out.println(listbean.size() +"~~~~~~~~~`listbean.size");
			} else {
				Toast.makeText(Activity_Invoice_Main.this, "未发现图片", Toast.LENGTH_LONG).show();

			}

		}
	}
	/**
	 * Posts one invoice image as a multipart "file" field. On status "1" the row is deleted and
	 * the next pending invoice is sent, so requests run strictly one after another and the chain
	 * ends when the table is empty. Other statuses, exceptions and HTTP failures stop the chain
	 * and offer a retry.
	 */
	public void  network_Uploadpic(final InvoiceBean bean){
		final String url = OA_Application.getInstance().HTTP 
				+ "phone5_26.do?method=uploadReceipt&key=" + OA_Application.getInstance().key ;
		System.out.println(url);
		RequestParams params = new RequestParams();
		File file;
		// params.put opens the file and throws FileNotFoundException if the image path no longer
		// exists; the method then returns without sending anything.
		try {
			file = new File(bean.getImg_data());
			params.put("file", file);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			Toast.makeText(getApplicationContext(),"文件不存在", Toast.LENGTH_SHORT).show();
			return;
		}  	
		post(Activity_Invoice_Main.this,url, params, new MyJsonResponseHandler(url,
				Activity_Invoice_Main.this, OA_Application.getInstance().Charset) {
			@Override
			public void onfail(JSONObject response) {
				super.onfail(response);
				// A null response cancels every request that belongs to this activity.
				if(response==null){
				 Activity_Invoice_Main.this.httpClient.cancelRequests(Activity_Invoice_Main.this, true);
				}
			};
			
			@Override
			public void onExecute(JSONObject response) {
				try {
					if(response.getString("status").equals("1")){
						// This runs before the delete, so it still sees the old list; the call at
						// the end of the chain updates the layout once the list is empty.
						SetViewVisibility();
						dao.delete(bean);
					
						listbean=new ArrayList<InvoiceBean>();
						listbean=dao.queryForAll();
						adapter.update(listbean);
							// The counter is raised before the message is sent, so the handler
							// reads the new value. With 3 pending invoices, the first success
							// shows 1 of 3 and 33%.
							number=number+1;
							Message message=new Message();
							message.what=0;
							handler.sendMessage(message);
							// Since count is 0, this is true only once the reloaded list is empty,
							// that is, when every invoice has been uploaded.
							if(count>=listbean.size()){
								SetViewVisibility();
								return;
							}
							else{
								network_Uploadpic(listbean.get(count));
							}

					}else{
						if(dialog_progressbar!=null){
							dialog_progressbar.dismiss();
						}
						// The retry dialog receives the current list, so a retry resumes with the
						// invoice that just failed and skips the ones already deleted.
						restart_Uploadpic(listbean);
						JToast.show(Activity_Invoice_Main.this, "上传发票失败，请重新点击上传");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					uploadFailed();
				} catch (SQLException e) {
					e.printStackTrace();
					System.out.println("上传发票失败");
					uploadFailed();
				}
				super.onExecute(response);
			}

			
			
			// Called for transport or HTTP errors that produce no parsed response; it closes the
			// progress dialog and offers a retry with the remaining invoices.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable e) {
				super.onFailure(statusCode, headers, responseBody, e);
				
				System.out.println("!!!!!!!!!!!!!!!!!!!!!!");
				if(dialog_progressbar!=null){
					dialog_progressbar.dismiss();
				}
				JToast.show(Activity_Invoice_Main.this, "上传发票失败，请重新点击上传");
				restart_Uploadpic(listbean);
			}
		},60);
	}
	
	//上传发票-对话
	public void upload_dialog(final InvoiceBean bean){
		
		//自定义对话框
		LayoutInflater inflater = LayoutInflater.from(this);
		// Confirmation shown on mobile data. Only the positive button opens the progress dialog
		// and starts the chain with the given invoice; cancel leaves number_all set but uploads
		// nothing.
		View view=inflater.inflate(R.layout.item_invoice_picdialog, null);
		TextView textView=(TextView)view.findViewById(R.id.text_invoice_tishi);
		textView.setText(Html.fromHtml(
				"您当前处于<font color='red'>移动流量</font>状态，上传速度可能比较慢，是否现在上传发票？"));
		new AlertDialog.Builder(Activity_Invoice_Main.this).setTitle("温馨提示").setView(view)
				.setPositiveButton("上传", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						progressbar_dialog(number_all);
						network_Uploadpic(bean);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						dialogInterface.dismiss();
					}
				}).show().setCanceledOnTouchOutside(false);
	}
	/**
	 * Shared handling for JSON and database errors: it closes progress and offers a retry only
	 * while an invoice remains at index count.
	 */
	private void uploadFailed(){
		if(dialog_progressbar!=null){
			dialog_progressbar.dismiss();
		}
		JToast.show(Activity_Invoice_Main.this, "上传发票失败，请重新点击上传");
		if(count<listbean.size()){
			restart_Uploadpic(listbean);
		}
	}

	//上传失败重新上传-对话
	
	
	public void restart_Uploadpic(final List<InvoiceBean> bean){
		
		// Asks whether to resume after a failed upload. The positive button builds a new progress
		// dialog and starts from the head of the given list; the negative button clears the batch
		// counters so the next upload starts from zero.
		LayoutInflater inflater = LayoutInflater.from(this);
		View view=inflater.inflate(R.layout.item_invoice_picdialog, null);
		TextView textView=(TextView)view.findViewById(R.id.text_invoice_tishi);
		textView.setText(Html.fromHtml(
				"上传图片失败，是否重新上传发票？"));
		new AlertDialog.Builder(Activity_Invoice_Main.this).setTitle("温馨提示").setView(view)
		.setPositiveButton("上传", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				progressbar_dialog(number_all);
				System.out.println("number_all"+number_all);
				// The progress views are set after progressbar_dialog because that call creates
				// new views. Restoring number keeps earlier successes, so with 2 of 5 done the bar
				// shows 2 and 40%.
				item_pb.setProgress(number);
				System.out.println("number"+number);
				// Integer percentage of number over number_all, truncated toward zero; 1 of 3
				// gives 33.33, shown as 33%.
				pb_baifenbi.setText(((int)(number*1.0/number_all*1.0*100.0))+"%");
				System.out.println(((int)(number*1.0/number_all*1.0*100.0))+"%");
				network_Uploadpic(bean.get(count));
			}
		}).setNegativeButton("否", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				//取消上传更新已上传进度加载
				number=0;
				number_all=0;
				dialogInterface.dismiss();
			}
		}).show().setCanceledOnTouchOutside(false);
	
	}
	
	
	//进度条-对话
	public void progressbar_dialog(int max) {
		// Builds a new dialog on every call and repoints item_pb, pb_tv, pb_baifenbi and
		// wanchengbtn at its views, so the handler always updates the most recent dialog. The max
		// argument sets both the bar maximum and the "/max" label.
		dialog_progressbar = new Dialog(Activity_Invoice_Main.this);
		dialog_progressbar.setCanceledOnTouchOutside(false);
		
		LayoutInflater inflater = getLayoutInflater();
		View view=LayoutInflater.from(Activity_Invoice_Main.this).inflate(R.layout.item_invoice_progressbar_dialog, null);
		item_pb=(ProgressBar)view.findViewById(R.id.invoice_progressbar);
		item_pb.setMax(max);
		
		pb_tv=(TextView)view.findViewById(R.id.invoice_progressbar_tv);
		pb_tv_all=(TextView)view.findViewById(R.id.invoice_progressbar_tv_all);
		pb_baifenbi=(TextView)view.findViewById(R.id.invoice_progress);
		pb_baifenbi.setText("0%");
		pb_tv_all.setText("/"+max);
		
		wanchengbtn=(Button)view.findViewById(R.id.invoice_seekbar_btn);
		wanchengbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(dialog_progressbar!=null){
					dialog_progressbar.dismiss();
				}
			}
		});
		dialog_progressbar.setTitle("正在上传");
		dialog_progressbar.setContentView(view);
		// With back and outside touches both disabled, the dialog closes only through the button,
		// the network receiver or the failure paths.
		dialog_progressbar.setCancelable(false);//返回键不能取消对话
		dialog_progressbar.show();
		
	}
	
	
	
	//首次进入发票页面提示
	public void isFristDialog(){
		
		// Full-screen popup shown once on the first visit; its button is the only dismissal path
		// set up here.
		LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		LayoutInflater inflater = getLayoutInflater();
		View contextView = LayoutInflater.from(Activity_Invoice_Main.this).inflate(R.layout.item_dialog_isfrist, null);
		final PopupWindow popwindow=new PopupWindow(contextView,android.view.ViewGroup.LayoutParams.MATCH_PARENT,android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		linearlayout_root=(LinearLayout)findViewById(R.id.invoice_main_root); 
		Button ikown_btn=(Button)contextView.findViewById(R.id.item_dialog_isrist_btn);
		ikown_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popwindow.dismiss();
			}
		});
		// Anchored to the root layout, which must be attached to a window when this runs.
		popwindow.showAtLocation(linearlayout_root, Gravity.CENTER, 0, 0);
		}
	
	
	//未联网提示
	public void Connect(){
		
		LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		LayoutInflater inflater = getLayoutInflater();
		// Notice shown when upload is pressed with no network; it only informs and starts nothing.
		View contextView = LayoutInflater.from(Activity_Invoice_Main.this).inflate(R.layout.item_invoice_connecttishi, null);
		
		new AlertDialog.Builder(Activity_Invoice_Main.this).setTitle("温馨提示").setView(contextView)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						dialogInterface.dismiss();
					}
				}).show();
	}

	
	//保存数据库
	public void keepdao(InvoiceBean bean){
		// Inserts the new invoice row; a SQLException is logged and the row is not stored, though
		// the caller still reloads the list.
		try {
			dao.create(bean);
		} catch (SQLException e) {
			e.printStackTrace();
			JLog.i("保存出错");
		}
	}
	
	
	// 物理性返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back ends the screen with the same slide-out animation as the action bar's left button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
		return super.onKeyDown(keyCode, event);
		}

	
	//控制界面上面显示的view
	public void SetViewVisibility(){
		// The add view is shown when there are no invoices, and the upload layout when there is at
		// least one; the two are never visible together.
		if(listbean.size()!=0){
			linearlayout_add.setVisibility(View.GONE);
			linearlayout_invoice_upload.setVisibility(View.VISIBLE);
		}else{
			linearlayout_invoice_upload.setVisibility(View.GONE);
			linearlayout_add.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Tells Activity_Main when this screen closes, as long as that activity is still alive, then
	 * releases bitmaps and the receiver registered in onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (Activity_Main.getInstance() != null
				&& !Activity_Main.getInstance().isFinishing()) {
			Activity_Main.getInstance().setPop1();								
		}
		if (photo != null) {
			photo.recycle();
			}
		adapter.bitmap_recycle();
		unregisterReceiver(receiver_net);
		}
	
	/**
	 * Creates the handler that updates progress on the main thread. It must run before any upload
	 * starts, because the success callback sends message 0 to it.
	 */
	public void handler(){
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				
				if(msg.what==0){
					item_pb.setProgress(number);
					pb_tv.setText(number+"");
					pb_baifenbi.setText(((int)(number*1.0/number_all*1.0*100.0))+"%");
					// When every item in the batch has succeeded, the done button appears and both
					// counters are reset, so the next batch starts from zero.
					if(number==number_all){
						wanchengbtn.setVisibility(View.VISIBLE);
						number=0;//进行下一次上传时更新已经上传进度为0
						number_all=0;
						dialog_progressbar.setTitle("上传成功");
					}
				}
				super.handleMessage(msg);
			}
		};
	}

	//退出时取消未完成的上传请求
	@Override
	public void finish() {
		// Cancels any pending upload for this activity, so no callback runs and no dialog opens
		// after the screen is gone.
		httpClient.cancelRequests(this, true);
		super.finish();
	}
}

/*
 * Shows the logged-in user's profile screen: name, grade, points, last login time, signature and
 * avatar, taken from fields of the OA_Application singleton, plus rows that open the settings
 * screens. onCreate builds the image-loader options before initView, because initView loads the
 * avatar straight away from HTTP plus headimage. onResume shows the cached signature, or fetches
 * it and stores it back on the singleton. Tapping the avatar opens a popup to take a photo or pick
 * one from the gallery. onActivityResult compresses the chosen file through ImageUtils and posts
 * it, and a successful upload stores the returned path as headimage and reloads the avatar. Logout
 * clears the cached signature and head bitmap so the next session loads them again.
 */
package com.oa.module.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jj.tool.io.JLog;
import com.jj.tool.pop.JToast;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.meg7.widget.CustomShapeImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.module.login.Activity_Login;
import com.oa.module.setting.Activity_AppNominate;
import com.oa.module.setting.Activity_GeRenSheZhi;
import com.oa.module.setting.Activity_Pwd;
import com.oa.module.setting.Activity_QuanXianGuoQiTime;
import com.oa.module.setting.Activity_SetAlarmMain;
import com.oa.module.setting.Activity_SetPush;
import com.oa.module.setting.Activity_WoMen;
import com.oa.module.setting.Activity_YiJian;
import com.oa.utils.HttpUtil;
import com.oa.utils.ImageUtils;
import com.oa.utils.MyJsonResponseHandler;
import com.oa.view.JProgressDialog;
import com.oa.view.PicPopupWindow;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the action-bar buttons, the avatar and every settings row, so
 * onClick tells them apart by view id.
 */
public class Activity_PersonInfoMain extends Activity implements OnClickListener{
	
	/**
	 * Set in onActivityResult, first to the gallery or camera file path and then to the path
	 * ImageUtils.getsaveimage returns; initNetWork_Submit_Image uploads whatever it holds.
	 */
	private String picturePath;
	/**
	 * Camera image decoded at reduced size in onActivityResult; destoryBimap recycles it before
	 * the next capture.
	 */
	Bitmap photo;
	/**
	 * File the camera app writes into through EXTRA_OUTPUT; it must still be set when
	 * onActivityResult runs, which is where it is read back.
	 */
	File take_photo_file;
	
	private ImageView left_Button;
	private ImageView right_Button;
	
	private CustomShapeImageView touxiang_CustomShapeImageView;
	private TextView username_TextView;
	private TextView gexingqianming_TextView;
	private TextView grade_TextView;
	private TextView loginCount_TextView;
	private TextView lastLogin_TextView;
	
	private LinearLayout gerenshezhi_LinearLayout;
	private LinearLayout xiugaimima_LinearLayout;
	private LinearLayout quanxianshezhi_LinearLayout;
	private LinearLayout wtrtixing_LinearLayout;
	private LinearLayout tuisongshezhi_LinearLayout;
	private LinearLayout ruanjiantuijian_LinearLayout;
	private LinearLayout yijianfankui_LinearLayout;
	private LinearLayout guanyuwomen_LinearLayout;
	
	// imageloader定义
	private DisplayImageOptions options;
	private ImageLoader mImageLoader;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	/**
	 * A new popup is built on each avatar tap; itemsOnClick dismisses it before acting on the
	 * choice.
	 */
	private PicPopupWindow menuWindow_all_in_one;
	
	/**
	 * Request codes that onActivityResult uses to tell a gallery result from a camera result, so
	 * the two must stay different.
	 */
	private static int RESULT_LOAD_IMAGE = 1;
	private static int RESULT_TAKE_PHOTO = 2;
	
	private JProgressDialog progressDialog;
	
	/**
	 * The binary handler in getBitmap accepts only responses whose content type matches one of
	 * these entries.
	 */
	String[] allowedContentTypes = new String[] { "text/html;charset=utf-8", "image/jpeg", "image/x-png", "image/bmp", "image/gif" };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Created before super.onCreate; in this class it is shown and dismissed only by the
		// download handler in getBitmap.
		progressDialog=JProgressDialog.createDialog(this);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_personinfomain);
		// Must run before initView, which calls mImageLoader.displayImage with options; in the
		// other order mImageLoader would still be null there.
		initDisplayOptions();
		initView();
	}
	
	// 加载个人签名
	private void initNetWork_Sign(){
		
		// 以下得到gexingqianming
		String url = OA_Application.getInstance().HTTP + "phone5_0.do?method=getusersign&key=" + OA_Application.getInstance().key;
		// Caching the signature on the singleton means later onResume calls show it without
		// another request.
		HttpUtil.get(url, new MyJsonResponseHandler(url, this, OA_Application.getInstance().Charset) {
			       @Override
			       public void onExecute(JSONObject response) {
				        super.onExecute(response);
				        System.out.println(response);
				        try {
					      // getString throws when the response has no "sign", so sign stays null
					      // and the next onResume asks the server again.
					      OA_Application.getInstance().sign = response.getString("sign");
					      gexingqianming_TextView.setText(OA_Application.getInstance().sign);
				        } catch (JSONException e) {
					        JToast.show(getApplicationContext(), "服务器返回数据异常");
				        }
			        }
		          });
	}
	
	private void initView(){
		touxiang_CustomShapeImageView = (CustomShapeImageView) findViewById(R.id.touxiang_CustomShapeImageView);
		touxiang_CustomShapeImageView.setOnClickListener(this);
		
		username_TextView = (TextView) findViewById(R.id.username_TextView);
		gexingqianming_TextView = (TextView) findViewById(R.id.gexingqianming_TextView);
		grade_TextView = (TextView) findViewById(R.id.grade_TextView);
		loginCount_TextView = (TextView) findViewById(R.id.loginCount_TextView);
		lastLogin_TextView = (TextView) findViewById(R.id.lastLogin_TextView);

		gerenshezhi_LinearLayout = (LinearLayout) findViewById(R.id.gerenshezhi_LinearLayout);
		xiugaimima_LinearLayout = (LinearLayout) findViewById(R.id.xiugaimima_LinearLayout);
		quanxianshezhi_LinearLayout = (LinearLayout) findViewById(R.id.quanxianshezhi_LinearLayout);
		wtrtixing_LinearLayout = (LinearLayout) findViewById(R.id.wtrtixing_LinearLayout);
		tuisongshezhi_LinearLayout = (LinearLayout) findViewById(R.id.tuisongshezhi_LinearLayout);
		ruanjiantuijian_LinearLayout = (LinearLayout) findViewById(R.id.ruanjiantuijian_LinearLayout);
		yijianfankui_LinearLayout = (LinearLayout) findViewById(R.id.yijianfankui_LinearLayout);
		guanyuwomen_LinearLayout = (LinearLayout) findViewById(R.id.guanyuwomen_LinearLayout);	
		
		gerenshezhi_LinearLayout.setOnClickListener(this);
		xiugaimima_LinearLayout.setOnClickListener(this);
		quanxianshezhi_LinearLayout.setOnClickListener(this);
		wtrtixing_LinearLayout.setOnClickListener(this);
		tuisongshezhi_LinearLayout.setOnClickListener(this);
		ruanjiantuijian_LinearLayout.setOnClickListener(this);
		yijianfankui_LinearLayout.setOnClickListener(this);
		guanyuwomen_LinearLayout.setOnClickListener(this);
		
		// These values are read once, when the screen is created; onResume refreshes only the
		// signature.
		grade_TextView.setText(OA_Application.getInstance().usergrade); // 设置用户等级
		System.out.println("OA_Application.getInstance().logincount" + OA_Application.getInstance().logincount);
		// Concatenating with "" turns the value into a String, so setText takes it as text and
		// never as a resource id.
		loginCount_TextView.setText(OA_Application.getInstance().integral+ ""); // 设置积分
		
		lastLogin_TextView.setText(OA_Application.getInstance().lastlogin); // 设置最后登陆时间
		username_TextView.setText(OA_Application.getInstance().username); // 用户名
		left_Button = (ImageView) findViewById(R.id.left_ActionBar_Button);
		left_Button.setImageResource(R.drawable.selector_fanhui);
		left_Button.setOnClickListener(this);
		TextView title_TexView=(TextView)findViewById(R.id.title_ActionBar);
		title_TexView.setVisibility(View.INVISIBLE);
		right_Button = (ImageView) findViewById(R.id.right_ActionBar_Button);
		right_Button.setImageResource(R.drawable.selector_close);
		right_Button.setOnClickListener(this);
		
		// headimage is a path relative to the HTTP base URL, so the full address is the two
		// joined; the upload success handler builds it the same way.
		mImageLoader.displayImage(OA_Application.getInstance().HTTP+OA_Application.getInstance().headimage, touxiang_CustomShapeImageView, options,
		          animateFirstListener);
		        		touxiang_CustomShapeImageView.setScaleType(ImageView.ScaleType.CENTER);
			System.out.println("请求:"+OA_Application.getInstance().HTTP+OA_Application.getInstance().headimage);
	}
	
	/**
	 * Asks for confirmation before logging out; cancelling only closes the dialog.
	 */
	private void exitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(Activity_PersonInfoMain.this);
		builder.setMessage("您确定注销吗？").setTitle("友情提示").setNegativeButton("取消", new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                           dialog.cancel();
                  }
                    }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                           // Opens the login screen, closes the main screen returned by
                           // Activity_Main.getInstance(), clears the cached signature and head
                           // bitmap, then finishes this screen.
                           Intent intent = new Intent(Activity_PersonInfoMain.this, Activity_Login.class);
		          startActivity(intent);
		          overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		          Activity_Main.getInstance().finish();
		          // 如果个人签名存在则为空，确保重新加载
		          OA_Application.getInstance().sign = null;
		          // 清除保存本地图片
		          OA_Application.getInstance().head_Bitmap = null;
		          Activity_PersonInfoMain.this.finish();
                }
                 });
		AlertDialog alert = builder.create();
		alert.show();
		}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// A null signature means it was never loaded or was cleared at logout, and only then is
		// the network asked.
		if(OA_Application.getInstance().sign!=null){
			gexingqianming_TextView.setText(OA_Application.getInstance().sign);
		}else{
			// 加载个人签名
			initNetWork_Sign();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.right_ActionBar_Button:
				exitDialog();
				break;
			case R.id.left_ActionBar_Button:
				finish();
				// Called after finish so that the closing transition slides to the right, the
				// reverse of the left slide used when opening screens.
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				break;
			case R.id.touxiang_CustomShapeImageView:
				showPic();
				break;
			case R.id.gerenshezhi_LinearLayout: // 个人设置
				Intent gerenshezhi = new Intent(this, Activity_GeRenSheZhi.class);
				startActivity(gerenshezhi);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.xiugaimima_LinearLayout: // 修改密码
				Intent xiugaimima = new Intent(this, Activity_Pwd.class);
				startActivity(xiugaimima);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.quanxianshezhi_LinearLayout: // 权限更新频率
				Intent quanxianshezhi = new Intent(this, Activity_QuanXianGuoQiTime.class);
				startActivity(quanxianshezhi);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.wtrtixing_LinearLayout: // 我替任提醒
				Intent wrttixing = new Intent(this, Activity_SetAlarmMain.class);
				startActivity(wrttixing);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.tuisongshezhi_LinearLayout: // 推送设置
				Intent tuisong = new Intent(this, Activity_SetPush.class);
				startActivity(tuisong);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.ruanjiantuijian_LinearLayout: // 软件推荐
				Intent ruanjiantuijian = new Intent(this, Activity_AppNominate.class);
				startActivity(ruanjiantuijian);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.yijianfankui_LinearLayout: // 意见反馈
				Intent yijianfankui = new Intent(this, Activity_YiJian.class);
				startActivity(yijianfankui);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.guanyuwomen_LinearLayout: // 关于我们
				Intent guanyuwomen = new Intent(this, Activity_WoMen.class);
				startActivity(guanyuwomen);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
		}
	}
	
	/**
	 * Sets up how the avatar loads: the head drawable while loading and on failure, a disk cache
	 * but no memory cache, and a corner radius of 0. cacheDir is only logged.
	 */
	private void initDisplayOptions() {
		// 使用DisplayImageOptions.Builder()创建DisplayImageOptions
		options = new DisplayImageOptions.Builder()
		          .showStubImage(R.drawable.head)          // 设置图片下载期间显示的图片
		          .showImageOnFail(R.drawable.head)         // 设置图片Uri为空或是错误的时候显示的图片
		          .cacheInMemory(false)                        // 是否緩存都內存中
		          .cacheOnDisc(true)                         // 是否緩存到sd卡上
		          .displayer(new RoundedBitmapDisplayer(0))   // 是否设置为圆角，弧度为多少
		          .build();                                 
		
		mImageLoader = ImageLoader.getInstance();
		// 得到缓存的地址
		File cacheDir = StorageUtils.getCacheDirectory(this);
		Log.e("jj", "cacheDir path=" + cacheDir.getAbsolutePath());
	}
	
	/**
	  * 弹出选择头像来源（拍照或图库）的窗口
	  */
	private void showPic(){
		// 实例化PicPopupWindow
		menuWindow_all_in_one = new PicPopupWindow(Activity_PersonInfoMain.this, itemsOnClick,"23");
		// Anchored to the root view and shown at the bottom, centred horizontally.
		menuWindow_all_in_one.showAtLocation((View) findViewById(R.id.root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	/**
	  * 为弹出窗口实现监听类
	  */
	private View.OnClickListener itemsOnClick= new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The popup is closed before either choice, so it is also gone when storage is missing
			// or the file cannot be created.
			menuWindow_all_in_one.dismiss();
			switch (v.getId()) {
				case R.id.btn_take_photo:
					// Frees the earlier camera bitmap before a new capture replaces it.
					destoryBimap();
					
					// The camera output file lives on external storage, so without mounted storage
					// only a toast is shown.
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						DateFormat df = new DateFormat();
						// The file name is a timestamp to the second, in the form
						// yyyyMMdd_kkmmss.jpg. With "kk" the hour is on a 24-hour clock.
						String name = df.format("yyyyMMdd_kkmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
						// mkdir creates only this last folder, so it relies on the storage root
						// already existing.
						String path = Environment.getExternalStorageDirectory() + "/isite";
						
						File dir = new File(path);
						if (!dir.exists()) dir.mkdir();
						take_photo_file = new File(path, name);
						
						// Deleting first and then creating leaves an empty file, even when a file
						// of the same name is left from an earlier capture.
						take_photo_file.delete();
						if (!take_photo_file.exists()) {
							try {
								take_photo_file.createNewFile();
							} catch (IOException e) {
								Toast.makeText(Activity_PersonInfoMain.this, "未找到图片", Toast.LENGTH_LONG).show();
								// This break leaves the switch, so the camera is not launched when
								// the file cannot be created.
								break;
							}
						}
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// With EXTRA_OUTPUT the camera writes its image to this file, so the
						// result is read from take_photo_file and not from the returned intent,
						// which may be null.
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(take_photo_file));
						startActivityForResult(intent, RESULT_TAKE_PHOTO);
					} else
						Toast.makeText(Activity_PersonInfoMain.this, "未发现SDCard", Toast.LENGTH_LONG).show();
					break;
				case R.id.btn_pick_photo:
					Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					// 启动图库
					startActivityForResult(i, RESULT_LOAD_IMAGE);
					break;
				default:
					break;
			}
		}
	};
	
	private void destoryBimap() {
		if (photo != null && !photo.isRecycled()) {
			photo.recycle();
			photo = null;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The gallery branch needs the returned intent, because the selected image's URI comes
		// from data.getData().
		if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			
			// Looks up the file path in the MediaStore DATA column; a null cursor or an empty
			// result ends the method without uploading.
			Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
			if (cursor == null) return;
			if (!cursor.moveToFirst()) { cursor.close(); return; }
			
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			// getColumnIndex gives -1 when the column is absent, which is treated like a missing
			// path and leads to an early return.
			picturePath = columnIndex < 0 ? null : cursor.getString(columnIndex);
			if (picturePath == null) { cursor.close(); return; }
			Log.v("jj", "选择后的图片地址：" + picturePath);
			// 进一步压缩图片
			picturePath = ImageUtils.getsaveimage(picturePath);
			System.out.println("选择图片的路径： "+picturePath);
			cursor.close();
			// 网络请求:提交图片
			initNetWork_Submit_Image();		
		} else if (requestCode == RESULT_TAKE_PHOTO && resultCode == RESULT_OK) {
			if (resultCode == RESULT_OK) {
				// If the camera wrote nothing, a toast is shown and nothing is uploaded.
				if (take_photo_file != null && take_photo_file.exists()) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					// A sample size of 2 halves each dimension, so a 3264x2448 photo decodes as
					// 1632x1224, a quarter of the pixels; the upload itself sends the file, not
					// this bitmap.
					options.inSampleSize = 2;
					
					photo = BitmapFactory.decodeFile(take_photo_file.getPath(), options);
					picturePath = take_photo_file.getPath();
					// 进一步压缩图片
					picturePath = ImageUtils.getsaveimage(picturePath);
				} else { Toast.makeText(this, "未发现图片", Toast.LENGTH_LONG).show(); return; }
				System.out.println("选择相机图片的路径： "+picturePath);
				initNetWork_Submit_Image();
			}
		}
	}
	
	/*************************** 上传头像 ******************************/
	private void initNetWork_Submit_Image() {
		// Posts the image as multipart field photoFile to the uploadHeadImage method, with the
		// session key taken from the singleton.
		String url = OA_Application.getInstance().HTTP + "phone5_0.do?method=uploadHeadImage&key=" + OA_Application.getInstance().key;
		// 设置请求参数
		RequestParams params = new RequestParams();
		File file = new File(picturePath);
		try {
			// put throws FileNotFoundException when the file doesn't exist; the method then shows
			// a toast and sends nothing.
			params.put("photoFile", file);
		} catch (FileNotFoundException e) {
			Toast.makeText(getApplicationContext(), "文件不存在", Toast.LENGTH_SHORT).show();
			return;
		}
		System.out.println(params.toString());
		HttpUtil.post(url, params, new MyJsonResponseHandler(url, this, OA_Application.getInstance().Charset) {
			       @Override
			       public void onExecute(JSONObject response) {
				        super.onExecute(response);
			           System.out.println(response);
				        try {
					      // A status of 1 means success, with a new relative avatar path in url;
					      // any other status only shows the server's info text, and missing fields
					      // land in the JSONException toast.
					      int status = response.getInt("status");
					      String info = response.getString("info");
					      if (status == 1) {
						    String url = response.getString("url");
						    JToast.show(getApplicationContext(), info);
						    // Storing the new path on the singleton lets later screens build the
						    // avatar URL from it.
						    OA_Application.getInstance().headimage = url;
						    JLog.e("url:" + url);
						    // Reloads through the same listener, which fades in only a URI it has
						    // not shown before.
						    mImageLoader.displayImage(OA_Application.getInstance().HTTP+OA_Application.getInstance().headimage, touxiang_CustomShapeImageView, options,
		                              animateFirstListener);
		                              touxiang_CustomShapeImageView.setScaleType(ImageView.ScaleType.CENTER);
					      } else {
						    JToast.show(getApplicationContext(), info);
						
					         }
				
				            } catch (JSONException e) {
					        JToast.show(getApplicationContext(), "服务器返回数据异常");
				              }
			               }
		                                });
	}
	
	/**
	  * 下载图片并显示为头像
	  */
	private void getBitmap(String url){
		// Downloads the image bytes directly and shows the progress dialog from onStart until
		// onFinish.
		HttpUtil.get(url, new BinaryHttpResponseHandler(allowedContentTypes){
			@Override
			public void onStart(){
				super.onStart();
				System.out.println("开始请求"+url);
				progressDialog.show();
				
			}
			
			/**
			  * 网络连接完成后,隐藏等待的progressDialog
			  */
			@Override
			public void onFinish(){
				super.onFinish();
				// Dismissal is skipped once the activity is finishing.
				if (Activity_PersonInfoMain.this != null && !Activity_PersonInfoMain.this.isFinishing()) {
					progressDialog.dismiss();
				}
			}
			
			 @Override
	           public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) { 
	              // Any failure, including a content type outside allowedContentTypes, ends here
	              // with a toast and leaves the avatar unchanged.
	              JToast.show(getApplicationContext(), "请求服务器失败，请稍后重试···");  
	         }
			
	        @Override
	           public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) { 
	        	System.out.println("请求成功");
	            // decodeByteArray returns null when the bytes are not a decodable image, and the
	            // view then receives null.
	            Bitmap bitmap = BitmapFactory.decodeByteArray(binaryData, 0, binaryData.length);
	            touxiang_CustomShapeImageView.setImageBitmap(bitmap);
	         }
		});
	}

	/**
	 * Because the list is static, each image URI gets the 500 ms fade only the first time it is
	 * shown in the process, across every screen that uses this listener; the synchronized list
	 * makes each contains and add call atomic.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
		
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// The contains check and the add are separate calls, so the first-display test is
				// not atomic as a pair.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
					// 获取头像
					OA_Application.getInstance().touxiang= imageView.getDrawable();
					System.out.println("获取图片");
				}
			}
		}
	}
}

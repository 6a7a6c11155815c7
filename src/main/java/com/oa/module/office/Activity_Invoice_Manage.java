/*
 * Shows the server's receipt images as a paged grid and lets the user view, delete or replace any
 * one of them with a new camera photo. Pulling down reloads page 1 and pulling up appends the next
 * page of 21, and every loaded item is kept in jsonArray. The adapter, the popup actions and both
 * update requests all read that array by index. Tapping a tile stores its index in selectPostion
 * and opens a popup, whose buttons lead to the image viewer or, through a confirm dialog, to a
 * delete request or the camera. A camera result is processed and uploaded, and a successful delete
 * or upload reloads page 1.
 */
package com.oa.module.office;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.jj.tool.pop.JToast;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.module.apply.Activity_ImageLook;
import com.oa.utils.ImageUtils2;
import com.oa.utils.MyJsonResponseHandler;
import com.oa.view.MyActivity;
import com.oa.view.PicPopupWindow2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Invoice_Manage extends MyActivity implements View.OnClickListener{
	
	private ImageView left_Button;
	private TextView tttTextView;
	/**
	 * Grid with pull-to-refresh at both ends; its onRefreshComplete is called from each list
	 * request's onFinish.
	 */
	PullToRefreshGridView list;
	protected Adapter adapter; 
	/**
	 * Every item loaded so far, in page order; null until the first successful list response,
	 * which getCount treats as an empty list.
	 */
	JSONArray jsonArray;
	/**
	 * Index into jsonArray of the last tapped tile; read by the delete, upload and view actions,
	 * so it must be set before the popup opens.
	 */
	int selectPostion;
	/**
	 * Page number of the last successful response, or 1 right after a pull-down starts.
	 */
	private int page=1;
    /**
     * Set when a response held fewer than 21 items, which blocks further pull-up requests until
     * page 1 is loaded again.
     */
    private boolean isLess=false;
    private PicPopupWindow2 menuWindow_all_in_one; //弹出框
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The views must exist before initNetWork, because its callbacks call
		// list.onRefreshComplete.
		setContentView(R.layout.activity_invoice);
		initActionBar();
		initViews();
		initNetWork(1);
	}
	/**
	 * Installs a custom action bar whose left button closes the screen through onClick.
	 */
	private void initActionBar() {
		View actionBarView = getLayoutInflater().inflate(R.layout.actionbar,null);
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
		
		left_Button=(ImageView) actionBarView.findViewById(R.id.left_ActionBar_Button); 
		left_Button.setImageResource(R.drawable.selector_actionbar_left);
		left_Button.setOnClickListener(this);
		left_Button.setVisibility(View.VISIBLE);

		tttTextView=(TextView) actionBarView.findViewById(R.id.title_ActionBar);
		tttTextView.setText("发票管理");
	}
	private void initViews() {
    	list=(PullToRefreshGridView) findViewById(R.id.list);
    	// BOTH enables pull-down and pull-up; the listener tells them apart by whether the header
    	// is showing.
    	list.setMode(PullToRefreshBase.Mode.BOTH);
    	list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				if(refreshView.isHeaderShown())
				{
					initNetWork(1);
				}else
				{
					initNetWork(2);
				}
			}
		});
    }
	/**
     * 网络请求
     */
    protected void initNetWork(final int type) {
    	// Type 1 resets the page before the request is sent, so a failed reload still leaves page
    	// at 1.
    	if(type==1)
    		page=1;
    	else
    	{
    		// On a pull-up after a short page, only a toast is shown and no request is sent.
    		if(isLess)
    		{
    			JToast.show(getApplicationContext(), "已无更多数据");
    			return;
    		}
    	}
    	// For example, with page 3 a pull-up requests page 4; with nothing loaded yet, even a
    	// pull-up requests page 1.
    	final int requestPage=(type==1||jsonArray==null)?1:page+1;
		// The size of 21 must match the short-page test below, or isLess would be set wrongly.
		String url=OA_Application.getInstance().HTTP+"phone5_43.do?method=getReceiptList&key="+OA_Application.getInstance().key+"&size=21"+"&page="+requestPage;
		get(url, new MyJsonResponseHandler(url, this,"GBK") {
			@Override
			public void onfail(JSONObject response) {
				super.onfail(response);
				JToast.show(getApplicationContext(), "连接服务器失败,请稍后重试···");
			}
			@Override
			public void onFinish() {
				super.onFinish();
				list.onRefreshComplete();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray arry) {
				super.onSuccess(statusCode, headers, arry);
				// page advances only on success, so a failed pull-up requests the same page next
				// time.
				page=requestPage;
				int selection=0;
				if(type==1||jsonArray==null)
					jsonArray=arry;
				else
				{
					// The old length becomes the scroll target: with 21 items shown and 21
					// appended, the grid scrolls to index 21, the first new tile.
					selection=jsonArray.length();
					for(int i=0;i<arry.length();i++)
						try {
							// A non-object entry is logged and skipped, so the array can grow by
							// fewer than arry.length() items.
							jsonArray.put(arry.getJSONObject(i));
						} catch (JSONException e) {
							e.printStackTrace();
						}
				}
				// isLess is cleared only when page 1 arrives. It is set whenever this page
				// holds fewer than the 21 items requested.
				if(page==1)
					isLess=false;
				if(arry.length()<21)
					isLess=true;
				// Setting a fresh adapter resets the scroll position, which is why an append then
				// calls setSelection.
				list.setAdapter(adapter=new Adapter());
				if(type==2){

					list.getRefreshableView().setSelection(selection);
				}
			}
		});
	}
    /**
	 * 辅助类
	 */
	class Adapter extends BaseAdapter{
		
		public Adapter()
		{
		}
		@Override
		public int getCount() {
			// Rows are read straight from jsonArray by position, so they reflect its current
			// contents.
			return jsonArray!=null?jsonArray.length():0;
		}
		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the JSON item.
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A recycled view carries its ViewHolder as its tag, so the lookups below run only for
			// new views.
			if(convertView!=null)
			viewHolder=(ViewHolder) convertView.getTag();
			else
			{
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.gridview_image_invoice, null);
			
				viewHolder.imageView=(ImageView) convertView.findViewById(R.id.imageView);
				viewHolder.date_TextView = (TextView) convertView.findViewById(R.id.date_TextView);
				

				convertView.setTag(viewHolder);
			}
			WindowManager wm = getWindowManager();
	        // Every tile is sized to the full display width and 150dp high, whatever the grid's
	        // column count.
	        int width = wm.getDefaultDisplay().getWidth();
	        ViewGroup.LayoutParams layoutParams=viewHolder.imageView.getLayoutParams();
			layoutParams.width=width;
			layoutParams.height=dip2px(Activity_Invoice_Manage.this, 150);
			viewHolder.imageView.setLayoutParams(layoutParams);
			try {
				// The first character of imageURL is dropped before it is appended to the HTTP
				// base; for example "/a.jpg" becomes "a.jpg".
				ImageLoader.getInstance().displayImage(OA_Application.getInstance().HTTP+jsonArray.getJSONObject(position).getString("imageURL").substring(1), viewHolder.imageView);
				System.out.println(OA_Application.getInstance().HTTP+jsonArray.getJSONObject(position).getString("imageURL").substring(1));
				// isNull is true for both a missing and a JSON-null "time"; in either case the
				// text is cleared.
				if(!jsonArray.getJSONObject(position).isNull("time"))
					viewHolder.date_TextView.setText(jsonArray.getJSONObject(position).getString("time"));
				else
					viewHolder.date_TextView.setText("");
			} catch (JSONException e) {
				// A bad row shows the toast again each time that row is drawn.
				e.printStackTrace();
				JToast.show(getApplicationContext(), "服务器返回数据异常");
			}
			
			// The listener is rebound on every bind, so a recycled view captures its current
			// position.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectPostion=position;
					// The "134" control string is passed unchanged to PicPopupWindow2.
					showPic("134");
				}
			});
			return convertView;
		}
		class ViewHolder{
			ImageView imageView;
			TextView date_TextView;
		}
	}
	@Override
	public void onClick(View v) {
		// Only the left action-bar button acts; clicks on the action bar view itself reach the
		// default branch.
		switch (v.getId()) {
		case R.id.left_ActionBar_Button:
			finish();
			break;
		default:
			break;
		}
	}
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 150dp at density 2.0 gives
		// 300.5, then 300.
		return (int) (dpValue * scale + 0.5f);
	}
	 /**
     * 显示照片弹出框
     * @param control 弹出框的控制参数
     */
    public void showPic(String control){
    	// A new popup is built on every call and shown at the bottom centre of the root view;
    	// itemsOnClick handles its buttons.
    	menuWindow_all_in_one = new PicPopupWindow2(Activity_Invoice_Manage.this, itemsOnClick,control);
        //显示窗口
    	menuWindow_all_in_one.showAtLocation(Activity_Invoice_Manage.this.findViewById(R.id.root), 
                Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置
    }
    protected  void delImage(){
    	
    }
    protected void initDialog(final int type){
		String message ;
		// Type 1 confirms a delete and any other value confirms a photo replacement.
		if(type==1){
			message = "您确定要将您选择的照片从服务器上删除吗?";
		}else {
			message = "您确定要修改服务器上的照片吗?";
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("温馨提示");
		builder.setMessage(message);
		// The dialog cannot be cancelled, so only the two buttons close it.
		builder.setCancelable(false);
		builder.setPositiveButton("确定",
		new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			try {
				if(type==1){
					initNetWork_delete();
				}else {
					toTakePhoto();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				JToast.show(getApplicationContext(), "服务器返回数据异常");
			}
			dialog.dismiss();
		}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	  /**
     * 拍照
     */
	private static int RESULT_TAKE_PHOTO=2 ;//拍照
	/**
	 * Camera output file, set in toTakePhoto and read in onActivityResult, because the result
	 * arrives in a separate callback.
	 */
	protected File file;
    private void toTakePhoto() {
        // Without mounted external storage, no file is made and the camera is not started.
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            //存储目录
            String saveDir = Environment.getExternalStorageDirectory() + "/OA/Month";
            File dir = new File(saveDir);
            if(!dir.exists()){
                dir.mkdirs();
            }
            //日期
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            // The name carries a timestamp to the second, so two photos in the same second share a
            // file, and the delete below clears the older one.
            String filename = "receipt_"+ simpleDateFormat.format(new Date()) +".jpg";
            file = new File(saveDir, filename);
            if(file.exists()){
                file.delete();
            }
            try {
                file.createNewFile();
            } catch (IOException e) {
                // A failed create is only logged; the camera is still launched with this file as
                // its target.
                e.printStackTrace();
            }
            //跳转拍照
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // With EXTRA_OUTPUT the camera writes the full image into this file.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            // The request code 2 is matched in onActivityResult.
            startActivityForResult(intent, RESULT_TAKE_PHOTO);
        }else {
            Toast.makeText(this, "未发现SDCard", Toast.LENGTH_LONG).show();
        }
    }
  //修改发票
    protected void initNetWork_Modify(final String imagePath) throws JSONException,FileNotFoundException {
		// The imageID of the selected row is read with getInt, so a missing or non-numeric ID
		// throws before any request is made.
		String url = OA_Application.getInstance().HTTP+"phone5_43.do?method=updateReceiptImage&key="+OA_Application.getInstance().key+"&imageID="+jsonArray.getJSONObject(selectPostion).getInt("imageID");
		RequestParams requestParams = new RequestParams();
		// RequestParams.put with a File throws FileNotFoundException when the file does not exist,
		// and callers catch it.
		requestParams.put("file", new File(imagePath));
		post(this,url, requestParams, new MyJsonResponseHandler(url, this,"GBK") {
			@Override
			public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				JToast.show(getApplicationContext(), "请求服务器失败,请稍后重试···");
				// On failure, pending requests tied to this activity are cancelled and the user is
				// offered a retry with the same path.
				httpClient.cancelRequests(Activity_Invoice_Manage.this, true);
				initDialog_Reply(imagePath);
			}
			@Override
			public void onExecute(JSONObject json) {
				super.onExecute(json);
				try {
					JToast.show(getApplicationContext(), json.getString("info"));
					// Reloading page 1 refreshes the grid and clears isLess.
					initNetWork(1);
				} catch (JSONException e) {
					e.printStackTrace();
					JToast.show(getApplicationContext(), "服务器返回数据异常");
				}
			}
		},60);
	}
    //删除发票
    protected void initNetWork_delete() throws JSONException {
		// Here imageID is read with getString, so any value type is accepted in the URL.
		String url=OA_Application.getInstance().HTTP+"phone5_43.do?method=deleteReceiptImage&key="+OA_Application.getInstance().key+"&imageID="+jsonArray.getJSONObject(selectPostion).getString("imageID");
		get(url, new MyJsonResponseHandler(url, this,"GBK") {
			@Override
			public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				JToast.show(getApplicationContext(), "请求服务器失败,请稍后重试···");
				// A failed delete offers no retry, unlike a failed upload.
				httpClient.cancelRequests(Activity_Invoice_Manage.this, true);
			}
			@Override
			public void onExecute(JSONObject json) {
				super.onExecute(json);
				try {
					JToast.show(getApplicationContext(), json.getString("info"));
					initNetWork(1);
				} catch (JSONException e) {
					e.printStackTrace();
					JToast.show(getApplicationContext(), "服务器返回数据异常");
				}
			}
		});
	}
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==RESULT_TAKE_PHOTO && resultCode== Activity.RESULT_OK ){
            if(resultCode==Activity.RESULT_OK){
                //有图片
                if(file !=null && file.exists()){
                	String saveDir = Environment.getExternalStorageDirectory() + "/OA/Month";
                	System.out.println("saveDir"+saveDir);
                    //日期
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                    // The processed copy goes to the same folder under a timestamp name without
                    // the receipt_ prefix.
                    String path = saveDir+"/"+simpleDateFormat.format(new Date())+".jpg";
                    //保存处理后的照片
                    String imagePath = ImageUtils2.getsaveimage(file.getPath(), path);
                    System.out.println("imagePath"+imagePath);
                    try {
						initNetWork_Modify(imagePath);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						JToast.show(getApplicationContext(), "找不到图片");
					} catch (JSONException e) {
						e.printStackTrace();
						JToast.show(getApplicationContext(), "服务器返回数据异常");
					}
                }else {
                    Toast.makeText(this, "未发现图片", Toast.LENGTH_LONG).show();
                }
            }
        }
    }
    /**
     * Offers to retry a failed upload of imagePath; each further failure shows this dialog again,
     * so retries go on until one succeeds or the user declines.
     */
    protected void initDialog_Reply(final String imagePath){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("温馨提示");
        builder.setMessage("张图片上传失败，是否现在重试？");
        builder.setNegativeButton("否",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining cancels any request still tied to this activity.
                        httpClient.cancelRequests(Activity_Invoice_Manage.this, true);
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
        		try {
					initNetWork_Modify(imagePath);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					JToast.show(getApplicationContext(), "未找到图片");
				} catch (JSONException e) {
					e.printStackTrace();
					JToast.show(getApplicationContext(), "服务器返回数据异常");
				}
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
    // 为弹出窗口实现监听类
    public View.OnClickListener itemsOnClick = new View.OnClickListener() {

        // The popup is dismissed before any action; delete and replace go through initDialog, and
        // view opens the image screen directly.
        @Override
        public void onClick(View v) {
        	//隐藏弹出窗口
        	menuWindow_all_in_one.dismiss();
            switch (v.getId()) {
	            case R.id.btn_delete_photo:
	            	initDialog(1);
	            	break;
	            case R.id.btn_take_photo:
	            	initDialog(2);
	            	break;
	            case R.id.btn_look_photo:
	            	Intent intent_look = new Intent(Activity_Invoice_Manage.this,Activity_ImageLook.class);
	        		try {
	        			// Builds the full image URL the same way as the grid tile does.
	        			intent_look.putExtra("path", OA_Application.getInstance().HTTP+jsonArray.getJSONObject(selectPostion).getString("imageURL").substring(1));
	        		} catch (JSONException e) {
	        			// If the lookup fails, the viewer still starts, just without a "path"
	        			// extra.
	        			e.printStackTrace();
	        		}
	        		System.out.println("查看图片" + intent_look.getStringExtra("path"));
	        		startActivity(intent_look);
	        		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	            	break;
	            default:
	                break;
	        }        
        }
	};
}

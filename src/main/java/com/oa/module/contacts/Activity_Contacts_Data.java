/*
 * Shows one contact's details from a string list passed in the launching intent under "txl_date",
 * loads the avatar through Universal Image Loader and lets the user dial, text or email the
 * contact. onCreate builds the display options, the action bar and the view references before it
 * reads the list, so initValue and the image load find them ready. The phone and email fields are
 * normalized into lists. myClick acts on a single entry directly or opens a chooser dialog through
 * initDialog, whose type code routes back to to_call, to_sms or to_email.
 */
package com.oa.module.contacts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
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

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class Activity_Contacts_Data extends SherlockActivity implements View.OnClickListener{

	private TextView tv_xm,tv_ygh,tv_bm,tv_xb,tv_rylb,tv_qm,tv_rzsj,tv_phone,tv_email,tv_birth;
	
	/**
	 * arrayList holds the intent's contact fields by fixed index; phone_arraylist and
	 * email_arraylist hold the split entries that myClick and the dialog's item clicks index into.
	 */
	private ArrayList<String> arrayList,phone_arraylist,email_arraylist;
	private ImageView left_Button,right_Button;
	private CustomShapeImageView touxiang_CustomShapeImageView;
	private DisplayImageOptions options;
	private ImageLoader mImageLoader;
	/**
	 * There is one listener per activity, but its record of shown URIs is static, so the fade runs
	 * only on a URI's first load in the process.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts_data);
		initDisplayOptions();
		initActionBar();
		initView();
		// Indices 0 through 10 are read below, so the list must hold at least eleven entries.
		arrayList=(ArrayList<String>) getIntent().getStringArrayListExtra("txl_date");
		
		initValue();
		
		// Index 9 is a relative image path appended to the application's HTTP prefix; when it is
		// empty no load is started.
		if (arrayList.get(9) != null && !arrayList.get(9).equals("")) {
			touxiang_CustomShapeImageView=(CustomShapeImageView) findViewById(R.id.txl_touxiang_CustomShapeImageView);

			mImageLoader.displayImage(OA_Application.getInstance().HTTP+arrayList.get(9), touxiang_CustomShapeImageView,options,animateFirstListener);
		}
        tv_qm.setText(arrayList.get(10));
	}
	
	
	public void initView(){
		tv_xm=(TextView) findViewById(R.id.txl_data_xm);
		tv_qm=(TextView) findViewById(R.id.txl_data_qm);
		tv_ygh=(TextView) findViewById(R.id.txl_data_ygh);
		tv_xb=(TextView) findViewById(R.id.txl_data_xb);
		tv_rylb=(TextView) findViewById(R.id.txl_data_rylb);
		tv_bm=(TextView) findViewById(R.id.txl_data_bm);
		tv_rzsj=(TextView) findViewById(R.id.txl_data_rzsj);
		tv_phone=(TextView) findViewById(R.id.txl_data_dh);
		tv_email=(TextView) findViewById(R.id.txl_data_email);
		tv_birth=(TextView) findViewById(R.id.txl_data_birth);
	}
	
	/**
	 * Indices 1, 0, 2, 3, 5, 8 and 4 are shown as they are, index 6 goes through getPhoneStr and
	 * then getSplitStr, and index 7 goes through getSplitStr only.
	 */
	public void initValue(){
		tv_xm.setText(arrayList.get(1));
		tv_ygh.setText(arrayList.get(0));
		tv_xb.setText(arrayList.get(2));
		tv_rylb.setText(arrayList.get(3));
		tv_bm.setText(arrayList.get(5));
		tv_rzsj.setText(arrayList.get(8));
		tv_birth.setText(arrayList.get(4));
		// The call list is split from the normalized string, so "123 /456" shows as "123,456" and
		// becomes ["123","456"] here.
		String str=getPhoneStr(arrayList.get(6));
		tv_phone.setText(str);
		phone_arraylist=getSplitStr(str);
		
		tv_email.setText(arrayList.get(7));
		email_arraylist=getSplitStr(arrayList.get(7));
	}
    
	/**
	 * The phone row, the call icon and the SMS icon share one rule: no entries shows a toast, one
	 * entry acts at once, and several open a chooser with type 1 for call, 2 for SMS and 3 for
	 * email.
	 */
	public void myClick(View v){
		switch (v.getId()) {
		case R.id.lineaer_txl_phone:
			if (phone_arraylist.size()==0) {
				Toast.makeText(this, "\u6ca1\u6709\u7535\u8bdd\u53f7\u7801\u8bb0\u5f55", Toast.LENGTH_LONG).show();
			}else if ((phone_arraylist.size()==1)) {
				// With one entry the displayed text equals that entry, because getPhoneStr joins
				// entries with commas.
				to_call(tv_phone.getText().toString().trim());
			}else {
				initDialog(null,"\u8bf7\u9009\u62e9\u7535\u8bdd\u53f7\u7801",phone_arraylist,1);
			}
			break;
		case R.id.img_txl_phone:
			if (phone_arraylist.size()==0) {
				Toast.makeText(this, "\u6ca1\u6709\u7535\u8bdd\u53f7\u7801\u8bb0\u5f55", Toast.LENGTH_LONG).show();
			}else if ((phone_arraylist.size()==1)) {
				to_call(tv_phone.getText().toString().trim());
			}else {
				initDialog(null,"\u8bf7\u9009\u62e9\u7535\u8bdd\u53f7\u7801",phone_arraylist,1);
			}
			break;
		case R.id.img_txl_sms:
			if (phone_arraylist.size()==0) {
				Toast.makeText(this, "\u6ca1\u6709\u7535\u8bdd\u53f7\u7801\u8bb0\u5f55", Toast.LENGTH_LONG).show();
			}else if ((phone_arraylist.size()==1)) {
				to_sms(tv_phone.getText().toString().trim());
			}else {
				initDialog(null,"\u8bf7\u9009\u62e9\u7535\u8bdd\u53f7\u7801",phone_arraylist,2);
			}
			break;
		case R.id.lineaer_txl_email:
			if (email_arraylist.size()==0) {
				Toast.makeText(this, "\u6ca1\u6709\u90ae\u7bb1\u5730\u5740\u8bb0\u5f55", Toast.LENGTH_LONG).show();
			}else if ((email_arraylist.size()==1)) {
				to_email(email_arraylist.get(0));
			}else {
				initDialog(null,"\u8bf7\u9009\u62e9\u90ae\u7bb1\u5730\u5740",email_arraylist,3);
			}
			break;
		default:
			break;
		}
	}
	
		public ArrayList<String> getSplitStr(String str){
			ArrayList<String> arrayList_temp=new ArrayList<String>();
			String[] sp=str.split("\\\\|\\,|\\/|\\\uff0c");
			for (int i = 0; i < sp.length;i++) {
				String ps=sp[i].trim();
				if (ps.length()!=0) {
					arrayList_temp.add(ps);
				}
				}
			return arrayList_temp;
		}
		
		
		
		@SuppressWarnings("deprecation")
		private void initActionBar(){
			
			View actionBarView=getLayoutInflater().inflate(R.layout.actionbar, null);
			actionBarView.setOnClickListener(this);
			getSupportActionBar().setBackgroundDrawable(this.getResources().getDrawable(R.color.blue_actionbar));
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
			TextView title_textview=(TextView) actionBarView.findViewById(R.id.title_ActionBar);
			title_textview.setText("");
			
			// INVISIBLE hides the button but keeps its layout space.
			right_Button=(ImageView) findViewById(R.id.right_ActionBar_Button);
			right_Button.setImageResource(R.drawable.selector_userinfo);
			right_Button.setOnClickListener(this);
			right_Button.setVisibility(View.INVISIBLE);
		}
		
		

		public void to_call(String phone){
			// ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
			Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+phone));
			startActivity(intent);
		}
		
		public void to_sms(String phone){
			Uri smsToUri = Uri.parse("smsto:"+phone);
			// ACTION_SENDTO with an smsto: URI targets messaging apps only.
			Intent intent = new Intent(Intent.ACTION_SENDTO,smsToUri);
			startActivity(intent);
		}
		
		
		public void to_email(String email){
			Uri uri = Uri.parse("mailto:"+email);
			// The chooser asks the user to pick a mail app each time instead of going to a
			// default.
			startActivity(Intent.createChooser(new Intent(Intent.ACTION_SENDTO, uri), "\u8bf7\u9009\u62e9\u90ae\u4ef6\u7c7b\u5e94\u7528"));
		}
		
		
		
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_ActionBar_Button:
			finish();
			// It is called right after finish so the exit uses the push-right animation instead of
			// the default one.
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			break;

		default:
			break;
		}
	}
	/**
	 * Fades an image in the first time its URI finishes loading and stores that image's drawable
	 * in OA_Application.touxiang.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * It is static, so it lasts for the process and is shared by every listener instance; the
		 * synchronized wrapper guards concurrent access.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
					// This is set only on a URI's first display, so a later load of the same URI
					// leaves the stored drawable unchanged.
					OA_Application.getInstance().touxiang=imageView.getDrawable();
					System.out.println("\u83b7\u53d6\u56fe\u7247");
				}
				
			}

		}

	}

	/**
	 * This must run before the displayImage call in onCreate, which reads options and
	 * mImageLoader.
	 */
	private void initDisplayOptions() {
		// The head drawable covers loading, an empty URI and failure; images are cached on disk
		// but not in memory, and a corner radius of 0 draws them square-cornered.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.head)
				.showImageForEmptyUri(R.drawable.head).showImageOnFail(R.drawable.head)
				.cacheInMemory(false)
				.cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(0))
				.build();
		mImageLoader = ImageLoader.getInstance();
		File cacheDir = StorageUtils.getCacheDirectory(this);
		Log.e("jj", "cacheDir path=" + cacheDir.getAbsolutePath());
	}
		/**
		 * Returns "" when the text contains "null" in any case. Otherwise spaces, slashes,
		 * backslashes and U+FF0C become commas and empty parts are dropped, so "123 /456" gives "123,456".
		 */
		public String getPhoneStr(String string){
			
			// The check runs on the whole string, so any part containing "null" blanks the entire
			// field.
			if (!string.trim().toLowerCase().contains("null")) {
			    StringBuffer buffer=new StringBuffer();

				String[] temp=string.replace(" ", ",").replace("/", ",").replace("\\", ",").replace("\uff0c", ",").split(",");
				for (int i = 0; i < temp.length; i++) {
					if (temp[i].length()!=0) {
						buffer.append(temp[i]).append(",");
					}
				}
				String s=buffer.toString();
				if (s.length()==0) {
					return "";
				}else {
					// Drops the trailing comma added after the last part; buffer and s have the
					// same length here.
					s=s.substring(0, buffer.length()-1);	return s;
				}
			}else {
				return "";
			}

		}
		
		
		
				/**
				 * Builds a centered, cancelable list dialog over items. The chosen row position
				 * indexes phone_arraylist for types 1 and 2 or email_arraylist for type 3, so
				 * items must be the matching list in the same order.
				 */
				protected void initDialog(final TextView textView,String title,List<String> items,final int type) {
					
					View view = LayoutInflater.from(this).inflate(R.layout.to_station_record_listview, null);
					final ListView listView_year = (ListView) view.findViewById(R.id.listview_shangzhanjilu);
					TextView title_TextView=(TextView) view.findViewById(R.id.title_TextView);
					title_TextView.setText(title);
					
					final ArrayAdapter<String> adapterDindan1;
					adapterDindan1 = new ArrayAdapter<String>(this, R.layout.spinner_testcolor,
							items);
					
					listView_year.setAdapter(adapterDindan1);
					
					final Dialog dialog = new Dialog(this,R.style.dialog);
					dialog.setContentView(view);
					listView_year.setCacheColorHint(0);
					Window dialogWindow = (Window) dialog.getWindow();
					WindowManager.LayoutParams lp = dialogWindow.getAttributes();
					dialogWindow.setGravity(Gravity.CENTER);

					dialog.setCancelable(true);
					dialog.setCanceledOnTouchOutside(true);
					
					lp.x = 0; 
					// The 10dp offset and 320dp width are converted to pixels by dip2px; at
					// density 2.0 the width is 640 px.
					lp.y = dip2px(Activity_Contacts_Data.this,10);
					lp.width = dip2px(Activity_Contacts_Data.this,320);

					dialogWindow.setAttributes(lp);   
					listView_year.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
							switch (type) {
							case 1:
								to_call(phone_arraylist.get(arg2));
								break;

							case 2:
								to_sms(phone_arraylist.get(arg2));
								break;
							case 3:
								to_email(email_arraylist.get(arg2));
								break;
							default:
								break;
							}
							// The dialog is dismissed after every pick, including an unknown type.
							dialog.dismiss();
						}
					});
					dialog.show();
				}
		
				/**
				 * Rounds to the nearest pixel by adding 0.5 before truncating: 10dp at density 1.5
				 * is 15.0 + 0.5, which gives 15, and 320dp at density 2.0 gives 640.
				 */
				public static int dip2px(Context context, float dpValue) {  
					final float scale = context.getResources().getDisplayMetrics().density;  
					return (int) (dpValue * scale + 0.5f);  
				}
}

package com.oa.module.setting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jj.tool.io.JLog;
import com.jj.tool.pop.JToast;
import com.oa.activity.R;
import com.oa.util.domain.NominateBean;
import com.oa.utils.JNotificationUpdate;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class Adapter_AppNominate_Download extends BaseAdapter{

	private Context context;
	private List<NominateBean> nominateBeans;
	/**
	 * Shared by all rows; assigned in getView before any row's listener can read it.
	 */
	private SharedPreferences sp;
	public Adapter_AppNominate_Download(Context context, List<NominateBean> nominateBeans) {
		this.context = context;
		this.nominateBeans = nominateBeans;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows.
		return nominateBeans!=null?nominateBeans.size():0;
	}

	@Override
	public Object getItem(int position) {
		return nominateBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row; convertView is not reused.
		View view=LayoutInflater.from(context).inflate(R.layout.item_nominate, null);
		final Button button=(Button) view.findViewById(R.id.button);
		TextView title_TextView=(TextView) view.findViewById(R.id.title_TextView);
		TextView remark_TextView=(TextView) view.findViewById(R.id.remark_TextView);
		//图标
		ImageView imageView=(ImageView) view.findViewById(R.id.logo_ImageView);
		imageView.setImageBitmap(nominateBeans.get(position).getBitmap());
		title_TextView.setText(nominateBeans.get(position).getName());
		remark_TextView.setText(nominateBeans.get(position).getRemark());
		
		// Without mounted storage, the button keeps its layout text and gets no listener.
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			final File updateDir = new File(Environment.getExternalStorageDirectory()+"/konkaUpdateApplication/");
			final File updateFile = new File(updateDir + "/" + nominateBeans.get(position).getName()+".apk");
			// Canonical paths resolve "." and "..". A name such as "../x" puts the file outside
			// the folder, so the row is returned with no button listener.
			if(!isInDirectory(updateDir, updateFile)){
				return view;
			}
			JLog.e(updateFile.getAbsolutePath()+"是否存在："+updateFile.exists());
			sp = context.getSharedPreferences("install", Context.MODE_PRIVATE);
			// Names with no record default to false, which leads to the download branch.
			boolean isInstatll = sp.getBoolean(nominateBeans.get(position).getName(), false);
			JLog.e(isInstatll+"");
			//SD卡上有apk且install记录为true时，显示安装
			if(updateFile.exists()&&isInstatll){
				button.setText("安装");
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//执行安装操作
						Uri uri = Uri.fromFile(updateFile);
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// The APK MIME type lets the package installer open the file. NEW_TASK is
						// required because context may not be an Activity.
						intent.setDataAndType(uri, "application/vnd.android.package-archive");
						context.startActivity(intent);
					}
				});
			}else{
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//执行下载操作
						JToast.show(context, "后台下载中，请稍后···");
						
						SharedPreferences.Editor editor = sp.edit();
						// The flag is cleared before downloading, so an existing file is not
						// offered for install until the flag becomes true again.
						editor.putBoolean(nominateBeans.get(position).getName(), false);
						editor.commit();
						JNotificationUpdate.todownload_new(context, nominateBeans.get(position).getName(), nominateBeans.get(position).getDownloadurl(), nominateBeans.get(position).getBitmap());
					}
				});
				button.setText("下载");
			}
		}
		return view;
	}

	private static boolean isInDirectory(File dir, File file) {
		try {
			// The trailing separator stops a sibling folder that shares the prefix, such as
			// "<folder>2", from matching. Any canonical-path failure counts as outside.
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

}

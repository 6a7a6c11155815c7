/*
 * Binds a list of NominateBean entries into rows showing an icon, a name, a remark and a launch
 * button. Tapping the button starts an activity from that entry's package. Each row looks up its
 * package through PackageManager while it is bound. If the lookup fails, a toast is shown and the
 * button gets no listener, so tapping it does nothing.
 */
package com.oa.module.setting;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jj.tool.pop.JToast;
import com.oa.activity.R;
import com.oa.util.domain.NominateBean;

import java.util.List;

public class Adapter_AppNominate_Installed extends BaseAdapter {

	private List<NominateBean> nominateBeans;
	private Context context;

	public Adapter_AppNominate_Installed(Context context,
			List<NominateBean> nominateBeans) {
		this.context = context;
		this.nominateBeans = nominateBeans;
	}

	@Override
	public int getCount() {

		// A null list counts as empty, so the list shows no rows instead of throwing.
		return nominateBeans != null ? nominateBeans.size() : 0;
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
		// A fresh row is inflated on every call; the recycled convertView passed in is not reused.
		convertView = LayoutInflater.from(context).inflate(
				R.layout.item_nominate, null);

		Button button = (Button) convertView.findViewById(R.id.button);
		TextView title_TextView = (TextView) convertView
				.findViewById(R.id.title_TextView);
		TextView remark_TextView = (TextView) convertView
				.findViewById(R.id.remark_TextView);
		ImageView imageView = (ImageView) convertView
				.findViewById(R.id.logo_ImageView);

		imageView.setImageBitmap(nominateBeans.get(position).getBitmap());
		title_TextView.setText(nominateBeans.get(position).getName());
		remark_TextView.setText(nominateBeans.get(position).getRemark());
		button.setText("启动");
		
		try {
			// Throws NameNotFoundException when the package is not installed, which skips the
			// listener setup below and goes straight to the toast.
			final PackageInfo pi = context.getPackageManager().getPackageInfo(
					nominateBeans.get(position).getPackagename(), 0);
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					String packageName = nominateBeans.get(position)
							.getPackagename();
					// Matches any ACTION_MAIN activity in the package, with no launcher category
					// filter, and the first match from queryIntentActivities is the one started.
					Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
					resolveIntent.setPackage(pi.packageName);
					List<ResolveInfo> apps = context.getPackageManager()
							.queryIntentActivities(resolveIntent, 0);

					// 没有可启动的 Activity 时不跳转
					ResolveInfo ri = apps.isEmpty() ? null : apps.iterator().next();
					if (ri != null) {
						String packageName1 = ri.activityInfo.packageName;
						String className = ri.activityInfo.name;
						// An explicit component sends the intent directly to the resolved activity
						// instead of letting the system choose one.
						Intent intent = new Intent(Intent.ACTION_MAIN);
						ComponentName cn = new ComponentName(packageName1,
								className);
						intent.setComponent(cn);
						context.startActivity(intent);
					}

				}
			});
		} catch (PackageManager.NameNotFoundException e) {
			JToast.show(context, "应用程序不存在");
			
		}

		return convertView;
	}
}

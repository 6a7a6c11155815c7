/*
 * Displays one notice image in a fragment and, when it is tapped, opens either that notice's
 * detail screen or a full-screen image viewer. The image comes only from the NoticeImageBean
 * passed to the two-argument constructor; the URL is the application's HTTP base plus the bean's
 * url. A static listener class fades an image in the first time its URI loads and stores the
 * drawable on the application object.
 */
package com.oa.module.main6_0;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.module.main.ImageLook;
import com.oa.module.notice.Activity_Notice_Data;
import com.oa.util.domain.NoticeImageBean;
import com.oa.view.MyFragment;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Non-default constructor. The no-arg one leaves bean null, and onCreateView then shows no image.
 */
@SuppressLint("ValidFragment")
public class Fragment_Image extends MyFragment {
	/**
	 * Filled by initDisplayOptions; onCreateView loads through ImageLoader.getInstance() with its
	 * default options instead.
	 */
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;
	Context context;
	private NoticeImageBean bean;
	public Fragment_Image() {
		
	}
	public Fragment_Image(NoticeImageBean imageBean,Context context) {
		this.bean = imageBean;
		this.context = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_notice, null);
		// Without a bean the bare layout is returned, with the image hidden and no click handling.
		if (bean == null) {
			return view;
		}

		ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
		imageView.setVisibility(View.VISIBLE);
		
		ImageLoader.getInstance().displayImage(OA_Application.getInstance().HTTP + bean.getUrl(), imageView);

		System.out.println(bean);
		
		// The listener sits on the root view, so a tap anywhere in the fragment triggers it.
		view.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Removes every backslash, so "a\/b.jpg" becomes "a/b.jpg"; only the viewer branch
				// uses this cleaned value.
				String url = bean.getUrl().replace("\\", "");
				// Clickable beans open the notice detail by notice ID with index 0; others open
				// the viewer with the image path.
				if(bean.getClickable()){
					Intent intent = new Intent(getActivity(), Activity_Notice_Data.class);
					intent.putExtra("index", 0);
					intent.putExtra("id", bean.getNoticeID());
					getActivity().startActivity(intent);
					getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}else{
					Intent intent = new Intent(getActivity(), ImageLook.class);
					intent.putExtra("url", url);
					getActivity().startActivity(intent);
					getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		});
		return view;

	}

	/**
	 * 初始化选项
	 */
	private void initDisplayOptions() {
		// Caches in memory and on disk; a corner radius of 0 means the rounded displayer leaves
		// corners square.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(0)).build();
		mImageLoader = ImageLoader.getInstance();
	}

	/**
	 * 图片加载第一次显示监听器
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so every listener instance shares it: each URI fades in at most
		 * once per process.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// On the first load of a URI: a 500 ms fade, then the URI is recorded and the
				// drawable is kept in touxiang; later loads skip all three.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
					OA_Application.getInstance().touxiang = imageView.getDrawable();
					System.out.println("获取图片");
				}
			}
		}
	}

}

/*
 * Shows one notice image in a fragment, loaded through the Universal Image Loader singleton from
 * OA_Application.HTTP plus the bean's address, and opens ImageLook with that address when tapped.
 * The address is also kept in the fragment arguments, so onCreate can rebuild the bean when the
 * system re-creates the fragment through the empty constructor. The shared listener fades each
 * address in once per process and stores the loaded drawable in OA_Application.touxiang.
 */
package com.oa.module.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.util.domain.NoticeImageBean;
import com.oa.view.JProgressDialog;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

@SuppressLint("ValidFragment")
public class Fragment_Image_Notice extends Fragment {
    JProgressDialog progressDialog;
    private DisplayImageOptions options;
    private NoticeImageBean bean;
    Context context;
    private ImageLoader mImageLoader;

    /**
     * Used by the system on re-creation; bean stays null until onCreate restores it from the
     * arguments.
     */
    public Fragment_Image_Notice() {

    }

    /**
     * context is stored before initDisplayOptions, which needs it for the cache directory. This
     * constructor, or onCreate after a re-creation, sets up the loader that onCreateView uses.
     */
    public Fragment_Image_Notice(NoticeImageBean bean, Context context) {
        this.bean = bean;
        this.context = context;
        initDisplayOptions();
        Bundle arguments = new Bundle();
        arguments.putString("url", bean.getUrl());
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-created by the system through the empty constructor: the image's address comes back
        // from the arguments.
        if (bean == null) {
            bean = new NoticeImageBean();
            bean.setUrl(getArguments().getString("url"));
            context = getActivity();
            initDisplayOptions();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notice_image, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
        // The image request uses the raw bean address, while the tap handler strips backslashes
        // first.
        mImageLoader.displayImage(OA_Application.getInstance().HTTP
                        + bean.getUrl(), imageView, options,
                animateFirstListener);
        System.out.println(bean);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Backslashes are removed before the address is handed on, so "img\/a.jpg" becomes
                // "img/a.jpg".
                String url = bean.getUrl().replace("\\", "");
                Intent intent = new Intent(getActivity(), ImageLook.class);
                intent.putExtra("url", url);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        });
        return view;
    }

    private void initDisplayOptions() {
        // Caches in memory and on disc; a RoundedBitmapDisplayer with radius 0 draws the bitmap
        // without rounded corners.
        options = new DisplayImageOptions.Builder().cacheInMemory(true) // 缓存在内存中
                .cacheOnDisc(true) // 缓存在SDcard中
                .displayer(new RoundedBitmapDisplayer(0))
                .build();
        mImageLoader = ImageLoader.getInstance();
        // The cache directory is looked up only for the log line.
        File cacheDir = StorageUtils.getCacheDirectory(context);
        Log.e("jj", "cacheDir path=" + cacheDir.getAbsolutePath());// 缓存地址
    }

    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    /**
     * The list is static, so every fragment shares one record of addresses already shown. It is
     * wrapped with Collections.synchronizedList, so each contains and add call is synchronized.
     */
    private static class AnimateFirstDisplayListener extends
            SimpleImageLoadingListener {

        static final List<String> displayedImages = Collections
                .synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // Only the first completed load of an address fades in over 500 ms and updates
                // touxiang. A later load of the same address, even in another fragment, appears
                // without animation and leaves touxiang unchanged.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                    OA_Application.getInstance().touxiang = imageView
                            .getDrawable();
                    System.out.println("获取图片");
                }
            }
        }
    }
}

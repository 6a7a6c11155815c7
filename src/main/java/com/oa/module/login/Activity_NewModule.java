/*
 * Shows three introduction pages in a swipeable pager. Activity_Login opens it after the first
 * login of this version. initVal builds a fixed array of three Fragment_NewModule pages, the last
 * one created with true as its second argument. The adapter serves pages straight from that array,
 * so the page count always equals the array length.
 */
package com.oa.module.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.oa.activity.R;

//新功能介绍页，仅在此版本首次登录时显示
public class Activity_NewModule extends FragmentActivity{
	
	private Fragment_NewModule[] fragments;
	private ViewPager viewPager;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_fragment_module);
		initView();
		initVal();
	}
	
	public void initView(){
		viewPager = (ViewPager)findViewById(R.id.viewPager);
	}
	
	public void initVal(){
		// The array must be filled before the adapter is attached, because getItem and getCount
		// read it.
		fragments = new Fragment_NewModule[3];
		fragments[0] = new Fragment_NewModule(0,false);
		fragments[1] = new Fragment_NewModule(1,false);
		fragments[2] = new Fragment_NewModule(2,true);
		MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(0);
	}
	
	class MyFragmentPagerAdapter extends FragmentStatePagerAdapter{  
	       
		FragmentManager fm;
		
        public MyFragmentPagerAdapter(FragmentManager fm) {  
            super(fm);
            this.fm = fm;
        }  

        @Override  
        public Fragment getItem(int arg0) {  
            // Returns the prebuilt instance for position arg0 instead of creating a new fragment.
            return fragments[arg0];  
        }  

        //必须实现getCount方法  
        @Override  
        public int getCount() {  
        	
            return fragments.length;  
        }  
    }  
}

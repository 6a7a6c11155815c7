/*
 * Counts uses per name in the private usetimes preferences, stored as a string. A missing name
 * reads as "0" and becomes "1".
 */
package com.oa.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class UseTimes {
	public static void setTimes(Context context,String name){
		SharedPreferences prefer = context.getSharedPreferences("usetimes", Context.MODE_PRIVATE);
		String val = prefer.getString(name, "0");
		SharedPreferences.Editor editor = prefer.edit();
		int newvalue=Integer.valueOf(val)+1;
		editor.putString(name,newvalue+"");
		editor.commit();
	}
	
	
	
}

/*
 * Shows or hides a progress dialog only when both it and its activity exist and the activity is
 * not finishing, so no dialog window is touched while the activity is closing.
 */
package com.oa.utils;

import android.app.Activity;

import com.oa.view.JProgressDialog;

public class Util_JProgressDialog {
    public static void start(JProgressDialog jProgressDialog,Activity activity){
        if(jProgressDialog!=null && activity != null && !activity.isFinishing()){
            jProgressDialog.show();
        }
    }
    public static void stop(JProgressDialog jProgressDialog,Activity activity){
        if(jProgressDialog!=null && activity != null &&!activity.isFinishing()){
            jProgressDialog.dismiss();
        }
    }
}

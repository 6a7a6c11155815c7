/*
 * Shows a short toast telling the user that a JSON response was malformed.
 */
package com.oa.utils;

import android.content.Context;
import android.widget.Toast;

public class Util_Toast {
    public static void show_Exception_Json(Context context) {
        Toast.makeText(context, "Json格式异常", Toast.LENGTH_SHORT).show();
    }
}

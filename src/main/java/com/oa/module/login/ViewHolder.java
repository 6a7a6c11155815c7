/*
 * Groups one TextView and one ImageView as package-visible fields, with no behaviour of its own.
 */
package com.oa.module.login;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {

	TextView textView;

	ImageView imageView;


}

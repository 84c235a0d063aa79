/*
 * Holds a row's create-time, title and type text views for reuse.
 */
package com.cloud.ls.adapter;

import android.widget.TextView;

class QuestionHolder {
	TextView tv_create_time;
	TextView tv_title;
	TextView tv_type;
}

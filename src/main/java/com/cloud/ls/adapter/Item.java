/*
 * Holds references to three TextViews and a delete Button for one list row.
 */
package com.cloud.ls.adapter;

import android.widget.Button;
import android.widget.TextView;

class Item {
	TextView tv_name;
	TextView tv_time;
	TextView tv_pro;
	Button btn_delete;
}

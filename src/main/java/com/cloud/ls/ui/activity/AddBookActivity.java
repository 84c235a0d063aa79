/*
 * Activity that only runs the base class creation and sets no layout, views or listeners.
 */
package com.cloud.ls.ui.activity;

import android.os.Bundle;

import com.cloud.ls.ui.BaseActivity;

public class AddBookActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}

package com.cloud.ls.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cloud.R;
import com.cloud.ls.bean.IconifiedText;

public class IconifiedTextView extends LinearLayout {
    private TextView mText = null;
    private ImageView mIcon = null;

    /**
     * This constructor creates no children. Calling setText or setIcon then throws
     * NullPointerException.
     */
    public IconifiedTextView(Context context) {
            super(context);
    }

    /**
     * The icon is added first, so in the horizontal layout it sits left of the text.
     */
    public IconifiedTextView(Context context, IconifiedText aIconifiedText) {
            super(context);
            // set the orientation of the outer linearlayout container
            this.setOrientation(HORIZONTAL);
            // create the imageview icon and set its drawable image
            mIcon = new ImageView(context);
            mIcon.setImageDrawable(aIconifiedText.getIcon());
            // pad the icon and add it to the main view of the object
            mIcon.setPadding(4, 10, 4, 10);
            this.addView(mIcon, new LinearLayout.LayoutParams(
                            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            
            // create text, set it and align it and add it to the view
            mText = new TextView(context);
            mText.setText(aIconifiedText.getText());
            mText.setPadding(4, 6, 4, 6);
            
            // setTextSize(float) takes scaled pixels (sp).
            mText.setTextSize(18);
            mText.setTextColor(context.getResources().getColor(R.color.black));
            
            mText.setMinWidth(0);
            mText.setMinHeight(0);
            
            mText.setGravity(Gravity.CENTER_VERTICAL);
            mText.setSingleLine();
            
            // FILL_PARENT gives the text the width left after the icon.
            this.addView(mText, new LinearLayout.LayoutParams(
                            LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
    }

    public void setText(String words) {
            mText.setText(words);
    }

    public void setIcon(Drawable bullet) {
            mIcon.setImageDrawable(bullet);
    }
}

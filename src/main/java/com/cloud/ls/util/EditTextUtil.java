/*
 * Gives an EditText a starting height and lets it grow with its text. Each overload sets the line
 * count and then attaches a watcher that, after every edit, raises the maximum to 100 lines and
 * ellipsizes at the end. Each call attaches one more watcher, so calling twice on the same view
 * runs that work twice.
 */
package com.cloud.ls.util;

import android.annotation.SuppressLint;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.cloud.ls.config.GlobalVar;

public class EditTextUtil
{
    private static final int LINES = 4;

    private static final int MAX_LINES = 100;

    public static void selfAdaptionLines(EditText et)
    {
        if (et.getLineCount() < LINES)
        {
            // setLines fixes both the minimum and the maximum at 4. The watcher later lifts only
            // the maximum, so the box stays at least 4 lines tall.
            et.setLines(LINES);
        }

        et.addTextChangedListener(new MTextWatcher(et));
    }

    public static void selfAdaptionLines(EditText et, int line)
    {
        et.setLines(line);

        et.addTextChangedListener(new MTextWatcher(et));
    }

    private static class MTextWatcher implements TextWatcher
    {

        private EditText textView;

        public MTextWatcher(EditText textView)
        {
            this.textView = textView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }

        @SuppressLint("NewApi")
        @Override
        public void afterTextChanged(Editable s)
        {
            GlobalVar.logger.i("Line = "+textView.getLineCount());
            textView.setMaxLines(MAX_LINES);
            textView.setEllipsize(TextUtils.TruncateAt.END);
        }
    }

}

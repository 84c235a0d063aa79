/*
 * Shows a two-row language list, Chinese at position 0 and English at position 1, and marks the
 * row matching the "Language" value stored in the private "Application" preferences. The adapter
 * works on the same list object as the activity, so a row tap clears every selected flag, sets the
 * tapped row and redraws. The done button then reads that shared list and saves "ch" for row 0 or
 * "en" for any other row. It then shows an alert whose OK button closes the screen. initView must
 * run before init, because init attaches the adapter to lv_language, which initView looks up.
 */
package com.cloud.ls.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.R;
import com.cloud.ls.bean.Language;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.util.DialogUtils;

import java.util.ArrayList;

/**
 * 语言设置
 */
public class LanguageSettingsActivity extends BaseActivity {
	/**
	 * The preferences file shared by init (read) and the done handler (write); both also use the
	 * key "Language", so a change here must be made in both places.
	 */
	private static final String FILE_NAME = "Application"; //存储文件名
	private ListView lv_language;
	private Button btn_done;
	private LanguageItemAdapter mAdapter;
	private ArrayList<Language> mLanguageList;
	  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_language_settings);
		initView();
		init();
	}
	
	private void initView() {
		lv_language = (ListView) findViewById(R.id.lv_language);
		btn_done = (Button) findViewById(R.id.btn_done);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_done.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// If no row is selected, index stays 0 and "ch" is saved. Example: the list
				// [Chinese: false, English: true] gives index 1, so "en" is stored.
				int index = 0;
				int size = mLanguageList.size();
				for (int i = 0; i < size; i++) {
					if (mLanguageList.get(i).selected) {
						index = i;
						break;
					}
				}
				String currentLanguate;
				// This mapping relies on init adding Chinese first and English second.
				if (index == 0) {
					currentLanguate = "ch";
				} else {
					currentLanguate = "en";
				}
				SharedPreferences sharedPreferences = getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("Language", currentLanguate);
				// commit writes synchronously, so the value is already stored before the alert
				// appears, even if the user leaves without pressing OK.
				editor.commit();
				DialogUtils.getAlertDialog(LanguageSettingsActivity.this, true)
						.setTitle(getResources().getString(R.string.title_alert))
						.setMessage(getResources().getString(R.string.toast_language_set_ok))
						.setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// overridePendingTransition is called right after finish so the
								// closing uses the back-slide animation instead of the default
								// one.
								finish();
								overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
							}
						})
						.show();
			}
		});
		
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			}
		});
	}
	
	private void init() {
		SharedPreferences sharedPreferences = getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE); 
		// A missing key falls back to "ch", so Chinese is marked on first use. A stored value
		// other than "ch" or "en" leaves both rows unselected.
		String currentLanguage = sharedPreferences.getString("Language", "ch");
		mLanguageList = new ArrayList<Language>();
		Language language = new Language();
		language.name = getResources().getString(R.string.language_ch);
		if (currentLanguage.equals("ch")) {
			language.selected = true;
		}
		mLanguageList.add(language);
		Language language1 = new Language();
		language1.name = getResources().getString(R.string.language_en);
		if (currentLanguage.equals("en")) {
			language1.selected = true;
		}
		mLanguageList.add(language1);
		mAdapter = new LanguageItemAdapter(this,mLanguageList);
		lv_language.setAdapter(mAdapter);
	}
	
	/**
	 * Holds the activity's own list rather than a copy, which is how row taps become visible to
	 * the done handler.
	 */
	public class LanguageItemAdapter extends BaseAdapter {  
        private LayoutInflater mInflater;  
        private ArrayList<Language> mLanguageList;  
        
         public LanguageItemAdapter(Context context, ArrayList<Language> languageList) {
        	mInflater = LayoutInflater.from(context);
        	mLanguageList = languageList;
        }
        
        public int getCount() {  
            return mLanguageList.size();  
        }  

        public Object getItem(int position) {  
            return mLanguageList.get(position);  
        }  

        public long getItemId(int position) {  
            return position;  
        }  

        public View getView(final int position, View convertView, ViewGroup parent) {    
        	final ViewHolder holder;
            if (convertView == null) {    
                convertView = mInflater.inflate(R.layout.language_item, parent, false);    
                holder = new ViewHolder();    
                holder.tv_language = (TextView) convertView.findViewById(R.id.tv_language);
                holder.iv_select_state = (ImageView) convertView.findViewById(R.id.iv_select_state);
                convertView.setTag(holder);    
            } else {    
                holder = (ViewHolder) convertView.getTag();    
            }   
            Language language = mLanguageList.get(position);    
            holder.tv_language.setText(language.name);
            // Only a row whose flag is set shows the check icon; GONE removes the icon's space on
            // the other rows.
            if (language.selected) {
            	holder.iv_select_state.setVisibility(View.VISIBLE);
            } else {
            	holder.iv_select_state.setVisibility(View.GONE);
            }
            // The listener is set again on every bind because recycled row views would otherwise
            // keep the position of the row they showed before.
            convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int size = mLanguageList.size();
					for (int i = 0; i < size; i++) {
						mLanguageList.get(i).selected = false;
					}
					// Clearing every flag first keeps exactly one row selected after a tap.
					mLanguageList.get(position).selected = true;
					notifyDataSetChanged();
				}
			});
            return convertView;    
        }    
    } 
     
    /**
     * Caches the two child views per row view through setTag, so recycled rows skip findViewById.
     */
    static class ViewHolder {    
        TextView tv_language;    
        ImageView iv_select_state;
    }    
}

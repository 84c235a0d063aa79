/*
 * Shows a project's dynamics as a list that mixes date header rows with entry rows, taken from a
 * serializable list passed in the intent. The adapter uses each item's Type to choose one of two
 * row layouts, and each layout has its own view holder, so recycled rows are re-bound without
 * repeated lookups. The start and end date fields open a date picker seeded with the field's
 * current text, and the cancel button hides the search panel.
 */
package com.cloud.ls.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloud.R;
import com.cloud.ls.bean.ProjectDynamic;
import com.cloud.ls.config.WSUrl;
import com.cloud.ls.ui.BaseFragmentActivity;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.util.DateTimePickerUtils;
import com.cloud.ls.util.image.SmartImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class ProjectDynamicActivity extends BaseFragmentActivity {
    private Button btn_cancel;
    private ListView lv_dynamic;
    private RelativeLayout rl_search;
    private String mProjectId;
    private EditText et_start_date;
    private EditText et_end_date;
    private SimpleDateFormat mYmdFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * These public tags name the start and end date picker instances.
     */
    public static final String START_DATEPICKER_TAG = "StartDatePicker";
    public static final String END_DATEPICKER_TAG = "EndDatePicker";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_project_dynamic);
        initView();
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume creates a new dialog, replacing the one made in initView.
        mCustomProgressDialog = CustomProgressDialog
                .createDialog(ProjectDynamicActivity.this);
    }

    private void initView() {
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        lv_dynamic = (ListView) findViewById(R.id.lv_dynamic);
        et_start_date = (EditText) findViewById(R.id.et_start_date);
        et_end_date = (EditText) findViewById(R.id.et_end_date);
        rl_search = (RelativeLayout) findViewById(R.id.rl_search);
        mCustomProgressDialog = CustomProgressDialog
                .createDialog(ProjectDynamicActivity.this);
        Calendar.getInstance();
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProjectDynamicActivity.this.finish();
                ProjectDynamicActivity.this.overridePendingTransition(
                        R.anim.back_left_in,
                        R.anim.back_right_out);
            }
        });

        et_start_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker writes the chosen value back into the same field, starting from its
                // current text.
                DateTimePickerUtils.selectActualTime(ProjectDynamicActivity.this,
                        null, et_start_date, et_start_date.getText().toString(),
                        272);
            }
        });
        et_end_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DateTimePickerUtils.selectActualTime(ProjectDynamicActivity.this,
                        null, et_end_date, et_end_date.getText().toString(), 272);
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel only hides the search panel; the field contents and the list stay
                // unchanged.
                rl_search.setVisibility(View.GONE);
            }
        });
    }

    private void init() {
        mProjectId = this.getIntent().getStringExtra("ID");
        ArrayList<ProjectDynamic> dynamicList =
                (ArrayList<ProjectDynamic>) this.getIntent().getSerializableExtra("Dynamic");
        // A missing extra leaves the list without an adapter, so it shows nothing.
        if (dynamicList != null) {
            lv_dynamic.setAdapter(new ProjectDynamicAdapter(this, dynamicList));
        }


    }


    /**
     * This holder caches the single text view of a date header row (type 0).
     */
    static class ViewHolder1 {
        TextView tv_date;
    }

    /**
     * This holder caches the avatar, description, operator and time views of an entry row (type
     * 1).
     */
    static class ViewHolder2 {
        SmartImageView iv_head;
        TextView tv_desc;
        TextView tv_operator;
        TextView tv_time;
    }

    public class ProjectDynamicAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;
        private ArrayList<ProjectDynamic> mProjectDynamics;

        public ProjectDynamicAdapter(Context context, ArrayList<ProjectDynamic> projectDynamics) {
            super();
            mInflater = LayoutInflater.from(context);
            mProjectDynamics = projectDynamics;
        }

        /**
         * ListView requires every getItemViewType value to lie in 0 to getViewTypeCount() - 1.
         * Because Type is returned unchanged, every item's Type must be 0 or 1.
         */
        final private int VIEW_TYPE = 2;
        final private int TYPE_1 = 0;
        final private int TYPE_2 = 1;

        @Override
        public int getCount() {
            return mProjectDynamics.size();
        }

        @Override
        public Object getItem(int position) {
            return mProjectDynamics.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so row ids cannot tell items apart.
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            return mProjectDynamics.get(position).Type;
        }

        @Override
        public int getViewTypeCount() {
            return VIEW_TYPE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder1 holder1 = null;
            ViewHolder2 holder2 = null;
            // The same type value chooses both the layout to inflate and the fields to bind below.
            int type = getItemViewType(position);
            ProjectDynamic item = mProjectDynamics.get(position);
            // A new row is inflated with a matching holder stored as its tag. ListView recycles a
            // view only into a row of the same view type, so the casts in the else branch match
            // the layout.
            if (convertView == null) {
                switch (type) {
                    case TYPE_1:
                        convertView = mInflater.inflate(R.layout.project_dynamic_date_item, parent, false);
                        holder1 = new ViewHolder1();
                        holder1.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
                        convertView.setTag(holder1);
                        break;
                    case TYPE_2:
                        convertView = mInflater.inflate(R.layout.project_dynamic_content_item, parent, false);
                        holder2 = new ViewHolder2();
                        holder2.iv_head = (SmartImageView) convertView.findViewById(R.id.iv_head);
                        holder2.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
                        holder2.tv_operator = (TextView) convertView.findViewById(R.id.tv_operator);
                        holder2.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                        convertView.setTag(holder2);
                        break;
                }
            } else {
                switch (type) {
                    case TYPE_1:
                        holder1 = (ViewHolder1) convertView.getTag();
                        break;
                    case TYPE_2:
                        holder2 = (ViewHolder2) convertView.getTag();
                        break;
                }
            }
            switch (type) {
                case TYPE_1:
                    holder1.tv_date.setText(item.Date);
                    break;
                case TYPE_2:
                    if (item.Face != null) {
                        // Backslashes become forward slashes before the avatar prefix is added;
                        // for example, "a\b.png" becomes the prefix followed by "a/b.png".
                        String fixUrl = item.Face.replace('\\', '/');
                        String avatarPrefix = WSUrl.getInstance().avatar_URL_Prefix();
                        holder2.iv_head.setImageUrl(avatarPrefix + fixUrl);
                    } else {
                        // A null Face shows the default drawable, which also clears any avatar
                        // left on a recycled row.
                        holder2.iv_head.setImageResource(R.drawable.ic_curing_mainantence);
                    }

                    // The split is on the two literal characters "/n", not a newline, and the
                    // pieces are joined with real line breaks; for example, "Start/nDone" displays
                    // as two lines.
                    String[] array = item.Description.split("/n");
                    StringBuffer sb = new StringBuffer();
                    for (int i = 0; i < array.length; i++) {
                        if (i > 0) {
                            sb.append("\n");
                        }
                        sb.append(array[i]);
                    }
                    holder2.tv_desc.setText(sb.toString());
                    holder2.tv_time.setText(item.Time);
                    holder2.tv_operator.setText(item.Operator);
                    break;
            }
            return convertView;
        }
    }
}

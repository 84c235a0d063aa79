/*
 * Displays a work record passed in the Detail extra as date, percentage and description, and lists
 * its attachments with a per-file state. Each Files entry becomes a FileItem whose status is 1
 * when the file is already on the device and 2 when it is not. Tapping an item opens it when
 * status is 1; otherwise it starts a download and sets status 3. The download listener then moves
 * the item to 1 or 2 and refreshes the adapter, which the list builds after its loop.
 */
package com.cloud.ls.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.adapter.FileItemAdapter;
import com.cloud.ls.bean.FileItem;
import com.cloud.ls.bean.Files;
import com.cloud.ls.bean.WorkRecDetail;
import com.cloud.ls.ui.BaseFragmentActivity;
import com.cloud.ls.ui.listener.OnFileItemClickListener;
import com.cloud.ls.util.FileDownload;
import com.cloud.ls.util.FilesOpen;
import com.cloud.ls.util.ListViewUtility;

import java.util.ArrayList;

public class WorkRecDetailActivity extends BaseFragmentActivity {
    private TextView tv_time, tv_percentage;
    private EditText et_description;
    private ListView lv_files;
    /**
     * Backing list for the adapter. Clicks and download callbacks change its FileItem objects in
     * place, and notifyDataSetChanged redraws them.
     */
    private ArrayList<FileItem> mFileItems;
    private FileItemAdapter mFileItemAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_rec_detail);
        initView();
        init();
    }

    private void initView() {
        btn_back = (Button) findViewById(R.id.btn_back);
        tv_time = (TextView) findViewById(R.id.tv_filename);
        tv_percentage = (TextView) findViewById(R.id.tv_percentage);
        et_description = (EditText) findViewById(R.id.et_description);
        lv_files = (ListView) findViewById(R.id.lv_files);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.back_left_in,
                        R.anim.back_right_out);
            }
        });
    }

    private void init() {
        WorkRecDetail detail = (WorkRecDetail) getIntent()
                .getSerializableExtra("Detail");
        // show only the date part before the 'T' separator, if there is one
        String recTime = detail.WorkRec.WorkRecTime;
        // indexOf takes the character code as an int; a result of -1 keeps the whole string.
        int dateEnd = recTime.indexOf(84);
        tv_time.setText(dateEnd >= 0 ? recTime.substring(0, dateEnd) : recTime);
        tv_percentage.setText(detail.WorkRec.Percentage + "");
        et_description.setText(detail.WorkRec.WorkDescription);
        loadListViewFromFiles(detail.Files);
    }

    private void loadListViewFromFiles(ArrayList<Files> files) {
        mFileItems = new ArrayList<FileItem>();
        // A null list leaves the ListView with no adapter at all.
        if (files != null) {
            for (final Files f : files) {
                final FileItem fi = new FileItem();
                fi.id = f.ID;
                fi.fileName = f.Filename;
                fi.fileMsg = f.UploadTime;
                fi.extName = f.Extname;
                // Status 1 means the file is present locally and 2 means it must be downloaded;
                // the click listener tests only for 1.
                if (fi.checkFileExist()) {
                    fi.status = 1;
                } else {
                    fi.status = 2;
                }
                String ext = f.Extname;
                // FilesType 3 takes priority over the extension check. Otherwise extensions are
                // compared case-sensitively, so "JPG" gets ic_other.
                if (f.FilesType == 3) {
                    fi.iconRes = R.drawable.ico_file_control;
                } else {
                    if (ext.equals("txt")) {
                        fi.iconRes = R.drawable.ic_txt;
                    } else if (ext.equals("doc") || ext.equals("docx")) {
                        fi.iconRes = R.drawable.ic_doc;
                    } else if (ext.equals("pdf")) {
                        fi.iconRes = R.drawable.ic_pdf;
                    } else if (ext.equals("jpg") || ext.equals("png")) {
                        fi.iconRes = R.drawable.ic_jpg;
                    } else if (ext.equals("xls") || ext.equals("xlsx")) {
                        fi.iconRes = R.drawable.ic_xls;
                    } else {
                        fi.iconRes = R.drawable.ic_other;
                    }
                }
                // The callback reads mFileItemAdapter, which is assigned after this loop;
                // downloads start only from a click, and by then it is set.
                fi.setDownloadListener(new FileDownload.OnFileDownloadListener() {
                    @Override
                    public void onDownloadResponse(String path, boolean isSucceed) {
                        if (isSucceed) {
                            fi.status = 1;
                        } else {
                            fi.status = 2;
                        }
                        mFileItemAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onProgress(long fileLength, long downloadLength) {
                    }
                });
                mFileItems.add(fi);
            }
            this.mFileItemAdapter = new FileItemAdapter(this, mFileItems,
                    mFileItemClickListener);
            this.lv_files.setAdapter(mFileItemAdapter);
            // The list is measured after setAdapter because its height is computed from the
            // adapter's children.
            new ListViewUtility().setListViewHeightBasedOnChildren(lv_files);
        }
    }

    private OnFileItemClickListener mFileItemClickListener = new OnFileItemClickListener() {
        @Override
        public void onClick(FileItem fileItem) {
            if (fileItem.status == 1) {
                if (!FilesOpen.open(WorkRecDetailActivity.this,
                        fileItem.getFilePath())) {
                    Toast.makeText(
                            getApplicationContext(),
                            getResources().getString(
                                    R.string.toast_file_cannot_open),
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                // Any status other than 1, including 3, starts a download through the item with
                // the adapter. The item is then marked 3 until the download listener sets it to 1
                // or 2.
                fileItem.download("", mEntId, mFileItemAdapter);
                fileItem.status = 3;
            }
        }

        @Override
        public void onLongClick(FileItem fileItem) {
        }
    };
}

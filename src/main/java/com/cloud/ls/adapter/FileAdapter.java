/*
 * Lists a task's attachments in a slide-to-reveal list, with a delete button behind each row.
 * getView sets the row's icon from its download status and type. It uses a cached thumbnail for
 * downloaded pictures and shows the delete button only for the user's own uploads when the hosting
 * TaskFilesActivity allows deletion. A row tap chooses among online preview, playing a voice clip,
 * opening a local file or starting a download, based on the item's status (1 downloaded, 2 not yet
 * downloaded, 3 downloading). Deleting asks for confirmation, then calls a web API with retries.
 * On success it removes the file from the activity's lists and from this adapter, and deletes its
 * local copies.
 */
package com.cloud.ls.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.WebApi;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cloud.ls.bean.FileItem;
import com.cloud.ls.bean.FileMap;
import com.cloud.ls.bean.ReturnInfo;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.sqlite.DBManager;
import com.cloud.ls.ui.activity.AttachmentPreviewActivity;
import com.cloud.ls.ui.activity.TaskFilesActivity;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.ui.view.ProcessImageView;
import com.cloud.ls.util.DensityUtil;
import com.cloud.ls.util.DialogUtils;
import com.cloud.ls.util.DrawableHelper;
import com.cloud.ls.util.FileType;
import com.cloud.ls.util.FilesOpen;
import com.cloud.ls.util.TextUtil;
import com.google.gson.Gson;
import com.roamer.slidelistview.SlideBaseAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 附件列表适配器
 */
public class FileAdapter extends SlideBaseAdapter {

    private ArrayList<FileItem> mFiles;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Player handed in by the caller; may be null, in which case the first voice tap creates one
     * and later taps reuse it.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * Set when the constructor's flag equals 1; it picks DeleteTempFileById instead of
     * DeleteFileById.
     */
    private boolean isTemp; // 是否为临时文件
    private String mTokenWithDB;
    private String mEntID;
    private DrawableHelper mDrawableHelper;
    /**
     * Thumbnail edge in pixels, 40dp converted for the screen density and passed to
     * DrawableHelper.
     */
    private int size;
    private Resources mResources;
    /**
     * Copied once from the activity at construction; later changes to the activity's flag do not
     * reach the adapter.
     */
    private boolean isDelete; // 是否可以删除
    private String mEntUserID;
    private TaskFilesActivity mTaskFilesActivity;
    private DBManager mDbManager;

    public FileAdapter(Context context, ArrayList<FileItem> cursor,
            MediaPlayer player, int isTemp) {
        super(context);

        mContext = context;
        mInflater = LayoutInflater.from(context);
        mFiles = cursor;
        mMediaPlayer = player;
        this.isTemp = 1 == isTemp;
        mEntUserID = GlobalVar.getEntUserId();
        mEntID = GlobalVar.getEntId();
        mTokenWithDB = GlobalVar.getTokenWithDb();
        mDrawableHelper = new DrawableHelper(context);
        size = DensityUtil.dip2px(context, 40f);
        mResources = mContext.getResources();
        // The adapter needs a TaskFilesActivity host: it reads its delete flag here and edits its
        // file lists after a delete.
        mTaskFilesActivity = (TaskFilesActivity) context;
        isDelete = mTaskFilesActivity.isDelete;
        mDbManager = DBManager.getInstant(mContext);
    }

    /**
     * 停止全部下载
     */
    public void stopDown() {
        // Asks every item to stop its download; an empty or null list is a no-op.
        if (mFiles == null || mFiles.size() == 0) {
            return;
        }
        for (FileItem file : mFiles) {
            file.stopDown();
        }
    }

    public class ViewHolder {
        public ProcessImageView iv_fileIcon;
        TextView tv_fileName;
        TextView tv_fileMsg;
        TextView tv_fileLocation; // No need
        Button btn_delete;
    }

    /**
     * Visible row layout for SlideBaseAdapter; every position uses the same one.
     */
    @Override
    public int getFrontViewId(int arg0) {
        return R.layout.file_item_new;
    }

    /**
     * Layout revealed by sliding the row sideways; it holds btn_delete.
     */
    @Override
    public int getRightBackViewId(int arg0) {
        return R.layout.row_right_back_view;
    }

    @Override
    public int getCount() {
        return mFiles.size();
    }

    @Override
    public Object getItem(int position) {
        return mFiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // 没有缓存
        if (convertView == null) {
            convertView = createConvertView(position);
            holder = new ViewHolder();
            holder.iv_fileIcon = (ProcessImageView) convertView
                    .findViewById(R.id.iv_file_icon);
            holder.tv_fileName = (TextView) convertView
                    .findViewById(R.id.tv_file_name);
            holder.tv_fileMsg = (TextView) convertView
                    .findViewById(R.id.tv_file_msg);
            holder.tv_fileLocation = (TextView) convertView
                    .findViewById(R.id.tv_file_location);
            holder.btn_delete = (Button) convertView
                    .findViewById(R.id.btn_delete);
            convertView.setTag(holder);

            // 缓存
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 每个item
        final FileItem item = mFiles.get(position);
        // Points the item at the holder that currently shows it; recycling rebinds the holder to
        // other items, so this link is refreshed on every bind.
        item.holder = holder;

        // 文件扩展名
        final String strExtName = item.extName;

        // 文件名称
        final String strFileName = item.fileName;

        final boolean isPicture = FileType.isPicture(strExtName);

        // 上传人 ID 是否是自己
        final boolean isSender = isSender(item.uploadID);

        // Finished or not-yet-downloaded items show a full progress ring; status 3 keeps whatever
        // progress the holder already has.
        int status = item.status;
        if (status == 1) {
            holder.iv_fileIcon.setProgress(100);

        } else if (status == 2) {
            holder.iv_fileIcon.setProgress(100);
        }

        // 取得资源文件ID
        final String strFileId = item.id;

        // Only pictures with status 1 have a thumbnail; if DrawableHelper finds none, the type
        // icon for the extension is used instead.
        if (isPicture && status == 1) {

            // 图片从缩略图文件取得
            Drawable drawable = mDrawableHelper.getDrawableWithName(strFileId,
                    size);
            if (drawable == null) {
                int resId = FileType.getAttachmentIcon(strExtName); // 附件图标ID
                // 没有缩略图将图标设成默认图片
                holder.iv_fileIcon.setImageResource(resId);

            } else {

                // 存在缩略图，显示缩略图
                holder.iv_fileIcon.setImageDrawable(drawable);
            }

        } else {
            // 选择相应的图标
            int resId = FileType.getAttachmentIcon(strExtName); // 附件图标ID
            holder.iv_fileIcon.setImageResource(resId);
        }

        // 文件名称
        holder.tv_fileName.setText(TextUtil.stringFilter(strFileName));

        // Hidden first and shown only for a non-empty message, so a recycled row drops the
        // previous item's text.
        holder.tv_fileMsg.setVisibility(View.GONE);
        String strFileMsg = item.fileMsg;

        if (strFileMsg != null && !strFileMsg.isEmpty()) {
            holder.tv_fileMsg.setVisibility(View.VISIBLE);
            holder.tv_fileMsg.setText(item.fileMsg);
        }

        // Delete needs both: the uploader ID equals the current user's, and the activity allowed
        // deletion. The else branch hides the button again on recycled rows.
        if (isSender && isDelete) {

            // 显示删除按钮
            holder.btn_delete.setVisibility(View.VISIBLE);
            holder.btn_delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // 确认是否删除文件
                    confirmDeleteFiles(item, position);
                }
            });

        } else {
            holder.btn_delete.setVisibility(View.GONE);
        }

        // Online preview takes priority over local state; otherwise status 1 opens or plays the
        // file, 3 only warns, and 2 starts a download.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // 是否能够在线预览
                boolean isOnline = FileType.isPreviewOnline(strExtName);
                if (isOnline) {

                    // 在线预览
                    jumpToAttachmentPreview(item.id);

                } else {

                    // 判断是否成功下载
                    if (1 == item.status) { // 下载成功

                        // 判断是否为语音
                        boolean isVoice = FileType.isVoice(strExtName);
                        if (isVoice) {

                            // MediaPlayer accepts a new data source only after a reset, so an
                            // existing player is stopped and reset before reuse.
                            if (mMediaPlayer == null) {
                                mMediaPlayer = new MediaPlayer();
                            } else {
                                mMediaPlayer.stop();
                                mMediaPlayer.reset();// 重置多媒体
                            }
                            try {// 设置数据源
                                // The file is expected at LTOOLS_DIR plus id, dot and extension:
                                // id "a1" with extension "amr" gives LTOOLS_DIR + "a1.amr". Each
                                // failure type shows the same "cannot open" toast.
                                String strPath = GlobalVar.LTOOLS_DIR
                                        + item.id + "." + item.extName;
                                mMediaPlayer.setDataSource(strPath);
                                mMediaPlayer.prepare();// 准备播放
                                mMediaPlayer.start();// 开始播放
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                                FileAdapter.this.toastMsg(R.string.toast_file_cannot_open);
                            } catch (SecurityException e) {
                                e.printStackTrace();
                                FileAdapter.this.toastMsg(R.string.toast_file_cannot_open);
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                                FileAdapter.this.toastMsg(R.string.toast_file_cannot_open);
                            } catch (IOException e) {
                                e.printStackTrace();
                                FileAdapter.this.toastMsg(R.string.toast_file_cannot_open);
                            }

                        } else if (!isOnline){

                            // 打开文件
                            String strFilePath; // 文件本地路径
                            // Pictures resolve their local path through DrawableHelper; other
                            // types look up the FileMap saved in the local database by file ID.
                            if (isPicture) {
                                strFilePath = mDrawableHelper
                                        .getSrcPathWithFileId(strFileId);
                            } else {
                                FileMap fileMap = mDbManager
                                        .selectFileByID(strFileId);
                                strFilePath = fileMap.getFilePath();
                            }

                            boolean isOk = FilesOpen.open(mContext,
                                    strFilePath);
                            if (!isOk) {
                                FileAdapter.this.toastMsg(R.string.toast_file_cannot_open);

                            }
                        }

                    } else if (3 == item.status) { // 下载中

                        FileAdapter.this.toastMsg(R.string.toast_file_downloading);

                    } else if (2 == item.status) { // 还没下载

                        // 判断是否正在下载状态
                        if (3 == item.status) { // 下载中

                            FileAdapter.this.toastMsg(R.string.toast_file_downloading);

                        } else if (2 == item.status) { // 还没下载

                            // Status moves to 3 before the download begins, so further taps on
                            // this row only show the "downloading" toast.
                            item.status = 3; // 下载中

                            ViewHolder holder = (ViewHolder) view.getTag();
                            holder.iv_fileIcon.setProgress(0);

                            item.download(mTokenWithDB, mEntID, FileAdapter.this);
                            FileAdapter.this.toastMsg(R.string.toast_start_download);
                            // Redraws the list so the row shows its reset progress and the new
                            // status.
                            FileAdapter.this.notifyDataSetChanged();
                        }
                    }
                }
            }
        });

        return convertView;
    }

    /**
     * 跳转到文件在线预览
     *
     * @param strFileID
     *            文件ID
     */
    private void jumpToAttachmentPreview(String strFileID) {

        // Null or blank IDs, after trimming, do nothing; otherwise the trimmed ID is sent as
        // "FILE_ID".
        if (strFileID == null) {
            return;
        }

        strFileID = strFileID.trim();
        if (strFileID.isEmpty()) {
            return;
        }

        // 跳转在线预览
        Intent intent = new Intent(mContext, AttachmentPreviewActivity.class);
        intent.putExtra("FILE_ID", strFileID);
        mContext.startActivity(intent);

    }

    /**
     * Toast 显示消息
     * 
     * @param strID
     *            消息ID
     */
    private void toastMsg(final int strID) {

        // Negative IDs and resources that resolve to blank text are skipped without a toast.
        if (strID < 0) {
            return;
        }

        String strMsg = mResources.getString(strID);
        if (strMsg == null || strMsg.trim().isEmpty()) {
            return;
        }

        Toast.makeText(mContext, strMsg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 确认删除文件
     * 
     * @param item
     *            需要删除的文件
     */
    private void confirmDeleteFiles(final FileItem item,
            final int intPosition) {

        // 弹出确认对话框
        // 构建对话框Builder
        String strTitle = mResources.getString(R.string.title_alert);
        String strMessage = mResources
                .getString(R.string.alert_delete_file_confirm);
        String strOK = mResources.getString(R.string.btn_ok);
        String strCancel = mResources.getString(R.string.btn_cancel);

        // Only the OK button acts; it passes the item's ID and the row position on to deleteFiles,
        // while Cancel just closes the dialog.
        DialogUtils.getAlertDialog(mContext, true).setTitle(strTitle)
                .setMessage(strMessage)
                .setPositiveButton(strOK, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // 删除附件，调用web API
                        deleteFiles(item.id, intPosition);
                    }

                }).setNegativeButton(strCancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        return;
                    }

                }).show();
    }

    /**
     * 删除缓存文件：删除文件fileId及其缩略图
     * 
     */
    private void deleteLocalFile(String strFileId) {

        // 消息ID为空
        if (strFileId == null) {
            return;
        }

        // 已经存在相应的缩略图
        String strFullName = mDrawableHelper
                .deleteDrawableWithFileName(strFileId);

        if (strFullName == null || strFullName.trim().isEmpty()) {
            return;
        }

        StringBuilder builder = new StringBuilder(GlobalVar.LTOOLS_DIR);
        builder.append(strFullName);

        // 原文件路径
        String strFilePath = builder.toString();

        // 删除原文件
        this.deleteLocalFileWithPath(strFilePath);

        // 删除缩略文件（图片，视屏）
        String strThumbnail = strFilePath.replace(GlobalVar.LTOOLS_DIR,
                GlobalVar.LTOOLS_THUMBNAIL_DIR);
        // The thumbnail and cache copies share the original's name and differ only in directory,
        // found by swapping the LTOOLS_DIR prefix for the other folder.
        this.deleteLocalFileWithPath(strThumbnail);

        // 删除缓冲文件
        String strCahcePath = strFilePath.replace(GlobalVar.LTOOLS_DIR,
                GlobalVar.LTOOLS_CACHE_DIR);
        this.deleteLocalFileWithPath(strCahcePath);

    }

    /**
     * 删除指定路径下的文件，如果存在的话
     * 
     * @param filePath
     *            文件路径
     */
    private void deleteLocalFileWithPath(String filePath) {

        if (filePath == null || filePath.trim().isEmpty()) {
            return;
        }

        // Deletes only a file that exists; null or blank paths are ignored.
        File file = new File(filePath);
        if (file.exists()) {

            // 删除文件
            file.delete();
        }
    }

    /**
     * 上传人 ID 是否是自己
     * 
     * @param uploadID
     *            上传人ID
     * @return 自己上传 -> true， 否则 -> false
     */
    private boolean isSender(String uploadID) {

        // With no current user ID, no item counts as the user's own, so no delete button appears.
        if (mEntUserID != null) {
            return mEntUserID.equals(uploadID);
        }

        return false;
    }

    /**
     * 删除文件 调用WebApi。
     * 
     * @param fileId
     *            文件ID
     * @param intPosition
     *            位置
     */
    private void deleteFiles(final String fileId, final int intPosition) {

        // Null or empty IDs return before any dialog or request.
        if (fileId == null || fileId.isEmpty()) {
            return;
        }

        // 显示 ProgressDialog
        final CustomProgressDialog progressDialog = CustomProgressDialog.createDialog(mContext);
        progressDialog.show();

        // The request carries the database token read fresh from GlobalVar and the file ID.
        HashMap<String, Object> map = new HashMap<String, Object>();
        final String strTokenWithDB = GlobalVar.getTokenWithDb();
        map.put("token", strTokenWithDB);
        map.put("id", fileId);

        String strMethod;
        if (isTemp) {
            strMethod = "DeleteTempFileById";
        } else {
            strMethod = "DeleteFileById";
        }

        final WebApi delete = new WebApi(map, strMethod);
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                // The progress dialog closes on any server reply, before the result is checked.
                progressDialog.cancel();
                GlobalVar.logger.i(response);
                String result = response.toString();
                Gson gson = new Gson();
                ReturnInfo ri = gson.fromJson(result, ReturnInfo.class);

                // A ReturnInfo with IsError set shows the failure toast and leaves every list and
                // local file untouched.
                if (ri.IsError) {
                    FileAdapter.this.toastMsg(R.string.toast_delete_fail);
                    return;
                }

                // 删除原细目 FileItem
                mTaskFilesActivity.files.remove(intPosition);
                // The activity's files list loses the entry at the tapped position, and when the
                // business type is 23 its qaFiles list loses the same position too.
                if (23 == mTaskFilesActivity.mBusinessType) {
                    mTaskFilesActivity.qaFiles.remove(intPosition);
                }

                FileAdapter.this.toastMsg(R.string.toast_delete_success);

                // 刷新本地列表
                if (mFiles == null || mFiles.isEmpty()) {
                    return;
                }

                // The adapter's own list is searched by ID rather than position; the loop breaks
                // after the first match so removing it does not shift the indices still to be
                // visited. If mFiles is null or empty the method returns first, and the local
                // copies are not deleted.
                int len = mFiles.size();
                for (int i = 0; i < len; ++i) {
                    FileItem fileItem = mFiles.get(i);
                    if (fileId.equals(fileItem.id)) {
                        mFiles.remove(fileItem);
                        FileAdapter.this.notifyDataSetChanged();
                        break;
                    }
                }

                // 删除缓存文件
                FileAdapter.this.deleteLocalFile(fileId);

            }

        };

        // The counter lives in this listener, so it counts failures for this one delete request
        // only.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            int count = 0;

            @Override
            public void onErrorResponse(VolleyError error) {

                GlobalVar.logger.i(error.getMessage());
                // Compares before incrementing: with TRY_CONNECT_COUNT at 3, errors one to four
                // each trigger requestAgain and the fifth gives up. The progress dialog stays open
                // through the retries.
                if (count++ > GlobalVar.TRY_CONNECT_COUNT) {

                    FileAdapter.this.toastMsg(R.string.toast_delete_fail);
                    progressDialog.cancel();

                } else {
                    // 继续请求
                    delete.requestAgain();
                }
            }
        };

        // 请求反馈
        delete.request(responseListener, errorListener);
    }

    /**
     * Returning 0 gives the row no left-side back view, so only the right slide is offered.
     */
    @Override
    public int getLeftBackViewId(int arg0) {
        return 0;
    }

}

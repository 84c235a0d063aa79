/*
 * Downloads one URL to a local file on a new background thread and reports back through a Handler.
 * The worker posts progress deltas while copying and a success or failure message at the end. The
 * Handler adds up the progress and calls the listener on the thread that created the object. Set
 * the listener before downLoad, because every Handler message calls it. closeDownLoad only raises
 * a flag that the copy loop checks between chunks.
 */
package com.cloud.ls.util;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * @ClassName: FileDownload 文件下载
 */
public class FileDownload
{

    private OnFileDownloadListener listener;

    private boolean isClose;

    private String urlStr;

    private String path;

    private long fileLength;
    private long progress;

    /**
     * No Looper is passed, so messages run on the thread that built this object, and that thread
     * must have one. The codes are 1 for success with the saved path, 2 for failure with null, and
     * 3 for a byte count to add to progress.
     */
    private Handler mHandler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1:// 成功
                    listener.onDownloadResponse(path, true);
                    break;

                case 2:// 失败
                    listener.onDownloadResponse(null, false);
                    break;
                case 3:// 进度
                    // Each message carries only the bytes read since the last report, so the
                    // running total is kept here. Two reports of 4096 and 8192 give a progress of
                    // 12288.
                    progress += (Integer) msg.obj;
                    listener.onProgress(fileLength, progress);
                    break;

            }
        }
    };

    /**
     * 
     * @param path 保存在手机上的路径，包括文件名
     * @param urlStr 下载链接
     */
    public FileDownload(String path, String urlStr)
    {
        this.path = path;
        this.urlStr = urlStr;

    }

    /**
     * @description : 停止下载
     */
    public void closeDownLoad()
    {
        isClose = true;
    }

    /**
     * @description : 开始下载
     */
    public void downLoad()
    {
        new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    URL url = new URL(urlStr);
                    URLConnection urlConnection = url.openConnection();
                    urlConnection.setConnectTimeout(1000000);

                    // This value is used both for progress reporting and for the final
                    // completeness check.
                    fileLength = urlConnection.getContentLength();

                    InputStream inputStream = urlConnection.getInputStream();
                    byte[] buffer = new byte[1024 * 4];
                    OutputStream os = new FileOutputStream(path);

                    int len = 0;
                    int count = 0;
                    long time = System.currentTimeMillis();
                    while ((len = inputStream.read(buffer)) != -1)
                    {
                        os.write(buffer, 0, len);
                        count += len;
                        // The chunk just read is written before the flag is checked. A stopped
                        // download leaves a short file, so it ends below in failure and deletion.
                        if (isClose)
                        {
                            break;
                        }
                        // 每隔400毫秒上报一次新增的字节数
                        if (System.currentTimeMillis() - time > 400)
                        {
                            mHandler.sendMessage(mHandler.obtainMessage(3, Integer.valueOf(count)));
                            time = System.currentTimeMillis();
                            count = 0;
                        }

                    }
                    os.close();
                    inputStream.close();

                    File file = new File(path);
                    if (!file.exists())
                    {
                        mHandler.sendEmptyMessage(2);
                    }
                    else
                    {
                        // Success means the saved size equals the Content-Length header. Any other
                        // size reports failure and deletes the partial file.
                        if (file.length() == fileLength)
                        {
                            mHandler.sendEmptyMessage(1);

                        }
                        else
                        {
                            mHandler.sendEmptyMessage(2);
                            file.delete();
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(2);
                }
            }
        }).start();
    }

    public void setOnFileDownloadListener(OnFileDownloadListener listener)
    {
        this.listener = listener;
    }

    public interface OnFileDownloadListener
    {
        public void onDownloadResponse(String localPath, boolean isSuccess);

        public void onProgress(long fileLength, long progress);
    }
}

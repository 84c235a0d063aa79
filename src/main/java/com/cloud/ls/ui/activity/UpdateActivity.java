/*
 * Downloads a new APK of the app and hands it to the package installer only when its signature
 * matches the installed app. onCreate binds the views and then calls onStartCommand, which deletes
 * any earlier APK and its .tmp file under LTOOLS_DIR before starting FileDownload. The download
 * listener checks a finished file with isSignedLikeThisApp: a failing file is deleted and a
 * failure toast shown, a passing one opens the install screen, and a failed download shows the
 * same toast.
 */
package com.cloud.ls.ui.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.util.FileDownload;

import java.io.File;
import java.util.Arrays;

public class UpdateActivity extends BaseActivity {
    
    private Handler mDownloadHandler = new Handler();
    public ProgressBar mProgressBar;
    private TextView tv_progress;
    private long mURLTask;
    private Handler mHandler = new Handler();
    private TextView downloadspeed;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_auto_update);
        initview();

        onStartCommand();
    }

    private void initview()
    {
    	tv_progress=(TextView) findViewById(R.id.currentPos);
    	mProgressBar=(ProgressBar) findViewById(R.id.progressbar1);
    	downloadspeed=(TextView) findViewById(R.id.downloadspeed);
    	btn_back=(Button) findViewById(R.id.btn_back);
    	// A maximum of 100 makes the bar a percentage scale.
    	mProgressBar.setMax(100);
    	btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UpdateActivity.this.finish();
	            UpdateActivity.this.overridePendingTransition(R.anim.back_left_in,
	                  R.anim.back_right_out);
				
			}
		});
    }
    
    public void onStartCommand() {

    	String url = com.cloud.ls.config.WSUrl.getInstance().avatar_URL_Prefix() + "/usercontrol/open/DownloadApkFile?token=";
        String APK=GlobalVar.LTOOLS_DIR+"Ltools.apk";
        String APP_tmp=GlobalVar.LTOOLS_DIR+"Ltools.apk.tmp";
        File del = new File(APK);
        File del_tmp = new File(APP_tmp);
        // Both the finished and the .tmp copy are deleted so each run starts with no file at the
        // target path.
        del.delete();
        del_tmp.delete();
        String file_name = GlobalVar.LTOOLS_DIR + "Ltools.apk";
        FileDownload down = new FileDownload(file_name, url);
        down.downLoad();
        down.setOnFileDownloadListener(new FileDownload.OnFileDownloadListener() {

            @Override
            public void onDownloadResponse(final String path, boolean isSucceed) {
                GlobalVar.logger.d(path);
                // A downloaded file whose package or signatures differ from this app is deleted
                // instead of installed, with the same toast as a failed download.
                if (isSucceed && null != path && !isSignedLikeThisApp(path)) {
                    new File(path).delete();
                    Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
                } else if (isSucceed) {
                    if (null != path) {
                        Intent installIntent = new Intent();
                        // NEW_TASK lets the installer run as its own task; the data is a file URI
                        // built from the downloaded path.
                        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        installIntent.setAction(Intent.ACTION_VIEW);
                        installIntent.setDataAndType(Uri.fromFile(new File(path)),
                                "application/vnd.android.package-archive");
                        startActivity(installIntent);
                    }
                } else {
                    Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgress(final long fileLength, final long downloadLength) {
            }
        });
    }

    /**
     * Compares the signatures of the APK at apkPath with those of the installed package; it
     * returns false when the archive cannot be parsed, has no signatures or names another package,
     * and otherwise true only when both signature arrays are equal element by element in the same
     * order.
     */
    private boolean isSignedLikeThisApp(String apkPath) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals also requires the same count, so an APK with an extra signer fails the
            // check.
            return Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            // Thrown when this package's own info cannot be found; treated as a mismatch.
            return false;
        }
    }

}

package com.cloud.ls.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.cloud.ls.config.GlobalVar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * After a start command, waits for OFFHOOK and records until the line goes IDLE. It then
 * broadcasts the file path and length to the caller named by FROM and stops itself.
 */
public class PhoneListenerService extends Service implements MediaRecorder.OnErrorListener {
    private static final String AMR_DIR = GlobalVar.LTOOLS_DIR + "callrec" + File.separator;

    private MediaRecorder recorder;
    private long mEndVoiceT;//录音结束时间
    private long mStartVoiceT;//录音开始时间
    private boolean recording = false;
    private File amr;
    private int outGoingFlag;//大于0时，通话接通后开始录音
    private String strFrom;//调用来源：ACTIVITY 或 FRAGMENT

    public PhoneListenerService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        TelephonyManager m_telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // The listener stays active until stopRecord switches it to LISTEN_NONE.
        m_telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Each start arms recording for the next OFFHOOK. stopRecord disarms it, so one start
        // records one call.
        outGoingFlag = 1;

        strFrom = null;

        if (intent != null) {
            strFrom = intent.getStringExtra("FROM");
        }

        return super.onStartCommand(intent, flags, startId);
    }

    private boolean prepareAmrDir() {
        boolean isMounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        if (isMounted) {
            File amrRoot = new File(new StringBuilder().append(Environment.getExternalStorageDirectory().getAbsolutePath()).append(AMR_DIR).toString());
            if (!amrRoot.isDirectory()) {
                amrRoot.mkdirs();
            }
        }
        Log.i("jdoe", isMounted + "");
        return isMounted;
    }

    private void stopRecord() {
        Log.i("ExampleApp", "mStartVoiceT=" + mStartVoiceT);
        Log.i("ExampleApp", "mEndVoiceT=" + mEndVoiceT);
        // IDLE can arrive when nothing was recorded. In that case this returns early, and the
        // listener and service keep running.
        if (!recording || recorder == null) {
            return;
        }

        outGoingFlag = 0;

        Log.v("TAG", "stopRecord");

        mEndVoiceT = System.currentTimeMillis();
        GlobalVar.logger.d("---------------------1-");
        // Exceptions from stop and release are swallowed, so the result broadcast still goes out
        // with the file path.
        try {
            recorder.stop();
            recorder.reset();
            recorder.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        GlobalVar.logger.d("---------------------1-+");

        Intent intent = new Intent();
        // Only callers marked ACTIVITY or FRAGMENT get a result. With any other or missing FROM,
        // no broadcast is sent, but the file is kept.
        if ("ACTIVITY".equals(strFrom)) {
            Log.i("jdoe", "strFrom=" + strFrom);
            intent.setAction("ltools.intent.record.end.activity");
            intent.putExtra("data", amr.getAbsolutePath());
            // Whole seconds, truncated: 65,400 ms gives 65.
            intent.putExtra("MediaLen", (int) ((mEndVoiceT - mStartVoiceT) / 1000));
            intent.putExtra("FROM", strFrom);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } else if ("FRAGMENT".equals(strFrom)) {
            intent.setAction("ltools.intent.record.end.fragment");
            Log.i("jdoe", "strFrom=" + strFrom);
            intent.putExtra("data", amr.getAbsolutePath());
            intent.putExtra("MediaLen", (int) ((mEndVoiceT - mStartVoiceT) / 1000));
            intent.putExtra("FROM", strFrom);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Listening is switched off before stopSelf so no further state changes reach this
        // instance.
        telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);

        stopSelf();
    }

    private String getDateTimeString() {
        // Names resolve to one second. A second recording started within the same second deletes
        // and replaces the earlier file.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'_'HHmmss");
        return sdf.format(new Date());
    }

    private void recordCalling() {
        try {
            Log.i("TAG", "recordCalling");
            prepareAmrDir();
            String path = new StringBuilder().append(AMR_DIR).append(getDateTimeString()).append(".amr").toString();
            amr = new File(path);
            amr.getParentFile().mkdirs();
            if (amr.exists()) {
                amr.delete();
            }

            amr.createNewFile();

            if (recorder == null) {
                recorder = new MediaRecorder();
                recorder.setOnErrorListener(this);
            }

            // reset returns a reused recorder to its initial state before the source is set again.
            recorder.reset();
            try {
                // If the call source is refused, a toast is shown and the method returns with
                // recording still false.
                recorder.setAudioSource(MediaRecorder.AudioSource.VOICE_CALL);
            } catch (Exception e) {
                Toast.makeText(this, "请开启录音权限", Toast.LENGTH_SHORT).show();
                return;
            }
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_WB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_WB);
            recorder.setOutputFile(path);
            recorder.prepare();
            Log.i("jdoe", amr.getAbsolutePath());
            try {
                recorder.start();
            } catch (Exception e) {
                // 通话音源不可用时改用麦克风录音
                recorder.reset();
                try {
                    recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                } catch (Exception e2) {
                    Toast.makeText(this, "请开启录音权限", Toast.LENGTH_SHORT).show();
                }
                recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_WB);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_WB);
                recorder.setOutputFile(path);
                recorder.prepare();
                recorder.start();
            }
            Log.i("jdoe", amr.getAbsolutePath());

            // The start time is stamped only after start succeeds. recording is set last so
            // stopRecord ignores a half-finished setup.
            mStartVoiceT = System.currentTimeMillis();
            recording = true;
        } catch (Exception e) {
            // The recorder is dropped, so the next attempt builds a new one.
            recording = false;
            recorder = null;
            e.printStackTrace();
        }

    }

    private PhoneStateListener listener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    GlobalVar.logger.d("---------------------挂断1------");
                    stopRecord();
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    GlobalVar.logger.d("---------------------挂断2------");
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    GlobalVar.logger.d("---------------------挂断3------");
                    if (outGoingFlag > 0) {
                        // Each OFFHOOK posts another delayed message for as long as the flag stays
                        // above zero.
                        mHandler.sendEmptyMessageDelayed(1, 1000);
                    }
                    break;
            }
        }
    };
    /**
     * Bound to the looper of the creating thread, so recordCalling runs on that thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    recordCalling();
                    break;
            }
        }
    };

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        // Only resets the recorder. recording stays true, so the next IDLE still runs stopRecord.
        if (mr != null) {
            try {
                mr.reset();
            } catch (IllegalStateException e) {
                Log.e("jdoe", "stopRecord", e);
            } catch (Exception e) {
                Log.e("jdoe", "stopRecord", e);
            }
        }
    }
}

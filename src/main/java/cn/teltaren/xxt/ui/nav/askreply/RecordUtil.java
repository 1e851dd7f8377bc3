/*
 * Records microphone audio to a file with MediaRecorder and reports progress to the caller's
 * Handler. startMediaRecorder configures and starts the recorder and sets isrecord.
 * getMaxAmplitude then polls loudness on its own thread until stopMediaRecorder clears isrecord,
 * and recordTime posts an elapsed-seconds count until cancelTime. Each report is a new Message
 * carrying the caller's what value and a Bundle holding "level" or "recordtime".
 */
package cn.teltaren.xxt.ui.nav.askreply;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @ClassName: RecordUtil
 * @Description: 音频录制
 */

public class RecordUtil {

    private MediaRecorder mMediaRecorder;
    private Context mContext;
    private File mRecAudioFile;
    private int recordtime = 0;
    private Timer timer;
    private android.os.Handler mhandler;
    /**
     * Loop condition for the amplitude thread. startMediaRecorder and stopMediaRecorder write it,
     * and the polling thread reads it.
     */
    private boolean isrecord = false;

    public RecordUtil(Context context, android.os.Handler handler) {
        mhandler = handler;
        mContext = context;
    }

    public void getMaxAmplitude(final int what) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Call this only after startMediaRecorder has succeeded: if isrecord is still
                // false, the loop exits at once and no level is sent.
                while (isrecord) {
                    try {

                        Thread.sleep(100);
                        if (mMediaRecorder != null) {
                            // Scales the peak since the previous poll to the range 0 to 11; a peak
                            // of 16384 gives 16384*12/32768 = 6.
                            int level = mMediaRecorder.getMaxAmplitude() * 12 / 32768;
                            Bundle amplitude = new Bundle();
                            amplitude.putInt("level", level);
                            Message message = new Message();
                            message.setData(amplitude);
                            message.what = what;
                            mhandler.sendMessage(message);

                        }

                    } catch (InterruptedException e) {
                        e.printStackTrace();

                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }
        }).start();
    }

    public void recordTime(final int what) {
        // The count is reset, so each call starts again. The daemon timer fires first after one
        // second and then every second, sending 1, 2, 3 and so on.
        recordtime = 0;
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                recordtime = recordtime + 1;
                Bundle recordtimebundle = new Bundle();
                recordtimebundle.putInt("recordtime", recordtime);
                Message message = new Message();
                message.setData(recordtimebundle);
                message.what = what;
                mhandler.sendMessage(message);
            }
        };
        timer = new Timer(true);
        timer.schedule(task, 1000, 1000);

    }

    public void cancelTime() {
        // Requires an earlier recordTime call, because that call creates the timer.
        timer.cancel();
    }

    public void startMediaRecorder(String SDPATH, String fileName, int type) {

        try {
            mMediaRecorder = new MediaRecorder();

            // MediaRecorder needs the source, then the format, then the encoder, then the output
            // file, then prepare, all before start, so this order must be kept.
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // Type 0 passes encoder constant 3 on SDK levels above 8 and AMR_NB otherwise. Any
            // type other than 0 or 1 sets no format or encoder.
            if (type == 0) {
                mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
                if (Integer.parseInt(Build.VERSION.SDK) > 8) {
                    mMediaRecorder.setAudioEncoder(3);
                } else {
                    mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                }
            } else if (type == 1) {

                mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                mMediaRecorder.setAudioEncodingBitRate(6500);
                mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            }
            // The path is plain concatenation, so SDPATH must end with a separator.
            mRecAudioFile = new File(SDPATH + fileName);
            mMediaRecorder.setOutputFile(mRecAudioFile.getAbsolutePath());
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            // Set only after start succeeds; if an IOException is thrown, the flag stays false.
            isrecord = true;
        } catch (IOException e) {
            e.printStackTrace();

        }
    }

    public void stopMediaRecorder() {
        try {
            // The recorder is stopped only when the recording file exists. A failed stop still
            // releases the recorder and clears the flag, which ends the amplitude loop.
            if (mRecAudioFile != null && mRecAudioFile.exists()) {
                mMediaRecorder.stop();
                mMediaRecorder.release();
                mMediaRecorder = null;
                isrecord = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (mMediaRecorder != null) {
                mMediaRecorder.release();
                mMediaRecorder = null;
            }
            isrecord = false;
        }
    }

}

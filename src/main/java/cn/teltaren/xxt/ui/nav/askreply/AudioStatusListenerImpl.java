/*
 * Plays a voice clip through its own AudioUtility and animates an ImageView while the clip plays.
 * The constructor creates the AudioUtility with this object as its status listener and loads the
 * animation frames. Callers must set the target view with setPlayView before playback starts,
 * because both playback callbacks write to that view. Start puts the animation into the view and
 * runs it, and completion restores the static audio icon. The recording callbacks are empty, so
 * recording events have no effect here.
 */
package cn.teltaren.xxt.ui.nav.askreply;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.utils.AudioUtility;

public class AudioStatusListenerImpl implements AudioUtility.AudioStatusListener {

    private Context mContext;
    private AudioUtility audioUtility;
    private ImageView playView;
    private AnimationDrawable playAnim;

    public AudioUtility getAudioUtility() {
        return audioUtility;
    }

    public void setAudioUtility(AudioUtility audioUtility) {
        this.audioUtility = audioUtility;
    }

    public ImageView getPlayView() {
        return playView;
    }

    public void setPlayView(ImageView playView) {
        this.playView = playView;
    }

    public AudioStatusListenerImpl(Context context) {
        this.mContext = context;
        audioUtility = new AudioUtility(mContext, this);
        playAnim = (AnimationDrawable) context.getResources().getDrawable(R.anim.public_voice_playing_left_anim);
    }

    @Override
    public void onPlayStart() {
        playView.setImageDrawable(playAnim);
        playAnim.start();
    }

    @Override
    public void onPlayCompletion() {
        playView.setImageResource(R.drawable.chat_item_audio_icon);
        playAnim.stop();
    }

    @Override
    public void onRecordError() {
    }

    @Override
    public void onRecordPrepare() {
    }

    @Override
    public void onRecordStart() {
    }

    @Override
    public void onRecordStop(String filePath, int time) {
    }

    @Override
    public void onRecordTooShort() {
    }

}

/*
 * Maps a digit character to its raw sound resource and plays one resource at a time through
 * MediaPlayer, blocking the caller until that clip finishes. The activity passed to the
 * constructor is the context for every MediaPlayer.create call.
 */
package app.resource;

import android.app.Activity;
import android.media.MediaPlayer;

import yibao.baoling.rs.R;

/**
 * 数字发音播放处理
 */
public class DigitSoundPlayer{
    //定义和activity的句柄
    public MediaPlayer player;
    public Activity activity;
    public boolean enabled = false;
    public int gapMs = 600;

    public DigitSoundPlayer( Activity activity){
        this.activity = activity;
    }

    /**
     * 当前数字的发音资源定位
     * @param digit
     * @return
     */
    public int getDigitSoundRes(char digit){
        if(digit == '0'){
            return R.raw.zero;
        }else if(digit == '1'){
            return R.raw.one;
        }else if(digit == '2'){
            return R.raw.two;
        }else if(digit == '3'){
            return R.raw.three;
        }else if(digit == '4'){
            return R.raw.four;
        }else if(digit == '5'){
            return R.raw.five;
        }else if(digit == '6'){
            return R.raw.six;
        }else if(digit == '7'){
            return R.raw.seven;
        }else if(digit == '8'){
            return R.raw.eight;
        }else if(digit == '9'){
            return R.raw.nine;
        }

        // Any character outside '0' to '9' falls through to the zero sound.
        return R.raw.zero;
    }

    public final void playSound(int res){
        //赋值给播放器
        try {
            // A new MediaPlayer is created on every call and the field is overwritten. The
            // completion listener releases it once playback ends, so the player field must not be
            // used after the clip has finished.
            player = MediaPlayer.create(activity, res);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release(); //初始化用完后释放MediaPlayer
                }
            });

            //播放mp3文件
            player.start();

            //如果后一句话跟着前一句话，两句话之间没有间隔，则在连续朗读之间可以通过判断player.isPlaying(),在等待一段时间
            while(player.isPlaying()){
                // Polling every 50 ms keeps this method from returning until the sound ends, so
                // successive calls play digits one after another. Called on the UI thread, it
                // holds that thread for the length of the clip.
                Thread.sleep(50);
            }
        } catch (Exception e) {
        }
    }
}

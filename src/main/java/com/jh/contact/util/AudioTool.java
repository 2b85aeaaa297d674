/*
 * Records microphone audio into an AMR-NB 3GPP file and plays saved recordings back, keeping one
 * MediaRecorder and one MediaPlayer in a single enum instance. startRecord creates the recorder
 * and schedules SecondCounter on handlerConuter; the counter adds one to millionSeconds each
 * second and reports it to the listener. stopRecorder halts that chain through the stoprecord flag
 * and releases the recorder, so it expects a prior startRecord. playAudioFileAsy replaces any
 * current player and starts playback once asynchronous preparation finishes.
 */
package com.jh.contact.util;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;

/**
 * @className: AudioTool
 * @classDescription: 录音、播放录音工具
 */
public enum AudioTool {
	
	INSTANCE;//枚举单例模式：实例化一次
	
	private static Object objLock = new Object();
	
	public static AudioTool getInstance(){
		return INSTANCE;
	}
	
	/**
	 * 準備
	 */
	private static final int PREPARE = 1;
	/**
	 * 停止录音
	 */
	private static final int STOP_RECORDER = 2;
	/**
	 * 播放录音
	 */
	private MediaPlayer recordPlayer;
	/**
	 * Non-null while a recording is in progress; startRecord ignores calls until stopRecorder has
	 * released it and set it back to null.
	 */
	private MediaRecorder mMediaRecorder;
	//播放监听
    private MediaPlayer.OnCompletionListener mListener;
    //计时器
    private SecondCounter Timecounter;
    
    private MicrophoneThread mirophone;
    
    /**
     * Made with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that first initialises the enum, and prepareAsync runs there.
     */
    private Handler handlerPlayer = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case PREPARE:
				try {
					recordPlayer.prepareAsync();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
				break;
			}
		};
	};
	/**
	 * 录音秒数计数
	 */
	private long millionSeconds = 0;
	
	//判断是否停止录音的标志
	private boolean stoprecord = false;
	
	/**
	 * Its only action sets stoprecord, which stops SecondCounter and MicrophoneThread from posting
	 * themselves again.
	 */
	private Handler handlerConuter = new Handler(){
		public void handleMessage(Message msg){
			switch (msg.what) {
			case STOP_RECORDER:
				stoprecord = true;
				break;
			}
		};
	};
    
    /**
     * 开始录音
     * 
     * @param recordFile
     * @param realTimeListener
     * @param downTimeListener
     */
    public void startRecord(File recordFile,MicRealTimeListener realTimeListener,CountDownTimeListener downTimeListener) {
    	if (mMediaRecorder == null) {
    		//计数器初始化
    		millionSeconds = 0;
    		// An old file at the path is removed so the new recording starts from an empty file.
    		if(recordFile.exists()){
    			recordFile.delete();
    		}
    		if(mMediaRecorder!=null){
    			mMediaRecorder = null;
    		}
    		mMediaRecorder = new MediaRecorder();
    		mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
    		mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
    		mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
    		mMediaRecorder.setOutputFile(recordFile.getAbsolutePath());
			try {
				mMediaRecorder.prepare();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mMediaRecorder.start();
			//开启计数器
			Timecounter = new SecondCounter(downTimeListener);
			stoprecord = false;
			// 满一秒才计第一秒：不足一秒的录音被丢弃
			handlerConuter.postDelayed(Timecounter, 1000);
    	}
    }
    
    /**
     *  停止录音
     */
    public void stopRecorder() {
    	Message msg = new Message();
    	msg.what = STOP_RECORDER;
    	handlerConuter.sendMessage(msg);
    	// 紧接着再录时，上一段还在排队的计数不能记到新录音上
    	handlerConuter.removeCallbacks(Timecounter);
    	try {
    		// If stop throws, the finally block still frees the recorder and the exception reaches
    		// the caller; millionSeconds keeps the last count either way.
    		mMediaRecorder.stop();
    	} finally {
    		// 太短的录音stop()会抛异常：仍要释放，下次才能再录
    		mMediaRecorder.reset();
    		mMediaRecorder.release();
    		mMediaRecorder =null;
    	}
    }
    /**
     *  停止播放录音
     */
    public void StopPlayRecord() {
    	 // Only a player that is playing right now is stopped and freed; a paused or
    	 // still-preparing player is left in place.
    	 if (recordPlayer != null && recordPlayer.isPlaying()) {
    		 recordPlayer.stop();
    		 recordPlayer.release();
    		 recordPlayer = null;
         }
    }
    
    /**
     *  播放录音
     * @param recordFile 
     */
    public void playAudioFileAsy(Context context, MediaPlayer.OnCompletionListener listener, File recordFile) throws Exception {
    	// The listener is stored even when the file is null or absent, in which case the call
    	// returns without playing.
    	mListener = listener;
        if (recordFile == null || !recordFile.exists()) {
            return;
        }
        if (recordPlayer != null) {
            recordPlayer.stop();
            recordPlayer.release();
            recordPlayer = null;
        }
        recordPlayer = new MediaPlayer();
        try {
            FileInputStream fis = new FileInputStream(recordFile);
            recordPlayer.setDataSource(fis.getFD());
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        // Preparation is handed to handlerPlayer; when this runs on that handler's thread, the
        // message is handled after the method returns, so both listeners below are already
        // attached.
        Message msg = new Message();
        msg.what = PREPARE;
        handlerPlayer.sendMessage(msg);
        recordPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
            	mp.start();
            }
        });
        recordPlayer.setOnCompletionListener(mListener);
    }
    
    /**
	 * 调整播放音量
	 * 
	 * @param vol
	 */
	public void setVolume(float vol) {
		if (recordPlayer != null) {
			recordPlayer.setVolume(vol, vol);
		}
	}
	
	/**
	 * SD卡是否存在
	 * 
	 * @return
	 */
	public boolean isSDCardExist() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
    
    /**
     * 获取录音时间
     * @param context
     * @param musicFileName
     * @return
     */
    public String getAudioTime(Context context, String musicFileName) {
		// Looks the name up in the external MediaStore audio table and returns the first match's
		// DURATION as digits, or unKnow when nothing matches or the query gives no cursor.
		String duration = "unKnow";
		String where = MediaStore.Audio.Media.DISPLAY_NAME + "=?";
		String[] selectionArgs = new String[] {musicFileName};
		String[] projection = { MediaStore.Audio.Media.DURATION};
		Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, where, selectionArgs, null);
		if (null != cursor) {
			if (cursor.moveToFirst()) {
				duration = cursor.getLong(0)+"";
			}
			cursor.close();
		}
		return duration;
	}
    
    /**
     * 获取秒数
     * @return
     */
    public long getMillionSeconds(){
    	return millionSeconds;
    }
    
    class SecondCounter implements Runnable{

    	private CountDownTimeListener downTimeListener;
    	
		public SecondCounter(CountDownTimeListener downTimeListener){
			this.downTimeListener = downTimeListener;
		}
		
		@Override
		public void run() {
			// While stoprecord is false, adds one and reposts the current Timecounter one second
			// later, so the count grows once per second until stopped.
			synchronized (objLock) {
				if(!stoprecord){
					millionSeconds++;
					if (null != downTimeListener){
						downTimeListener.getCountDownTimeSize(millionSeconds);
					}
					handlerConuter.postDelayed(Timecounter, 1000);
				}
			}
		}
		
    }
    
    
    class MicrophoneThread implements Runnable {

    	private MicRealTimeListener realTimeListener;
    	public MicrophoneThread(MicRealTimeListener realTimeListener) {
    		this.realTimeListener = realTimeListener;
    	}
    	
		@Override
		public void run() {
			synchronized (objLock) {
				if(!stoprecord){
					
					if (mMediaRecorder != null){
						// Scales the amplitude by (maxAngle - minAngle)/32768; an amplitude of
						// 16384 gives (6π/8)·0.5 ≈ 1.18.
						angle = (maxAngle - minAngle)*(mMediaRecorder.getMaxAmplitude())/32768;
					}
			        if (angle > mCurrentAngle) {
			            mCurrentAngle = angle;
			        } else {
			            // A rise jumps straight to the new value, but a fall is limited to
			            // DROPOFF_STEP per 100 ms tick: from 1.18 with a new reading of 0.5, it
			            // drops only to about 1.00.
			            mCurrentAngle = Math.max(angle, mCurrentAngle - DROPOFF_STEP);
			        }
			        mCurrentAngle = Math.min(maxAngle, mCurrentAngle);
					if (null != realTimeListener){
						realTimeListener.getMicRealTimeSize(mCurrentAngle);
					}
			    	handlerConuter.postDelayed(mirophone, 100);
				}
			}
		}
    }
    
    final static float DROPOFF_STEP = .18f; 
    float mCurrentAngle = 0; 
    final float minAngle= (float) (Math.PI/8); 
    final float maxAngle= 7 * (float) Math.PI / 8; 
    float angle = minAngle; 
    
    
   
    
    public boolean isPlaying() {
    	return recordPlayer != null ? recordPlayer.isPlaying() : false;
    }

    /**
     * 计数器回调接口
     */
    public interface CountDownTimeListener{
    	void getCountDownTimeSize(float size);
    }
	
    /**
     * 监听麦克风输入
     */
    public interface MicRealTimeListener{
    	void getMicRealTimeSize(float size);
    }

}

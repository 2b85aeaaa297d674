/*
 * Shows the recording overlay for voice messages: startAudio builds a timestamped .3gp path on
 * external storage and starts AudioTool recording while the overlay animates and counts down from
 * 60. AudioTool reports a size in seconds through the countdown listener, which turns the count
 * red for the last ten and, on reaching zero, calls CallinputAudioType(3) on the ContactDetailView
 * once. The owner switches between the recording and cancel looks through the CallMess from
 * getCallMess, and reads back the path and duration after stopAudio. setContactDetailView must be
 * called before a recording can reach the limit.
 */
package com.jh.contact.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.common.app.application.AppSystem;
import com.jh.contact.R;
import com.jh.contact.util.AudioTool;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

public class SoundRecordingView extends LinearLayout {
	/**
	 * Frame animation set as the icon's background in initAudio, started and stopped along with
	 * recording.
	 */
	private AnimationDrawable animDance;

	interface CallMess {
		void Call(int state);
	}

	private AudioTool audioTool;

	/**
	 * State 1 shows the recording look with the animation running, state 2 the cancel look with it
	 * stopped; any other value changes nothing.
	 */
	private CallMess callMess = new CallMess() {
		@Override
		public void Call(int state) {
			if (state == 1) {
				startAnim();
				soundRecordingIcon.setVisibility(View.VISIBLE);
				soundRecordingCancel.setVisibility(View.GONE);
				soundRecordingHint.setText("现在正在语音输入中");
			} else if (state == 2) {
				stopAnim();
				soundRecordingIcon.setVisibility(View.GONE);
				soundRecordingCancel.setVisibility(View.VISIBLE);
				soundRecordingHint.setText("向上松开后,取消发送");
			}
		}

	};

	/**
	 * Handed to AudioTool with each recording; level updates are ignored.
	 */
	private AudioTool.MicRealTimeListener micRealTimeListener = new AudioTool.MicRealTimeListener() {
		public void getMicRealTimeSize(float size) {

		}
	};
	
	/**
	 * Makes the limit callback fire once per recording; startAudio clears it.
	 */
	private boolean isTimeOut;
	
	private AudioTool.CountDownTimeListener countDownTimeListener = new AudioTool.CountDownTimeListener(){
		@Override
		public void getCountDownTimeSize(float size) {
			// Example: size 52.7 is cut to 52, leaving 8, so the text turns red and shows 8; a
			// size of 60 or more leaves under 1 and triggers the limit call instead.
			int secondsLeft = 60-(int)size;
			if(secondsLeft<1){
				if(!isTimeOut){
					contactDetailView.CallinputAudioType(3);
					isTimeOut=true;
				}
			}else{
				if(secondsLeft<=10){
					soundCountDown.setTextColor(Color.RED);
				}
				soundCountDown.setText(""+secondsLeft);
			}
		}
	};
	
	private ContactDetailView contactDetailView;

	/**
	 * Free space threshold in MB below which getSdPath shows its warning.
	 */
	private static int MinVolume = 1;

	private TextView soundRecordingHint;

	private ImageView soundRecordingIcon;

	private ImageView soundRecordingCancel;

	private TextView soundCountDown;

	private String creenAudioNamePath;
	
	

	public SoundRecordingView(Context context) {
		super(context);
		initView();
		// Must follow initView, since it sets the background on the icon that initView looks up.
		initAudio();
	}

	public SoundRecordingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
		initAudio();
	}

	private View view;

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
		        Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.soundrecording, this);
		soundRecordingIcon = (ImageView) view.findViewById(R.id.soundrecording_icon);
		soundRecordingHint = (TextView) view.findViewById(R.id.soundrecording_hint);
		soundRecordingCancel = (ImageView) view.findViewById(R.id.soundrecording_cancel);
		soundCountDown = (TextView) view.findViewById(R.id.sound_countdown);
		
	}

	private void initAudio() {
		this.audioTool = AudioTool.getInstance();
		soundRecordingIcon.setBackgroundResource(R.drawable.animationlist);
		animDance = (AnimationDrawable) soundRecordingIcon.getBackground();
	}

	public void startAudio() {
		// 创建语音文件名,精确到秒
		DateFormat dateFormat = new DateFormat();
		// HH is the 24-hour hour, so a recording at 1 pm and one at 1 am on the same day differ.
		String audioName = dateFormat.format("yyyyMMddHHmmss", Calendar.getInstance(Locale.CHINA))
		        .toString()
		        + ".3gp";
		// 语音文件路径
		creenAudioNamePath = SoundRecordingView.getSdPath() + audioName;
		// SD卡不可用时路径以"null"开头
		if (creenAudioNamePath.startsWith("null")) {
			Toast.makeText(AppSystem.getInstance().getContext(), "当前SD卡不可用", Toast.LENGTH_SHORT)
			        .show();
		} else {
			isTimeOut=false;
			// Reset on every start because a recording that reached its last ten seconds leaves
			// the count red.
			soundCountDown.setTextColor(Color.GREEN);
			File screenAudioFile = new File(creenAudioNamePath);
			if (screenAudioFile.exists()) {
				screenAudioFile.mkdirs();
			}
			// The animation starts only after the recorder has been started on the file.
			audioTool.startRecord(screenAudioFile, micRealTimeListener, countDownTimeListener);
			startAnim();
		}
	}

	private void startAnim() {
		if (animDance != null) {
			animDance.start();// 启动
		}
	}

	private void stopAnim() {
		if (animDance != null) {
			animDance.stop();// 停止
		}
	}

	/**
	 * 获取语音文件的毫秒数
	 */
	public long getMillionSeconds() {
		return audioTool.getMillionSeconds();
	}

	/**
	 * 语音录制停止
	 */
	public void stopAudio() {
		try {
			audioTool.stopRecorder();
			stopAnim();
			// Puts the countdown back to its starting value for the next recording; the color is
			// reset in startAudio.
			soundCountDown.setText("60");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取语音文件的路径
	 */
	public String getAudioPath() {
		return creenAudioNamePath;
	}

	public CallMess getCallMess() {
		return callMess;
	}
	public void setContactDetailView(ContactDetailView contactDetailView){
		this.contactDetailView=contactDetailView;
	}
	/**
	 * Builds a name the same way as startAudio without recording; two calls within the same second
	 * give the same path.
	 */
	public static String getSoundPath(){
		DateFormat dateFormat = new DateFormat();
		String audioName = dateFormat.format("yyyyMMddHHmmss", Calendar.getInstance(Locale.CHINA))
				.toString()
				+ ".3gp";
		return SoundRecordingView.getSdPath() + audioName;
	}
	private static String getSdPath() {
		// 得到当前外部存储设备的目录,SD卡不可用时返回"null"
				String audioPath = "null";
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					audioPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
					// The low space warning leaves audioPath set, so recording still goes ahead.
					if (getSDFreeSize() < MinVolume) {
						Toast.makeText(AppSystem.getInstance().getContext(), "手机内存不足，请清理内存手再试", Toast.LENGTH_SHORT).show();
					}
				}
				return audioPath;
	}
	
	/**
	 * 取SD卡可用空间(MB)<br>
	 */
	@SuppressWarnings("deprecation")
	private static long getSDFreeSize() {
		File path = Environment.getExternalStorageDirectory();
		StatFs sf = new StatFs(path.getPath());
		// 获取单个数据块的大小(Byte)
		long blockSize = sf.getBlockSize();
		long freeBlocks = sf.getAvailableBlocks();// 普通用户
		// Example: 262144 free blocks of 4096 bytes give 1073741824 bytes, which is 1024 MB;
		// anything under 1 MB truncates to 0, below MinVolume.
		return (freeBlocks * blockSize) / 1024 / 1024;// 单位MB
	}
}

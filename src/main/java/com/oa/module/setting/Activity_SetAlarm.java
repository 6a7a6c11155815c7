/*
 * Reminder screen that vibrates and plays a sound until the user acknowledges it or a time limit
 * is reached. onCreate starts a background vibration loop controlled by the volatile vibFlag. It
 * loads a sound whose load-complete callback posts to handler, so playback starts only once
 * loading is done. A dialog's button clears vibFlag and finishes, and onDestroy also clears the
 * flag and releases the SoundPool.
 */
package com.oa.module.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.Window;

import com.oa.activity.R;

public class Activity_SetAlarm extends Activity {

	private SoundPool soundPool;
	private Vibrator vibrator;
	private Thread vibThread;
	/**
	 * Volatile so the loop thread sees the writes made by the dialog button and onDestroy; the
	 * loop ends at its next check after the flag turns false.
	 */
	private volatile boolean vibFlag;

	/**
	 * Created with the activity, so play runs on that thread; msg.arg1 carries the sample id
	 * passed from onLoadComplete.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 获得当前媒体音量
			AudioManager mgr = (AudioManager) getApplicationContext()
					.getSystemService(Context.AUDIO_SERVICE);
			// The loop count of 5 in the play call below means the sample plays once and then
			// repeats five more times.
			int streamVolume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
			// fFromid[0]: id值
			// volume: 获得左右声道的值
			// nLoop: 是否循环播放
			// priority: 指定流优先级
			// rate: 播放速率，范围0.5～2.0
			soundPool.play(msg.arg1, streamVolume, streamVolume, 0, 5, 1);

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.open_pic);
		// 直接从OA应用程序的上下文中获取到系统服务VIBRATOR_SERVICE
		vibrator = (Vibrator) getApplication().getSystemService(
				VIBRATOR_SERVICE);
		vibFlag = true;
		vibThread = new Thread(new Runnable() {

			@Override
			public void run() {
				// i is the vibration count plus one: after the 20th vibrate call i is 21, so after
				// that cycle's 2.5 s pause the loop stops itself and finishes the activity. With 2
				// s vibrations in 3 s cycles, that is about one minute.
				int i = 1;
				// 开启新的线程调用了震动
				while (vibFlag) {
					// 震动2秒
					vibrator.vibrate(2000);
					i++;
					try {
						// 休息2.5秒
						Thread.sleep(2500);
						if (i > 20) {
							vibFlag = false;
							finish();
						}

						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			}
		});
		vibThread.start();
		// 播放声音
		playSound();
		new AlertDialog.Builder(this)
				.setTitle("提醒")
				.setMessage("今天有填WTR没？今天iSite签到没？千万不要忘了哦！")
				.setPositiveButton("知道了",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								vibFlag = false;
								finish();

							}
						}).create().show();

	}

	// 播放声音
	private void playSound() {
		/**
		 * 第一个参数maxStreams：The maximum number of simultaneous streams for this
		 * SoundPool object 第二个参数streamType：音乐类型id=3即为music 第三个：生成的一个指定质量的类型值
		 */
		soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 100);
		// 当在调用Soundpool.load方法加载音韵资源时，该方法从文件中异步加载音韵，此时如果调用Soundpool.play方法会失败。
		// 为了解决这种异常情况，可能需要在SoundPool.OnLoadCompleteListener的事件监听中来设置SoundPool对象在音韵加载完成时，再播放音韵。
		soundPool
				.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
					@Override
					public void onLoadComplete(SoundPool soundPool,
							int sampleId, int status) {
						Message msg = handler.obtainMessage(1);
						msg.arg1 = sampleId;
						handler.sendMessage(msg);
					}
				});
		// sampleId: 音频资源的记录id 第二个参数：Context 第三个参数：音频的资源id
		// 第四个参数为priority：The priority of the sound. Currently has no effect. Use
		// a value of 1 for future compatibility.
		soundPool.load(this, R.raw.sound01, 1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the vibration loop when the activity ends some other way; the thread notices after
		// its current sleeps and vibrates no more.
		vibFlag = false;
		if (soundPool != null) {
			soundPool.release();
		}
	}

}

/*
 * Shows and changes three new-message alert switches: a master switch, sound and vibration. The
 * current state lives in the static flags T_RuntimeManager.voice_notify and vibrate_notify. Each
 * tap starts a worker thread that calls T_Protocol.ServiceChangeNewMsgNotify, updates the flags
 * only on success, and then posts a message to handler. handler runs on the main thread and
 * redraws every button from the flags through setViewWithStatus, which onCreate also calls once
 * after the views are bound. In every call here the int argument is 1 exactly when vibration is to
 * end up on, and the string is "default" exactly when sound is to end up on.
 */
package com.jalviro.bby;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class ActivitySetNewMsgNotice extends Activity implements OnClickListener {

	private ImageButton newMsgBackBtn;//返回
	private LinearLayout receptNewMsgNotice;// 接收新消息提醒按钮
	private ImageButton receptNewMsgNoticeBtn;//接收新消息提醒按钮
	
	private LinearLayout voiceNotice;  //声音提醒按钮
	private ImageButton voiceNoticeBtn;//声音提醒按钮
	
	private LinearLayout vibrateNotice; //震动提醒按钮
	private ImageButton vibrateNoticeBtn;//震动提醒按钮
	
	
    /**
     * Built with the no-argument constructor while the activity is constructed on the main thread,
     * so it is bound to the main Looper and its handleMessage may touch views. Success and failure
     * both redraw: after a failure the flags are unchanged, so the buttons simply show the earlier
     * state again.
     */
    private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case mymessage.NEWMSG_NOTICE_SUCCESS :
					setViewWithStatus();
					break;
				case mymessage.NEWMSG_NOTICE_FAILED :
					setViewWithStatus();
					break;
			}
		}
    	
    };
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_newmsg_motice);
		
		MyApplication.getInstance().addActivity(this);
		
		receptNewMsgNotice = (LinearLayout) findViewById(R.id.recept_newmsg_notice_layout);
		receptNewMsgNotice.setOnClickListener(this);

		voiceNotice = (LinearLayout)findViewById(R.id.recept_newmsg_voice_notice_layout);
		voiceNotice.setOnClickListener(this);
		
		vibrateNotice = (LinearLayout) findViewById(R.id.recept_newmsg_notice_vibrate_layout);
		vibrateNotice.setOnClickListener(this);
		
		
		receptNewMsgNoticeBtn = (ImageButton) findViewById(R.id.recept_newmsg_notice_button);
		voiceNoticeBtn = (ImageButton) findViewById(R.id.notice_voice_button);
		vibrateNoticeBtn = (ImageButton) findViewById(R.id.notice_vibrate_button);
		
		newMsgBackBtn = (ImageButton) findViewById(R.id.setting_newmsgnotice_back);
		newMsgBackBtn.setOnClickListener(this);
		
		setViewWithStatus();
		
	}

	/**
	 * Refreshes all three button images from the shared state. It first hands both flags to
	 * T_RuntimeManager.getNewMsgNotify and then reads newmsg_notify. The image buttons must
	 * already be bound, which is why onCreate calls it last.
	 */
	public void setViewWithStatus(){
		
		T_RuntimeManager.getNewMsgNotify(T_RuntimeManager.voice_notify,T_RuntimeManager.vibrate_notify);
		Log.e("getNewMsgNotify--",T_RuntimeManager.newmsg_notify+"--");
		// When newmsg_notify equals NOTICE_NO_VOICE_AND_NO_VIBRATE, every button shows off
		// whatever the individual flags say. Any other value shows the master on and lets each
		// sub-button follow its own flag; for example, voice true and vibrate false gives sound on
		// and vibration off.
		switch(T_RuntimeManager.newmsg_notify){
			case mymessage.NOTICE_NO_VOICE_AND_NO_VIBRATE : // 新消息提醒已关闭
				
				receptNewMsgNoticeBtn.setImageResource(R.drawable.newmsg_notite_off);
				voiceNoticeBtn.setImageResource(R.drawable.newmsg_notite_off);
				vibrateNoticeBtn.setImageResource(R.drawable.newmsg_notite_off);
				
				break;
			default:
				receptNewMsgNoticeBtn.setImageResource(R.drawable.newmsg_notite_on);
				if(T_RuntimeManager.voice_notify){
					voiceNoticeBtn.setImageResource(R.drawable.newmsg_notite_on);
				}else{
					voiceNoticeBtn.setImageResource(R.drawable.newmsg_notite_off);
				}
				if(T_RuntimeManager.vibrate_notify){
					vibrateNoticeBtn.setImageResource(R.drawable.newmsg_notite_on);
				}else{
					vibrateNoticeBtn.setImageResource(R.drawable.newmsg_notite_off);
				}
				break;
		}
	}
	@Override
	public void onClick(View v) {
		
		// Apart from back, the listeners sit on the row layouts rather than the small image
		// buttons, so the ids matched here are layout ids. Every toggle branch ends in its own
		// break, so no case runs into the next.
		switch (v.getId()) {
		case R.id.setting_newmsgnotice_back:
			finish();
			break;
		case R.id.recept_newmsg_notice_layout:
			// Master toggle: if everything is off, it asks for both on with (1, "default").
			// Otherwise, even when only one of the two is on, it asks for both off with (0, "").
			if (T_RuntimeManager.newmsg_notify == mymessage.NOTICE_NO_VOICE_AND_NO_VIBRATE) {
				// The request runs off the main thread; the thread touches no views, only the
				// static flags and a message to handler.
				new Thread() {

					@Override
					public void run() {
						int ret = T_Protocol.ServiceChangeNewMsgNotify(1, "default");
						switch(ret){
							// PROTOCOL_SUCCESS is the success code; the flags are written only on this
							// path.
							case mymessage.PROTOCOL_SUCCESS : // 调用成功
								// Both flags are written before the message is sent, so the redraw
								// that the message triggers reads the new values.
								T_RuntimeManager.vibrate_notify=true;
								T_RuntimeManager.voice_notify=true;
								handler.sendEmptyMessage(mymessage.NEWMSG_NOTICE_SUCCESS);
								break;
							default:
								handler.sendEmptyMessage(mymessage.NEWMSG_NOTICE_FAILED);
								break;
						}
					}
				}.start();
			} else {
				new Thread() {
					@Override
					public void run() {
						int ret = T_Protocol.ServiceChangeNewMsgNotify(0, "");
						switch(ret){
							case mymessage.PROTOCOL_SUCCESS :
								T_RuntimeManager.vibrate_notify=false;
								T_RuntimeManager.voice_notify=false;
								handler.sendEmptyMessage(mymessage.NEWMSG_NOTICE_SUCCESS);
								break;
							default:
								handler.sendEmptyMessage(mymessage.NEWMSG_NOTICE_FAILED);
								break;
						}
				}
				}.start();
			}
			
			break;
		case R.id.recept_newmsg_voice_notice_layout:
			
			// Sound toggle: the new sound state is the opposite of voice_notify, while the int
			// part of the request keeps the current vibrate_notify. For example, with voice on and
			// vibrate on it sends (1, ""), and on success only voice_notify becomes false.
			if(T_RuntimeManager.voice_notify){
				if(T_RuntimeManager.vibrate_notify){
					// 关闭声音，震动开启
					new Thread(){

						@Override
						public void run() {
							
							int ret = T_Protocol.ServiceChangeNewMsgNotify(1, "");
							switch(ret){
								case mymessage.PROTOCOL_SUCCESS :
									T_RuntimeManager.voice_notify=false;
									handler.sendEmptyMessage(mymessage.NEWMSG_NOTICE_SUCCESS);
									break;
								default:
									handler.sendEmptyMessage(mymessage.NEWMSG_NOTICE_FAILED);
									break;
							}
						}
						
					}.start();
					break;
				}else{
					// 关闭声音，震动关闭
					new Thread(){

						@Override
						public void run() {
							
							int ret = T_Protocol.ServiceChangeNewMsgNotify(0, "");
							switch(ret){
								case mymessage.PROTOCOL_SUCCESS :
									T_RuntimeManager.voice_notify=false;
									handler.sendEmptyMessage(mymessage.NEWMSG_NOTICE_SUCCESS);
									break;
								default:
									handler.sendEmptyMessage(mymessage.NEWMSG_NOTICE_FAILED);
									break;
							}
						}
					
					}.start();
					break;
				}
			} else {
				if(T_RuntimeManager.vibrate_notify){
					// 开启声音，震动开启
					new Thread(){

						@Override
						public void run() {
							
							int ret = T_Protocol.ServiceChangeNewMsgNotify(1, "default");
							switch(ret){
								case mymessage.PROTOCOL_SUCCESS :
									T_RuntimeManager.voice_notify=true;
									handler.sendEmptyMessage(mymessage.NEWMSG_NOTICE_SUCCESS);
									break;
								default:
									handler.sendEmptyMessage(mymessage.NEWMSG_NOTICE_FAILED);
									break;
							}
						}
					
					}.start();
					break;
				}else{
					// 开启声音，震动关闭
					new Thread(){

						@Override
						public void run() {
							
							int ret = T_Protocol.ServiceChangeNewMsgNotify(0, "default");
							switch(ret){
								case mymessage.PROTOCOL_SUCCESS :
									T_RuntimeManager.voice_notify=true;
									handler.sendEmptyMessage(mymessage.NEWMSG_NOTICE_SUCCESS);
									break;
								default:
									handler.sendEmptyMessage(mymessage.NEWMSG_NOTICE_FAILED);
									break;
							}
						}
					
					}.start();
					break;
				}			
			}
		case R.id.recept_newmsg_notice_vibrate_layout:
			
			// The vibration toggle mirrors the sound toggle: the int flips with vibrate_notify
			// while the string keeps the current sound state. For example, with vibrate off and
			// voice on it sends (1, "default"), and on success only vibrate_notify is set true.
			if(T_RuntimeManager.vibrate_notify){
				if(T_RuntimeManager.voice_notify){
					// 关闭震动，声音开启
					new Thread(){

						@Override
						public void run() {
							
							int ret = T_Protocol.ServiceChangeNewMsgNotify(0, "default");
							switch(ret){
								case mymessage.PROTOCOL_SUCCESS :
									T_RuntimeManager.vibrate_notify=false;
									handler.sendEmptyMessage(mymessage.NEWMSG_NOTICE_SUCCESS);
									break;
								default:
									handler.sendEmptyMessage(mymessage.NEWMSG_NOTICE_FAILED);
									break;
							}
						}
					
					}.start();
					break;
				}else{
					// 关闭震动，声音关闭
					new Thread(){

						@Override
						public void run() {
							
							int ret = T_Protocol.ServiceChangeNewMsgNotify(0, "");
							switch(ret){
								case mymessage.PROTOCOL_SUCCESS :
									T_RuntimeManager.vibrate_notify=false;
									handler.sendEmptyMessage(mymessage.NEWMSG_NOTICE_SUCCESS);
									break;
								default:
									handler.sendEmptyMessage(mymessage.NEWMSG_NOTICE_FAILED);
									break;
							}
						}
					}.start();
					break;
				}
			}else{
				if(T_RuntimeManager.voice_notify){
					// 开启震动，声音开启
					new Thread(){

						@Override
						public void run() {
							
							int ret = T_Protocol.ServiceChangeNewMsgNotify(1, "default");
							switch(ret){
								case mymessage.PROTOCOL_SUCCESS :
									T_RuntimeManager.vibrate_notify=true;
									handler.sendEmptyMessage(mymessage.NEWMSG_NOTICE_SUCCESS);
									break;
								default:
									handler.sendEmptyMessage(mymessage.NEWMSG_NOTICE_FAILED);
									break;
							}
						}
					}.start();
					break;
				}else{
					// 开启震动，声音关闭
					new Thread(){

						@Override
						public void run() {
							
							int ret = T_Protocol.ServiceChangeNewMsgNotify(1, "");
							switch(ret){
								case mymessage.PROTOCOL_SUCCESS :
									T_RuntimeManager.vibrate_notify=true;
									handler.sendEmptyMessage(mymessage.NEWMSG_NOTICE_SUCCESS);
									break;
								default:
									handler.sendEmptyMessage(mymessage.NEWMSG_NOTICE_FAILED);
									break;
							}
						}
					}.start();
					break;
				}			
			}
			
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaves the application's activity tracking that onCreate joined through addActivity.
		MyApplication.getInstance().removePointActivity(this);
	}
}

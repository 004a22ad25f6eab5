/*
 * Renders an app's running-message list as a ListView adapter, showing the newest message at the
 * top by reading the backing list from its end. Each row comes from the adapter_running_msglist
 * layout, whose views are looked up once into a ViewHolder stored as the row's tag. The row is
 * then switched by message type between a text region, a picture region and a config region.
 * Picture rows load their image through a Volley ImageLoader backed by BitmapCache and report taps
 * to the owning Handler. Config rows open ActivityRunAppCustomView with the selected app id and
 * message details.
 */
package com.jalviro.bby;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;

public class AdapterRunningMsgList extends BaseAdapter{
		private LayoutInflater inflater=null;
		/**
		 * The list passed in is kept by reference, so changes the caller makes to it show up on
		 * the next getView; the list is in oldest-first order and getView reverses it.
		 */
		private ArrayList<MessageInfo> data;
		private ImageLoader mImageLoader;
		/**
		 * Receives a SHOW_PICTURE_IMAGE message whose obj is the tapped picture message's text,
		 * which is also used as the image URL.
		 */
		private Handler	mHandler;
		/**
		 * Sent unchanged as the SELECTAPPID extra when a config row is tapped.
		 */
		private String mSelectAppId;
		private Context context;
		/**
		 * Holds one row's child views so a recycled row skips findViewById; every field is filled
		 * once, when the row is inflated.
		 */
		class ViewHolder{
			ImageView appImage;
			TextView msgTime;
			TextView msgContent;
			ImageView msgImage;
			LinearLayout msgconfig;
			ImageView configMsgImage;
			TextView msgConfigTxt;
			TextView msgConfigRequest;
			ImageButton appRunMsgTypeIcon;
		}
		
		public AdapterRunningMsgList(Context context,ArrayList<MessageInfo> data,String appid,Handler handler)
		{
			inflater= (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.context = context;
			// Shares the application-wide request queue, and Volley's ImageLoader asks BitmapCache
			// for a bitmap before it issues a network request.
			mImageLoader = new ImageLoader(MyApplication.mQueue, new BitmapCache());
			this.data=data;
			this.mHandler = handler;
			this.mSelectAppId = appid;
		}
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return data.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled, so every case below must set the visibility of all three regions
			// again, or a reused row would keep the previous row's layout.
			if(convertView==null)
				{
					holder=new ViewHolder();
					convertView=inflater.inflate(R.layout.adapter_running_msglist, null);
					holder.configMsgImage=(ImageView)convertView.findViewById(R.id.running_config_ico);
					holder.msgconfig=(LinearLayout)convertView.findViewById(R.id.running_config_content);
					holder.msgConfigTxt=(TextView)convertView.findViewById(R.id.running_config_msg);
					holder.msgConfigRequest=(TextView)convertView.findViewById(R.id.running_config_request);
					holder.msgTime=(TextView)convertView.findViewById(R.id.running_msg_time);
					holder.msgContent=(TextView)convertView.findViewById(R.id.running_msg_content);
					holder.msgImage=(ImageView)convertView.findViewById(R.id.running_img_content);
					holder.appRunMsgTypeIcon = (ImageButton)convertView.findViewById(R.id.runapp_msg_type_icon);
					convertView.setTag(holder);
				}else
					{
						holder=(ViewHolder)convertView.getTag();
					}
			// newest message is shown first
			final int dataPosition = data.size()-1-position;
			// A type that matches no case falls to default, which changes nothing, so a recycled
			// row keeps whatever it showed before.
			switch(data.get(dataPosition).msgtype){
				case mymessage.TEXT_MESSAGE:
					holder.msgconfig.setVisibility(View.GONE);
					holder.msgContent.setVisibility(View.VISIBLE);
					holder.msgImage.setVisibility(View.GONE);
					holder.msgTime.setText(data.get(dataPosition).createdate);
					holder.msgContent.setText(data.get(dataPosition).message);
					holder.msgContent.setTextColor(Color.BLACK);
					holder.appRunMsgTypeIcon.setBackgroundResource(R.drawable.app_txt_msg);
					break;
				case mymessage.PICTURE_MESSAGE:
					holder.msgconfig.setVisibility(View.GONE);
					holder.msgContent.setVisibility(View.GONE);
					holder.msgImage.setVisibility(View.VISIBLE);
					holder.msgTime.setText(data.get(dataPosition).createdate);
					// The row shows the first drawable while the image loads and the second if the
					// load fails.
					final ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.msgImage,
							R.drawable.aio_image_default_roundb,R.drawable.ic_launcher);
					// Converts 160 dp to pixels with rounding, e.g. density 2.0 gives 320.5,
					// truncated to 320.
					int width = (int)(160 * context.getResources().getDisplayMetrics().density + 0.5f); 
					// Volley takes max width then max height here, so 0 leaves the width unbounded
					// and the converted value caps the decoded height.
					this.mImageLoader.get(data.get(dataPosition).message,listener,0,width);
					holder.appRunMsgTypeIcon.setBackgroundResource(R.drawable.app_picture_msg);
					// dataPosition is final and captured, so the tap reports the message of the
					// row as bound now; a recycled row gets a new listener on its next bind.
					holder.msgImage.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Message msg = Message.obtain();
		        			msg.what = mymessage.SHOW_PICTURE_IMAGE;
		        			msg.obj = data.get(dataPosition).message;
							mHandler.sendMessage(msg);
						}
					});
					break;
				case mymessage.ERROR_MESSAGE:
					holder.msgconfig.setVisibility(View.GONE);
					holder.msgContent.setVisibility(View.VISIBLE);
					holder.msgImage.setVisibility(View.GONE);
					holder.msgTime.setText(data.get(dataPosition).createdate);
					holder.msgContent.setText(data.get(dataPosition).message);
					holder.msgContent.setTextColor(Color.RED);
					holder.appRunMsgTypeIcon.setBackgroundResource(R.drawable.app_err_msg);
					break;
				case mymessage.VOICE_MESSAGE:
					holder.msgconfig.setVisibility(View.GONE);
					holder.msgContent.setVisibility(View.VISIBLE);
					holder.msgImage.setVisibility(View.GONE);
					holder.msgTime.setText(data.get(dataPosition).createdate);
					holder.msgContent.setText(data.get(dataPosition).message);
					holder.msgContent.setTextColor(Color.BLACK);
					holder.appRunMsgTypeIcon.setBackgroundResource(R.drawable.app_voice_msg);
					break;
				case mymessage.CONFIG_MESSAGE:
					holder.msgconfig.setVisibility(View.VISIBLE);
					holder.msgContent.setVisibility(View.GONE);
					holder.msgImage.setVisibility(View.GONE);
					holder.configMsgImage.setBackgroundResource(R.drawable.config_msg_ico);
					holder.msgTime.setText(data.get(dataPosition).createdate);
					holder.msgConfigTxt.setText(data.get(dataPosition).rcpath);
					holder.msgConfigRequest.setText("请求配置");
					holder.msgConfigRequest.setTextColor(context.getResources().getColor(R.color.myapp_msg_config_request));
					holder.appRunMsgTypeIcon.setBackgroundResource(R.drawable.app_config_msg);
					// The activity is started from the adapter's Context; the three extras carry
					// the app id, the message id and the message text.
					holder.msgconfig.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							Intent in = new Intent();
							in.putExtra("SELECTAPPID", mSelectAppId);
							in.putExtra("MSGID", data.get(dataPosition).msgid);
							in.putExtra("LOADMSG", data.get(dataPosition).message);
							in.setClass(context, ActivityRunAppCustomView.class);
							context.startActivity(in);
						}
					});
					break;
				case mymessage.CONFIG_OK_MESSAGE:
						holder.msgconfig.setVisibility(View.VISIBLE);
						holder.msgContent.setVisibility(View.GONE);
						holder.msgImage.setVisibility(View.GONE);
						holder.configMsgImage.setBackgroundResource(R.drawable.config_msg_ok_ico);
						holder.msgTime.setText(data.get(dataPosition).createdate);
						holder.msgConfigTxt.setText(data.get(dataPosition).rcpath);
						holder.msgConfigRequest.setText(data.get(dataPosition).message);
						holder.msgConfigRequest.setTextColor(context.getResources().getColor(R.color.myapp_msg_config_request_ok));
						holder.appRunMsgTypeIcon.setBackgroundResource(R.drawable.app_config_ok_msg);
				    	// A confirmed config row has no action, unlike a pending one.
				    	holder.msgconfig.setClickable(false);
				    	break;
				default:
					break;
			}
			return convertView;
		}
		
		@Override
		public boolean areAllItemsEnabled() {
	     return false;
	    }
		@Override
		public boolean isEnabled(int position) {
			return false;
		}
		
	}

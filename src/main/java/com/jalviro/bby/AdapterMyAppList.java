/*
 * Shows the user's apps as rows with an icon, name, last message, an unread badge and a background
 * chosen by run status. Icons load through a Volley ImageLoader built over the application's
 * shared request queue with a BitmapCache, and each row keeps its pending request so a recycled
 * row can cancel it. The ListView's own item clicks are turned off for every row; instead
 * listeners on each row's layout and its edit area pass the row position to callbacks set through
 * setOnItemClickListener and setOnEditClickListener.
 */
package com.jalviro.bby;

import android.content.Context;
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

public class AdapterMyAppList extends BaseAdapter {
	private LayoutInflater inflater = null;
	private ArrayList<MyAppInfo> myappInfo;
	private ImageLoader mImageLoader;
    /**
     * Both callbacks stay null until set, and taps are ignored until then.
     */
    private onItemClickListener mListener = null;
    private onEditClickListener eListener = null;
    
	public AdapterMyAppList(Context context,ArrayList<MyAppInfo> appInfo) {

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		myappInfo = appInfo;
		mImageLoader = new ImageLoader(MyApplication.mQueue, new BitmapCache());
	}

	@Override
	public int getCount() {
				return myappInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return myappInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.myapplist_item_layout, null);
				viewHolder.myappImg = (ImageView)convertView.findViewById(R.id.myapp_img);
				viewHolder.myappName = (TextView)convertView.findViewById(R.id.myapp_name);
				viewHolder.myappType = (TextView)convertView.findViewById(R.id.myapp_type);
				viewHolder.oneItem = (LinearLayout) convertView.findViewById(R.id.one_whole_item);
				viewHolder.editLayout = (LinearLayout)convertView.findViewById(R.id.edit_layout);

				viewHolder.appEditBtn = (ImageButton)convertView.findViewById(R.id.myapp_app_edit_btn);
				viewHolder.newMsgCountIcon = (ImageView)convertView.findViewById(R.id.new_message_vount_icon);
				viewHolder.newMsgCountText = (TextView)convertView.findViewById(R.id.new_message_vount_text);
				
				convertView.setTag(viewHolder);
			}else{
				
				viewHolder = (ViewHolder) convertView.getTag();
			}
		viewHolder.myappName.setText(myappInfo.get(position).appname);
    	viewHolder.myappType.setText(myappInfo.get( position).lastMsg);
    	int newp = myappInfo.get( position).newMsgCount;
    	// Counts from 1 to 99 show the number, above 99 show "..." (150 gives "..."), and zero or
    	// negative hides both badge icon and text.
    	if(newp>0&&newp<=99){
    		viewHolder.newMsgCountText.setText(newp+"");
    		viewHolder.newMsgCountIcon.setVisibility(View.VISIBLE);
    		viewHolder.newMsgCountText.setVisibility(View.VISIBLE);
    	}else if(newp>99){
    		viewHolder.newMsgCountText.setText("...");
    		viewHolder.newMsgCountIcon.setVisibility(View.VISIBLE);
    		viewHolder.newMsgCountText.setVisibility(View.VISIBLE);
    	}else{
    		viewHolder.newMsgCountIcon.setVisibility(View.GONE);
    		viewHolder.newMsgCountText.setVisibility(View.GONE);
		}
		// A recycled row drops the icon its earlier app still waits for.
		if (viewHolder.imageContainer != null) {
			viewHolder.imageContainer.cancelRequest();
		}
    	// An empty imgurl sets the launcher icon directly; otherwise the launcher icon serves as
    	// both the placeholder and the error image.
    	if (!myappInfo.get(position).imgurl.equals("")){
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(viewHolder.myappImg, R.drawable.ic_launcher, R.drawable.ic_launcher);
			// The container is kept so the next bind of this row can cancel this request.
			viewHolder.imageContainer = mImageLoader.get(myappInfo.get(position).imgurl, listener); 
		}else{
			viewHolder.myappImg.setImageResource(R.drawable.ic_launcher);
		}
    	// Run status "0" picks the normal selector, any other value the running one.
    	if(myappInfo.get(position).runstatus.equals("0")){
    		viewHolder.oneItem.setBackgroundResource(R.drawable.myapplist_item_selector);
    	}else{
    		viewHolder.oneItem.setBackgroundResource(R.drawable.running_myapplist_item_selector);
    	}
    	
    	// Each bind installs new listeners that capture this position, replacing those of the
    	// row's earlier item, so a recycled row reports its current position.
    	viewHolder.oneItem.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
            	if(mListener != null){
					mListener.onItemClick(arg0,position);
                }
            }	
        });
    	viewHolder.editLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
            	if(eListener != null){
					eListener.onEditClick(v,position);
                }
            }	
        });

    	
		return convertView;
	}
	
	class ViewHolder {
		ImageView myappImg;
		TextView myappName;
		TextView myappType;
		LinearLayout oneItem;
		LinearLayout editLayout;
		ImageButton appEditBtn;
		LinearLayout addbtn;
		ImageView newMsgCountIcon;
		TextView newMsgCountText;
		ImageLoader.ImageContainer imageContainer;
	}
	 public interface onItemClickListener {
	        void onItemClick(View view,int position);
	    }
	 
	 public void setOnItemClickListener(onItemClickListener Listener) {
	        this.mListener = Listener;
	    }
	 
	 public interface onEditClickListener {
	        void onEditClick(View view,int position);
	    }
	 
	 public void setOnEditClickListener(onEditClickListener Listener) {
	        this.eListener = Listener;
	    }

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * With every row disabled the ListView fires no item clicks or selection of its own; taps
	 * reach only the listeners set in getView.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}
}

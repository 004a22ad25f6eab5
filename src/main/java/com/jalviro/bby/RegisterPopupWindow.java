/*
 * Builds a popup from popupwindow_register_menu that shows an error title and message, with the
 * caller's listener on its single OK button. The window spans the full width, wraps its height,
 * takes focus and has a transparent background. Nothing in it shows or dismisses the window, so
 * the caller does both.
 */
package com.jalviro.bby;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

public class RegisterPopupWindow extends PopupWindow
{

	private View mMenuView;  
	private TextView menuRegisterErrName;
	private TextView menuRegisterErrInfo;
	private Button menuRegisterOkBtn;
	public RegisterPopupWindow(Context mContext,View.OnClickListener itemsOnClick,String errName,String errInfo) 
	{  
        super(mContext);  
        LayoutInflater inflater = (LayoutInflater) mContext  
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        // Inflated with no parent, so the root's own layout size attributes are dropped and the
        // width and height set on the window decide its size.
        mMenuView = inflater.inflate(R.layout.popupwindow_register_menu, null);  
	    menuRegisterErrName = (TextView)mMenuView.findViewById(R.id.menu_register_err_name);
	    menuRegisterErrInfo=(TextView) mMenuView.findViewById(R.id.menu_register_err_info);
	    menuRegisterOkBtn = (Button) mMenuView.findViewById(R.id.menu_register_ok);
	    menuRegisterErrName.setText(errName);
	    menuRegisterErrInfo.setText(errInfo);
		//设置按钮监听  
	    menuRegisterOkBtn.setOnClickListener(itemsOnClick);  
		//设置弹出窗体的View  
        this.setContentView(mMenuView);  
        //设置弹出窗体的宽  
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);  
        //设置弹出窗体的高  
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);  
        //设置弹出窗体可点击  
        this.setFocusable(true);  
        //实例化一个ColorDrawable颜色为透明  
        ColorDrawable dw = new ColorDrawable(0x00000000);  
        //设置弹出窗体的背景  
        this.setBackgroundDrawable(dw);  
	}  

	
}

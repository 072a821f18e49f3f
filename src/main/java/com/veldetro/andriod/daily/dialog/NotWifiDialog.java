/*
 * Asks whether to keep downloading over a connection that is not WiFi, in a titleless bottom
 * dialog sized from the caller's screen width. onCreate sets the padding and the two buttons, then
 * setProperty sizes the window. Confirming posts a message with what 122 to the caller's Handler
 * and closes the dialog; declining only closes it, so the caller hears nothing in that case.
 */
package com.veldetro.andriod.daily.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.veldetro.andriod.daily.R;

// 非WiFi网络时询问是否继续下载的界面
public class NotWifiDialog extends Dialog implements View.OnClickListener {
    private Handler mHandler;
	private Window window = null;
	private Button b1;
	private Button b2;
	private int iScreenWidth;
	public NotWifiDialog(Context context, Handler mHandler, int iWidth) {
		super(context);
		this.mHandler = mHandler;
		iScreenWidth = iWidth;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.notwifi);
		LinearLayout linearLayout1 = (LinearLayout) findViewById(R.id.notwifilinear);
		// Every width from 480 up uses the 150/480 ratio, so width 720 gives 225, unlike the
		// steeper step in the exit dialog.
		if(iScreenWidth >= 480)
		{
			linearLayout1.setPadding(0, iScreenWidth*150/480 , 0, 0);
		}
		else if(iScreenWidth >= 320 && iScreenWidth < 480)
		{
			linearLayout1.setPadding(0, 100 , 0, 0);
		}
		else
		{
			linearLayout1.setPadding(0, 80 , 0, 0);
		}
		
		// 确认按钮
		b1 = (Button) findViewById(R.id.exit);
		b1.setOnClickListener(this);
		b1.setTextColor(Color.BLACK);
		b1.setText("下，爷有的是钱");	
		
		// 取消按钮
		b2 = (Button) findViewById(R.id.cancel);
		b2.setOnClickListener(this);
		b2.setTextColor(Color.BLACK);
		b2.setText("放弃");
		setProperty();
	}

	public void setProperty() {
		window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = 200;
		if(iScreenWidth >= 480)
		{
			wl.height = iScreenWidth*300/480;
		}
		else if(iScreenWidth >= 320 && iScreenWidth < 480)
		{
			wl.height = iScreenWidth*200/320;
		}
		else
		{
			wl.height = iScreenWidth*150/240;
		}
		
		// 设置该Window 的透明度
		wl.alpha = 0.9f;
		// 设置Window 显示时的重力方向
		wl.gravity = Gravity.BOTTOM;
		// 设置该Window 的各种属性
		window.setAttributes(wl);
	}

	@Override
	public void onClick(View arg0) {
		if (arg0 == b1) {
			// This dialog closes itself after posting, unlike the exit dialog, so the Handler does
			// not have to dismiss it.
			Message message = new Message();
			message.what = 122;
			mHandler.sendMessage(message);
			dismiss();
		} else if (arg0 == b2) {
			dismiss();
		}
	}
}

/*
 * Shows a titleless, slightly transparent confirmation dialog at the bottom of the screen, sized
 * from the screen width the caller passes in. onCreate inflates the layout, scales its top padding
 * and wires both buttons, then setProperty resizes the window. The confirm button posts a message
 * with what 117 to the caller's Handler, and the cancel button only closes the dialog.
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

/**
 * 退出整个程序的主界面提示
 */
public class ExitProgressDialog extends Dialog implements View.OnClickListener {
    /**
     * Receives the confirm message, so the dialog itself never acts on the user's choice.
     */
    private Handler mHandler;
	private Window window = null;
	private Button b1;
	private Button b2;
	private int iScreenWidth;

	public ExitProgressDialog(Context context, Handler mHandler, int iWidth) {
		super(context);
		this.mHandler = mHandler;
		iScreenWidth = iWidth;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.exit_dialog);
		LinearLayout linearLayout1 = (LinearLayout) findViewById(R.id.exitlinear);
		// Top padding scales with width in steps, multiplying before the integer division. Width
		// 600 gives 600*150/480 = 187, width 720 gives 720*200/650 = 221, and narrower screens get
		// a fixed 100 or 80.
		if(iScreenWidth >= 480 && iScreenWidth < 650){
			linearLayout1.setPadding(0, iScreenWidth*150/480 , 0, 0);
		}
		else if(iScreenWidth >= 650){
			linearLayout1.setPadding(0, iScreenWidth*200/650 , 0, 0);
		}
		else if(iScreenWidth >= 320 && iScreenWidth < 480)
		{
			linearLayout1.setPadding(0, 100 , 0, 0);
		}
		else{
			linearLayout1.setPadding(0, 80 , 0, 0);
		}
		
		// 确认按钮
		b1 = (Button) findViewById(R.id.exit);
		b1.setOnClickListener(this);
		b1.setTextColor(Color.BLACK);
		b1.setText("离开");	
		b1.setPadding(iScreenWidth*20/480, 0, 0, 0);
		
		// 取消按钮
		b2 = (Button) findViewById(R.id.cancel);
		b2.setOnClickListener(this);
		b2.setTextColor(Color.BLACK);
		b2.setText("取消");
		setProperty();
	}

	public void setProperty() {
		window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = 200;
		if(iScreenWidth >= 480)
		{
			// Keeps a 300/480 height-to-width ratio, so width 480 gives 300 and width 720 gives
			// 450.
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
		// Confirm does not call dismiss, so the dialog stays open unless the side handling what
		// 117 closes it.
		if (arg0 == b1) {
			Message message = new Message();
			message.what = 117;
			mHandler.sendMessage(message);
		} else if (arg0 == b2) {
			dismiss();
		}
	}
}

/*
 * Shows a titleless notice dialog at the bottom of the screen, sized from the screen width the
 * caller passes in. Tapping anywhere on its root layout closes it, and no result is sent back to
 * the caller.
 */
package com.veldetro.andriod.daily.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.veldetro.andriod.daily.R;

// 互联网不可用的时候弹出的界面
public class NotInternetDialog extends Dialog implements View.OnClickListener {
	private Window window = null;
	private int iScreenWidth;
	private LinearLayout linearLayout1;
	public NotInternetDialog(Context context, int iWidth) {
		super(context);
		iScreenWidth = iWidth;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.not_internet);
		linearLayout1 = (LinearLayout) findViewById(R.id.notinternet);
		
		// The whole layout is the tap target for closing, since this dialog has no buttons.
		linearLayout1.setOnClickListener(this);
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
			// Uses a 200/320 ratio, so width 360 gives 225. Widths under 320 fall through to
			// 150/240, so width 240 gives 150.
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
		if (arg0 == linearLayout1) {
			dismiss();
		}
	}
}

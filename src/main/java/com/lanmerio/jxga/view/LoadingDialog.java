/*
 * A title-less dialog built from the dialog_loading layout, whose text view shows the message
 * passed to the constructor.
 */
package com.lanmerio.jxga.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.lanmerio.jxga.R;

/**
 * 加载提示框：转圈加提示文字
 */
public class LoadingDialog extends Dialog {
	public LoadingDialog(Context pContext, String pMessage) {
		super(pContext);
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_loading);
		((TextView) findViewById(R.id.txt_loading_msg)).setText(pMessage);
	}
}

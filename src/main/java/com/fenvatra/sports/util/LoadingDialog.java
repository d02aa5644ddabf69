/*
 * Builds a titleless dialog from the loading layout that the back key cannot dismiss; callers must
 * dismiss it themselves.
 */
package com.fenvatra.sports.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.fenvatra.sports.activity.R;

/**
 * A modal "loading" dialog (layout view_tips_loading) shown around network work.
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_tips_loading);
		setCancelable(false);
	}

	public LoadingDialog(Context context, String msg) {
		this(context);
		((TextView) findViewById(R.id.tips_loading_msg)).setText(msg);
	}
}

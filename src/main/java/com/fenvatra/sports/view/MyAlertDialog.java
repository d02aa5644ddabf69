package com.fenvatra.sports.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fenvatra.sports.activity.R;

/**
 * An AlertDialog drawn with builder_layout. It shows as soon as it is built; each button appears
 * when its setter is called, and the listeners dismiss it themselves.
 */
public class MyAlertDialog {
	private AlertDialog mDialog;
	private TextView mTitle, mMessage, mYes, mNo, mCenter;
	private View mNoDivider, mCenterDivider;

	public MyAlertDialog(Context context) {
		mDialog = new AlertDialog.Builder(context).create();
		mDialog.show();
		Window window = mDialog.getWindow();
		window.setContentView(R.layout.builder_layout);
		mTitle = (TextView) window.findViewById(R.id.dialog_title);
		mMessage = (TextView) window.findViewById(R.id.dialog_message);
		mYes = (TextView) window.findViewById(R.id.dialog_yes);
		mNo = (TextView) window.findViewById(R.id.dialog_no);
		mCenter = (TextView) window.findViewById(R.id.dialog_center);
		mNoDivider = window.findViewById(R.id.dialog_view3);
		mCenterDivider = window.findViewById(R.id.dialog_view4);
		mYes.setVisibility(View.GONE);
		mNo.setVisibility(View.GONE);
		mCenter.setVisibility(View.GONE);
		mNoDivider.setVisibility(View.GONE);
		mCenterDivider.setVisibility(View.GONE);
	}

	/** A size of 0 keeps the layout's text size. */
	public void setTitle(int resId, float textSize) {
		mTitle.setText(resId);
		if (textSize > 0) {
			mTitle.setTextSize(textSize);
		}
	}

	public void setMessage(int resId) {
		mMessage.setText(resId);
	}

	public void setMessage(String message) {
		mMessage.setText(message);
	}

	public void setPositiveButton(int resId, View.OnClickListener listener) {
		mYes.setText(resId);
		mYes.setOnClickListener(listener);
		mYes.setVisibility(View.VISIBLE);
	}

	public void setNegativeButton(int resId, View.OnClickListener listener) {
		mNo.setText(resId);
		mNo.setOnClickListener(listener);
		mNo.setVisibility(View.VISIBLE);
		mNoDivider.setVisibility(View.VISIBLE);
	}

	/** Mode 0: the only button, rounded at both corners. Mode 1: a third button beside the others. */
	public void setCenterButton(int resId, View.OnClickListener listener, int mode) {
		mCenter.setText(resId);
		mCenter.setOnClickListener(listener);
		mCenter.setVisibility(View.VISIBLE);
		if (mode == 0) {
			mCenter.setBackgroundResource(R.drawable.dialogcenterbtn_rounded_onlick);
		} else {
			mCenter.setBackgroundResource(R.drawable.dialog_button_selector);
			mCenterDivider.setVisibility(View.VISIBLE);
		}
	}

	public void dismiss() {
		mDialog.dismiss();
	}
}

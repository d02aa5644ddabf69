/*
 * Builds a title-less dialog whose size comes from the window, holding a message box capped at 140
 * characters and a label that counts down the characters still free. The send button passes the
 * typed text to the listener.
 */
package com.fenvatra.sports.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvatra.sports.activity.R;
import com.fenvatra.sports.util.DialogMeasureUtil;

/**
 * Built as AddFriendDialog is. Send hands the text to the listener and keeps the dialog open:
 * the caller dismisses it once the server has accepted the message.
 */
public class SendMessageDialog extends Dialog {

	private EditText message;
	private TextView tv_num;
	private SendMessageListener listener;
	/**
	 * The length filter and the remaining-count label both read this limit, so the two always
	 * agree.
	 */
	private final int num = 140;

	public SendMessageDialog(Context mContext, SendMessageListener listener) {
		super(mContext, R.style.AddFriendDialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.listener = listener;
		ViewGroup.LayoutParams params = DialogMeasureUtil.measureDialog(getWindow(), 0.5, 0.6);
		View viewDialog = getLayoutInflater().inflate(R.layout.send_message_dialog, null);
		setContentView(viewDialog, params);
		message = (EditText) findViewById(R.id.message_info);
		tv_num = (TextView) findViewById(R.id.message_tv_num);
		tv_num.setText("" + num);
		// Shows the characters left of the 140 a message may hold.
		message.setFilters(new InputFilter[] { new InputFilter.LengthFilter(num) });
		message.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Recomputed after every edit. With 25 characters typed the label reads 115. The
				// length filter also applies to pasted text, so the count does not go below zero.
				tv_num.setText("" + (num - s.length()));
			}
		});
		findViewById(R.id.sendmessageButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is passed as it stands, empty included. No check is made here.
				SendMessageDialog.this.listener.sendMessage(message.getText().toString());
			}
		});
	}

	public interface SendMessageListener {
		public void sendMessage(String message);
	}
}

/*
 * Shows a titleless dialog where the user may type a note of up to 30 characters before sending a
 * friend request. The constructor sizes and fills the window. initView ties a remaining-character
 * counter to the note field and wires a button that builds the request URL from mid, rid and the
 * note and passes it to the DialogListener. Closing the dialog cancels Volley requests tagged with
 * the context.
 */
package com.fenvatra.sports.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvatra.sports.activity.R;
import com.fenvatra.sports.app.MyApplication;
import com.fenvatra.sports.app.URLConst;
import com.fenvatra.sports.util.DialogMeasureUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

@SuppressLint("ResourceAsColor")
public class AddFriendDialog extends Dialog {

	private Button addButton;
	private EditText note;
	private DialogListener listener;
	private Context mContext;
	private String mid,rid;
	private String addFriendURL;
	private TextView tv_num;
	/**
	 * Maximum note length, used both for the remaining-character counter and for trimming.
	 */
	private final int num = 30;

	public AddFriendDialog(Context mContext,DialogListener listener,String mid,String rid) {
		super(mContext,R.style.AddFriendDialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.mContext = mContext;
		this.mid = mid;
		this.rid = rid;
		this.listener = listener;
		// Passed to DialogMeasureUtil as width and height rates for the window's layout params.
		double rateWidth = 0.5;
		double rateHeight = 0.6;
		ViewGroup.LayoutParams params = DialogMeasureUtil.measureDialog(getWindow(), rateWidth, rateHeight);
		View viewDialog = getLayoutInflater().inflate(com.fenvatra.sports.activity.R.layout.add_friends_dialog, null);
		setContentView(viewDialog, params);
		initView();
	}

	private void initView() {
		note = (EditText) findViewById(com.fenvatra.sports.activity.R.id.add_friend_note);
		addButton = (Button) findViewById(com.fenvatra.sports.activity.R.id.addFriendBtn);
		tv_num = (TextView) findViewById(com.fenvatra.sports.activity.R.id.tv_num);
		note.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start,int before, int count) {
				temp = s;
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				int num_temp = num - s.length();
				tv_num.setText(""+num_temp);
				selectionStart = note.getSelectionStart();
				selectionEnd = note.getSelectionEnd();
				// Over 30 characters, the text from one before the caret to the selection end is
				// removed. The caret is then put back where the removed text began.
				if (temp.length() > num) {
					// With 31 characters and the caret at 31, delete(30, 31) removes the last
					// character and the caret returns to 30; setText then fires this watcher
					// again, and the shorter text skips this branch.
					s.delete( selectionStart - 1,selectionEnd);
					int tempSelection = selectionStart - 1;
					note.setText(s);
					note.setSelection(tempSelection);
				}
			}

		});
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addButton.setBackgroundColor(Color.RED);
				String mynote = note.getText().toString();
				// An empty note is left out of the URL; a non-empty one is URL-encoded as UTF-8 so
				// spaces and non-ASCII text stay valid in the query.
				if (mynote.equals("")) {
					addFriendURL = URLConst.ADD_FRIEDN+"mid="+mid+"&fid="+rid;
					Log.e("addFriendURL:", addFriendURL);
				} else{
					try {
						addFriendURL = URLConst.ADD_FRIEDN+"mid="+mid+"&fid="+rid+"&note="+URLEncoder.encode(mynote, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					Log.e("addFriendURL", addFriendURL);
				}
				// The dialog sends no request itself; it hands the finished URL to the listener
				// and closes.
				listener.applyAdd(addFriendURL);
				dismiss();
			}
		});
	}

	@Override
	public void show() {
		super.show();
	}

	@Override
	public void dismiss() {
		// Requests tagged with the dialog's context are dropped whenever the dialog closes,
		// including right after the add button is clicked.
		MyApplication.requestQueue.cancelAll(mContext);
		super.dismiss();
	}

	@Override
	public void cancel() {
		super.cancel();
	}

	/**
	 * Receives the add-friend URL built from mid, rid and the optional note.
	 */
	public interface DialogListener {
		public void applyAdd(String url);
	}
}

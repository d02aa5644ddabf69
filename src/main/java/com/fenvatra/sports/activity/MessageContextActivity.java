/*
 * Shows one message picked from a list handed over by a static call, and lets the user reply to
 * its sender or delete it on the server. getMessageDatas stores the list and index in static
 * fields before the activity starts, and init reads that entry to fill the type and body views.
 * The reply button opens a SendMessageDialog that calls back into sendMessage, which posts the
 * text through the shared Volley queue. The delete button builds a confirmation dialog whose OK
 * button runs a GET in an AsyncTask. Both paths share the progress dialog field, and onDestroy
 * cancels queued requests tagged with this activity and closes that dialog.
 */
package com.fenvatra.sports.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fenvatra.sports.app.MyApplication;
import com.fenvatra.sports.app.URLConst;
import com.fenvatra.sports.entity.UserBean;
import com.fenvatra.sports.util.MyHttpRequest;
import com.fenvatra.sports.util.TipsToast;
import com.fenvatra.sports.view.MyAlertDialog;
import com.fenvatra.sports.view.SendMessageDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageContextActivity extends BaseActivity implements View.OnClickListener,SendMessageDialog.SendMessageListener {
	private LinearLayout back;
	private LinearLayout mImageLayout;
	private ImageView mReplyMessage;
	private ImageView mClearMessage;

	private SendMessageDialog mMessageDialog;
	
	private TextView title;
	private TextView mMsgType;
	private TextView mMsgContext;
	
	private Context mContext;
	private SharedPreferences msPreferences;
	private ProgressDialog mProgressDialog;		// 等待框

	/**
	 * These fields are static, so they outlive any one instance and hold whatever the last
	 * getMessageDatas call passed. potion must be a valid index into messageBeans whenever init,
	 * reply or delete runs.
	 */
	private static ArrayList<UserBean> messageBeans;
	private static int potion;
	
	private String mMid;
	private String URL;
	private String clearMsgUrl;
	private String results;
	
	/**
	 * Must be called before this activity is created. init, reply and delete all read
	 * messageBeans.get(potion), so a null list or an out-of-range index throws there.
	 */
	public static void getMessageDatas(ArrayList<UserBean> mUserdatas,int potionPosition){
		messageBeans = mUserdatas;
		potion = potionPosition;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messagecontext);
		mContext = this;
		init();
	}

	private void init() {
		mImageLayout = (LinearLayout) findViewById(R.id.image_switch);
		mImageLayout.setVisibility(View.VISIBLE);
		// 回复
		mReplyMessage = (ImageView) findViewById(R.id.seach_activity);
		mReplyMessage.setOnClickListener(this);
		mReplyMessage.setVisibility(View.VISIBLE);
		mReplyMessage.setImageResource(R.drawable.icon_message_reply);
		
		// 删除
		mClearMessage = (ImageView) findViewById(R.id.create_activity);
		mClearMessage.setOnClickListener(this);
		mClearMessage.setVisibility(View.VISIBLE);
		mClearMessage.setImageResource(R.drawable.action_del);
		
		mMsgType = (TextView) findViewById(R.id.message_type);;
		
		findViewById(R.id.clear_message).setOnClickListener(this);
		mMsgContext = (TextView) findViewById(R.id.message_context);
		
		back = (LinearLayout) findViewById(R.id.title_back);
		back.setOnClickListener(this);
		title = (TextView) findViewById(R.id.title_txt);
		title.setText(R.string.look_message);
		
		msPreferences = getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		msPreferences.edit();
		// mid identifies the current user in both request URLs. The empty default is sent as it
		// is.
		mMid = msPreferences.getString("mid", "");
		
		// Type "0" marks a system message. Any other value is shown as a private message.
		if (messageBeans.get(potion).getType().equals("0")) {
			mMsgType.setText(R.string.system_messages);
		}else {
			mMsgType.setText(R.string.private_message);
		}
		mMsgContext.setText(messageBeans.get(potion).getContext());
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回键
		case R.id.title_back:
			finish();
			break;
		// 发送
		case R.id.seach_activity:
			// The dialog is created on the first tap and reused on later taps. sendMessage
			// dismisses this same instance after a successful send.
			if (mMessageDialog == null) {
				mMessageDialog = new SendMessageDialog(mContext, this);
				mMessageDialog.show();
			}else {
				mMessageDialog.show();
			}
			break;
		// 删除
		case R.id.create_activity:
			MyAlertDialog dialog = new MyAlertDialog(mContext);
			dialog.setTitle(R.string.tips, 18);
		    dialog.setMessage(R.string.is_delete);
		    dialog.setNegativeButton(R.string.cancel,new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		    dialog.setPositiveButton(R.string.ok, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// sid is the id of the shown message and mid is the current user. The URL is
					// built when the user confirms and is stored in a field so that doInBackground
					// can read it.
					clearMsgUrl = URLConst.CLEAR_MESSAGES+"mid="+mMid+"&sid="+messageBeans.get(potion).getId();
					if (MyHttpRequest.isNetworkConnected(mContext)) {
						new AsyncTask<Void, Void, Void>() {
						

							@Override
							protected void onPreExecute() {
								super.onPreExecute();
								// 设置进度条对话框
								mProgressDialog = ProgressDialog.show(mContext, "",
										getString(R.string.clearing), true, true);
								
							}
							
							@Override
							protected Void doInBackground(Void... params) {
								// This runs off the UI thread. The reply is parked in the results
								// field for onPostExecute, which runs on the UI thread.
								results = MyHttpRequest.sendGet(clearMsgUrl);
								return null;
							}

							@Override
							protected void onPostExecute(Void result) {
								super.onPostExecute(result);
								//结束进度条对话框
								if (mProgressDialog != null) {
									mProgressDialog.dismiss();
									mProgressDialog = null;
								}
								// 请求数据
								if (!"失败".equals(results)) {
									{// json解析
										try {
											JSONObject jsonObject = new JSONObject(results);
											
											// Only result "0" counts as deleted. The list screen's
											// static refresh flag is then set so that screen
											// reloads, and this screen closes because its message
											// is gone.
											if (jsonObject.getString("result").equals("0")) {
												TipsToast.makeText_2(mContext, getString(R.string.clear_success), Toast.LENGTH_SHORT).show();
												MyMessageActivity.mIsRefresh = true;
												finish();
											}else {
												TipsToast.makeText_2(mContext, getString(R.string.clear_fail), Toast.LENGTH_SHORT).show();
											}
										} catch (Resources.NotFoundException e) {
											TipsToast.makeText_2(mContext, getString(R.string.request_long), Toast.LENGTH_SHORT).show();
										} catch (JSONException e) {
											TipsToast.makeText_2(mContext, getString(R.string.request_long), Toast.LENGTH_SHORT).show();
										}
									}
								}else{// 请求超时
									TipsToast.makeText_2(mContext, getString(R.string.request_long), Toast.LENGTH_SHORT).show();
								}
							}
						}.execute();
					}else {
						TipsToast.makeText_2(mContext, getString(R.string.network_errors), Toast.LENGTH_SHORT).show();
					}
				}
			});
			
			break;
		default:
			break;
		}
	}
	@Override
	public void sendMessage(final String message) {
		// A null or empty reply is rejected before any network check.
		if (message == null || message.equals("")) {
			TipsToast.makeText_2(mContext, getString(R.string.messageisnull), Toast.LENGTH_SHORT).show();
			return;
		}
		if (MyHttpRequest.isNetworkConnected(this)) {
			// tid is the mid of the shown message's author, so the reply goes back to whoever
			// wrote it.
			URL = URLConst.SEND_MESSAGE+"mid="
					+ mMid+"&tid="+messageBeans.get(potion).getMid();
			// The dialog is not indeterminate and is cancelable. Both Volley listeners null-check
			// it, because onDestroy may already have cleared it.
			mProgressDialog = ProgressDialog.show(mContext, "",
					getString(R.string.sending), false, true);
			mProgressDialog.show();
			StringRequest myReq = new StringRequest(Request.Method.POST, URL,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							if (mProgressDialog != null
									&& mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
								mProgressDialog = null;
							}
							try {
								JSONObject jsonObject = new JSONObject(response);
								// Only result "0" confirms the send and closes the reply dialog.
								// Any other result only closes the spinner and leaves the dialog
								// open for another try.
								if ("0".equals(jsonObject.getString("result"))) {
									TipsToast.makeText_2(mContext,
											getString(R.string.alread_send), 0)
											.show();
									mMessageDialog.dismiss();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								TipsToast.makeText_2(mContext,
										getString(R.string.send_fail), 0).show();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							if (mProgressDialog != null
									&& mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
								mProgressDialog = null;
							}
							TipsToast.makeText_2(mContext,
									getString(R.string.send_fail), 0).show();
						}
					}) {
				// The text travels in the POST form body rather than in the URL, so Volley encodes
				// it and no manual escaping is needed here.
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();
					params.put("msg", message);
					return params;
				}
			};
			// Tagging the request with the activity lets onDestroy drop it through cancelAll.
			myReq.setTag(this);
			MyApplication.requestQueue.add(myReq);
		} else {
			TipsToast.makeText_2(mContext,
					getString(R.string.no_net), 0).show();
		}
	
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelled requests never reach their listeners, so no callback touches this activity's
		// views after it is destroyed.
		MyApplication.requestQueue.cancelAll(this);
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
}

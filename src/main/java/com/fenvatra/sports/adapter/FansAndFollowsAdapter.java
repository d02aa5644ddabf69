/*
 * Shows a ranked list of users, where each row has a rank, name, score and head image, and lets
 * the user send a short message to the person on any row. getView inflates a row or reuses one,
 * highlights the signed-in user's own row by matching each bean's mid against the mid saved in the
 * "userinfo" preferences, loads the head image in a background task, and makes the score text open
 * a message dialog. Sending runs a second AsyncTask that posts through MyHttpRequest.sendPost and
 * reports the JSON reply with TipsToast. The URL, parameters, reply and progress dialog are
 * adapter fields, and each send overwrites them.
 */
package com.fenvatra.sports.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.InputFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatra.sports.activity.R;
import com.fenvatra.sports.app.URLConst;
import com.fenvatra.sports.entity.UserBean;
import com.fenvatra.sports.util.MyHttpRequest;
import com.fenvatra.sports.util.TipsToast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FansAndFollowsAdapter extends BaseAdapter{
	/**
	 * 当前的ListView中的适配器中的数据
	 */
	private ArrayList<UserBean> mFansFollowsLists;
	private Context mContext;
	private SharedPreferences msPreferences;
	/**
	 * Mid of the signed-in user, read from preferences whenever a new row is inflated. An empty
	 * string means no mid is stored, and sending is then refused.
	 */
	private String mMid;
	private Bitmap headBitmap;
	private String mSendMessageUrl;
	private List<NameValuePair> mParms;
	/**
	 * Raw reply of the latest send. doInBackground writes it and onPostExecute reads it back, so
	 * the two steps pass the reply through this field and not through the task's Void result.
	 */
	private String result;
	private ProgressDialog mDialog;

	public FansAndFollowsAdapter(ArrayList<UserBean> mFansFollowsLists,
			Context context) {
		super();
		this.mFansFollowsLists = mFansFollowsLists;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return mFansFollowsLists.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mFansFollowsLists.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The position doubles as the id, so ids follow list order and not the user.
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder holder = null;
		final ViewHolder faceHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.fans_follow_listitem, arg2,false);
			holder = new ViewHolder();
			assert convertView != null;
			holder.fansFollowRank = (TextView) convertView
					.findViewById(R.id.fans_follow_rank);
			holder.fansFollowName = (TextView) convertView
					.findViewById(R.id.fans_follow_name);
			holder.fansFollowHead = (ImageView) convertView
					.findViewById(R.id.fans_follow_face);
			holder.sendMsgFanFollowAndScore = (TextView) convertView
					.findViewById(R.id.fans_follow_score_sendmessage);
			holder.mySelfItem =(LinearLayout) convertView
					.findViewById(R.id.self_item);
			
			// The preference is read only for freshly inflated rows. The first getView call always
			// inflates, so mMid is set before the comparison below first runs.
			msPreferences = mContext.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
			mMid = msPreferences.getString("mid", "");
			convertView.setTag(holder);
		} else {
			holder =  (ViewHolder)convertView.getTag();
		}
		holder.fansFollowRank.setText(mFansFollowsLists.get(position).getRank());
		holder.fansFollowName.setText(mFansFollowsLists.get(position).getName());
		holder.sendMsgFanFollowAndScore.setText(mContext
				.getResources().getString(R.string.user_score)
				+ mFansFollowsLists.get(position).getScore());
		
		//给每一个列表进行着色
		if(mMid.equals(mFansFollowsLists.get(position).getMid())){
			// The row whose mid equals the signed-in user's mid gets the pressed background. Every
			// other row is reset on purpose, because a recycled view keeps its last background.
			holder.mySelfItem.setBackgroundResource(R.color.list_background_pressed);
		}else{
			holder.mySelfItem.setBackgroundResource(R.color.list_background);
		}
		faceHolder = holder;
		// A new Object is made on every bind, so the identity check in onPostExecute tells an
		// older load from the current one, even when the row is rebound to the same position.
		final Object faceToken = new Object();
		faceHolder.fansFollowHead.setTag(faceToken);
		faceHolder.fansFollowHead.setImageResource(R.drawable.head_default);
		// The head image is fetched off the main thread and applied only while the row is still
		// bound to the same load. When no bitmap comes back, the default head stays.
		new AsyncTask<Void, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(Void... params) {
				return MyHttpRequest.getFaceImage(URLConst.IMAGE_URI
						+ mFansFollowsLists.get(position).getFace());
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap != null && faceHolder.fansFollowHead.getTag() == faceToken) {
					faceHolder.fansFollowHead.setImageBitmap(bitmap);
				}
				super.onPostExecute(bitmap);
			}

		}.execute();
		holder.sendMsgFanFollowAndScore.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v){
				final EditText  message = new EditText(mContext);
				// The message box is capped at 140 characters and shown as five lines, with text
				// starting at the top.
				message.setFilters(new InputFilter[] { new InputFilter.LengthFilter(140) });
				message.setHint(R.string.TeamNumberActivity_text1);
				message.setLines(5);
				message.setGravity(Gravity.TOP);
				AlertDialog dialogs = new AlertDialog.Builder(mContext)
				.setView(message)
				.setTitle(R.string.TeamNumberActivity_text2)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which){
						String context = message.getText().toString();
						// Checks run in order: empty text first, then a missing mid. A request is
						// built only when both pass.
						if (context.equals("")) {
							TipsToast.makeText_2(
									mContext,
									mContext.getResources().getString(
											R.string.context_not_null), 0).show();
						} else if ("".equals(mMid)) {
							TipsToast.makeText_2(
									mContext,
									mContext.getResources().getString(
											R.string.request_error), 0).show();
						} else {
							mParms = new ArrayList<NameValuePair>();
							if (!"".equals(mMid)) {
								// tid is the mid of the clicked row's user, so the query names the
								// sender (mid) and the receiver (tid), while the text goes in the
								// body.
								mSendMessageUrl = URLConst.SEND_MESSAGE + "&mid="
										+ mMid + "&tid="+mFansFollowsLists.get(position).getMid();
							
							}
							// The message text travels as the POST parameter "msg", not in the
							// query string.
							mParms.add(new BasicNameValuePair("msg", context));
							new AsyncTask<Void, Void, Void>() {

								@Override
								protected void onPreExecute() {
									super.onPreExecute();
									// The progress dialog is indeterminate and cancelable. It is
									// kept in mDialog so that onPostExecute can dismiss it.
									mDialog = ProgressDialog.show(
											mContext,
											"",
											mContext.getResources().getString(
													R.string.sending),
											true, true);
								}

								@Override
								protected Void doInBackground(Void... params) {
									Log.e("发送消息的URL",mSendMessageUrl);
									// The reply goes into the adapter field result. Inside
									// onPostExecute the Void parameter hides that field, which is
									// why it is read through FansAndFollowsAdapter.this.
									result = MyHttpRequest.sendPost(
											mSendMessageUrl, mParms);
									Log.e("发送消息url返回的结果",result.toString());
									return null;
								}

								@Override
								protected void onPostExecute(Void result) {
									super.onPostExecute(result);
									try {
										// An empty response means a network error. Otherwise a
										// JSON "result" of "0" is success and any other value is a
										// request error. A body that is not JSON is also shown
										// as a request error.
										if ("".equals(FansAndFollowsAdapter.this.result.toString())){
											TipsToast.makeText_2(
													mContext,
													mContext.getResources().getString(
															R.string.net_errors), 0).show();
										}else{
											if ("0".equals(new JSONObject(FansAndFollowsAdapter.this.result).getString("result"))) {
												TipsToast.makeText_2(
														mContext,
														mContext.getResources().getString(
																R.string.sendmessage_success), 0).show();
											} else {
												TipsToast.makeText_2(
														mContext,
														mContext.getResources().getString(
																R.string.request_error), 0).show();
											}
										}
									}catch (Resources.NotFoundException e) {
										e.printStackTrace();
									} catch (JSONException e) {
										e.printStackTrace();
										TipsToast.makeText_2(
												mContext,
												mContext.getResources().getString(
														R.string.request_error), 0).show();
									}
									// Dismissal runs after every branch, including a JSON failure.
									// Clearing the field means a later send does not find an old
									// dialog.
									if (mDialog != null) {
										mDialog.dismiss();
										mDialog = null;
									}
								}
							
							}.execute();
						}
					}
				}).setNegativeButton(R.string.cancel, null).show();
				// Touching outside does not close the dialog, so the typed text is lost only
				// through the buttons or the back key.
				dialogs.setCanceledOnTouchOutside(false);		//触摸屏幕不消失
			}
		});
		
		return convertView;
	}

	/**
	 * Caches the row's views as the row's tag, so reused rows skip findViewById.
	 */
	class ViewHolder {
		private TextView fansFollowRank;
		private TextView fansFollowName;
		private TextView sendMsgFanFollowAndScore;
		private ImageView fansFollowHead;
		private LinearLayout mySelfItem;
	}

}

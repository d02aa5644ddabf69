/*
 * Shows the search results (a list of UserBean entries, one per team) as list rows, and lets the
 * logged-in user ask to join a team. Each row shows the name, the member count, a head image and a
 * join button whose label and enabled state come from the entry's flag. The user's mid is read
 * once from the "userinfo" preferences. A join click builds an ADD_TEAM URL from that mid and the
 * row's mid and sends a GET on an AsyncTask. On the UI thread it then parses the JSON "result"
 * code into a toast and dismisses the progress dialog. Tapping the head or the detail area opens
 * TeamDetailsActivity for that row.
 */
package com.fenvatra.sports.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatra.sports.activity.R;
import com.fenvatra.sports.activity.TeamDetailsActivity;
import com.fenvatra.sports.app.URLConst;
import com.fenvatra.sports.entity.UserBean;
import com.fenvatra.sports.util.ImageLoader;
import com.fenvatra.sports.util.MyHttpRequest;
import com.fenvatra.sports.util.TipsToast;

import java.util.ArrayList;

import org.json.JSONObject;

public class SeachGroupPeoplesAdapter extends BaseAdapter {
	private Context mContext;
	private SharedPreferences preferences;
	private ProgressDialog mDialog;

	/**
	 * The caller's list is kept by reference, so getCount and getView always read its current
	 * contents.
	 */
	private ArrayList<UserBean> mSeachGroupPeoplesLists;
	private String mResults, mSex;
	/**
	 * Built at each join click just before the task starts, and read by that task's background
	 * step.
	 */
	private String mAddGroupPeoplesUrl;
	private String mMid;

	private ImageLoader mImageLoader;

	public SeachGroupPeoplesAdapter(
			ArrayList<UserBean> SeachGroupPeoplesLists, Context context) {
		this.mSeachGroupPeoplesLists = SeachGroupPeoplesLists;
		this.mContext = context;
		preferences = mContext.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		// Empty when no "mid" is stored; a join click then returns without sending anything or
		// showing a toast.
		mMid = preferences.getString("mid", "");
		mImageLoader = new ImageLoader(mContext);
	}

	@Override
	public int getCount() {
		return mSeachGroupPeoplesLists.size();
	}

	@Override
	public Object getItem(int position) {
		return mSeachGroupPeoplesLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// Rows are recycled: only a fresh inflate looks up the views, and a reused row gets its
		// holder back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.seach_friends_listitem, parent, false);
			holder = new ViewHolder();
			assert convertView != null;
			holder.SeachGroupPeoplesName = (TextView) convertView
					.findViewById(R.id.seach_friends_name);
			holder.SeachGroupPeoplesHead = (ImageView) convertView
					.findViewById(R.id.seach_friends_head);
			holder.SeachGroupPeoplesNum = (TextView) convertView
					.findViewById(R.id.seach_friends_sex_score);
			holder.SeachGroupPeoplesJoin = (Button) convertView
					.findViewById(R.id.seach_friends_follows);
			holder.checkDetail = (LinearLayout)convertView.findViewById(R.id.check_detail);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 设置数据
		holder.SeachGroupPeoplesName.setText(mSeachGroupPeoplesLists.get(
				position).getName());
		// Both the detail area and the head open the team page. New listeners are bound on every
		// call because a recycled row may have belonged to another position.
		holder.checkDetail.setOnClickListener(new myOnclick(position));
		holder.SeachGroupPeoplesHead.setOnClickListener(new myOnclick(position));
		// The label and enabled state are set on every bind so that a recycled "already joined"
		// row does not carry over to a row the user has not joined.
		holder.SeachGroupPeoplesJoin.setText(R.string.join_group_peoples);
		holder.SeachGroupPeoplesNum.setText(mContext
				.getString(R.string.group_peoples_num)
				+ ":"
				+ mSeachGroupPeoplesLists.get(position).getCount());
		// 判断是否登录用户已经加入
		if ("1".equals(mSeachGroupPeoplesLists.get(position).getFlag())) {
			holder.SeachGroupPeoplesJoin.setText(R.string.has_join_in);
			holder.SeachGroupPeoplesJoin.setEnabled(false);
		} else {
			holder.SeachGroupPeoplesJoin.setEnabled(true);
		}

		holder.SeachGroupPeoplesJoin.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The flag is checked again at click time against the list entry, so a
						// joined team gives a toast instead of a request.
						if ("1".equals(mSeachGroupPeoplesLists.get(position)
								.getFlag())) {
							TipsToast.makeText_2(
									mContext,
									mContext.getString(R.string.has_join_group_peoples),
									Toast.LENGTH_LONG).show();
						} else {
							if (!"".equals(mMid)) {
								mAddGroupPeoplesUrl = URLConst.ADD_TEAM
										+ "&mid=" + mMid + "&tid="
										+ mSeachGroupPeoplesLists.get(position).getMid();
							} else {
								return;
							}

							// Connectivity is checked before the dialog is shown; with no network
							// only the network-error toast appears.
							if (MyHttpRequest.isNetworkConnected(mContext)) {
								// Indeterminate and cancelable progress dialog, shown on the UI
								// thread before the task starts.
								mDialog = ProgressDialog.show(mContext, "", "", true, true);
								new AsyncTask<Void, Void, Void>() {
									@Override
									protected Void doInBackground(
											Void... params) {
										Log.e("加入群URL", mAddGroupPeoplesUrl);
										// The blocking GET runs off the UI thread; its text is
										// left in mResults for onPostExecute to parse.
										mResults = MyHttpRequest.sendGet(mAddGroupPeoplesUrl);
										Log.e("加入群返回的结果", mResults.toString());
										return null;
									}

									@Override
									protected void onPostExecute(
											Void result) {
										try {
											JSONObject jsonObject = new JSONObject(
													mResults);

											// Result code "0" means joined and "4" gives the
											// "joining" message; any other code gets the generic
											// request-error toast.
											if ("0"
													.equals(jsonObject.getString("result"))) {
												TipsToast.makeText_2(mContext,
														mContext.getString(R.string.join_in_success),
														Toast.LENGTH_LONG).show();
											}else if ("4".equals(jsonObject.getString("result"))) {
												TipsToast.makeText_2(mContext, 
														mContext.getString(R.string.joinning), Toast.LENGTH_LONG).show();
											}else {
												TipsToast.makeText_2(mContext, 
														mContext.getString(R.string.request_error), Toast.LENGTH_LONG).show();
											}
										} catch (Exception e) {
											// Any exception in parsing, for example a body that is
											// not JSON or has no "result" key, gives the same
											// error toast.
											TipsToast.makeText_2(mContext, mContext.getString(R.string.request_error), Toast.LENGTH_LONG).show();

										}
										// Runs after both the success and the error paths, so the
										// dialog is dismissed whatever the response was.
										if (mDialog != null) {
											mDialog.dismiss();
											mDialog = null;
										}
										super.onPostExecute(result);
									}

								}.execute();

							} else {
								TipsToast.makeText_2(
										mContext,
										mContext.getResources()
												.getString(R.string.network_errors),
										Toast.LENGTH_LONG).show();
							}

						}
					}
				});
		// The team image URL is the TEAM_IMAGEURL prefix plus the entry's face value; ImageLoader
		// fills the head view.
		mImageLoader.DisplayImage(URLConst.TEAM_IMAGEURL + mSeachGroupPeoplesLists.get(position).getFace(), holder.SeachGroupPeoplesHead);
		return convertView;
	}

	class ViewHolder {
		TextView SeachGroupPeoplesName, SeachGroupPeoplesNum;
		ImageView SeachGroupPeoplesHead;
		Button SeachGroupPeoplesJoin;
		LinearLayout checkDetail;
	}
	/**
	 * Keeps the position it was built with, so a tap opens the team bound to that row when the
	 * listener was set.
	 */
	class myOnclick implements View.OnClickListener {

		private int op;
		
		myOnclick (int option) {
			op = option;
		}
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// The entry's getMid() value is passed to the details screen under the "tid" extra.
			intent.putExtra("tid", mSeachGroupPeoplesLists.get(op).getMid());
			intent.setClass(mContext, TeamDetailsActivity.class);
			mContext.startActivity(intent);
		}
		
	}
}

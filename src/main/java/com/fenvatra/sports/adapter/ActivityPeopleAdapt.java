/*
 * Binds a list of activity members to rows showing an avatar, name, leader badge and
 * location-sharing icon, and the click behaviour depends on whether the stored user is an activity
 * admin. getView reads the admin flag, activity id and own member id from the "userinfo"
 * preferences. The own-row location icon passes a confirmation message and request URL to
 * operateData. operateData shows a confirm dialog whose OK button runs a background GET; on a "0"
 * result it edits the shared bean list according to isType and redraws. isType must be set before
 * operateData is called, because the async completion reads it later.
 */
package com.fenvatra.sports.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatra.sports.activity.ActivityPeopleDetailActivity;
import com.fenvatra.sports.activity.R;
import com.fenvatra.sports.app.URLConst;
import com.fenvatra.sports.entity.UserBean;
import com.fenvatra.sports.util.LoadingDialog;
import com.fenvatra.sports.util.MyHttpRequest;
import com.fenvatra.sports.util.TipsToast;
import com.fenvatra.sports.view.MyAlertDialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动成员
 */
@SuppressLint("InflateParams")
public class ActivityPeopleAdapt extends BaseAdapter {
	/**
	 * Same list object the caller passed in, so the removals and edits made by operateData show up
	 * in the caller's list too.
	 */
	private ArrayList<UserBean> mBeans;
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * mFlag holds the admin flag ("0" means not admin), mActivityId is reread from preferences on
	 * every getView, and mMid is the member id stored under "mid", used to recognise the user's
	 * own row.
	 */
	private String mFlag, mActivityId,mMid;
	/**
	 * Static, so it is shared by every instance: the first getView of any adapter reads the admin
	 * flag and clears this, and later calls skip the read until something sets it back to true.
	 */
	public static boolean first = true;
	private SharedPreferences mPreferences;
	private LoadingDialog mDialog;
	/**
	 * Raw response, written by doInBackground and read by onPostExecute of the same task.
	 */
	private String mResult;
	/**
	 * Selects what a successful request does: 1 removes the row, 2 flips location sharing, 3 sets
	 * mFlag to "0" and the bean flag to "8"; it goes back to 0 after success.
	 */
	private int isType;

	public ActivityPeopleAdapt(ArrayList<UserBean> beans, Context context) {
		this.mBeans = beans;
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
		this.mPreferences = mContext.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		this.mMid = mPreferences.getString("mid", "");
	}

	@Override
	public int getCount() {
		return mBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return mBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.people_item, null);
			holder = new ViewHolder();
			holder.people_item = (LinearLayout) convertView.findViewById(R.id.people_item);
			holder.acPeopleFace = (ImageView) convertView.findViewById(R.id.activity_people_face);
			holder.acPeopleName = (TextView) convertView.findViewById(R.id.activity_people_name);
			holder.isOpendlocation = (ImageView) convertView.findViewById(R.id.is_opend_location);
			holder.kick_people = (ImageView) convertView.findViewById(R.id.kick_people);
			holder.isBoss = (ImageView) convertView.findViewById(R.id.is_header);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.acPeopleName.setText(mBeans.get(position).getName());// 活动成员姓名

		if (first) {
			mFlag = mPreferences.getString("admin", "0");
			first = false;
		}

		mActivityId = mPreferences.getString("activityId", "");// 活动id

		// The leader badge shows for any member whose flag is not "0"; the non-admin branch below
		// repeats this and then hides it on the user's own row.
		if ("0".equals(mBeans.get(position).getFlag())) {
			holder.isBoss.setVisibility(View.GONE);
		} else {
			holder.isBoss.setVisibility(View.VISIBLE);
			holder.isBoss.setImageResource(R.drawable.duizhang);
		}

		// Non-admin view: the kick icon is always hidden, and tapping a name opens details with
		// type "0" only for members whose mid is "1", the same field the location toggle flips.
		if ("0".equals(mFlag)) {
			holder.isBoss.setVisibility(View.GONE);
			holder.kick_people.setVisibility(View.GONE);
			if (!"0".equals(mBeans.get(position).getFlag())) {
				holder.isBoss.setVisibility(View.VISIBLE);
				holder.isBoss.setImageResource(R.drawable.duizhang);
			}
			if (mMid.equals(mBeans.get(position).getId())) {
				holder.isBoss.setVisibility(View.GONE);
			}
			holder.acPeopleName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// mFlag is rechecked at click time because it can change after binding, for
					// example case 3 in operateData sets it to "0".
					if ("0".equals(mFlag)
							&& "1".equals(mBeans.get(position).getMid())) {
						Intent acDetailsIntent = new Intent(mContext,
								ActivityPeopleDetailActivity.class);
						acDetailsIntent.putExtra("id", mBeans.get(position)
								.getId());
						acDetailsIntent.putExtra("name", mBeans.get(position)
								.getName());
						acDetailsIntent.putExtra("face", mBeans.get(position)
								.getFace());
						acDetailsIntent.putExtra("open", mBeans.get(position)
								.getMid());
						acDetailsIntent.putExtra("activityid", mActivityId);
						acDetailsIntent.putExtra("type", "0");

						mContext.startActivity(acDetailsIntent);
					}
				}
			});
		} else {
			// Admin view: the kick icon is hidden only on the user's own row.
			if (mMid.equals(mBeans.get(position).getId())) {
				holder.kick_people.setVisibility(View.GONE);
			}
			holder.acPeopleName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!"0".equals(mFlag)) {
						Intent acDetailsIntent = new Intent(mContext,
								ActivityPeopleDetailActivity.class);
						acDetailsIntent.putExtra("id", mBeans.get(position)
								.getId());
						acDetailsIntent.putExtra("name", mBeans.get(position)
								.getName());
						acDetailsIntent.putExtra("face", mBeans.get(position)
								.getFace());
						acDetailsIntent.putExtra("open", mBeans.get(position)
								.getMid());
						acDetailsIntent.putExtra("activityid", mActivityId);
						// Type "0" is added only for the user's own row; other members open
						// without a type extra.
						if (mMid.equals(mBeans.get(position).getId())) {
							acDetailsIntent.putExtra("type", "0");
						}
						mContext.startActivity(acDetailsIntent);
					}
				}
			});
		}

		// Mid "0" hides the location marker and any other value shows it; the listener is cleared
		// so a recycled row does not keep the own-row toggle.
		if ("0".equals(mBeans.get(position).getMid())) {
			holder.isOpendlocation.setVisibility(View.GONE);
		} else {
			holder.isOpendlocation.setVisibility(View.VISIBLE);
			holder.isOpendlocation.setImageResource(R.drawable.mubiaodian);
			holder.isOpendlocation.setOnClickListener(null);
		}

		// The own row replaces the marker: non-admins get a toggle icon (no_opend when mid is "0",
		// opend otherwise) with a confirm-and-send listener, while admins get no location icon.
		if (mMid.equals(mBeans.get(position).getId())) {
			if ("0".equals(mFlag)) {
				holder.isOpendlocation.setVisibility(View.VISIBLE);

				if ("0".equals(mBeans.get(position).getMid())) {
					holder.isOpendlocation.setImageResource(R.drawable.no_opend);
				} else {
					holder.isOpendlocation.setImageResource(R.drawable.opend);
				}
				final ViewHolder viewHolder = holder;
				viewHolder.isOpendlocation
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Requests the opposite of the current state, e.g. mid "42",
								// activity "7", currently "1" gives ACTIVITYMEMBERS_OPEN +
								// "mid=42&aid=7&state=0"; isType 2 makes the success handler flip
								// the bean and icon to match.
								if ("1".equals(mBeans.get(position).getMid())) {
									String url = URLConst.ACTIVITYMEMBERS_OPEN
											+ "mid=" + mMid + "&aid="
											+ mActivityId + "&state=0";
									isType = 2;
									operateData(mContext
											.getString(R.string.are_you_isopen_position),
											url,
											mContext.getString(R.string.close_position),
											position,
											viewHolder.isOpendlocation);
								} else {
									String url = URLConst.ACTIVITYMEMBERS_OPEN
											+ "mid=" + mMid + "&aid="
											+ mActivityId + "&state=1";
									isType = 2;
									operateData(mContext
											.getString(R.string.are_you_open_position),
											url,
											mContext.getString(R.string.open_position),
											position,
											viewHolder.isOpendlocation);
								}
							}
						});
			} else {
				holder.isOpendlocation.setVisibility(View.GONE);
			}

		}

		// The avatar URL is IMAGE_URI plus the bean's face path, with head_default passed for both
		// image arguments.
		MyHttpRequest.loadImageByVolley(URLConst.IMAGE_URI
				+ mBeans.get(position).getFace(), holder.acPeopleFace,
				R.drawable.head_default,
				R.drawable.head_default);
		return convertView;
	}

	/**
	 * Keeps the row's child views on the row's tag so recycled rows skip findViewById.
	 */
	class ViewHolder {
		LinearLayout people_item;
		ImageView acPeopleFace, isOpendlocation, isBoss, kick_people;
		TextView acPeopleName;
	}

	/**
	 * 请求网络处理
	 * 
	 * @param noticeTips
	 * @param urlStr
	 */
	private void operateData(String noticeTips, final String urlStr,
			final String tips, final int position, final ImageView im) {
		// With no network only a toast is shown and nothing is sent; otherwise nothing is sent
		// until the user confirms, and cancel just dismisses.
		if (MyHttpRequest.isNetworkConnected(mContext)) {

			final MyAlertDialog opDialog = new MyAlertDialog(mContext);
			opDialog.setTitle(R.string.tips, 18.0F);
			opDialog.setMessage(noticeTips);
			opDialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					opDialog.dismiss();
				}
			});
			opDialog.setPositiveButton(R.string.ok, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Position and im were captured when the dialog was built, so the result is
					// applied to that row index and icon.
					opDialog.dismiss();
					new AsyncTask<Void, Void, Void>() {
						@Override
						protected void onPreExecute() {
							mDialog = new LoadingDialog(mContext, mContext
									.getString(R.string.please_wait));
							mDialog.show();
							Log.e("人员操作URL", urlStr);
							super.onPreExecute();
						}

						@Override
						protected Void doInBackground(Void... params) {
							// The value "失败" from sendGet is treated below as a timeout.
							mResult = MyHttpRequest.sendGet(urlStr);
							Log.e("人员操作结果", mResult);
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							super.onPostExecute(result);
							if ("失败".equals(mResult)) {
								TipsToast.makeText_2(mContext,
										mContext.getString(R.string.net_timeout),
										1).show();
							} else {
								JSONObject jsonObject;
								try {
									jsonObject = new JSONObject(mResult);
									// Only a "result" of "0" counts as success; other values show
									// nothing and leave isType set, and a response that is not
									// JSON is only logged.
									if ("0".equals(jsonObject.getString("result"))) {
										TipsToast.makeText_2(mContext, tips, 1)
												.show();
										if (1 == isType) {
											mBeans.remove(position);
											notifyDataSetChanged();
										} else if (2 == isType) {
											// Case 2 flips by the bean's current mid: "1" becomes
											// "0" with the no_opend icon, anything else becomes
											// "1" with the opend icon.
											if ("1".equals(mBeans.get(position)
													.getMid())) {
												im.setImageResource(R.drawable.no_opend);
												mBeans.get(position).setMid(
														"0");
											} else {
												im.setImageResource(R.drawable.opend);
												mBeans.get(position).setMid(
														"1");
											}
											notifyDataSetChanged();
										} else if (3 == isType) {
											mFlag = "0";
											mBeans.get(position).setFlag("8");
											notifyDataSetChanged();
										}
										isType = 0;
									}
								} catch (JSONException e) {
									e.printStackTrace();
									Log.e("人员操作异常", e.getMessage());
								}
							}
							// The loading dialog is closed on every path, including timeout and
							// JSON errors.
							if (mDialog != null && mDialog.isShowing()) {
								mDialog.dismiss();
								mDialog = null;
							}
						}
					}.execute();
				}
			});
		} else {
			TipsToast.makeText_2(mContext,
					mContext.getString(R.string.network_errors), 1).show();
		}
	}

}

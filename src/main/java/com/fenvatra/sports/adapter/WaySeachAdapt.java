/*
 * Shows route search results as rows with a Volley-loaded image, a length in km, a name and a
 * date, and handles a tap in one of two ways set at construction. When mIsActivity is 1, OK in a
 * confirmation dialog sends a GET on an AsyncTask carrying the stored mid, the activity id and the
 * route's getType. A JSON result of "0" then returns wayid and mapimage to mActivity with result
 * code 6 and finishes it. Otherwise the tap opens CheckTheWayActivity with the route's fields as
 * extras. The result and mLoadingDialog fields are shared between the task's background and UI
 * steps.
 */
package com.fenvatra.sports.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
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

import com.fenvatra.sports.activity.ActivitysActivity;
import com.fenvatra.sports.activity.CheckTheWayActivity;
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
 * 线路搜索列表的数据适配器
 * 
 * 
 */
@SuppressLint("InflateParams")
public class WaySeachAdapt extends BaseAdapter {
	private int mIsActivity;// 判断是否是参加活动初进入线路库
	private String mIsActivityId;// 活动的id
	private ArrayList<UserBean> mBeans;
	private Context mContext;
	private Activity mActivity;
	private LayoutInflater inflater;
	private LoadingDialog mLoadingDialog;
	/**
	 * Written by doInBackground and read in onPostExecute, which AsyncTask runs in that order.
	 */
	private String result;
	private SharedPreferences preferences;

	public WaySeachAdapt(ArrayList<UserBean> jsonObject, Context context,
			Activity activity, int isActivity, String isActivityid) {
		mBeans = jsonObject;
		inflater = LayoutInflater.from(context);
		mContext = context;
		mActivity = activity;
		mIsActivity = isActivity;
		mIsActivityId = isActivityid;

		// The mid for the request URL comes from the "userinfo" preferences, with an empty string
		// when it is absent.
		preferences = mContext.getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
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
		System.out.println("getView()position" + position);

		ViewHolder holder;
		if (convertView == null) {
			// Inflated without a parent, so layout params from the row XML's root are not applied.
			convertView = inflater.inflate(R.layout.wayseach_list_item, null);
			holder = new ViewHolder();
			holder.wayDetails = (LinearLayout) convertView.findViewById(R.id.way_details);
			holder.wayseachImage = (ImageView) convertView
					.findViewById(R.id.wayseach_image);
			holder.distanceIcon = (ImageView) convertView
					.findViewById(R.id.sport_distance_icon);
			holder.wayseachName = (TextView) convertView
					.findViewById(R.id.wayseach_name);
			holder.wayseachMile = (TextView) convertView
					.findViewById(R.id.wayseach_length);
			holder.wayseachTime = (TextView) convertView
					.findViewById(R.id.wayseach_datetime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.distanceIcon.setImageResource(R.drawable.ic_sport_distance);
		// The image URL is WAYSEACH_IMAGE followed by getFace, with mapline passed for both
		// drawable arguments.
		MyHttpRequest.loadImageByVolley(URLConst.WAYSEACH_IMAGE
				+ mBeans.get(position).getFace(), holder.wayseachImage,
				R.drawable.mapline,
				R.drawable.mapline);
		// getCount is divided by 1000 in float arithmetic, e.g. "1500" shows 1.5km; a non-numeric
		// value throws NumberFormatException.
		holder.wayseachMile.setText(new StringBuilder(String.valueOf(Float
				.parseFloat(mBeans.get(position).getCount()) / 1000))
				.append("km").toString());
		holder.wayseachName.setText(mBeans.get(position).getName());
		holder.wayseachTime.setText(mBeans.get(position).getDatetime());
		
		/**
		 * 线路条目的点击事件
		 */
		holder.wayDetails.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			
			// The listener is replaced on every bind and captures the final position, so a
			// recycled row always acts on the route it currently shows.
			if (1 == mIsActivity) {
				// 点击改变线路
				final MyAlertDialog myAlertDialog = new MyAlertDialog(mContext);
				myAlertDialog.setTitle(R.string.tips, 18.0F);
				myAlertDialog.setMessage(R.string.select_this_way);
				myAlertDialog.setNegativeButton(R.string.cancel,
						new android.view.View.OnClickListener() {
							@Override
							public void onClick(View v) {
								myAlertDialog.dismiss();
							}
						});
				myAlertDialog.setPositiveButton(R.string.ok,
						new android.view.View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// lid is the route's getType, the same value returned as wayid on
								// success.
								final String url = URLConst.ACTIVITY_LINESET
										+ "mid="
										+ preferences.getString("mid", "")
										+ "&id="
										+ mIsActivityId
										+ "&lid="
										+ mBeans.get(position).getType();

								new AsyncTask<Void, Void, Void>() {

									@Override
									protected void onPreExecute() {
										// The loading dialog is kept in a field so onPostExecute
										// can dismiss it and null it out.
										mLoadingDialog = new LoadingDialog(
												mContext, mContext
														.getString(R.string.please_wait));
										mLoadingDialog.show();

										super.onPreExecute();
									}

									@Override
									protected Void doInBackground(
											Void... params) {

										// Runs off the UI thread; the response goes into the field
										// because doInBackground returns Void.
										result = MyHttpRequest.sendGet(url);
										return null;
									}

									@Override
									protected void onPostExecute(Void result) {
										if (mLoadingDialog != null) {
											mLoadingDialog.dismiss();
											mLoadingDialog = null;
										}
										myAlertDialog.dismiss();
										// The parameter named result is the Void task result, so
										// the response must be read through
										// WaySeachAdapt.this.result. The string "失败" counts as a
										// network failure and any other text is parsed as JSON.
										if ("失败".equals(WaySeachAdapt.this.result)) {
											TipsToast
													.makeText_2(
															mContext,mContext.getString(R.string.net_timeout),
															1)
													.show();
										} else {
											try {
												// Only a "result" of "0" returns data; any other
												// value just closes both dialogs, while unparsable
												// JSON or a missing key shows the timeout toast.
												if ("0".equals(new JSONObject(
														WaySeachAdapt.this.result)
														.getString("result"))) {
													Intent data = new Intent();
													data.putExtra("wayid",
															mBeans.get(
																	position)
																	.getType());
													data.putExtra("mapimage",
															mBeans.get(
																	position)
																	.getFace());
													// Sets the static ActivitysActivity.mReturnIs before
													// finishing mActivity with result code 6 and the
													// route's extras.
													ActivitysActivity.mReturnIs = true;
													mActivity.setResult(6, data);
													mActivity.finish();
												}
											} catch (JSONException e) {
												e.printStackTrace();
												Log.e("JSONException",
														"" + e.getMessage());
												TipsToast
														.makeText_2(
																mContext,mContext.getString(R.string.net_timeout),
																1)
														.show();
											}
										}
										super.onPostExecute(result);
									}
								}.execute();
							}
						});
				
			} else {
				// 点击查看线路传参
				if (mBeans.size() > position) {
					// 跳转到地图
					Intent intent = new Intent();
					// The size check guards against a list that shrank after binding. The extra
					// keys take values from differently named getters, e.g. waysteps from
					// getScore, waycalories from getId and rid from getType.
					intent.putExtra("gpxfilename", mBeans.get(position)
							.getFlag());
					intent.putExtra("lat_of", mBeans.get(position).getLat());
					intent.putExtra("lon_of", mBeans.get(position).getLon());
					intent.putExtra("waysteps", mBeans.get(position).getScore());
					intent.putExtra("waycalories", mBeans.get(position).getId());
					intent.putExtra("waytimes", mBeans.get(position).getRank());
					intent.putExtra("waymiles", mBeans.get(position).getMid());
					intent.putExtra("rid", mBeans.get(position).getType());
					intent.setClass(mContext, CheckTheWayActivity.class);
					mContext.startActivity(intent);
				}
			
			}
			}
		});
		return convertView;
	}

	/**
	 * Caches the row's child views, including wayDetails, which carries the click listener, so
	 * reuse skips findViewById.
	 */
	class ViewHolder {
		ImageView wayseachImage;
		ImageView distanceIcon;
		TextView wayseachName;
		TextView wayseachMile;
		TextView wayseachTime;
		LinearLayout wayDetails;
	}

}

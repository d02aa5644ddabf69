/*
 * Shows search results as rows with a name, a sex and score line, a face image and a follow toggle
 * button. A button tap sends a follow or unfollow GET request from an AsyncTask behind a progress
 * dialog, then flips the button text according to the JSON "result" field. A tap on the head image
 * or the detail area opens OtherPeopleDatasActivity with a user-info URL. The request URLs, the
 * response text and the dialog are single adapter fields, shared by the listeners and tasks of
 * every row.
 */
package com.fenvatra.sports.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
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

import com.fenvatra.sports.activity.OtherPeopleDatasActivity;
import com.fenvatra.sports.activity.R;
import com.fenvatra.sports.app.URLConst;
import com.fenvatra.sports.entity.UserBean;
import com.fenvatra.sports.util.MyHttpRequest;
import com.fenvatra.sports.util.TipsToast;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查找好友页面的适配器
 * */
public class SeachFriendsAdapter extends BaseAdapter {

	private Context mContext;

	private ArrayList<UserBean> mFansFollowsLists;

	private Bitmap headBitmap;

	private String mUrl;
	
	private ProgressDialog mDialog;
	
	/**
	 * Written by a follow task's background step and read in that task's onPostExecute.
	 */
	private String mResults;
	
	private String mFollowsUrl;
	
	/**
	 * Holds the sex label only between the point where it is chosen and the point where it is
	 * shown in getView.
	 */
	private String mSex;

	private SharedPreferences preferences;

	/**
	 * Current user id, read once in the constructor; it is empty when none is stored, which stops
	 * follow requests and leaves mUrl at whatever it last held, null at first.
	 */
	private String mMid;

	public SeachFriendsAdapter(ArrayList<UserBean> data,Context context){
		this.mFansFollowsLists=data;
		this.mContext=context;
		preferences = mContext.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		mMid = preferences.getString("mid", "");
	}

	@Override
	public int getCount() {
		return mFansFollowsLists.size();
	}

	@Override
	public Object getItem(int position) {
		return mFansFollowsLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			// Inflating against the parent with attachToRoot false applies the row's layout params
			// without adding the row to the list.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.seach_friends_listitem, parent,false);
			holder = new ViewHolder();
			assert convertView != null;
			holder.seachFriendsName=(TextView)convertView.findViewById(R.id.seach_friends_name);
			holder.seachFriendsHead=(ImageView)convertView.findViewById(R.id.seach_friends_head);
			holder.seachFriendsSexScore=(TextView)convertView.findViewById(R.id.seach_friends_sex_score);
			holder.seachFriendsFollows=(Button)convertView.findViewById(R.id.seach_friends_follows);
			holder.checkDetails = (LinearLayout) convertView.findViewById(R.id.check_detail);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.seachFriendsName.setText(mFansFollowsLists.get(position).getName());

		// A sex value of "0" picks the women string; any other value, null included, picks the men
		// string.
		if("0".equals(mFansFollowsLists.get(position).getSex())){
			mSex=mContext.getString(R.string.women);
		}else{
			mSex=mContext.getString(R.string.men);
		}
		// New listeners are set on every bind so they carry the current position even on a
		// recycled row.
		holder.seachFriendsHead.setOnClickListener(new myOnclick(position));
		holder.checkDetails.setOnClickListener(new myOnclick(position));
		// The line reads as the sex label, a tab, the user_score string and then the score.
		holder.seachFriendsSexScore.setText(mSex+"\t"+mContext.getString(R.string.user_score)+
				mFansFollowsLists.get(position).getScore());
		// A flag of "2" or "3" shows the cancel_follow text and any other value shows my_follows;
		// the click handler later picks its action from this text, not from the flag.
		if("2".equals(mFansFollowsLists.get(position).getFlag())||"3".equals(mFansFollowsLists.get(position).getFlag())){
			holder.seachFriendsFollows.setText(R.string.cancle_follow);
		}else{
			holder.seachFriendsFollows.setText(R.string.my_follows);
		}
		// A final copy of the holder lets the anonymous listener and the tasks capture it.
		final ViewHolder holder1 = holder;
		holder.seachFriendsFollows.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The action depends on the text shown at tap time, so after a successful toggle
				// the next tap sends the opposite request.
				final String follows =holder1.seachFriendsFollows.getText().toString();
				// Disabled immediately so repeat taps cannot start another request. It is
				// re-enabled only in onPostExecute, the offline branch or when no user id is stored.
				holder1.seachFriendsFollows.setEnabled(false);
				if("".equals(mMid)){
					TipsToast.makeText_2(mContext, mContext.getResources().getString(R.string.request_error), Toast.LENGTH_SHORT).show();
					holder1.seachFriendsFollows.setEnabled(true);
					return;
				}
				if(mContext.getResources().getString(R.string.cancle_follow).equals(follows)){
					//取消关注
					if(!"".equals(mMid)){
						// The target's mid goes in as fid, after the current user's id, on the
						// base URL.
						mFollowsUrl = URLConst.DEL_FOLLOWS+"&mid="+mMid+"&fid="+mFansFollowsLists.get(position).getMid();
					}
				}else{
					//添加关注
					if(!"".equals(mMid)){
						mFollowsUrl = URLConst.ADD_FOLLOWS+"&mid="+mMid+"&fid="+mFansFollowsLists.get(position).getMid();
					}
				}
				// When there is no connection, no task starts, so the button is re-enabled
				// straight away in the else branch.
				if(MyHttpRequest.isNetworkConnected(mContext)){
					new AsyncTask<Void, Void, Void>(){

						@Override
						protected void onPreExecute() {
							super.onPreExecute();
							// The dialog is indeterminate and cancelable, and it is kept in
							// mDialog so onPostExecute can dismiss it.
							mDialog=ProgressDialog.show(mContext, "",
									mContext.getString(R.string.userdata_synchronize),true,true);
							holder1.seachFriendsFollows.setEnabled(false);
						}
						@Override
						protected Void doInBackground(Void... params) {
							Log.e("添加、取消关注URL",mFollowsUrl);
							mResults=MyHttpRequest.sendGet(mFollowsUrl);
							Log.e("添加、取消关注返回的结果",mResults.toString());
							return null;
						}
						@Override
						protected void onPostExecute(Void result) {
							try {
								// If the response is not JSON or has no "result" field, the
								// JSONException is only logged and no toast appears; the dialog is
								// still closed and the button re-enabled below.
								JSONObject jsonObject = new JSONObject(mResults);
								// A result of "0" counts as success and flips the button text; "3"
								// shows the has_follows string; any other value shows
								// request_error.
								if("0".equals(jsonObject.getString("result"))){
									TipsToast.makeText_2(mContext, follows+mContext.getString(R.string.success), Toast.LENGTH_SHORT).show();
									//更换UI
									if(mContext.getResources().getString(R.string.cancle_follow).equals(follows)){
										holder1.seachFriendsFollows.setText(R.string.my_follows);
									}else{
										holder1.seachFriendsFollows.setText(R.string.cancle_follow);
									}
								}else if("3".equals(jsonObject.getString("result"))){
									TipsToast.makeText_2(mContext, mContext.getResources().getString(R.string.has_follows), Toast.LENGTH_SHORT).show();
								}else{
									TipsToast.makeText_2(mContext, mContext.getResources().getString(R.string.request_error), Toast.LENGTH_SHORT).show();
								}
							} catch (Resources.NotFoundException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// This runs after the try block so the dialog closes on both success
							// and parse failure.
							if(mDialog!=null){
								mDialog.dismiss();
								mDialog=null;
							}
							holder1.seachFriendsFollows.setEnabled(true);
							super.onPostExecute(result);
						}

					}.execute();
				}else{
					TipsToast.makeText_2(mContext, mContext.getResources().getString(R.string.network_errors), Toast.LENGTH_SHORT).show();
					holder1.seachFriendsFollows.setEnabled(true);
				}
			}
		});
		// A new background fetch of the face image starts on every bind. The image is set only
		// when a bitmap comes back and the view is still bound to this position, so a failed
		// fetch leaves the view as it was.
		holder.seachFriendsHead.setTag(position);
		new AsyncTask<Void, Void, Bitmap>(){

			@Override
			protected Bitmap doInBackground(Void... params) {
				// The face URL is IMAGE_URI followed by the row's face value, fetched off the main
				// thread.
				return MyHttpRequest.getFaceImage(URLConst.IMAGE_URI+mFansFollowsLists.get(position).getFace());
			}
			@Override
			protected void onPostExecute(Bitmap result) {
				if(result!=null && Integer.valueOf(position).equals(holder1.seachFriendsHead.getTag())){
					holder1.seachFriendsHead.setImageBitmap(result);
				}
				super.onPostExecute(result);
			}
			
		}.execute();
		return convertView;
	}

	class ViewHolder{
		TextView seachFriendsName;
		ImageView seachFriendsHead;
		TextView seachFriendsSexScore;
		LinearLayout checkDetails;
		Button seachFriendsFollows;
	}

	/**
	 * Stores the row position when the row is bound, so a click opens the user who was shown in
	 * that row.
	 */
	class myOnclick implements View.OnClickListener {
		int op;

		myOnclick(int position) {
			op = position;
		}

		@Override
		public void onClick(View v) {
			if(!"".equals(mMid)){
				// The info URL appends the current user's id as mid and the target's mid as uid.
				mUrl = URLConst.USERINFO+"&mid="+mMid+"&uid="+mFansFollowsLists.get(op).getMid();
			}
			Intent intent = new Intent();
			// The built URL reaches OtherPeopleDatasActivity through the "url" extra.
			intent.putExtra("url", mUrl);
			intent.setClass(mContext, OtherPeopleDatasActivity.class);
			mContext.startActivity(intent);
		}
	}
}

/*
 * Lists a team's members with name, sex, rank and score, and lets the user set or remove a
 * member's admin role. The logged-in mid from "userinfo" hides the expand toggle on the user's own
 * row. The admin button comes from the member's type: "0" offers set-admin, 1 to 76 offers
 * cancel-admin, and 77 shows creator with the button disabled. A click reads the button label to
 * choose flag 1 or 0, appends it to a SET_CANCLE_ADMIN URL carrying mid, tid and aid, and sends a
 * GET on an AsyncTask. After a "0" result the label and the list entry's type are flipped.
 */
package com.fenvatra.sports.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatra.sports.activity.R;
import com.fenvatra.sports.app.URLConst;
import com.fenvatra.sports.entity.UserBean;
import com.fenvatra.sports.util.ImageLoader;
import com.fenvatra.sports.util.MyHttpRequest;
import com.fenvatra.sports.util.TipsToast;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TeamNumberAdaper extends BaseAdapter {
	private Context mContext;
	private SharedPreferences preferences;
	/**
	 * The team id given to the constructor, sent as "tid" in every admin request.
	 */
	protected String mTid;
	
	private ProgressDialog mDialog;

	private ArrayList<UserBean> mTeamMbersLists;
	/**
	 * mResults is written in the background step and parsed in onPostExecute; mSex is recomputed
	 * for each row bind.
	 */
	private String mResults,mSex;
	private ImageLoader mImageLoader;
	private String mMid;
	protected String mUrl;
	
	public TeamNumberAdaper(ArrayList<UserBean> mTeamMbersLists,Context context, String tid){
		this.mTeamMbersLists = mTeamMbersLists;
		this.mContext = context;
		this.mTid = tid;
		preferences=mContext.getSharedPreferences("userinfo",Context.MODE_PRIVATE);
		// Empty when no "mid" is stored; the admin click then returns before any request.
		mMid=preferences.getString("mid", "");
		mImageLoader = new ImageLoader(mContext);
	}

	@Override
	public int getCount() {
		return mTeamMbersLists.size();
	}

	@Override
	public Object getItem(int position) {
		return mTeamMbersLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a fresh inflate looks up the five views; recycled rows reuse the holder stored in
		// the tag.
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.teamnumberlist_item, parent,false);
			holder = new ViewHolder();
			assert convertView != null;
			holder.teammberName = (TextView)convertView.findViewById(R.id.teammber_name);
			holder.teammberFace = (ImageView)convertView.findViewById(R.id.teammber_face);
			holder.teammberRank = (TextView)convertView.findViewById(R.id.teammber_rank);
			holder.teammberMoreButton = (Button)convertView.findViewById(R.id.expandable_toggle_button);
			holder.set_CannaleTeamAdmin = (Button)convertView.findViewById(R.id.set_team_admin);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		holder.teammberName.setText(mTeamMbersLists.get(position).getName());
		// Sex "0" shows the women label; any other value, null included, shows the men label.
		if ("0".equals(mTeamMbersLists.get(position).getSex())) {
			mSex = mContext.getString(R.string.women);
		} else {
			mSex = mContext.getString(R.string.men);
		}
		// Sex, rank and score in one tab-separated line, e.g. "<men>\t<rank label>3\t<score
		// label>120".
		holder.teammberRank.setText(mSex 
				+  "\t" +mContext.getString(R.string.team_rank) 
				+ mTeamMbersLists.get(position).getRank()
				+ "\t" + mContext.getString(R.string.user_score)+ mTeamMbersLists.get(position).getScore());
		// The expand toggle is hidden only on the row whose member mid equals the logged-in mid.
		if (mMid.equals(mTeamMbersLists.get(position).getMid())) {
            holder.teammberMoreButton.setVisibility(View.GONE);
		}else{
			holder.teammberMoreButton.setVisibility(View.VISIBLE);
		}
		
		// Type "0" maps to set-admin, e.g. "5" to cancel-admin, and "77" to a disabled creator
		// label; the numeric checks run only when the type is not "0".
		if ("0".equals(mTeamMbersLists.get(position).getType()) ) {
			holder.set_CannaleTeamAdmin.setText(R.string.set_team_admin);
			holder.set_CannaleTeamAdmin.setEnabled(true);
		}else if (Integer.parseInt(mTeamMbersLists.get(position).getType()) > 0
				&& Integer.parseInt(mTeamMbersLists.get(position).getType()) < 77 ) {
			holder.set_CannaleTeamAdmin.setText(R.string.cancle_admin);
			holder.set_CannaleTeamAdmin.setEnabled(true);
		}else if (Integer.parseInt(mTeamMbersLists.get(position).getType()) == 77 ) {
			holder.set_CannaleTeamAdmin.setText(R.string.creator);
			holder.set_CannaleTeamAdmin.setEnabled(false);
		}
		
		// getView reassigns holder, so the listener needs a final copy of it.
		final ViewHolder holderCopy = holder;
		holderCopy.set_CannaleTeamAdmin.setOnClickListener(new View.OnClickListener() {
			

			
			@Override
			public void onClick(View v) {
				if (!"".equals(mMid)){
					mUrl = URLConst.SET_CANCLE_ADMIN + "&mid=" + mMid + "&tid="
							+ mTid + "&aid="
							+ mTeamMbersLists.get(position).getMid() ;
				} else {
					return;
				}
				// The current label, not the member's type, picks the flag: the set-admin label
				// appends flag=1 and the cancel-admin label appends flag=0.
				String bitchString = holderCopy.set_CannaleTeamAdmin.getText().toString();
				if (mContext.getString(R.string.set_team_admin).equals(bitchString)) {
					mUrl = mUrl + "&flag=" + "1";
					
				}else if (mContext.getString(R.string.cancle_admin).equals(bitchString)) {
					mUrl = mUrl + "&flag=" + "0";
				}
				
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected void onPreExecute() {
						// Shown in onPreExecute, which runs on the UI thread before the background
						// GET.
						mDialog = ProgressDialog.show(mContext, "", "", true,
								true);
						super.onPreExecute();
					}
					@Override
					protected Void doInBackground(Void... params) {
						// Blocking GET off the UI thread; the raw response text is left in
						// mResults.
						mResults = MyHttpRequest.sendGet(mUrl);
						return null;
					}
					@Override
					protected void onPostExecute(Void result) {
						try {
							JSONObject jsonObject = new JSONObject(
									mResults);
							// Result "0" is success, "4" shows a permission error, and any other
							// code shows the generic request error.
							if ("0".equals(jsonObject.getString("result"))) {
								TipsToast.makeText_2(
										mContext,
										mContext.getString(R.string.operate_succcess),
										Toast.LENGTH_SHORT).show();
								// After success the label and the member's type are flipped, so the
								// next click, or a rebound row, sends the opposite flag.
								if (holderCopy.set_CannaleTeamAdmin.getText().toString().
										equals(mContext.getString(R.string.set_team_admin))) {
									holderCopy.set_CannaleTeamAdmin.setText(R.string.cancle_admin);
									mTeamMbersLists.get(position).setType("1");
								}else if (holderCopy.set_CannaleTeamAdmin.getText()
										.toString().equals(mContext.getString(R.string.cancle_admin))) {
									holderCopy.set_CannaleTeamAdmin.setText(R.string.set_team_admin);
									mTeamMbersLists.get(position).setType("0");
								}
								
							} else if ("4".equals(jsonObject
									.getString("result"))) {
								TipsToast.makeText_2(
										mContext,
										mContext.getString(R.string.error_permission),
										Toast.LENGTH_SHORT).show();
							} else {
								TipsToast.makeText_2(
										mContext,
										mContext.getString(R.string.request_error),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							// A parse failure is logged and shows the request error, and the
							// dialog below is still dismissed.
							e.printStackTrace();
							TipsToast.makeText_2(
									mContext,
									mContext.getString(R.string.request_error),
									Toast.LENGTH_SHORT).show();
						}
						
						// Reached after success, error codes and parse failures alike, so the
						// dialog never outlives the request.
						if (mDialog != null) {
							mDialog.dismiss();
							mDialog = null;
						}
						super.onPostExecute(result);
					}

				}.execute();
			}
		});
		// Member faces use the IMAGE_URI prefix plus the entry's face value, loaded by
		// ImageLoader.
		mImageLoader.DisplayImage(URLConst.IMAGE_URI + mTeamMbersLists.get(position).getFace(), holder.teammberFace);
		return convertView;
	}
	class ViewHolder{
		TextView  teammberName,teammberRank;
		Button teammberMoreButton,set_CannaleTeamAdmin;
		ImageView teammberFace;
	}

	
}

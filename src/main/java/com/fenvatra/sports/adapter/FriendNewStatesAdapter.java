/*
 * Shows a friend activity feed, where each row has a user's name, post text, time, a sport type
 * label and a head image fetched in the background. The type codes "0", "1" and "2" each pick
 * their own label, and any other value, null included, gets a fourth. Every getView call opens a
 * progress dialog and starts an AsyncTask for the head image. When that task finishes, it sets the
 * bitmap if one arrived and dismisses the dialog opened by the same bind.
 */
package com.fenvatra.sports.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatra.sports.activity.R;
import com.fenvatra.sports.app.URLConst;
import com.fenvatra.sports.entity.UserBean;
import com.fenvatra.sports.util.MyHttpRequest;

import java.util.ArrayList;

public class FriendNewStatesAdapter extends BaseAdapter {
	/**
	 * 当前的ListView中的适配器中的数据
	 */
	private ArrayList<UserBean> mFansFollowsLists;
	private Context mContext;
	private Bitmap headBitmap;
	private ProgressDialog mDialog;

	public FriendNewStatesAdapter(ArrayList<UserBean> mFansFollowsLists,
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
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder holder = null;
		final ViewHolder faceHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.friends_newstates_listitem, arg2, false);
			holder = new ViewHolder();
			assert convertView != null;
			holder.friendsStateName = (TextView) convertView
					.findViewById(R.id.friends_state_name);
			holder.friendStateContexts = (TextView) convertView
					.findViewById(R.id.friends_state_context);
			holder.newStatesFace = (ImageView) convertView
					.findViewById(R.id.new_states_face);
			holder.friendStateDatetime = (TextView) convertView
					.findViewById(R.id.friends_state_datetime);
			holder.friendSportType = (TextView) convertView
					.findViewById(R.id.friends_sport_type);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.friendsStateName.setText(mFansFollowsLists.get(position).getName());
		holder.friendStateContexts.setText(mFansFollowsLists.get(position)
				.getContext());
		holder.friendStateDatetime.setText(mFansFollowsLists.get(position)
				.getDatetime());
		
		if ("0".equals(mFansFollowsLists.get(position).getType())) {
			holder.friendSportType.setText(R.string.friends_newatate_type1);
		} else if ("1".equals(mFansFollowsLists.get(position).getType())) {
			holder.friendSportType.setText(R.string.friends_newatate_type2);
		} else if ("2".equals(mFansFollowsLists.get(position).getType())) {
			holder.friendSportType.setText(R.string.friends_newatate_type3);
		} else {
			holder.friendSportType.setText(R.string.friends_newatate_type4);
		}
		// One dialog opens per bind, so showing n rows opens n dialogs, and each is closed by its
		// own image task.
		mDialog = ProgressDialog.show(
				mContext,
				"",
				mContext.getResources().getString(
						R.string.geting_text),
				true, true);
		// The dialog is captured per bind because the next bind overwrites mDialog. The task
		// always dismisses its own dialog, and clears mDialog only if no newer dialog has replaced
		// it.
		final ProgressDialog rowDialog = mDialog;
		faceHolder = holder;
		new AsyncTask<Void, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(Void... params) {
				return MyHttpRequest.getFaceImage(URLConst.IMAGE_URI
						+ mFansFollowsLists.get(position).getFace());
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				// Without a bitmap the ImageView keeps whatever image it had before. On a recycled
				// row, that is the previously bound user's head.
				if (result != null) {
					faceHolder.newStatesFace.setImageBitmap(result);
				}
				// The dialog is dismissed once the image load finishes.
				if (rowDialog != null) {
					rowDialog.dismiss();
					if (mDialog == rowDialog) {
						mDialog = null;
					}
				}
				// Dismissal does not depend on the bitmap, so a failed load still closes the
				// dialog.
				super.onPostExecute(result);
			}

		}.execute();
		return convertView;
	}

	/**
	 * Caches the row's views as the row's tag, so reused rows skip findViewById.
	 */
	class ViewHolder {
		private TextView friendsStateName;
		private TextView friendStateContexts;
		private TextView friendStateDatetime;
		private TextView friendSportType;
		private ImageView newStatesFace;
	}

}

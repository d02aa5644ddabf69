/*
 * Binds a list of friends to rows with a catalog letter, photo, name, level and location icon,
 * keeping the views in a ViewHolder set on first inflation. A row shows its catalog letter only
 * when its initial differs from the row above, which marks the first friend of each letter group.
 * That depends on the caller's pinyin order; unsorted data would repeat headers. Each bind
 * computes the catalog twice, once for the row and once for its predecessor.
 */
package com.fenvatra.sports.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatra.sports.activity.R;
import com.fenvatra.sports.util.FriendsInfo;
import com.fenvatra.sports.util.ImageLoader;
import com.fenvatra.sports.util.PingYinUtil;

import java.util.List;

/**
 * The friends list, as InviteFriendsAdapt's rows: a catalog letter over the first friend of each
 * initial, photo, name and level, and a location icon for friends whose position is open
 * (frp_flag "1"). The caller keeps the list sorted by pinyin.
 */
public class FriendsListAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	private List<FriendsInfo> mFriendsLists;
	private ImageLoader imageLoader;

	public FriendsListAdapter(Context context, List<FriendsInfo> list) {
		this.mFriendsLists = list;
		imageLoader = new ImageLoader(context);
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mFriendsLists.size();
	}

	@Override
	public Object getItem(int position) {
		return mFriendsLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.friends_list_item, null);
			holder.tvCatalog = (TextView) convertView.findViewById(R.id.contactitem_catalog);
			holder.img = (ImageView) convertView.findViewById(R.id.friends_photo);
			holder.tv_name = (TextView) convertView.findViewById(R.id.friends_name);
			holder.tv_rank = (TextView) convertView.findViewById(R.id.friends_rank);
			holder.location = (ImageView) convertView.findViewById(R.id.location_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FriendsInfo info = mFriendsLists.get(position);
		String catalog = catalog(info.getName());
		// For example, sorted names with catalogs A, B, B: position 1 shows "B", and position 2
		// hides its header because the row above is also "B".
		if (position == 0 || !catalog.equals(catalog(mFriendsLists.get(position - 1).getName()))) {
			holder.tvCatalog.setVisibility(View.VISIBLE);
			holder.tvCatalog.setText(catalog);
		} else {
			holder.tvCatalog.setVisibility(View.GONE);
		}
		imageLoader.DisplayImage(info.getHeadIcon(), holder.img);
		holder.tv_name.setText(info.getName());
		holder.tv_rank.setText("Lv " + info.getLevel());
		// Only the exact string "1" shows the icon. Putting the literal first means a null flag
		// hides the icon instead of throwing.
		holder.location.setVisibility("1".equals(info.getFrp_flag()) ? View.VISIBLE : View.GONE);
		return convertView;
	}

	/** The uppercase first letter of the name's pinyin, "" for an empty name. */
	private String catalog(String name) {
		// Only the empty name is handled here. Otherwise only the first character goes to
		// PingYinUtil, and an empty pinyin result also gives "", so such rows share an empty
		// catalog.
		if ("".equals(name)) {
			return "";
		}
		String pinyin = PingYinUtil.getPingYin(name.substring(0, 1));
		// Uppercasing puts pinyin starting with "a" and "A" in the same group.
		return "".equals(pinyin) ? "" : pinyin.substring(0, 1).toUpperCase();
	}

	class ViewHolder {
		private TextView tvCatalog;
		private TextView tv_name;
		private TextView tv_rank;
		private ImageView img;
		private ImageView location;
	}
}

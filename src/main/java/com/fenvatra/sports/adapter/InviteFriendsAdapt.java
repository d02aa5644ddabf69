/*
 * Shows friends to invite, sorted with PinyinComparator when the adapter is built, with a letter
 * header that appears only on the first row of each initial. Each row shows a head, the name, the
 * level as "Lv n" and a checkbox. A flag of "1" means checked and locked, and otherwise the
 * checkbox follows rid, where "0" means unchecked. Clicking the checkbox flips rid between "0" and
 * "1" in the list and calls notifyDataSetChanged, so rows are redrawn from the data. Binding any
 * unlocked row sets InviteFriendsActivity.mIsAll to false.
 */
package com.fenvatra.sports.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatra.sports.activity.InviteFriendsActivity;
import com.fenvatra.sports.activity.R;
import com.fenvatra.sports.util.FriendsInfo;
import com.fenvatra.sports.util.ImageLoader;
import com.fenvatra.sports.util.PinyinComparator;

import java.util.Collections;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 邀请好友的适配器
 * 
 */
@SuppressLint("InflateParams")
public class InviteFriendsAdapt extends BaseAdapter {

	private LayoutInflater mInflater = null;
	private List<FriendsInfo> mFriendsLists;
	private ImageLoader imageLoader;

	public InviteFriendsAdapt(Context context, List<FriendsInfo> list) {
		this.mFriendsLists = list;
		imageLoader = new ImageLoader(context);
		this.mInflater = LayoutInflater.from(context);
		// Collections.sort reorders the caller's list in place, so positions in that list match
		// the rows from here on.
		Collections.sort(mFriendsLists, new PinyinComparator());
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		String nickName = mFriendsLists.get(position).getName();
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.invite_friends_list_item, null);
			holder.tvCatalog = (TextView) convertView
					.findViewById(R.id.contactitem_catalog);
			holder.img = (ImageView) convertView
					.findViewById(R.id.friends_photo);
			holder.tv_name = (TextView) convertView
					.findViewById(R.id.friends_name);
			holder.tv_rank = (TextView) convertView
					.findViewById(R.id.friends_rank);
			holder.selectFriends = (CheckBox) convertView
					.findViewById(R.id.select_friends);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String catalog ="";
		if (!"".equals(nickName)) {
			// This row's header letter comes from the first character alone. For example, "张三"
			// gives "Z". An empty name gives an empty header.
			catalog = converterToFirstSpell(nickName.substring(0, 1));
		}
		if (position == 0) {
			holder.tvCatalog.setVisibility(View.VISIBLE);
			holder.tvCatalog.setText(catalog);
		} else {
			String lastCatalog="";
			// For the previous row, the whole name is converted and then cut to one character. The
			// header shows only when the two letters differ. For example, "Zhao" after "张三" gives
			// "Z" both times, so its header is hidden.
			if (!"".equals(mFriendsLists.get(position-1).getName())) {
				lastCatalog = converterToFirstSpell(
						mFriendsLists.get(position - 1).getName()).substring(0, 1);
			}
			
			if (catalog.equals(lastCatalog)) {
				holder.tvCatalog.setVisibility(View.GONE);
			} else {
				holder.tvCatalog.setVisibility(View.VISIBLE);
				holder.tvCatalog.setText(catalog);
			}
		}
		
		
		imageLoader.DisplayImage(mFriendsLists.get(position).getHeadIcon(), holder.img);
		holder.tv_name.setText(mFriendsLists.get(position).getName());
		holder.tv_rank.setText("Lv "+mFriendsLists.get(position).getLevel());
		if("1".equals(mFriendsLists.get(position).getFlag())){
			holder.selectFriends.setChecked(true);		// 默认为全选
			holder.selectFriends.setEnabled(false);	
		}else{
			// For unlocked rows this value is replaced at once by the rid check below.
			holder.selectFriends.setChecked(false);			// 默认为不选
			holder.selectFriends.setEnabled(true);
			if("0".equals(mFriendsLists.get(position).getRid())){
				holder.selectFriends.setChecked(false);	
			}else{
				holder.selectFriends.setChecked(true);	
			}
			// Any unlocked row that gets bound clears the activity's select-all flag. Nothing in
			// this adapter sets it back to true.
			InviteFriendsActivity.mIsAll =false;
		}
		
		
		holder.selectFriends.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v){
				// The toggle writes to the bean and not only to the view, so the choice survives
				// row recycling. The rebind then sets the checkbox from rid.
				if("0".equals(mFriendsLists.get(position).getRid())){
					mFriendsLists.get(position).setRid("1");
				}else{
					mFriendsLists.get(position).setRid("0");
				}
				InviteFriendsAdapt.this.notifyDataSetChanged();
			}
		});
		return convertView;
	}

	/**
	 * 获取汉字串拼音首字母，英文字符不变
	 * 
	 * @param chines
	 *            汉字串
	 * @return 拼音
	 */
	@SuppressLint("DefaultLocale")
	public String converterToFirstSpell(String chines) {
		// Each character in the CJK range U+4E00 to U+9FA5 becomes the first letter of its pinyin,
		// uppercase and without tone, and other characters are copied unchanged. The result is
		// then uppercased, so "李a" gives "LA".
		String pinyinName = "";
		char[] nameChar = chines.toCharArray();
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		for (int i = 0; i < nameChar.length; i++) {
			if (nameChar[i] > 128 && Character.toString(nameChar[i]).matches(
					"[\\u4E00-\\u9FA5]+")) {
				try {
					// For a character with several readings, index 0 takes the first one.
					pinyinName += PinyinHelper.toHanyuPinyinStringArray(
							nameChar[i], defaultFormat)[0].charAt(0);
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
				}
			} else {
				pinyinName += nameChar[i];
			}
		}
		return pinyinName.toUpperCase();
	}

	class ViewHolder {
		private TextView tvCatalog;// 目录
		private TextView tv_name;
		private TextView tv_rank;
		private ImageView img;
		private CheckBox selectFriends;
	}

}

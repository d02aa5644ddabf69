package com.fenvatra.sports.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatra.sports.activity.R;
import com.fenvatra.sports.app.URLConst;
import com.fenvatra.sports.entity.UserBean;
import com.fenvatra.sports.util.ImageLoader;

import java.util.ArrayList;

/**
 * Adapter for the message list. Each row shows text picked by message type, an unread marker, the
 * sender's face and the send time.
 */
public class MyMessagesAdapt extends BaseAdapter {

	private Context mContext;
	
	private ImageLoader mImageLoader;
	
	private ArrayList<UserBean> mMessageLists;
	
	private String mSendMessageFace;
	
	public MyMessagesAdapt(ArrayList<UserBean> data,Context context){
		this.mMessageLists=data;
		this.mContext=context;
		mImageLoader=new ImageLoader(mContext);
	}
	
	
	
	@Override
	public int getCount() {
		return mMessageLists.size();
	}

	@Override
	public Object getItem(int position) {
		return mMessageLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are inflated once and their children cached in a ViewHolder stored as the tag.
		// Recycled views reuse that holder.
		if(convertView==null){
			convertView=LayoutInflater.from(mContext).inflate(R.layout.message_listitem, parent,false);
			holder= new ViewHolder();
			assert convertView != null;
			holder.messageType =(TextView)convertView.findViewById(R.id.message_title);
			holder.messageTime=(TextView)convertView.findViewById(R.id.send_message_time);
			holder.sengHeadImage=(ImageView)convertView.findViewById(R.id.send_message_head_image);
			holder.isReadMessage=(ImageView)convertView.findViewById(R.id.isread_message);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		// An empty type skips all of the binding below.
		if(!"".equals(mMessageLists.get(position).getType())){
			if("0".equals(mMessageLists.get(position).getType())){
				holder.messageType.setText(mMessageLists.get(position).getContext());
			}else if("1".equals(mMessageLists.get(position).getType())){
				holder.messageType.setText(mMessageLists.get(position).getContext());
			}else if("4".equals(mMessageLists.get(position).getType())){
				// Type "4" content is '#'-separated and must have at least three fields. The third
				// is shown, e.g. "a#b#c" shows "c".
				String[] textString = mMessageLists.get(position).getContext().split("#");
				holder.messageType.setText(textString[2]);
			}else if("5".equals(mMessageLists.get(position).getType())){
				// Type "5" needs at least five '#'-separated fields; the fifth is shown.
				String[] textString = mMessageLists.get(position).getContext().split("#");
				holder.messageType.setText(textString[4]);
			}
			// Flag "0" shows the unread marker. Any other value hides it.
			if("0".equals(mMessageLists.get(position).getFlag())){
				holder.isReadMessage.setVisibility(View.VISIBLE);
			}else{
				holder.isReadMessage.setVisibility(View.GONE);
			}
			
			// The face value is a path appended to IMAGE_URI.
			mSendMessageFace=URLConst.IMAGE_URI+mMessageLists.get(position).getFace();
			
			mImageLoader.DisplayImage(mSendMessageFace, holder.sengHeadImage);
			
			holder.messageTime.setText(mMessageLists.get(position).getDatetime());
		}
		
		return convertView;
	}
	
	class ViewHolder{
		TextView messageType;
		
		TextView messageTime;
		
		ImageView sengHeadImage;
		
		ImageView isReadMessage;
	}

}

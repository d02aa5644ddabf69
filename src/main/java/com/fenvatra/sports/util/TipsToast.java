/*
 * Builds toasts that show view_tips instead of the platform layout. makeText_3 resolves a string
 * resource and hands it to makeText_2, which inflates the layout and fills tips_msg. setIcon and
 * setText look up views inside that inflated layout, so they need a toast made by one of these two
 * factories.
 */
package com.fenvatra.sports.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatra.sports.activity.R;

/**
 * A toast showing an icon and a message (layout view_tips).
 */
public class TipsToast extends Toast {

	public TipsToast(Context context) {
		super(context);
	}

	public static TipsToast makeText_2(Context context, CharSequence text, int duration) {
		TipsToast result = new TipsToast(context);
		View v = LayoutInflater.from(context).inflate(R.layout.view_tips, null);
		TextView tv = (TextView) v.findViewById(R.id.tips_msg);
		tv.setText(text);
		result.setView(v);
		result.setDuration(duration);
		return result;
	}

	public static TipsToast makeText_3(Context context, int resId, int duration) {
		return makeText_2(context, context.getResources().getText(resId), duration);
	}

	public void setIcon(int iconResId) {
		ImageView iv = (ImageView) getView().findViewById(R.id.tips_icon);
		iv.setImageResource(iconResId);
	}

	/**
	 * Overrides Toast.setText so the text lands in tips_msg of the custom view.
	 */
	@Override
	public void setText(CharSequence s) {
		TextView tv = (TextView) getView().findViewById(R.id.tips_msg);
		tv.setText(s);
	}
}

/*
 * Shows sleep statistics and a list of sleep records for a chosen day, week or month, and lets the
 * user step backwards and forwards through those periods. The label top_Date holds the navigation
 * state: it shows either the localized today, this-week or this-month string, or a range such as
 * "yyyy/M/d" or "yyyy/M/d-yyyy/M/d". The arrow handlers read that label back to work out the next
 * period to show. Every period change goes through getDateByDay_fwq, which sends a summary request
 * that fills the totals and calls getmoremessages to load the record list. Both request URLs
 * depend on the "mid" stored in the "userinfo" preferences. resumeDate sets them on the first
 * onResume and on each "com.fenvatra.sports.update" broadcast; until then url is null and loading
 * is refused with a toast.
 */
package com.fenvatra.sports.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fenvatra.sports.activity.HeartActivity;
import com.fenvatra.sports.activity.R;
import com.fenvatra.sports.activity.ShareDetailActivity;
import com.fenvatra.sports.activity.SnyBtDateActivity;
import com.fenvatra.sports.activity.SportsActivity;
import com.fenvatra.sports.adapter.TimeLineAdapt;
import com.fenvatra.sports.app.MyApplication;
import com.fenvatra.sports.app.URLConst;
import com.fenvatra.sports.entity.UserBean;
import com.fenvatra.sports.time.JudgeDate;
import com.fenvatra.sports.time.ScreenInfo;
import com.fenvatra.sports.time.WheelMain;
import com.fenvatra.sports.util.CalendarUtil;
import com.fenvatra.sports.util.MyHttpRequest;
import com.fenvatra.sports.util.TipsToast;
import com.fenvatra.sports.util.Tools;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeSleep extends Fragment implements OnClickListener {

	private TextView top_Date;// 显示时间控件
	private TextView tian;// 天选择
	private TextView zhou;// 周选择
	private TextView yue;// 月选择
	private Button btn_pre_month; // 点击观看上一月
	private Button btn_next_month; // 点击观看下一月
	/**
	 * Used only by showTime to parse its seed date; if parsing throws ParseException, it is caught
	 * and the Calendar keeps its current value.
	 */
	@SuppressLint("SimpleDateFormat")
	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	TextView total_h;
	TextView total_m;
	TextView good;
	TextView normal;
	TextView bad;
	TextView start_get_data;
	Button show;
	LinearLayout run_title;
	PopupWindow popup;
	/**
	 * Tracks whether the drop-down menu is open; the show button uses it to choose between opening
	 * and dismissing, and the dismiss listener resets it.
	 */
	boolean isShow = false;
	Context mContext;
	private WheelMain wheelMain;// 时间控件
	private ImageView top_date_img;// 时间控件弹出按钮
	/**
	 * Makes onResume call resumeDate only once per fragment instance; later reloads come from the
	 * update broadcast.
	 */
	boolean isFristRun = true;
	private SharedPreferences preferences;
	/**
	 * Summary endpoint with the user's mid appended; while it is null or empty, getDateByDay_fwq
	 * sends nothing and shows the not-logged-in toast.
	 */
	private String url;
	private String mMid;
	/**
	 * Picks the branch that the left and right arrows take, so it must agree with the form of the
	 * text currently in top_Date.
	 */
	private int postion = 0;// 0天,1周,2月选择
	private ScrollView note_scrollview;
	private Intent mIntent;
	/**
	 * Kept so that onDestroy can unregister the same instance that onCreateView registered.
	 */
	private PageFragmentReceiver pageFragmentReceiver = null;

	private MyListView mSleepDataList;
	private ArrayList<UserBean> mHealthDataLists;
	private TimeLineAdapt mLineAdapt;
	private LinearLayout mHomesleepNodata;
	private UserBean mHealthDataBean;
	private String GetHealthDataUrl;
	/**
	 * Record-list URL for the current period, ending in "&page=" with no page number added in this
	 * class.
	 */
	private String mUrl;
	private String mGetHealthDataUrl;
	private int indx = 0;
	/**
	 * Incremented for each record request; a response whose captured number no longer matches is
	 * dropped, so a slow reply for an earlier period cannot add rows to a newer period's list.
	 */
	private int mRecordsSeq = 0;

	@Override
	public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	// The preferences are opened on the application context, so the same "userinfo" store is
    	// read here and again in resumeDate.
    	preferences=MyApplication.getInstance().getSharedPreferences("userinfo",
				Activity.MODE_PRIVATE);
		View view = inflater.inflate(R.layout.home_sleep, null);
		
		// The hosting activity is kept for inflating the popup and for the error toasts raised in
		// the Volley callbacks.
		mContext = getActivity();
		
		// The receiver is registered on the application context, so onDestroy must unregister this
		// same instance. It is registered once, even if the view is recreated.
		if (pageFragmentReceiver == null) {
			pageFragmentReceiver = new PageFragmentReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.fenvatra.sports.update");
			MyApplication.getInstance().registerReceiver(pageFragmentReceiver, filter);
		}
		
		initView(view);
		
		return view;
	}

	/**
	 * Puts the screen back into day mode and reloads today; when no mid is stored it only shows a
	 * toast, and url and mGetHealthDataUrl keep whatever values they had before.
	 */
	private void resumeDate() {
		preferences = MyApplication.getInstance().getSharedPreferences(
				"userinfo", Activity.MODE_PRIVATE);
		postion = 0;
		mMid = preferences.getString("mid", "");
		if ("".equals(mMid)) {
			TipsToast.makeText_2(MyApplication.getInstance(),MyApplication.getInstance().getString(R.string.no_login), Toast.LENGTH_SHORT).show();
		} else {
			// Both endpoints get the mid as a query parameter here; getDateByDay_fwq later appends
			// the period parameters to them.
			url = URLConst.SEACH_SLEEP + "&mid=" + mMid;
			mGetHealthDataUrl = URLConst.USERSLEEP_DATAS + "&mid=" + mMid;
			String date = Tools.date2string(new Date(), "yyyy-MM-dd");
			// The request only reads url, so it can be sent before the label and tab backgrounds
			// are reset on the following lines.
			getDateByDay_fwq(date, date);
			postion = 0;
			top_Date.setText(R.string.yundong_text1);
			top_date_img.setVisibility(View.VISIBLE);
			tian.setBackgroundResource(R.drawable.title_tab_left_sel);
			zhou.setBackgroundResource(R.drawable.title_tab_middle);
			yue.setBackgroundResource(R.drawable.title_tab_right);
		}
	}

	private void initView(View view) {
		mHomesleepNodata = (LinearLayout) view.findViewById(R.id.homesleep_nodata);
		mSleepDataList = (MyListView)view.findViewById(R.id.home_sportdata_list);
		// The adapter is built on this list, so the rest of the class updates the screen by
		// clearing or adding to it and then calling notifyDataSetChanged, never by assigning a new
		// list.
		mHealthDataLists = new ArrayList<UserBean>();
		mLineAdapt = new TimeLineAdapt(mHealthDataLists, MyApplication.getInstance(),
				1);
		mSleepDataList.setAdapter(mLineAdapt);
		mSleepDataList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The clicked position is used directly as an index into mHealthDataLists, the
				// list the adapter was built on.
				gotoShare(mHealthDataLists.get(position));
			}
		});
		// A separate MyListView instance exists only to call setListViewHeightBasedOnChildren on
		// mSleepDataList; it runs once here, while the list is still empty.
		MyListView slide = new MyListView(MyApplication.getInstance());
		slide.setListViewHeightBasedOnChildren(mSleepDataList);
		// The label and its picker icon are looked up inside the included select_time view, not
		// the fragment root.
		top_Date = (TextView) view.findViewById(R.id.select_time)
				.findViewById(R.id.Top_Date);
		top_Date.setText(R.string.yundong_text1);
		top_date_img = (ImageView) view.findViewById(R.id.select_time)
				.findViewById(R.id.Top_Date_Img);
		top_date_img.setOnClickListener(this);

		tian = (TextView) view.findViewById(R.id.public_tian);
		zhou = (TextView) view.findViewById(R.id.public_zhou);
		yue = (TextView) view.findViewById(R.id.public_yue);
		tian.setOnClickListener(this);
		zhou.setOnClickListener(this);
		yue.setOnClickListener(this);

		btn_pre_month = (Button) view.findViewById(R.id.calendar_left);
		btn_next_month = (Button) view.findViewById(R.id.calendar_right);
		btn_next_month.setOnClickListener(this);
		btn_pre_month.setOnClickListener(this);

		total_h = (TextView) view.findViewById(R.id.total_h);
		total_m = (TextView) view.findViewById(R.id.total_m);
		good = (TextView) view.findViewById(R.id.good);
		normal = (TextView) view.findViewById(R.id.normal);
		bad = (TextView) view.findViewById(R.id.bad);
		
		start_get_data = (TextView) view.findViewById(R.id.start_get_data);
		start_get_data.setOnClickListener(this);

		note_scrollview = (ScrollView) view.findViewById(R.id.note_scrollview);
		note_scrollview.setLongClickable(true);
		
		mIntent = new Intent(getActivity(), ShareDetailActivity.class);
		
		show = (Button) view.findViewById(R.id.show);
		run_title = (LinearLayout) view.findViewById(R.id.run_title);
		show.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (isShow) {
					popup.dismiss();
				} else {
					showWindow(run_title);
					show.setBackgroundResource(R.drawable.title_more_up);
				}
				// Rather than simply being flipped, the flag is read back from the popup itself,
				// because the dismiss listener has already set it to false when popup.dismiss()
				// ran.
				isShow = popup != null && popup.isShowing();
			}
		});
	}
	
	@SuppressWarnings("deprecation")
	private void showWindow(View parent){
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.popup_top, null);
		RelativeLayout v = (RelativeLayout)view.findViewById(R.id.rootLayout);
		// The popup height is the display height minus the title bar's height, so the menu covers
		// the area below the bar; this size is used only when the popup is first created.
		int height = getActivity().getWindow().getWindowManager().getDefaultDisplay().getHeight();
		// 获取父控件的高度
        int parentH = parent.getHeight();
        // An alpha of 90 out of 255 makes the background behind the menu items mostly see-through.
        v.getBackground().setAlpha(90);
        v.setFocusable(true);  
        v.setFocusableInTouchMode(true); 
        // A touch anywhere on the root dismisses the popup; returning false leaves the event
        // unconsumed, so the item click listeners still receive it.
        v.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				popup.dismiss();
				return false;
			}
		});
        
		// The PopupWindow is created once, with the content view inflated on that first call;
		// later calls reuse it and only re-apply the listeners and flags below.
		if (popup == null) {
			popup = new PopupWindow(view, LayoutParams.MATCH_PARENT, height-parentH, true);
		}
		
		popup.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				isShow=false;
				show.setBackgroundResource(R.drawable.title_more_down);
				
			}
		});
		// One Intent serves all three menu entries; each handler calls setClass before
		// startActivity to choose the target screen.
		final Intent intent = new Intent();
		view.findViewById(R.id.popup_sport).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				intent.setClass(mContext, SportsActivity.class);
				startActivity(intent);
				popup.dismiss();
			}
		});
		
		view.findViewById(R.id.popup_sny).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				intent.setClass(mContext, SnyBtDateActivity.class);
				startActivity(intent);
				popup.dismiss();
			}
		});
		
		view.findViewById(R.id.popup_heart).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				intent.setClass(mContext, HeartActivity.class);
				startActivity(intent);
				popup.dismiss();
			}
		});
		// Making the popup focusable and outside-touchable, and giving it a background drawable,
		// lets a touch outside it or the back key close it.
		popup.setFocusable(true);
		popup.setOutsideTouchable(true);  
		popup.setBackgroundDrawable(new BitmapDrawable());
		WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		int xOffset = wm.getDefaultDisplay().getWidth()/2 - popup.getWidth()/2;
		// The menu drops down below the title bar, shifted 80 pixels to the right.
		popup.showAsDropDown(parent, 80, 0);
	}

	@Override
	@SuppressLint("SimpleDateFormat")
	public void onClick(View v) {

		switch (v.getId()) {
		// 时间选择
		case R.id.Top_Date_Img:
			showTime();
			break;
		// 日月周点击观看左面
		case R.id.calendar_left:
			switch (postion) {
			case 0:
				// Today is formatted without zero padding and split into year, month and day,
				// which are then passed to Tools.getPreDay.
				SimpleDateFormat sd1 = new SimpleDateFormat("yyyy/M/d");
				String dateString1 = sd1.format(new Date()); // 今天
				String[] dateSplit = dateString1.split("/");
				// 上一天
				String dateSting2 = Tools.getPreDay(Integer.parseInt(dateSplit[0]), Integer.parseInt(dateSplit[1]),
						Integer.parseInt(dateSplit[2]));

				String top_DateString = top_Date.getText().toString().trim();
				// When the label still shows the today string, the previous day is counted from
				// the real date; otherwise it is counted from the date already shown in the label.
				if (MyApplication.getInstance().getString(R.string.yundong_text1).equals(top_DateString)) {
					top_Date.setText(dateSting2);
					// The request dates use dashes instead of slashes; because start equals end,
					// getDateByDay_fwq expands them to cover the whole day.
					getDateByDay_fwq(dateSting2.replace("/", "-"),
							dateSting2.replace("/", "-"));
				} else {
					// top_DateString 格式为 yyyy/M/d
					String[] left_ = top_DateString.split("/");
					// left_yet上一天
					String left_yet = Tools.getPreDay(Integer.parseInt(left_[0]),Integer.parseInt(left_[1]),Integer.parseInt(left_[2]));
					top_Date.setText(left_yet);
					getDateByDay_fwq(left_yet.replace("/", "-"),
							left_yet.replace("/", "-"));
				}
				TipsToast.makeText_2(MyApplication.getInstance(),
						top_Date.getText().toString().trim(), Toast.LENGTH_SHORT)
						.show();
				break;
			case 1:
				// 上周起始时间
				String monday = CalendarUtil.getPreviousWeekday();
				// 上周结束时间
				String sunday = CalendarUtil.getPreviousWeekSunday();
				// In week mode the label is either the this-week string or a "start-end" range
				// whose dates use "/" inside them.
				String dateString = top_Date.getText().toString().trim();
				if (MyApplication.getInstance().getString(R.string.this_week).equals(dateString)) {
					top_Date.setText(monday + "-" + sunday);
					getDateByDay_fwq(monday.replace("/", "-"), sunday
							.replace("/", "-"));
				} else {
					// dateString 为 "起始日-结束日"
					String mLastweek = dateString.split("-")[0];
					String[] mLeftArr = mLastweek.split("/");
					// syt 当前显示周起始天的上一天
					String syt = Tools.getPreDay(Integer.parseInt(mLeftArr[0]),
							Integer.parseInt(mLeftArr[1]), Integer
									.parseInt(mLeftArr[2]));
					// syt2 为 syt 所在的那一周
					String syt2 = Tools.convertWeekByDate(Tools.string2date(syt,
							"yyyy/M/d"));
					top_Date.setText(syt2);
					String[] tutou = syt2.split("-");
					getDateByDay_fwq(tutou[0].replace("/", "-"), tutou[1]
							.replace("/", "-"));
				}
				TipsToast.makeText_2(MyApplication.getInstance(),
						top_Date.getText().toString().trim(), Toast.LENGTH_SHORT).show();
				break;
			case 2:
				SimpleDateFormat sd2 = new SimpleDateFormat("yyyy/M");
				String dateString2 = sd2.format(new Date()); // 本月
				String[] dSplit = dateString2.split("/");

				String dsting1 = Tools.getPreMoth(Integer.parseInt(dSplit[0]),
						Integer.parseInt(dSplit[1]));
				// This is the day count of the month before the current one; the month number
				// wraps from 1 to 12 while the year argument is left unchanged.
				int maxnum = Tools.getMaxDay(
						Integer.parseInt(dSplit[0]),
						Integer.parseInt(dSplit[1]) - 1 < 1 ? 12
								: Integer.parseInt(dSplit[1]) - 1);

				String top_DateString2 = top_Date.getText().toString().trim();
				if (MyApplication.getInstance().getString(R.string.this_month).equals(top_DateString2)) {
					// The label is written in the "Y/M/1-Y/M/max" form that the else branch and
					// the right arrow parse; dsting1 is followed by "/1", so it is taken to be in
					// year/month form.
					top_Date.setText(dsting1 + "/1" + "-" + dsting1 + "/"
							+ maxnum);
					getDateByDay_fwq(dsting1.replace("/", "-") + "-1", dsting1.replace("/", "-") + "-" + maxnum);

				} else {
					// top_Date 为 "月初-月末"
					String top_date = top_Date.getText().toString().trim();
					// Index 0 of the range is the first day of the month shown, and its year and
					// month give the month before it.
					String youshu = top_date.split("-")[0];
					String[] yujie = youshu.split("/");
					String dsting2 = Tools.getPreMoth(
							Integer.parseInt(yujie[0]),
							Integer.parseInt(yujie[1]));
					int maxnumt = Tools
							.getMaxDay(
									Integer.parseInt(yujie[0]),
									Integer.parseInt(yujie[1]) - 1 < 1 ? 12
											: Integer.parseInt(yujie[1]) - 1);
					top_Date.setText(dsting2 + "/1" + "-" + dsting2 + "/"	+ maxnumt);
					getDateByDay_fwq(dsting2.replace("/", "-") + "-1", dsting2.replace("/", "-") + "-" + maxnumt);
				}
				TipsToast.makeText_2(MyApplication.getInstance(),
						top_Date.getText().toString().trim(), Toast.LENGTH_SHORT)
						.show();
				break;
			}

			break;
		// 日月周点击观看右边
		case R.id.calendar_right:
			switch (postion) {
			case 0:
				SimpleDateFormat sd1 = new SimpleDateFormat("yyyy/M/d");
				String dateString1 = sd1.format(new Date()); // 今天

				String top_DateString = top_Date.getText().toString().trim();
				// Moving forward from today is refused with a toast and no request is sent.
				if (MyApplication.getInstance().getString(R.string.yundong_text1).equals(top_DateString)) {
					TipsToast.makeText_2(MyApplication.getInstance(),MyApplication.getInstance().getString(R.string.no_Tomorrow), Toast.LENGTH_LONG).show();
				} else {
					// top_DateString 格式为 yyyy/M/d
					String[] action_top = top_DateString.split("/");
					// action_yet下一天
					String action_yet = Tools.getNextDay(
							Integer.parseInt(action_top[0]),
							Integer.parseInt(action_top[1]),
							Integer.parseInt(action_top[2]));

					// Both strings use the unpadded "yyyy/M/d" form, so plain string equality
					// detects reaching today; the label then goes back to the today string so the
					// next left press takes the today branch.
					if (dateString1.equals(action_yet)) {
						top_Date.setText(R.string.yundong_text1);
						getDateByDay_fwq(dateString1.replace("/", "-"),
								dateString1.replace("/", "-"));
					} else {
						top_Date.setText(action_yet);
						getDateByDay_fwq(action_yet.replace("/", "-"),
								action_yet.replace("/", "-"));
					}
					TipsToast.makeText_2(MyApplication.getInstance(),
							top_Date.getText().toString().trim(),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 1:

				String dateString = top_Date.getText().toString().trim();

				if (MyApplication.getInstance().getString(R.string.this_week).equals(dateString)) {
					TipsToast.makeText_2(MyApplication.getInstance(),MyApplication.getInstance().getString(R.string.no_Tomorrow), Toast.LENGTH_LONG).show();
				} else {
					// Index 1 of the range is the shown week's last day; the day after it starts
					// the following week.
					String mNextweek = dateString.split("-")[1];
					String[] left_ = mNextweek.split("/");
					String syt = Tools.getNextDay(
							Integer.parseInt(left_[0]),
							Integer.parseInt(left_[1]),
							Integer.parseInt(left_[2]));
					String syt2 = Tools.convertWeekByDate(Tools.string2date(syt,
							"yyyy/M/d"));

					String mondayOFWeek = CalendarUtil.getMondayOFWeek();
					String currentWeekday = CalendarUtil.getCurrentWeekday();

					// The current week is written as Monday up to today; when the computed week
					// matches it, the label goes back to the this-week string and the request ends
					// today.
					String dsting = mondayOFWeek + "-" + currentWeekday;
					if (!syt2.equals(dsting)) {
						top_Date.setText(syt2);
						String[] ragf = syt2.split("-");
						getDateByDay_fwq(ragf[0].replace("/", "-"), ragf[1]
								.replace("/", "-"));
					} else {
						top_Date.setText(R.string.this_week);
						getDateByDay_fwq(mondayOFWeek.replace("/", "-"),
								currentWeekday.replace("/", "-"));
					}
					TipsToast.makeText_2(MyApplication.getInstance(),
							top_Date.getText().toString().trim(), Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				SimpleDateFormat sd2 = new SimpleDateFormat("yyyy/M");
				String dateString2 = sd2.format(new Date()); // 本月
				String[] dateSplit = dateString2.split("/");
				int max = Tools.getMaxDay(
						Integer.parseInt(dateSplit[1]) == 12 ? Integer
								.parseInt(dateSplit[0]) + 1 : Integer
								.parseInt(dateSplit[0]),
						Integer.parseInt(dateSplit[1]) == 12 ? 1 : Integer
								.parseInt(dateSplit[1]) + 1);
				// ysg is the day count of the current month, and syt2 below is the current month
				// written in the same range form the label uses.
				int ysg = Tools.getMaxDay(Integer.parseInt(dateSplit[0]),
						Integer.parseInt(dateSplit[1]));

				String syt2 = dateString2 + "/1" + "-" + dateString2 + "/"
						+ ysg;

				String top_DateString2 = top_Date.getText().toString().trim();
				if (MyApplication.getInstance().getString(R.string.this_month).equals(top_DateString2)) {
					TipsToast.makeText_2(MyApplication.getInstance(),MyApplication.getInstance().getString(R.string.no_Tomorrow), Toast.LENGTH_LONG).show();
				} else {
					String mLeftArr = top_DateString2.split("-")[0];
					String[] stu = mLeftArr.split("/");
					// syt1 is the month after the one shown; the local variable year actually
					// holds that month's day count, using January of the following year when the
					// shown month is 12.
					String syt1 = Tools.getNextMoth(
							Integer.parseInt(stu[0]),
							Integer.parseInt(stu[1]));
					int year = Tools.getMaxDay(Integer.parseInt(stu[1]) == 12 ? Integer
							.parseInt(stu[0]) + 1 : Integer.parseInt(stu[0]),
							Integer.parseInt(stu[1]) == 12 ? 1 : Integer
									.parseInt(stu[1]) + 1);
					String dateString3 = syt1 + "/1" + "-" + syt1 + "/" + year;
					// Reaching the current month puts the this-month string back in the label, so
					// the right arrow refuses to move further next time.
					if (syt2.equals(dateString3)) {
						top_Date.setText(R.string.this_month);
						getDateByDay_fwq(dateString2.replace("/", "-") + "-1", dateString2.replace("/", "-") + "-" + ysg);
					} else {
						top_Date.setText(dateString3);
						getDateByDay_fwq(syt1.replace("/", "-") + "-1", syt1.replace("/", "-") + "-" + year);
					}
					TipsToast.makeText_2(MyApplication.getInstance(),
							top_Date.getText().toString().trim(), Toast.LENGTH_SHORT).show();
				}
				break;
			}
			break;
		case R.id.start_get_data:
			showWindow(run_title);
			show.setBackgroundResource(R.drawable.title_more_up);
			break;
		case R.id.public_tian:
			// The date picker icon is shown only in day mode, because the picker selects a single
			// day.
			top_date_img.setVisibility(View.VISIBLE);
			top_Date.setText(R.string.yundong_text1);
			TipsToast.makeText_2(MyApplication.getInstance(),getString(R.string.yundong_text1), Toast.LENGTH_SHORT).show();
			tian.setBackgroundResource(R.drawable.title_tab_left_sel);
			zhou.setBackgroundResource(R.drawable.title_tab_middle);
			yue.setBackgroundResource(R.drawable.title_tab_right);
			postion = 0;
			String date4 = Tools.date2string(new Date(), "yyyy-MM-dd");
			getDateByDay_fwq(date4, date4);
			break;
		case R.id.public_zhou:
			top_date_img.setVisibility(View.GONE);
			top_Date.setText(R.string.this_week);
			TipsToast.makeText_2(MyApplication.getInstance(),getString(R.string.this_week), Toast.LENGTH_SHORT).show();
			tian.setBackgroundResource(R.drawable.title_tab_left);
			zhou.setBackgroundResource(R.drawable.title_tab_middle_sel);
			yue.setBackgroundResource(R.drawable.title_tab_right);
			postion = 1;
			String benzhou_1 = CalendarUtil.getMondayOFWeek();
			String benzhou_2 = CalendarUtil.getCurrentWeekday();
			getDateByDay_fwq(benzhou_1.replace("/", "-"), benzhou_2.replace("/", "-"));
			break;
		case R.id.public_yue:
			top_date_img.setVisibility(View.GONE);
			top_Date.setText(R.string.this_month);
			TipsToast.makeText_2(MyApplication.getInstance(),getString(R.string.this_month), Toast.LENGTH_SHORT).show();
			tian.setBackgroundResource(R.drawable.title_tab_left);
			zhou.setBackgroundResource(R.drawable.title_tab_middle);
			yue.setBackgroundResource(R.drawable.title_tab_right_sel);
			postion = 2;
			// The month is formatted with a dash here, so the request dates are built by appending
			// "-1" and "-max" with no slash replacement.
			SimpleDateFormat sd4 = new SimpleDateFormat("yyyy-M");
			String benyue4 = sd4.format(new Date()); // 本月
			String[] aa = benyue4.split("-");
			int maxnum2 = Tools.getMaxDay(Integer.parseInt(aa[0]),
					Integer.parseInt(aa[1]));
			getDateByDay_fwq(benyue4 + "-1", benyue4 + "-" + maxnum2);
			break;
		}
	}

	private void showTime() {
		View timepickerview = LayoutInflater.from(MyApplication.getInstance()).inflate(
				R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(getActivity());
		// A new picker and view are built on each call, so the wheel always opens on today, not on
		// the date last shown.
		wheelMain = new WheelMain(timepickerview, MyApplication.getInstance());
		wheelMain.screenheight = screenInfo.getHeight();

		Calendar calendar = Calendar.getInstance();
		// Calendar.MONTH counts from zero, so 1 is added to build the human-readable "yyyy/M/d"
		// form.
		String timedate = calendar.get(Calendar.YEAR) + "/"
				+ (calendar.get(Calendar.MONTH) + 1) + "/"
				+ calendar.get(Calendar.DAY_OF_MONTH);
		if (JudgeDate.isDate(timedate, "yyyy/M/d")) {
			try {
				calendar.setTime(dateFormat.parse(timedate));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		int year = calendar.get(Calendar.YEAR);
		// The month passed to initDateTimePicker is the zero-based Calendar value.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		wheelMain.initDateTimePicker(year, month, day);

		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.secelct_time).setView(timepickerview)
				.setPositiveButton(MyApplication.getInstance().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							@SuppressLint("SimpleDateFormat")
							public void onClick(DialogInterface dialog, int whichButton) {
								SimpleDateFormat sd1 = new SimpleDateFormat("yyyy/M/d");
								String dateString1 = sd1.format(new Date()); // 今天

								// Choosing today shows the today string, so the left and right
								// arrows then take their today branches.
								if (dateString1.equals(wheelMain.getTime())) {
									top_Date.setText(R.string.yundong_text1);
								} else {
									top_Date.setText(wheelMain.getTime());
								}
								getDateByDay_fwq(wheelMain.getTime().replace("/", "-"),
										wheelMain.getTime().replace("/", "-"));
							}
						})
				.setNegativeButton(MyApplication.getInstance().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {

							}
						}).show();

	}

	// 按时间段获取睡眠统计及记录列表
	private void getDateByDay_fwq(String startTime, String endTime) {
		// For a single day, "%20" is an encoded space, so the range becomes that date from
		// 00:00:00 to 23:59:59; ranges spanning several days send bare dates.
		if (startTime.equals(endTime)) {
			startTime = startTime + "%2000:00:00";
			endTime = endTime + "%2023:59:59";
		}
		// A null or empty url means resumeDate found no mid, so neither request is sent.
		if (!"".equals(url) && null != url) {
			String contentUrl = url + "&bin_time=" + startTime + "&end_time="	+ endTime;
			mUrl = mGetHealthDataUrl + "&bin_time=" + startTime +"&end_time=" + endTime + "&page=";
			mUrl = mGetHealthDataUrl + "&bin_time=" + startTime +"&end_time=" + endTime + "&page=";
			// Old rows are cleared and the list is hidden before anything is sent, so the previous
			// period's records never appear under the new label.
			mHealthDataLists.clear();
			if (null != mLineAdapt) {
				mLineAdapt.notifyDataSetChanged();
			}
			mSleepDataList.setVisibility(View.GONE);
			// The record request is queued before the summary request; both run asynchronously and
			// update the screen independently.
			getmoremessages();
			if (MyHttpRequest.isNetworkConnected(MyApplication.getInstance())) {
				JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
						com.android.volley.Request.Method.GET, contentUrl, null,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject jsonObject) {
								System.out.println("response=" + jsonObject);
								try {
									// Only a result of "0" updates the totals; any other result
									// leaves the previous period's figures on screen.
									if ("0".equals(jsonObject.getString("result"))) {
										// The counts arrive as strings and pass through
										// Integer.parseInt; the catch below handles only
										// JSONException.
										int hight = Integer.parseInt(jsonObject.getString("hight"));
										int normal_data = Integer.parseInt(jsonObject.getString("normal"));
										int low = Integer.parseInt(jsonObject.getString("low"));
										int hight_time = Integer.parseInt(jsonObject.getString("hight_time"));
										int normal_time = Integer.parseInt(jsonObject.getString("normal_time"));
										int low_time = Integer.parseInt(jsonObject.getString("low_time"));
										if (hight == 0 && normal_data == 0 && low == 0) {
											total_h.setText("0");
											total_m.setText("0");
											good.setText("0");
											normal.setText("0");
											bad.setText("0");
										} else {
											// The three durations are summed as seconds and shown
											// as whole hours plus the remaining whole minutes; for
											// example, 3725 seconds shows 1 hour and 2 minutes.
											int times = hight_time + normal_time + low_time;
											total_h.setText(new StringBuilder(String.valueOf(times/ 3600))
													.toString());
											total_m.setText(new StringBuilder(String.valueOf((times % 3600)/ 60))
													.toString());
											good.setText(new StringBuilder(	String.valueOf(hight)).toString());
											normal.setText(new StringBuilder(String.valueOf(normal_data)).toString());
											bad.setText(new StringBuilder(String.valueOf(low)).toString());
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								System.out.println("sorry,Error：" + error);
								TipsToast.makeText_2(mContext,mContext.getResources().getString(R.string.geting_error),Toast.LENGTH_SHORT).show();
							}
						});
				MyApplication.requestQueue.add(jsonObjectRequest);
			} else {
				TipsToast.makeText_2(MyApplication.getInstance(),
						MyApplication.getInstance().getString(R.string.network_errors), Toast.LENGTH_SHORT).show();
			}
		} else {
			TipsToast.makeText_2(MyApplication.getInstance(),
					MyApplication.getInstance().getString(R.string.no_login_no_userdata), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// This is the same instance registered on the application context in onCreateView;
		// otherwise the receiver would keep calling resumeDate on this fragment after it is gone.
		MyApplication.getInstance().unregisterReceiver(pageFragmentReceiver);
	}
	
	private class PageFragmentReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			switch (action) {
			case "com.fenvatra.sports.update":
				if (intent != null) {
					// Any update broadcast resets the screen to day mode and reloads today for the
					// mid currently stored.
					resumeDate();
				}
				break;
			}
		}
	}
	
	/*** 获取更多数据 */
	private void getmoremessages() {
		// The URL is copied when the request is made, so a later period change that rewrites mUrl
		// does not affect this request.
		GetHealthDataUrl = mUrl;
		final int seq = ++mRecordsSeq;
		// The no-data panel stays visible until a response with records arrives.
		mHomesleepNodata.setVisibility(View.VISIBLE);
		if (MyHttpRequest.isNetworkConnected(MyApplication.getInstance())) {
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
					com.android.volley.Request.Method.GET,GetHealthDataUrl, null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonObject) {
							// Responses from an earlier period change are ignored; see
							// mRecordsSeq.
							if (seq != mRecordsSeq) {
								return;
							}
							System.out.println("response=" + jsonObject);
							try {
								if ("0".equals(jsonObject.getString("result"))) {
									JSONArray jsonArray = jsonObject.getJSONArray("datas");
									if (jsonArray.length() > 0) {
										mSleepDataList.setVisibility(View.VISIBLE);
										mHomesleepNodata.setVisibility(View.GONE);
										if (indx == 1) {
											mHealthDataLists.clear();
											indx = 0;
										}
										// Each record maps flag to type, times to count and shock
										// to context; every key is read with getString, so a
										// missing key throws JSONException and shows the
										// request-error toast.
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject DetailData = jsonArray.getJSONObject(i);
											mHealthDataBean = new UserBean();
											mHealthDataBean.setType(DetailData.getString("flag"));
											mHealthDataBean.setId(DetailData.getString("id"));
											mHealthDataBean.setDatetime(DetailData.getString("datetime"));
											mHealthDataBean.setCount(DetailData.getString("times"));
											mHealthDataBean.setContext(DetailData.getString("shock"));
											mHealthDataLists.add(mHealthDataBean);
										}
										if (null != mLineAdapt) {
											mLineAdapt.notifyDataSetChanged();
										}
									} else {
										// An empty array shows the no-data panel only when nothing
										// is loaded; if rows are already present it shows the
										// all-loaded toast instead.
										if (mHealthDataLists.size() == 0) {
											mSleepDataList.setVisibility(View.GONE);
											mHomesleepNodata.setVisibility(View.VISIBLE);
										} else {
											// The response can arrive after the fragment has been
											// detached, so toasts here are shown only while
											// isAdded() is true.
											if (isAdded()) {
												TipsToast.makeText_2(MyApplication.getInstance(),MyApplication.getInstance().getResources()
														.getString(R.string.is_get_all),Toast.LENGTH_LONG).show();
											}
											mSleepDataList.setVisibility(View.VISIBLE);
											mHomesleepNodata.setVisibility(View.GONE);
										}
									}
								} else {
									if (isAdded()) {
										TipsToast.makeText_2(MyApplication.getInstance(),MyApplication.getInstance().getResources()
												.getString(R.string.request_error),Toast.LENGTH_LONG).show();
									}
								}
							} catch (JSONException e) {
								if (isAdded()) {
									TipsToast.makeText_2(MyApplication.getInstance(),MyApplication.getInstance().getString(R.string.request_error),Toast.LENGTH_LONG).show();
								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							System.out.println("sorry,Error：" + error);
							TipsToast.makeText_2(mContext,mContext.getResources().getString(R.string.geting_error),Toast.LENGTH_SHORT).show();
						}
					});
			MyApplication.requestQueue.add(jsonObjectRequest);
		} else {
			TipsToast.makeText_2(MyApplication.getInstance(),MyApplication.getInstance().getString(R.string.network_errors), Toast.LENGTH_SHORT).show();
		}
	}

	@SuppressLint("DefaultLocale")
	private void gotoShare(UserBean mUserBean) {

		// mIntent is reused for every click; each put overwrites the same keys, so no value from
		// an earlier record remains.
		mIntent.putExtra("startsleep", mUserBean.datetime);
		mIntent.putExtra("type", "3");
		mIntent.putExtra("sleepflag", mUserBean.type);
		// count is a number of seconds split into hours, minutes and seconds; for example, 3725
		// becomes "01:02:05". A non-numeric count makes parseInt throw.
		int count = Integer.parseInt(mUserBean.count);
		String time = "";
		int yunshu = count % 60; // 秒
		int total = count / 60; // 分

		int mai = total / 60; // 小时
		int sec = total % 60;// 分

		time = String.format("%1$02d:%2$02d:%3$02d", mai, sec, yunshu);
		mIntent.putExtra("time", time);
		mIntent.putExtra("rid", mUserBean.id);
		startActivity(mIntent);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The first visible resume triggers the initial load; later resumes keep whatever period
		// the user last chose.
		if (isAdded()) {
			if (isFristRun) {
				resumeDate();
				isFristRun = false;
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cancels the Volley requests whose tag is this fragment.
		MyApplication.requestQueue.cancelAll(this);
	}

}

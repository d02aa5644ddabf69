/*
 * Shows heart-rate statistics and a list of heart records for a chosen day, week or month, with a
 * popup menu that opens other screens. Each time the fragment starts, onStart calls resumeDate,
 * which reads the user id, builds two base URLs and requests today. The day, week and month tabs
 * set postion to 0, 1 or 2. The arrow buttons step the range by parsing the text of top_Date,
 * which holds either a label string or dates in yyyy/M/d form. Every range change goes through
 * getDateByDay_fwq, which fills the four count views and calls getmoremessages to rebuild the
 * shared record list behind the adapter.
 */
package com.fenvatra.sports.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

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

public class HomeHeart extends Fragment implements View.OnClickListener {

	/** 左右移动 **/
	private Button btn_pre_month, btn_next_month;
	/**
	 * url is the summary base URL and mUrl the list URL with range and page parameter; both stay
	 * unset until a non-empty user id is read.
	 */
	private String url, mUrl, mResult;
	/**
	 * Incremented once per list request, so only the newest list task may apply its reply.
	 */
	private int mRecordRequest;
	/**
	 * Raw summary reply, written on the background thread and read in onPostExecute of the same
	 * task.
	 */
	private String result_heart;
	private SharedPreferences preferences;
	/**
	 * User id from the "mid" preference; an empty value means no user is logged in and no URLs are
	 * built.
	 */
	private String mMid;
	private TextView tian, zhou, yue;
	/**
	 * Same list instance the adapter was built with, so clear or add followed by
	 * notifyDataSetChanged is how the list view is refreshed.
	 */
	private ArrayList<UserBean> mHealthDataLists;
	private UserBean mHealthDataBean;
	private MyListView mHeartDataList;
	private TimeLineAdapt mLineAdapt;
	/**
	 * 0 = day, 1 = week, 2 = month; it decides which branch the arrow buttons take and must match
	 * the tab that is highlighted.
	 */
	private int postion = 0;
	Context mContext;
	@SuppressLint("SimpleDateFormat")
	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private String GetHealthDataUrl;
	private String mGetHealthDataUrl;
	private ScrollView note_scrollview;

	TextView bad, normal, total, good;
	LinearLayout run_title;
	Button show;
	/**
	 * Its text is state as well as display: the arrow handlers parse it back, so unless it shows a
	 * label it must be "yyyy/M/d" or "yyyy/M/d-yyyy/M/d".
	 */
	private TextView top_Date;
	private ImageView top_date_img;
	private WheelMain wheelMain;
	/**
	 * Tracks whether the popup is showing; set by the show button and cleared by the popup's
	 * dismiss listener.
	 */
	boolean isShow = false;
	/**
	 * Empty-state layout, shown while a list request runs and whenever the range has no records.
	 */
	private LinearLayout mHomeheartNodataartNodata;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.home_heart, null);
		preferences = MyApplication.getInstance().getSharedPreferences(
				"userinfo", Context.MODE_PRIVATE);
		// initView must run here, before onStart, because resumeDate writes to views that initView
		// looks up.
		mContext = getActivity();
		initView(view);
		return view;
	}

	/**
	 * Resets the screen to day mode for today; runs on every start, so returning to the fragment
	 * always reloads today.
	 */
	private void resumeDate() {
		preferences = MyApplication.getInstance().getSharedPreferences(
				"userinfo", Context.MODE_PRIVATE);
		postion = 0;
		mMid = preferences.getString("mid", "");
			if ("".equals(mMid)) {
				TipsToast.makeText_2(MyApplication.getInstance(),
						getString(R.string.no_login), Toast.LENGTH_SHORT).show();
			} else {
				// Both base URLs must be set before getDateByDay_fwq, which refuses to request
				// when url is empty or null.
				url = URLConst.SEACH_HEART + "&mid=" + mMid;
				mGetHealthDataUrl = URLConst.USERHEART_DATAS + "&mid="
						+ mMid;
				// Today is passed as both start and end; getDateByDay_fwq turns equal dates into a
				// whole-day time span.
				String date = Tools.date2string(new Date(), "yyyy-MM-dd");
				getDateByDay_fwq(date, date, 0);
				postion = 0;
				top_Date.setText(R.string.yundong_text1);
				top_date_img.setVisibility(View.VISIBLE);
				tian.setBackgroundResource(R.drawable.title_tab_left_sel);
				zhou.setBackgroundResource(R.drawable.title_tab_middle);
				yue.setBackgroundResource(R.drawable.title_tab_right);
			}

	}

	@Override
	public void onStart() {
		super.onStart();
		// Skips the reload when the fragment is not attached, because resumeDate calls getString.
		if (isAdded()) {
			resumeDate();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void initView(View view) {
		mHomeheartNodataartNodata=(LinearLayout) view.findViewById(R.id.home_noheart_data);
		mHeartDataList = (MyListView) view
				.findViewById(R.id.home_heartdata_list);
		mHealthDataLists = new ArrayList<UserBean>();
		// The adapter keeps a reference to mHealthDataLists rather than its own rows.
		mLineAdapt = new TimeLineAdapt(mHealthDataLists,
				MyApplication.getInstance(), 2);
		mHeartDataList.setAdapter(mLineAdapt);
		mHeartDataList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// The clicked position indexes mHealthDataLists directly, so list order and
				// adapter order must stay the same.
				toShare(mHealthDataLists.get(position));
			}
		});
		MyListView mListView = new MyListView(MyApplication.getInstance());
		mListView.setListViewHeightBasedOnChildren(mHeartDataList);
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

		total = (TextView) view.findViewById(R.id.total);
		good = (TextView) view.findViewById(R.id.good);
		normal = (TextView) view.findViewById(R.id.normal);
		bad = (TextView) view.findViewById(R.id.bad);
		start_get_data = (TextView) view.findViewById(R.id.start_get_data);
		start_get_data.setOnClickListener(this);
		note_scrollview = (ScrollView) view.findViewById(R.id.note_scrollview);
		note_scrollview.setLongClickable(true);
		show = (Button) view.findViewById(R.id.show);

		run_title = (LinearLayout) view.findViewById(R.id.run_title);
		show.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Dismissing triggers the dismiss listener, which also resets the arrow icon.
				if (isShow) {
					popup.dismiss();
				} else {
					showWindow(run_title);
					show.setBackgroundResource(R.drawable.title_more_up);
				}
				// Recomputed from the popup itself, so the flag matches what is really on screen
				// after either branch.
				isShow = popup != null && popup.isShowing();
			}
		});

	}

	/**
	 * Created on the first showWindow call and reused afterwards, so its size is fixed at first
	 * creation.
	 */
	PopupWindow popup;

	private void showWindow(View parent) {
		LayoutInflater layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.popup_top, null);
		RelativeLayout v = (RelativeLayout) view.findViewById(R.id.rootLayout);
		// Popup height is screen height minus the parent's height, e.g. a 1920 px screen and a 120
		// px title give 1800 px.
		int height = getActivity().getWindow().getWindowManager()
				.getDefaultDisplay().getHeight();
		int parentH = parent.getHeight();

		// Alpha is on the 0 to 255 scale, so 90 leaves the root background mostly transparent.
		v.getBackground().setAlpha(90);
		v.setFocusable(true);
		v.setFocusableInTouchMode(true);
		// Any touch that reaches the root dismisses the popup; returning false leaves the event
		// unconsumed.
		v.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View touchedView, MotionEvent event) {
				popup.dismiss();
				return false;
			}
		});
		// Only the first inflated view becomes the popup's content.
		if (popup == null) {
			popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
					height - parentH, true);
		}

		// Keeps isShow and the button icon in step when the popup closes by an outside touch or
		// the back key as well as by the button.
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				isShow = false;
				show.setBackgroundResource(R.drawable.title_more_down);
			}
		});

		// One Intent serves all three menu entries; each entry sets its own target class before
		// starting it.
		final Intent intent = new Intent();
		view.findViewById(R.id.popup_sport).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {

						intent.setClass(mContext, SportsActivity.class);
						startActivity(intent);
						popup.dismiss();

					}

				});
		view.findViewById(R.id.popup_sny).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {

						intent.setClass(mContext, SnyBtDateActivity.class);
						startActivity(intent);
						popup.dismiss();

					}

				});
		view.findViewById(R.id.popup_heart).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {

						intent.setClass(mContext, HeartActivity.class);
						startActivity(intent);
						popup.dismiss();

					}

				});

		popup.setFocusable(true);
		popup.setOutsideTouchable(true);
		// A background drawable is set so that outside touches and the back key can dismiss the
		// popup.
		popup.setBackgroundDrawable(new BitmapDrawable());
		WindowManager windowManager = (WindowManager) mContext
				.getSystemService(mContext.WINDOW_SERVICE);
		int xOffset = windowManager.getDefaultDisplay().getWidth() / 2
				- popup.getWidth() / 2;
		// Shown below the parent, shifted 80 px to the right.
		popup.showAsDropDown(parent, 80, 0);

	}

	TextView start_get_data;

	/**
	 * Opens the detail screen for one record: id as "hid", type "2", the record's avg value
	 * (stored in its context field by getmoremessages) as "date", and its datetime.
	 */
	private void toShare(UserBean userBean) {
		Intent mIntent = new Intent(getActivity(), ShareDetailActivity.class);
		mIntent.putExtra("hid", userBean.id);
		mIntent.putExtra("type", "2");
		mIntent.putExtra("date", userBean.getContext());
		mIntent.putExtra("datetime", userBean.getDatetime());
		startActivity(mIntent);
	}

	/**
	 * 日期控制
	 */
	@SuppressLint("SimpleDateFormat")
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// Only reachable in day mode, since the week and month tabs hide this icon.
		case R.id.Top_Date_Img:// 选择时间弹出框
			showTime();
			break;

		case R.id.calendar_left:
			// Steps one unit back in time; the current mode comes from postion and the current
			// range from top_Date's text.
			switch (postion) {
			case 0:
				// The format has no leading zeros, so splitting on "/" yields year, month and day
				// as plain integers.
				SimpleDateFormat sd1 = new SimpleDateFormat("yyyy/M/d");
				String dateString1 = sd1.format(new Date());
				String[] a_2 = dateString1.split("/");
				String dateSting2 = Tools.getPreDay(
						Integer.parseInt(a_2[0]),
						Integer.parseInt(a_2[1]),
						Integer.parseInt(a_2[2]));
				// 判断是否包含当日值
				String top_DateString = top_Date.getText().toString().trim();
				// The label means "today", so yesterday is derived from the system date; otherwise
				// the shown date is parsed and moved back one day.
				if (getString(R.string.yundong_text1).equals(
						top_DateString)) {
					top_Date.setText(dateSting2);
					// Replacing "/" with "-" gives the dash form the request uses; equal start and
					// end become a whole-day span.
					getDateByDay_fwq(dateSting2.replace("/", "-"),
							dateSting2.replace("/", "-"),0);
				} else {
					// 不包含
					String[] a1 = top_DateString
							.split("/");
					String dateSting3 = Tools.getPreDay(
							Integer.parseInt(a1[0]),
							Integer.parseInt(a1[1]),
							Integer.parseInt(a1[2]));
					top_Date.setText(dateSting3);
					getDateByDay_fwq(dateSting3.replace("/", "-"), dateSting3
							.replace("/", "-"),0);

				}
				TipsToast.makeText_2(MyApplication.getInstance(),
						top_Date.getText().toString().trim(),
						Toast.LENGTH_SHORT).show();
				break;

			// Week mode: from the current-week label it jumps to the previous week given by
			// CalendarUtil; otherwise it derives the week before the shown range.
			case 1:
				String monday = CalendarUtil.getPreviousWeekday();
				String sunday = CalendarUtil.getPreviousWeekSunday();

				// 判断是否包含当这周值
				String dateString = top_Date.getText().toString().trim();
				if (getString(R.string.this_week).equals(
						dateString)) {
					top_Date.setText(monday + "-" + sunday);
					getDateByDay_fwq(monday.replace("/", "-"),
							sunday.replace("/", "-"),1);
				} else {
					// Dates inside the range use "/" only, so splitting on "-" cleanly gives start
					// (index 0) and end (index 1).
					String[] a = dateString.split("-");

					String[] c1 = a[0].split("/");
					// One day before the shown week's start always lies in the previous week,
					// which convertWeekByDate expands into a "start-end" string.
					String syt = Tools.getPreDay(
							Integer.parseInt(c1[0]),
							Integer.parseInt(c1[1]),
							Integer.parseInt(c1[2]));
					String str = Tools.convertWeekByDate(Tools.string2date(
							syt, "yyyy/M/d"));

					top_Date.setText(str);
					String[] str2 = str.split("-");
					getDateByDay_fwq(str2[0].replace("/", "-"),
							str2[1].replace("/", "-"),1);
				}

				TipsToast.makeText_2(MyApplication.getInstance(),
						top_Date.getText().toString().trim(),
						Toast.LENGTH_SHORT).show();
				break;
			// Month mode: the previous month's day count is taken with year rollover, e.g. month 1
			// of year Y gives year Y-1, month 12.
			case 2:
				SimpleDateFormat yue_sd = new SimpleDateFormat("yyyy/M");
				String yue_sd_dateString = yue_sd.format(new Date());
				String[] yue = yue_sd_dateString.split("/");
				String yue_dateSting2 = Tools.getPreMoth(
						Integer.parseInt(yue[0]),
						Integer.parseInt(yue[1]));
				int maxYue = Tools.getMaxDay(
						Integer.parseInt(yue[1]) == 1 ? Integer
								.parseInt(yue[0]) - 1 : Integer
								.parseInt(yue[0]),
						Integer.parseInt(yue[1]) == 1 ? 12 : Integer
								.parseInt(yue[1]) - 1);
				String yue_top_DateString = top_Date.getText()
						.toString().trim();
				if (getString(R.string.this_month)
						.equals(yue_top_DateString)) {
					// The displayed range is "year/month/1-year/month/lastDay", the form the else
					// branch parses next time.
					top_Date.setText(yue_dateSting2 + "/1"
							+ "-" + yue_dateSting2 + "/"
							+ maxYue);
					getDateByDay_fwq(yue_dateSting2.replace("/", "-") + "-1",
							yue_dateSting2.replace("/", "-") + "-" + maxYue,2);
				} else {
					// 不包含
					String[] a2 = yue_top_DateString.split(
							"-")[0].split("/");
					String yue_dateSting3 = Tools.getPreMoth(
							Integer.parseInt(a2[0]),
							Integer.parseInt(a2[1]));
					int maxYue3 = Tools.getMaxDay(
							Integer.parseInt(a2[1]) == 1 ? Integer
									.parseInt(a2[0]) - 1 : Integer
									.parseInt(a2[0]),
							Integer.parseInt(a2[1]) == 1 ? 12 : Integer
									.parseInt(a2[1]) - 1);
					top_Date.setText(yue_dateSting3 + "/1" + "-"
							+ yue_dateSting3 + "/" + maxYue3);
					getDateByDay_fwq(yue_dateSting3.replace("/", "-") + "-1",
							yue_dateSting3.replace("/", "-") + "-" + maxYue3,2);

				}
				TipsToast.makeText_2(MyApplication.getInstance(),
						top_Date.getText().toString().trim(),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}

			break;
		// Steps one unit forward, but never past the current day, week or month.
		case R.id.calendar_right:
			switch (postion) {
			case 0:
				SimpleDateFormat sd1 = new SimpleDateFormat("yyyy/M/d");
				String jint = sd1.format(new Date());
				// 判断是否包含当前值
				String top_DateString = top_Date.getText().toString().trim();
				// Showing today's label means there is nothing later; the break leaves the inner
				// switch, so the date toast below is skipped.
				if (getString(R.string.yundong_text1).equals(
						top_DateString)) {
					// 包含
					// 没有明天，给出提示
					TipsToast.makeText_2(MyApplication.getInstance(),
							getString(R.string.no_Tomorrow),
							Toast.LENGTH_LONG).show();
					break;
				} else {
					// 不包含
					String[] a1 = top_DateString
							.split("/");
					String dateSting2 = Tools.getNextDay(
							Integer.parseInt(a1[0]),
							Integer.parseInt(a1[1]),
							Integer.parseInt(a1[2]));
					// When the step lands on today, the label is restored so the next press hits
					// the no-later-day branch.
					if (jint.equals(dateSting2)) {
						top_Date.setText(R.string.yundong_text1);
						String date = Tools.date2string(new Date(),
								"yyyy-MM-dd");
						getDateByDay_fwq(date, date,0);

					} else {
						top_Date.setText(dateSting2);
						getDateByDay_fwq(
								dateSting2.replace("/", "-"),
								dateSting2.replace("/", "-"),0);
					}
				}
				TipsToast.makeText_2(MyApplication.getInstance(),
						top_Date.getText().toString().trim(),
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				String dateString = top_Date.getText().toString().trim();
				if (getString(R.string.this_week).equals(
						dateString)) {
					// 包含
					// 没有明天，给出提示
					TipsToast.makeText_2(MyApplication.getInstance(),
							getString(R.string.no_Tomorrow),
							Toast.LENGTH_LONG).show();
					break;
				} else {
					// 不包含
					String[] a = dateString.split("-");
					// Uses the shown week's end date; the day after it starts the following week.
					String[] c1 = a[1].split("/");
					String syt = Tools.getNextDay(
							Integer.parseInt(c1[0]),
							Integer.parseInt(c1[1]),
							Integer.parseInt(c1[2]));
					String str = Tools.convertWeekByDate(Tools.string2date(
							syt, "yyyy/M/d"));
					// These two values give the same range the week tab requests, used to tell
					// whether the step has reached the current week.
					String str1 = CalendarUtil.getMondayOFWeek();
					String str2 = CalendarUtil.getCurrentWeekday();
					String str3 = str1 + "-" + str2;
					// Any other week is shown as a range; reaching the current week restores the
					// label and requests the same span as the week tab.
					if (!str.equals(str3)) {
						top_Date.setText(str);
						String[] str5 = str.split("-");
						getDateByDay_fwq(str5[0].replace("/", "-"),
								str5[1].replace("/", "-"),1);
					} else {
						top_Date.setText(R.string.this_week);
						getDateByDay_fwq(str1.replace("/", "-"),
								str2.replace("/", "-"),1);
					}

				}
				TipsToast.makeText_2(MyApplication.getInstance(),
						top_Date.getText().toString().trim(),
						Toast.LENGTH_SHORT).show();
				break;

			case 2:
				SimpleDateFormat yue_sd1 = new SimpleDateFormat("yyyy/M");
				String benyue = yue_sd1.format(new Date());
				String[] a2 = benyue.split("/");
				int maxYue = Tools.getMaxDay(
						Integer.parseInt(a2[1]) == 12 ? Integer
								.parseInt(a2[0]) + 1 : Integer
								.parseInt(a2[0]),
								Integer.parseInt(a2[1]) == 12 ? 1 : Integer
						.parseInt(a2[1]) + 1);

				// Day count of the current month, used to build the current month's range exactly
				// as the month branches display it.
				int maxYue7 = Tools.getMaxDay(
						Integer.parseInt(a2[0]),
						Integer.parseInt(a2[1]));
				String benyueString = benyue + "/1" + "-"
						+ benyue + "/" + maxYue7;

				String yue_top_DateString1 = top_Date.getText()
						.toString().trim();
				// On the current month there is no later month to show, so only the hint toast
				// appears.
				if (getString(R.string.this_month)
						.equals(yue_top_DateString1)) {
					// 包含
					// 没有明天，给出提示
					TipsToast.makeText_2(MyApplication.getInstance(),
							getString(R.string.no_Tomorrow),
							Toast.LENGTH_LONG).show();
					break;
				} else {
					// 不包含
					String[] a1 = yue_top_DateString1.split(
							"-")[0].split("/");
					String dateSting2 = Tools.getNextMoth(
							Integer.parseInt(a1[0]),
							Integer.parseInt(a1[1]));

					// Day count of the next month with year rollover: month 12 of year Y gives
					// year Y+1, month 1.
					int maxYue5 = Tools.getMaxDay(
							Integer.parseInt(a1[1]) == 12 ? Integer
									.parseInt(a1[0]) + 1 : Integer
									.parseInt(a1[0]),
							Integer.parseInt(a1[1]) == 12 ? 1 : Integer
									.parseInt(a1[1]) + 1);

					String dateString3 = dateSting2 + "/1" + "-"
							+ dateSting2 + "/" + maxYue5;
					// Matching the current month's range text means the step has reached this
					// month, so the label replaces the dates.
					if (benyueString.equals(dateString3)) {
						top_Date.setText(R.string.this_month);
						getDateByDay_fwq(benyue.replace("/", "-") + "-1",
								benyue.replace("/", "-") + "-" + maxYue7,2);
					} else {
						top_Date.setText(dateString3);
						getDateByDay_fwq(dateSting2.replace("/", "-") + "-1",
								dateSting2.replace("/", "-") + "-" + maxYue5,2);
					}

				}
				TipsToast.makeText_2(MyApplication.getInstance(),
						top_Date.getText().toString().trim(),
						Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}

			break;
		// Opens the same menu as the show button and switches its icon to the open state.
		case R.id.start_get_data:
			showWindow(run_title);
			show.setBackgroundResource(R.drawable.title_more_up);
			break;
		// Day tab: resets to today's label, highlights the tab, sets postion 0 and requests today.
		case R.id.public_tian:
			top_date_img.setVisibility(View.VISIBLE);
			top_Date.setText(R.string.yundong_text1);
			TipsToast.makeText_2(MyApplication.getInstance(),
					top_Date.getText().toString().trim(), Toast.LENGTH_SHORT)
					.show();

			postion = 0;
			tian.setBackgroundResource(R.drawable.title_tab_left_sel);
			zhou.setBackgroundResource(R.drawable.title_tab_middle);
			yue.setBackgroundResource(R.drawable.title_tab_right);
			String date1 = Tools.date2string(new Date(), "yyyy-MM-dd");
			getDateByDay_fwq(date1, date1,0);

			break;
		case R.id.public_zhou:
			// The date picker is for single days only, so its icon is hidden in week and month
			// modes.
			top_date_img.setVisibility(View.GONE);
			top_Date.setText(R.string.this_week);
			TipsToast.makeText_2(MyApplication.getInstance(),
					top_Date.getText().toString().trim(), Toast.LENGTH_SHORT)
					.show();

			tian.setBackgroundResource(R.drawable.title_tab_left);
			zhou.setBackgroundResource(R.drawable.title_tab_middle_sel);
			yue.setBackgroundResource(R.drawable.title_tab_right);
			postion = 1;
			String benzhou_1 = CalendarUtil.getMondayOFWeek();
			String benzhou_2 = CalendarUtil.getCurrentWeekday();
			getDateByDay_fwq(benzhou_1.replace("/", "-"),
					benzhou_2.replace("/", "-"),1);

			break;
		case R.id.public_yue:
			top_date_img.setVisibility(View.GONE);
			top_Date.setText(R.string.this_month);
			TipsToast.makeText_2(MyApplication.getInstance(),
					top_Date.getText().toString().trim(), Toast.LENGTH_SHORT)
					.show();

			postion = 2;
			tian.setBackgroundResource(R.drawable.title_tab_left);
			zhou.setBackgroundResource(R.drawable.title_tab_middle);
			yue.setBackgroundResource(R.drawable.title_tab_right_sel);
			// The "yyyy-M" form lets "-1" and "-lastDay" be appended directly, e.g. a month with
			// 30 days gives "Y-M-1" to "Y-M-30".
			SimpleDateFormat yue_sd6 = new SimpleDateFormat("yyyy-M");
			String benyue1 = yue_sd6.format(new Date());
			String[] temp = benyue1.split("-");
			int maxYue1 = Tools.getMaxDay(Integer.parseInt(temp[0]),
					Integer.parseInt(temp[1]));
			getDateByDay_fwq(benyue1 + "-1", benyue1 + "-" + maxYue1,2);

			break;

		default:
			break;
		}

	}

	/**
	 * 按时间段获取心率统计和记录列表
	 */
	private void getDateByDay_fwq(String date1, String date2,int flag) {
		// "%20" is an encoded space, so one day "D" becomes the span "D 00:00:00" to "D 23:59:59";
		// differing dates are sent as given.
		if(date1.equals(date2)){
			date1 = date1 + "%2000:00:00";
			date2 = date2 + "%2023:59:59";
		}
		// "".equals(url) is false for null, so the null check after it still rejects a missing
		// url; this happens when no user id was found.
		if (!"".equals(url) && url != null) {
			String url1 = url + "&bin_time=" + date1 + "&end_time=" + date2;
			// Must be set before getmoremessages, whose task copies mUrl when it is constructed.
			mUrl = (mGetHealthDataUrl + "&bin_time=" + date1 + "&end_time=" + date2 )+ "&page=";

			// Old rows are dropped and the adapter notified at once, so a new range never shows
			// the previous range's records.
			mHealthDataLists.clear();
			if (mLineAdapt != null) {
				mLineAdapt.notifyDataSetChanged();
			}
			mHeartDataList.setVisibility(View.GONE);
			// The list request starts first; the summary request below runs independently and can
			// finish in either order.
			getmoremessages();
			new AsyncTask<String, Void, Void>() {
				@Override
				protected Void doInBackground(String... params) {
					result_heart = MyHttpRequest.sendGet(params[0]);
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					try {
						// After this toast the failure text is still parsed, which throws and
						// falls into the catch that zeroes the counts.
						if ("失败".equals(result_heart) && isAdded()){
							TipsToast.makeText_2(
									MyApplication.getInstance(),
									getString(R.string.no_net),
									Toast.LENGTH_LONG).show();
						}
						JSONObject jsonObject = new JSONObject(result_heart);
						// A "result" of "0" means success; any other value leaves the counts as
						// they were.
						if ("0".equals(jsonObject.getString("result"))) {
							int hight = Integer.parseInt(jsonObject
									.getString("hight"));
							// This local shadows the field of the same name, which is why the view
							// is reached through HomeHeart.this.
							int normal= Integer.parseInt(jsonObject
									.getString("normal"));
							int low = Integer.parseInt(jsonObject
									.getString("low"));

							if((hight == 0) && (normal== 0) && (low == 0)){
								total.setText("0");
								good.setText("0");
								bad.setText("0");
								HomeHeart.this.normal.setText("0");
							} else if (isAdded()) {
								// The total is the sum of the three counts, e.g. hight 3, normal
								// 5, low 2 shows total 10, good 3, normal 5, bad 2.
								int cs = hight + normal+ low;
								total.setText(cs + "");
								good.setText(hight + "");
								bad.setText(low + "");
								HomeHeart.this.normal.setText(normal+ "");
							}

						}
					} catch (JSONException e) {
						e.printStackTrace();
						total.setText("0");
						good.setText("0");
						bad.setText("0");
						HomeHeart.this.normal.setText("0");
					}

				}
			}.execute(url1);
		}else{
			if (isAdded()) {
				TipsToast.makeText_2(
						MyApplication.getInstance(),
						getString(R.string.no_login_no_userdata),Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 选择时间
	 */
	private void showTime() {

		View timepickerview = LayoutInflater.from(getActivity()).inflate(
				R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(getActivity());
		wheelMain = new WheelMain(timepickerview, getActivity());
		wheelMain.screenheight = screenInfo.getHeight();
		// The picker starts at today's date; Calendar months are zero-based and are passed on as
		// such.
		Calendar calendar = Calendar.getInstance();
		String time = calendar.get(Calendar.YEAR) + "/"
				+ (calendar.get(Calendar.MONTH) + 1) + "/"
				+ calendar.get(Calendar.DAY_OF_MONTH);

		if (JudgeDate.isDate(time, "yyyy/M/d")) {
			try {
				calendar.setTime(dateFormat.parse(time));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		wheelMain.initDateTimePicker(year, month, day);
		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.secelct_time)
				.setView(timepickerview)
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {

							@SuppressLint("SimpleDateFormat")
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The picked time is treated as "yyyy/M/d": it is compared with
								// today in that form and turned into dash form for the request.
								top_Date.setText(wheelMain.getTime());

								SimpleDateFormat sd1 = new SimpleDateFormat(
										"yyyy/M/d");
								String jint = sd1.format(new Date());
								// Picking today shows the label, so the arrow handlers treat it as
								// today rather than parsing a date.
								if (jint.equals(wheelMain.getTime())) {
									top_Date.setText(R.string.yundong_text1);
								} else {
									top_Date.setText(wheelMain.getTime());
								}
								// A picked date always requests a single whole day, matching day
								// mode.
								getDateByDay_fwq(wheelMain.getTime().replace("/", "-"),
										wheelMain.getTime().replace("/", "-"),0);

							}
						})
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).show();
	}

	private void getmoremessages() {
		// Without a network connection no task is started and only a toast appears.
		if (MyHttpRequest.isNetworkConnected(MyApplication.getInstance())) {
			new AsyncTask<Void, Void, Void>() {
				// Each task keeps its own URL, reply and request number, so a later range
				// change rewrites none of them.
				private final String requestUrl = mUrl;
				// Field initializers run when the task is constructed on the UI thread, so the
				// counter is bumped before any later request can start.
				private final int request = ++mRecordRequest;
				private String response;

				@Override
				protected void onPreExecute() {
					// Copies mUrl on the UI thread before doInBackground runs.
					GetHealthDataUrl = mUrl;
					// The empty-state view stays visible until rows arrive.
					mHomeheartNodataartNodata.setVisibility(View.VISIBLE);
					super.onPreExecute();
				}

				@Override
				protected Void doInBackground(Void... params) {
					response = MyHttpRequest.sendGet(requestUrl);
					mResult = response;
					return null;
				}

				@SuppressLint("SimpleDateFormat")
				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					// Drops replies of superseded requests: if ranges change twice quickly, task 1
					// finds the counter at 2 and returns without touching the list.
					if (request != mRecordRequest) {
						return;
					}
					try {
						Log.e("结果", response.toString());
						JSONObject jsonObject = new JSONObject(response);
						if ("0".equals(jsonObject.getString("result"))) {
							JSONArray jsonArray = jsonObject
									.getJSONArray("datas");
							if (jsonArray.length() > 0) {
								mHeartDataList.setVisibility(View.VISIBLE);
								mHomeheartNodataartNodata.setVisibility(View.GONE);
								// Each entry maps id to id, "flag" to type, "datetime" to
								// datetime, "avg" to context and "type" to sex.
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject dataObject = jsonArray
											.getJSONObject(i);
									// A new bean per entry keeps list items distinct; the field
									// only ends up holding the last one.
									mHealthDataBean = new UserBean();
									mHealthDataBean.id = dataObject
											.getString("id");
									mHealthDataBean.setType(dataObject
											.getString("flag"));
									mHealthDataBean
											.setDatetime(dataObject
													.getString("datetime"));

									String datetime = dataObject
											.getString("avg");
									// 设置数据
									mHealthDataBean.setContext(datetime);

									mHealthDataBean.sex = dataObject
											.getString("type");

									// 将一条记录添加到总的记录集合中
									mHealthDataLists.add(mHealthDataBean);
								}
								if (mLineAdapt != null) {
									mLineAdapt.notifyDataSetChanged();
								}
							} else {

								// An empty "datas" array shows the empty state when nothing is
								// listed, otherwise a toast saying every record has been loaded.
								if (mHealthDataLists.size() == 0) {
									mHeartDataList.setVisibility(View.GONE);
									mHomeheartNodataartNodata.setVisibility(View.VISIBLE);
								} else {
									if (isAdded()) {
										TipsToast.makeText_2(
												MyApplication.getInstance(),
												MyApplication.getInstance()
														.getResources()
														.getString(
																R.string.is_get_all),
												Toast.LENGTH_LONG).show();
									}
									mHeartDataList.setVisibility(View.VISIBLE);
									mHomeheartNodataartNodata.setVisibility(View.GONE);

								}

							}
						} else {
							// A non-zero result code counts as a request error.
							if (isAdded()) {
								TipsToast
										.makeText_2(
												MyApplication.getInstance(),
												MyApplication
														.getInstance()
														.getResources()
														.getString(
																R.string.request_error),
												Toast.LENGTH_LONG).show();
							}
						}
					} catch (JSONException e) {
						if(isAdded()){
						TipsToast.makeText_2(
								MyApplication.getInstance(),
								MyApplication.getInstance().getString(
										R.string.request_error),
								Toast.LENGTH_LONG).show();
						}
					}
				}
			}.execute();

		} else {
			TipsToast.makeText_2(
					MyApplication.getInstance(),
					MyApplication.getInstance().getString(
							R.string.network_errors), Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public void onStop() {
		super.onStop();
		// Cancels requests in the application queue that are tagged with this fragment when it
		// stops.
		MyApplication.requestQueue.cancelAll(this);
	}

}

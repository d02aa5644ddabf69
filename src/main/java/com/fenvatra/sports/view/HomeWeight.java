/*
 * Shows a user's weight records for one day, one week or one month, with a summary of count, BMI,
 * weight and distance from fit weight, and a list of the single records. The day, week and month
 * tabs, the left and right arrows and the date picker all work out a date range and pass it to
 * getDateByDay_fwq. That method records the range, clears the list and sends two Volley requests
 * tagged with this fragment: getmoremessages fills the shared list, and a second request fills the
 * summary views. Which mode is active is kept in postion, and the chosen period is kept as the
 * text of top_Date, which the arrow handlers read back and parse. onStop cancels the tagged
 * requests and onStart requests the last range again; a broadcast receiver reloads today.
 */
package com.fenvatra.sports.view;

import android.annotation.SuppressLint;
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
import android.view.Display;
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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fenvatra.sports.activity.AddWeight;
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

/**
 * 体重：天、周、月
 */
@SuppressLint({ "InflateParams", "ClickableViewAccessibility", "SimpleDateFormat" })
public class HomeWeight extends Fragment implements OnClickListener {
	// Mode switch read by nextDay and proDay: 0 is day, 1 is week, 2 is month. The tab clicks set
	// it, and resumeDate sets it back to 0.
	private int postion = 0;// 控制天,周,月中的哪个处于选中状态
	// Used only in showTime, to parse the date that starts the picker.
	@SuppressLint("SimpleDateFormat")
	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	private TextView tian, zhou, yue;
	// Its text also holds state. It is either one of the today, this-week or this-month string
	// resources, a day label "y/M/d", or a range label "y/M/d-y/M/d". nextDay and proDay split it
	// on "-" and "/", so any change to the label format must be matched in their parsing.
	private TextView top_Date;
	private ImageView top_date_img;
	// The same list instance is handed to mLineAdapt, so clearing or adding here followed by
	// notifyDataSetChanged is what refreshes the rows.
	private ArrayList<UserBean> mSitDataLists;// 数据集
	private UserBean mSitDataBean;
	private Button btn_pre_month;// 左边
	private Button btn_next_month;// 右边
	private MyListView mSitDataList;
	Context mContext;
	private WheelMain wheelMain;
	// Rebuilt by getDateByDay_fwq for every range; getmoremessages reads it.
	private String mGetSitDataUrl;// 详细数据
	private TimeLineAdapt mLineAdapt;
	// mMid comes from the "userinfo" preferences. url is the base for the summary request and
	// stays null until resumeDate finds a non-empty mid; getDateByDay_fwq checks it before sending
	// anything.
	private String mMid, url;
	private SharedPreferences preferences;
	private LinearLayout mHomeheartNodataartNodata;
	private ScrollView note_scrollview;

	private TextView c_bmi, c_weight, c_gap, total, start_get_data, start_write_data;

	PopupWindow popup;
	LinearLayout run_title;
	Button show;
	// True while the menu popup is showing. The popup's dismiss listener clears it, so the show
	// button can toggle the popup.
	boolean isShow = false;
	private IsRefreshReceiver isRefreshReceiver = null;
	// Raised once for each list request; a response whose number is no longer the latest is
	// dropped.
	private int mListRequestSeq;
	// Last range and mode passed to getDateByDay_fwq, stored before the "%20" time suffix is
	// added, so onStart can send them again as they were.
	private String mLastDay1, mLastDay2;
	private int mLastPosition;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.home_weight, null);
		preferences = MyApplication.getInstance().getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		// Stored before initView because the popup and the error toasts use it.
		mContext = getActivity();
		initView(view);

		// One receiver instance is kept and registered once, so the unregister in onDestroy
		// removes the same object that was registered here.
		if (isRefreshReceiver == null) {
			isRefreshReceiver = new IsRefreshReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.fenvatra.sports.update");
			// Registered on the application context rather than the activity, and removed again
			// from the same context in onDestroy.
			MyApplication.getInstance().registerReceiver(isRefreshReceiver, filter);
		}
		return view;
	}

	// Reads the member id again, rebuilds both base URLs and loads today's data in day mode.
	// Called on the first onStart and whenever the refresh broadcast arrives.
	private void resumeDate() {
		preferences = MyApplication.getInstance().getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		postion = 0;
		mMid = preferences.getString("mid", "");
		// With no stored mid, only a toast is shown. url is left as it was, so no request is made.
		if ("".equals(mMid)) {
			TipsToast.makeText_2(MyApplication.getInstance(),
					getString(R.string.no_login), Toast.LENGTH_SHORT).show();
		} else {
			url = URLConst.SEACH_WEIGHT_COUNT + "&mid=" + mMid;
			/**
			 * 体重详情数据URL
			 */
			mGetSitDataUrl = URLConst.SEACH_WEIGHT_LIST + "&mid=" + mMid;

			// Passing today's "yyyy-MM-dd" as both ends makes getDateByDay_fwq widen it to the
			// whole day.
			String date = Tools.date2string(new Date(), "yyyy-MM-dd");
			getDateByDay_fwq(date, date, 0);
			postion = 0;
			// Puts back the today label, because nextDay and proDay compare against this text to
			// know that the current day is shown.
			top_Date.setText(R.string.yundong_text1);
			top_date_img.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Loads today only on the first onStart. Later starts request the last shown range again,
		// because onStop cancels pending requests.
		if (this.isAdded() && isFriste) {
			resumeDate();
			isFriste = false;
		} else if (mLastDay1 != null) {
			// Needed because cancelAll in onStop drops any response that was still pending, which
			// would leave the list empty.
			getDateByDay_fwq(mLastDay1, mLastDay2, mLastPosition);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void initView(View view) {
		// 无数据时显示
		mHomeheartNodataartNodata = (LinearLayout) view
				.findViewById(R.id.home_noheart_data);
		// 列表数据
		mSitDataList = (MyListView) view.findViewById(R.id.home_heartdata_list);
		// 数据集
		mSitDataLists = new ArrayList<UserBean>();
		// The adapter holds the same list object that getDateByDay_fwq clears and getmoremessages
		// fills.
		mLineAdapt = new TimeLineAdapt(mSitDataLists, MyApplication.getInstance(), 4);
		mSitDataList.setAdapter(mLineAdapt);
		mSitDataList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}
		});
		new MyListView(MyApplication.getInstance())
				.setListViewHeightBasedOnChildren(mSitDataList);

		top_Date = (TextView) view.findViewById(R.id.select_time).findViewById(
				R.id.Top_Date);
		top_Date.setText(R.string.yundong_text1);
		top_date_img = (ImageView) view.findViewById(R.id.select_time)
				.findViewById(R.id.Top_Date_Img);
		// Only this image opens the date picker. The week and month tabs set it to GONE, so a
		// picked date always lands in day mode.
		top_date_img.setOnClickListener(this);
		// 顶部 天，周，月按钮
		tian = (TextView) view.findViewById(R.id.public_tian);
		zhou = (TextView) view.findViewById(R.id.public_zhou);
		yue = (TextView) view.findViewById(R.id.public_yue);
		tian.setOnClickListener(this);
		zhou.setOnClickListener(this);
		yue.setOnClickListener(this);
		// 方向按钮
		btn_pre_month = (Button) view.findViewById(R.id.calendar_left);
		btn_next_month = (Button) view.findViewById(R.id.calendar_right);
		btn_next_month.setOnClickListener(this);
		btn_pre_month.setOnClickListener(this);

		c_weight = (TextView) view.findViewById(R.id.c_weight);
		c_bmi = (TextView) view.findViewById(R.id.c_bmi);
		c_gap = (TextView) view.findViewById(R.id.c_weight_gap);
		total = (TextView) view.findViewById(R.id.total);
		start_get_data = (TextView) view.findViewById(R.id.start_get_data);
		start_write_data = (TextView) view.findViewById(R.id.start_write_data);
		start_get_data.setOnClickListener(this);
		start_write_data.setOnClickListener(this);
		// 滚动视图
		note_scrollview = (ScrollView) view.findViewById(R.id.note_scrollview);
		note_scrollview.setLongClickable(true);
		show = (Button) view.findViewById(R.id.show);
		run_title = (LinearLayout) view.findViewById(R.id.run_title);
		show.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the popup is open, dismissing it is enough, because the dismiss listener
				// resets isShow and the arrow icon.
				if (isShow) {
					popup.dismiss();
				} else {
					showWindow(run_title);
					show.setBackgroundResource(R.drawable.title_more_up);
					isShow = true;
				}
			}
		});
	}

	/**
	 * 显示popup
	 */
	private void showWindow(View parent) {
		// Builds the navigation popup under the title bar. Its three entries start the sports,
		// sync and heart screens, and any touch on its dimmed root layout closes it.
		LayoutInflater layoutInflater = (LayoutInflater)mContext.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.popup_top, null);
		RelativeLayout v = (RelativeLayout) view.findViewById(R.id.rootLayout);
		Display ds = getActivity().getWindow().getWindowManager().getDefaultDisplay();
		// The popup fills the screen below the anchor. For example, a 1280 px display with a 100
		// px title gives a popup height of 1180 px.
		int height = ds.getHeight();
		int parentH = parent.getHeight();
		// An alpha of 90 out of 255 leaves the background about 35% opaque, so the screen under it
		// stays visible.
		v.getBackground().setAlpha(90);
		v.setFocusable(true);
		v.setFocusableInTouchMode(true);
		v.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false means the touch is not consumed after the popup is dismissed.
				popup.dismiss();
				return false;
			}
		});
		// The PopupWindow is made only on the first call and reused after that, so its size is
		// fixed by the first measurement.
		if (popup == null) {
			popup = new PopupWindow(view, LayoutParams.FILL_PARENT, height - parentH, true);
		}
		popup.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				isShow = false;
				show.setBackgroundResource(R.drawable.title_more_down);
			}
		});
		// One Intent is shared by the three entry handlers. Each handler calls setClass just
		// before startActivity, so the target is whichever entry was tapped.
		final Intent intent = new Intent();
		view.findViewById(R.id.popup_sport).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				intent.setClass(mContext, SportsActivity.class);
				startActivity(intent);
				popup.dismiss();
			}
		});
		view.findViewById(R.id.popup_sny).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				intent.setClass(mContext, SnyBtDateActivity.class);
				startActivity(intent);
				popup.dismiss();
			}
		});
		view.findViewById(R.id.popup_heart).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				intent.setClass(mContext, HeartActivity.class);
				startActivity(intent);
				popup.dismiss();
			}
		});

		// 设置背景透明
		popup.setFocusable(true);
		popup.setOutsideTouchable(true);
		// A non-null background drawable together with outside touchable lets a touch outside the
		// popup close it.
		popup.setBackgroundDrawable(new BitmapDrawable());
		WindowManager windowManager = (WindowManager) mContext.getSystemService(
				Context.WINDOW_SERVICE);
		int xPos = windowManager.getDefaultDisplay().getWidth() / 2
				- popup.getWidth() / 2;
		// Shown below the anchor and shifted 80 px to the right.
		popup.showAsDropDown(parent, 80, 0);
	}

	/**
	 * 共享
	 */
	private void toShare(UserBean userBean) {
		// Passes the bean's id, type "2", its context value and its datetime to the share screen.
		Intent share = new Intent(getActivity(), ShareDetailActivity.class);
		share.putExtra("hid", userBean.id);
		share.putExtra("type", "2");
		share.putExtra("date", userBean.getContext());
		share.putExtra("datetime", userBean.getDatetime());
		startActivity(share);
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Top_Date_Img:
			showTime();
			break;
		case R.id.calendar_left:
			proDay();
			break;
		case R.id.calendar_right:
			nextDay();
			break;
		case R.id.start_get_data://启动
			showWindow(run_title);
			show.setBackgroundResource(R.drawable.title_more_up);
			break;
		case R.id.public_tian://今天
			top_date_img.setVisibility(View.VISIBLE);
			top_Date.setText(R.string.yundong_text1);
			TipsToast.makeText_3(MyApplication.getInstance(),
					R.string.yundong_text1, Toast.LENGTH_SHORT).show();
			// Set before the request, so the arrow buttons step by days from now on.
			postion = 0;
			tian.setBackgroundResource(R.drawable.title_tab_left_sel);
			zhou.setBackgroundResource(R.drawable.title_tab_middle);
			yue.setBackgroundResource(R.drawable.title_tab_right);
			// Today as both ends; getDateByDay_fwq widens this to 00:00:00 through 23:59:59.
			String date = Tools.date2string(new Date(), "yyyy-MM-dd");
			getDateByDay_fwq(date, date, 0);
			break;
		case R.id.public_zhou://本周
			top_date_img.setVisibility(View.GONE);
			top_Date.setText(R.string.this_week);
			TipsToast.makeText_3(MyApplication.getInstance(),
					R.string.this_week, Toast.LENGTH_SHORT).show();
			tian.setBackgroundResource(R.drawable.title_tab_left);
			zhou.setBackgroundResource(R.drawable.title_tab_middle_sel);
			yue.setBackgroundResource(R.drawable.title_tab_right);
			postion = 1;

			// CalendarUtil gives "/"-separated dates; they become "-" for the query, while labels
			// keep "/".
			String benzhou_1 = CalendarUtil.getMondayOFWeek();
			String benzhou_2 = CalendarUtil.getCurrentWeekday();
			getDateByDay_fwq(benzhou_1.replace("/", "-"), benzhou_2.replace("/", "-"), 1);
			break;
		case R.id.public_yue://本月
			top_date_img.setVisibility(View.GONE);
			top_Date.setText(R.string.this_month);
			TipsToast.makeText_3(MyApplication.getInstance(),
					R.string.this_month, Toast.LENGTH_SHORT).show();
			postion = 2;
			tian.setBackgroundResource(R.drawable.title_tab_left);
			zhou.setBackgroundResource(R.drawable.title_tab_middle);
			yue.setBackgroundResource(R.drawable.title_tab_right_sel);

			// The "yyyy-M" pattern does not pad the month, so month 3 gives "Y-3" and the query
			// runs from "Y-3-1" to "Y-3-" plus Tools.getMaxDay(Y, 3).
			SimpleDateFormat yue_sd6 = new SimpleDateFormat("yyyy-M");
			String benyue1 = yue_sd6.format(new Date());
			String[] temp = benyue1.split("-");
			int maxYue1 = Tools.getMaxDay(Integer.parseInt(temp[0]),
					Integer.parseInt(temp[1]));
			String yueTime_2 = benyue1 + "-1";
			String yueTime_3 = benyue1 + "-" + maxYue1;
			getDateByDay_fwq(yueTime_2, yueTime_3, 2);
			break;
		case R.id.start_write_data://手动录入体重
			startActivity(new Intent(mContext, AddWeight.class));
			break;
		default:
			break;
		}
	}

	/**
	 * 下一天
	 */
	private void nextDay() {
		// Moves the shown period one step forward in the current mode. It never goes past today,
		// this week or this month, and when it reaches one of them it shows that label again
		// instead of dates.
		String[] a1 = null;
		String dateSting2 = null;
		String top_DateString;
		switch (postion) {
		case 0:
			SimpleDateFormat sd1 = new SimpleDateFormat("yyyy/M/d");
			String jint = sd1.format(new Date());
			top_DateString = top_Date.getText().toString().trim();
			// The today label means no later day exists, so only a toast is shown.
			if (getString(R.string.yundong_text1).equals(top_DateString)) {
				TipsToast.makeText_2(MyApplication.getInstance(),
						getString(R.string.no_Tomorrow), Toast.LENGTH_LONG).show();
			} else {
				a1 = top_DateString.split("/");
				dateSting2 = Tools.getNextDay(Integer.parseInt(a1[0]),
						Integer.parseInt(a1[1]), Integer.parseInt(a1[2]));
				// Compares the next day with today in "yyyy/M/d". When they match, the label
				// changes back to today, so the next forward tap is blocked.
				if (jint.equals(dateSting2)) {
					top_Date.setText(R.string.yundong_text1);
					String date = Tools.date2string(new Date(), "yyyy-MM-dd");
					getDateByDay_fwq(date, date, 0);
				} else {
					top_Date.setText(dateSting2);
					getDateByDay_fwq(dateSting2.replace("/", "-"),
							dateSting2.replace("/", "-"), 0);
				}
				TipsToast.makeText_2(MyApplication.getInstance(),
						top_Date.getText().toString().trim(), Toast.LENGTH_SHORT).show();
			}

			break;
		case 1:
			// A week label is "start-end". c1[1] is the end date, and the day after it starts the
			// next week, which Tools.convertWeekByDate turns back into a "start-end" label.
			String dateString = top_Date.getText().toString().trim();
			if (getString(R.string.this_week).equals(dateString)) {
				TipsToast.makeText_2(MyApplication.getInstance(),
						getString(R.string.no_Tomorrow), Toast.LENGTH_LONG).show();
			} else {
				String[] c1 = dateString.split("-");
				String[] a = c1[1].split("/");
				String syt = Tools.getNextDay(Integer.parseInt(a[0]),
						Integer.parseInt(a[1]), Integer.parseInt(a[2]));
				String str = Tools.convertWeekByDate(Tools.string2date(syt,
						"yyyy/M/d"));
				String str1 = CalendarUtil.getMondayOFWeek();
				String str2 = CalendarUtil.getCurrentWeekday();
				String str3 = str1 + "-" + str2;
				// When the new week is the same label as the one built from CalendarUtil's current
				// Monday and weekday, the view goes back to the this-week label and range.
				if (!str.equals(str3)) {
					top_Date.setText(str);
					String[] strr = str.split("-");
					getDateByDay_fwq(strr[0].replace("/", "-"),
							strr[1].replace("/", "-"), 1);
				} else {
					top_Date.setText(R.string.this_week);
					getDateByDay_fwq(str1.replace("/", "-"), str2.replace("/", "-"), 1);
				}
				TipsToast.makeText_2(MyApplication.getInstance(),
						top_Date.getText().toString().trim(), Toast.LENGTH_SHORT).show();
			}
			break;
		case 2:
			// Builds the current month's label, for example "Y/3/1-Y/3/31", so the forward step
			// can tell when it has reached the current month.
			SimpleDateFormat yue_sd1 = new SimpleDateFormat("yyyy/M");
			String benyue = yue_sd1.format(new Date());
			String[] a2 = benyue.split("/");
			int benyuefirst = Integer.parseInt(a2[1]) == 12 ? Integer.parseInt(a2[0])
					+ 1 : Integer.parseInt(a2[0]);
			int benyueEnd = Integer.parseInt(a2[1]) == 12 ? 1 : Integer
					.parseInt(a2[1]) + 1;
			int maxYue = Tools.getMaxDay(benyuefirst, benyueEnd);
			int maxYue7 = Tools.getMaxDay(Integer.parseInt(a2[0]),
					Integer.parseInt(a2[1]));
			String benyueString = benyue + "/1" + "-" + benyue + "/" + maxYue7;
			String yue_top_DateString1 = top_Date.getText().toString().trim();// 下个月时间点(默认最大时间)
			if (getString(R.string.this_month).equals(yue_top_DateString1)) {
				TipsToast.makeText_2(MyApplication.getInstance(),
						getString(R.string.no_Tomorrow), Toast.LENGTH_LONG).show();
			} else {
				// a1_1 holds year and month from the start of the shown label, for example
				// ["Y","3"] from "Y/3/1-Y/3/31".
				String[] a_1 = yue_top_DateString1.split("-");
				String[] a1_1 = a_1[0].split("/");
				dateSting2 = Tools.getNextMoth(Integer.parseInt(a1_1[0]),
						Integer.parseInt(a1_1[1]));
				// Day count of the month after the shown one. Month 12 wraps to month 1 of the
				// next year, so "Y/12" uses getMaxDay(Y+1, 1).
				int maxYue_2 = Tools.getMaxDay(
						Integer.parseInt(a1_1[1]) == 12 ? Integer.parseInt(a1_1[0]) + 1
								: Integer.parseInt(a1_1[0]),
						Integer.parseInt(a1_1[1]) == 12 ? 1 : Integer.parseInt(a1_1[1]) + 1);
				String yue_dateString_3 = dateSting2 + "/1" + "-" + dateSting2 + "/"
						+ maxYue_2;
				// Reaching the current month restores the this-month label and queries from day 1
				// to maxYue7 of the current month.
				if (benyueString.equals(yue_dateString_3)) {
					top_Date.setText(R.string.this_month);
					String yueTime_2 = benyue.replace("/", "-") + "-1";
					String yueTime_3 = benyue.replace("/", "-") + "-" + maxYue7;
					getDateByDay_fwq(yueTime_2, yueTime_3, 2);
				} else {
					top_Date.setText(yue_dateString_3);
					String yue_dateSting_3 = dateSting2.replace("/", "-") + "-1";
					String yue_dateSting_4 = dateSting2.replace("/", "-") + "-" + maxYue_2;
					getDateByDay_fwq(yue_dateSting_3, yue_dateSting_4, 2);
				}
				TipsToast.makeText_2(MyApplication.getInstance(),
						top_Date.getText().toString().trim(), Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 上一天
	 */
	private void proDay() {
		// Moves one step back in the current mode. Going back has no limit, so no branch shows a
		// blocking toast.
		switch (postion) {
		case 0:
			SimpleDateFormat sd1 = new SimpleDateFormat("yyyy/M/d");
			String dateString1 = sd1.format(new Date());// 当前日期
			String[] a_2 = dateString1.split("/");
			String dateSting2 = Tools.getPreDay(Integer.parseInt(a_2[0]),
					Integer.parseInt(a_2[1]), Integer.parseInt(a_2[2]));
			String top_DateString = top_Date.getText().toString().trim();
			// From the today label, the step starts at today's date, because the label holds no
			// date to parse.
			if (getString(R.string.yundong_text1).equals(top_DateString)) {
				top_Date.setText(dateSting2);
				getDateByDay_fwq(dateSting2.replace("/", "-"),
						dateSting2.replace("/", "-"), 0);
			} else {
				String[] a1 = top_DateString.split("/");
				String dateSting3 = Tools.getPreDay(Integer.parseInt(a1[0]),
						Integer.parseInt(a1[1]), Integer.parseInt(a1[2]));
				top_Date.setText(dateSting3);
				getDateByDay_fwq(dateSting3.replace("/", "-"),
						dateSting3.replace("/", "-"), 0);
			}
			TipsToast.makeText_2(MyApplication.getInstance(),
					top_Date.getText().toString().trim(), Toast.LENGTH_SHORT).show();
			break;
		case 1:
			// Used only when leaving the this-week label, which holds no dates to parse.
			String monday = CalendarUtil.getPreviousWeekday();
			String sunday = CalendarUtil.getPreviousWeekSunday();
			String dateString = top_Date.getText().toString().trim();
			if (getString(R.string.this_week).equals(dateString)) {
				top_Date.setText(monday + "-" + sunday);
				getDateByDay_fwq(monday.replace("/", "-"), sunday.replace("/", "-"), 1);
			} else {
				// c1[0] is the start of the shown week. The day before it lies in the previous
				// week, whose label comes from Tools.convertWeekByDate.
				String[] c1 = dateString.split("-");
				String[] a = c1[0].split("/");
				String syt = Tools.getPreDay(Integer.parseInt(a[0]),
						Integer.parseInt(a[1]), Integer.parseInt(a[2]));
				String str = Tools.convertWeekByDate(Tools.string2date(syt,
						"yyyy/M/d"));
				top_Date.setText(str);
				String[] strr = str.split("-");
				getDateByDay_fwq(strr[0].replace("/", "-"),
						strr[1].replace("/", "-"), 1);
			}
			TipsToast.makeText_2(MyApplication.getInstance(),
					top_Date.getText().toString().trim(), Toast.LENGTH_SHORT).show();
			break;
		case 2:
			SimpleDateFormat yue_sd = new SimpleDateFormat("yyyy/M");
			String yue_sd_dateString = yue_sd.format(new Date());
			String[] yue = yue_sd_dateString.split("/");
			// 上个月时间
			String yue_dateSting2 = Tools.getPreMoth(Integer.parseInt(yue[0]),
					Integer.parseInt(yue[1]));
			// 上个月最大时间
			int preMaxYue = Integer.parseInt(yue[1]) == 1 ? Integer.parseInt(yue[0]) - 1
					: Integer.parseInt(yue[0]);// 年
			int preMaxYue1 = Integer.parseInt(yue[1]) == 1 ? 12
					: Integer.parseInt(yue[1]) - 1;// 月
			// Day count of the month before the current one. January wraps to December of the
			// previous year, for example month 1 of Y uses getMaxDay(Y-1, 12).
			int maxYue = Tools.getMaxDay(preMaxYue, preMaxYue1);
			String yue_top_DateString = top_Date.getText().toString().trim();// 上个月时间点(默认为最大时间)
			// From the this-month label, the step goes straight to the previous month worked out
			// from today.
			if (getString(R.string.this_month).equals(yue_top_DateString)) {
				top_Date.setText(yue_dateSting2 + "/1" + "-" + yue_dateSting2
						+ "/" + maxYue);
				String yue_dateSting_3 = yue_dateSting2.replace("/", "-") + "-1";
				String yue_dateSting_4 = yue_dateSting2.replace("/", "-") + "-" + maxYue;
				getDateByDay_fwq(yue_dateSting_3, yue_dateSting_4, 2);
			} else {
				// Otherwise the year and month come from the start date of the shown label.
				String[] top_parts = yue_top_DateString.split("-");
				String[] a2 = top_parts[0].split("/");
				String yue_dateSting_3 = Tools.getPreMoth(
						Integer.parseInt(a2[0]), Integer.parseInt(a2[1]));
				// 上个月最大时间
				int preMaxYue_2 = Integer.parseInt(a2[1]) == 1 ? Integer
						.parseInt(a2[0]) - 1 : Integer.parseInt(a2[0]);// 年
				int preMaxYue1_2 = Integer.parseInt(a2[1]) == 1 ? 12 : Integer
						.parseInt(a2[1]) - 1;// 月
				// Same January-to-December wrap as above, applied to the shown month instead of
				// the current one.
				int maxYue_2 = Tools.getMaxDay(preMaxYue_2, preMaxYue1_2);
				top_Date.setText(yue_dateSting_3 + "/1" + "-" + yue_dateSting_3
						+ "/" + maxYue_2);
				String yue_dateSting_4 = yue_dateSting_3.replace("/", "-") + "-1";
				String yue_dateSting_5 = yue_dateSting_3.replace("/", "-") + "-" + maxYue_2;
				getDateByDay_fwq(yue_dateSting_4, yue_dateSting_5, 2);
			}
			TipsToast.makeText_2(MyApplication.getInstance(),
					top_Date.getText().toString().trim(), Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	/**
	 * 按时间段请求体重统计和详细列表
	 */
	private void getDateByDay_fwq(String day1, String day2, final int position) {
		// Stored first, in the form they were passed, so onStart can send the same range again
		// after a stop.
		mLastDay1 = day1;
		mLastDay2 = day2;
		mLastPosition = position;
		// 如果是同一天的，时间就要从当前的00:00:00 到 23:59:59
		if (day1.equals(day2)) {
			// "%20" is a URL-encoded space, so the server receives "yyyy-MM-dd 00:00:00" and
			// "yyyy-MM-dd 23:59:59". Ranges of several days are sent as bare dates.
			day1 = day1 + "%2000:00:00";
			day2 = day2 + "%2023:59:59";
		}
		// Nothing is requested until resumeDate has built url from a stored member id.
		if (!"".equals(url) && url != null) {
			String url1 = url + "&bin_time=" + day1 + "&end_time=" + day2;
			/**
			 * 体重详情数据URL
			 */
			mGetSitDataUrl = URLConst.SEACH_WEIGHT_LIST + "&mid=" + mMid + "&bin_time=" + day1 + "&end_time="
					+ day2 + "&page=";
			// Old rows are removed and the list is hidden before the new responses come in, so
			// rows from the previous range are never mixed in.
			mSitDataLists.clear();
			if (mLineAdapt != null) {
				mLineAdapt.notifyDataSetChanged();
			}
			mSitDataList.setVisibility(View.GONE);
			System.out.println("体重URL:" + url1);
			System.out.println("体重详细数据:" + mGetSitDataUrl);
			// The list request is sent before the summary request; the two are not ordered against
			// each other.
			getmoremessages();
			// 判断网络
			if (MyHttpRequest.isNetworkConnected(MyApplication.getInstance())) {
				JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
						Request.Method.GET, url1, null,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject jsonObject) {
								System.out.println("response=" + jsonObject);
								try {
									// Only a "result" of "0" updates the summary. Any other value,
									// or a missing key, leaves the views unchanged.
									if ("0".equals(jsonObject.getString("result"))) {
										String count = jsonObject.getString("count");
										String bmi = jsonObject.getString("bmi");
										String weight = jsonObject.getString("weight");
										String fit_weight = jsonObject.getString("fit_weight");
										double weight_d = Tools.decimalTo2(
												Double.parseDouble(weight), 1);
										double fit_weight_d = Tools.decimalTo2(
												Double.parseDouble(fit_weight), 1);
										// A weight that is zero after Tools.decimalTo2 leaves all
										// four summary views showing what they showed before.
										if (weight_d != 0) {
											total.setText(count);
											c_bmi.setText(bmi);
											c_weight.setText(weight);
											// The gap is weight minus fit weight, passed again
											// through Tools.decimalTo2. For example, 70.4 and 65.0
											// give a gap of 5.4.
											c_gap.setText(Tools.decimalTo2(
											(weight_d - fit_weight_d), 1) + "");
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
								TipsToast.makeText_2(
										mContext,
										mContext.getResources().getString(
												R.string.geting_error), Toast.LENGTH_SHORT)
										.show();
							}
						});
				// Tagging with the fragment lets onStop's cancelAll(this) cancel both requests at
				// once.
				jsonObjectRequest.setTag(this);
				MyApplication.requestQueue.add(jsonObjectRequest);
			} else {
				TipsToast.makeText_2(MyApplication.getInstance(),
						MyApplication.getInstance().getString(R.string.network_errors),
						Toast.LENGTH_SHORT).show();
			}
		} else {
			// isAdded guards getString, which needs the fragment to be attached.
			if (this.isAdded()) {
				TipsToast.makeText_2(MyApplication.getInstance(),
						getString(R.string.no_login_no_userdata),
						Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * 弹出时间菜单
	 */
	private void showTime() {
		// Opens a wheel date picker that starts at today. OK queries the picked day, and Cancel
		// does nothing.
		View timepickerview = LayoutInflater.from(getActivity()).inflate(
				R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(getActivity());
		wheelMain = new WheelMain(timepickerview, getActivity());
		wheelMain.screenheight = screenInfo.getHeight();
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

		// Calendar.MONTH is zero-based, so the month is passed to WheelMain as 0 to 11.
		wheelMain.initDateTimePicker(year, month, day);
		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.secelct_time)
				.setView(timepickerview)
				.setPositiveButton(getString(R.string.ok),
						new android.content.DialogInterface.OnClickListener() {
							@SuppressLint("SimpleDateFormat")
							@Override
							public void onClick(DialogInterface dialog, int which) {
								top_Date.setText(wheelMain.getTime());
								SimpleDateFormat sd1 = new SimpleDateFormat(
										"yyyy/M/d");
								String jint = sd1.format(new Date());
								// Picking today shows the today label, so nextDay's block on
								// moving past today still works.
								if (jint.equals(wheelMain.getTime()))
									top_Date.setText(R.string.yundong_text1);
								else
									top_Date.setText(wheelMain.getTime());

								// postion is left as it is; this dialog can only be opened in day
								// mode, where the picker image is visible.
								getDateByDay_fwq(wheelMain.getTime().replace("/", "-"),
										wheelMain.getTime().replace("/", "-"), 0);
							}
						})
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
	}

	/**
	 * 详细列表
	 */
	private void getmoremessages() {
		// 判断网络
		if (MyHttpRequest.isNetworkConnected(MyApplication.getInstance())) {
			// The number is captured for this request, so its response can check whether a newer
			// range was requested in the meantime.
			final int seq = ++mListRequestSeq;
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
					Request.Method.GET, mGetSitDataUrl, null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonObject) {
							System.out.println("response=" + jsonObject);
							JSONObject dataObject = null;
							// A stale response returns before touching the list, so it cannot add
							// rows to the list that was cleared for a newer range.
							if (seq != mListRequestSeq) {
								return;
							}
							try {
								if ("0".equals(jsonObject.getString("result"))) {
									JSONArray jsonArray = jsonObject
											.getJSONArray("datas");
									// An empty "datas" array with an empty list shows the no-data
									// layout. With rows already present it only toasts that
									// everything has been loaded.
									if (jsonArray.length() > 0) {
										mSitDataList.setVisibility(View.VISIBLE);
										mHomeheartNodataartNodata
												.setVisibility(View.GONE);
										for (int i = 0; i < jsonArray.length(); i++) {
											dataObject = jsonArray
													.getJSONObject(i);
											// Server fields go into UserBean as follows: weight
											// into type, value into count, def into sex, bmi into
											// context. TimeLineAdapt reads them in that layout.
											mSitDataBean = new UserBean();
											mSitDataBean.setType(dataObject
													.getString("weight"));// 体重
											mSitDataBean.setCount(dataObject
													.getString("value"));
											mSitDataBean.setDatetime(dataObject
													.getString("datetime"));
											mSitDataBean.setSex(dataObject
													.getString("def"));
											mSitDataBean.setContext(dataObject
													.getString("bmi"));
											mSitDataLists.add(mSitDataBean);
										}
										if (mLineAdapt != null) {
											mLineAdapt.notifyDataSetChanged();
										}
									} else {
										if (mSitDataLists.size() == 0) {
											mSitDataList.setVisibility(View.GONE);
											mHomeheartNodataartNodata.setVisibility(View.VISIBLE);
										} else {
											if (isAdded()) {
												TipsToast.makeText_2(
														MyApplication.getInstance(),
														MyApplication.getInstance().getResources().getString(R.string.is_get_all), Toast.LENGTH_LONG).show();
											}
											mSitDataList.setVisibility(View.VISIBLE);
											mHomeheartNodataartNodata.setVisibility(View.GONE);
										}
									}
								} else {
									// A non-"0" result and a JSON parse failure both end in the
									// same request_error toast.
									if (isAdded()) {
										TipsToast.makeText_2(
												MyApplication.getInstance(),
												MyApplication.getInstance().getResources()
														.getString(R.string.request_error),
												Toast.LENGTH_LONG).show();
									}
								}

							} catch (JSONException e) {
								if (isAdded()) {
									TipsToast.makeText_2(MyApplication.getInstance(),
											MyApplication.getInstance().getString(R.string.request_error), Toast.LENGTH_LONG).show();
								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError arg0) {
							System.out.println("sorry,Error：" + arg0);
							TipsToast.makeText_2(
									mContext,
									mContext.getResources().getString(
											R.string.geting_error), Toast.LENGTH_SHORT)
									.show();
						}
					});
			// The same tag as the summary request, so one cancelAll covers both.
			jsonObjectRequest.setTag(HomeWeight.this);
			MyApplication.requestQueue.add(jsonObjectRequest);
		} else {
			TipsToast.makeText_2(MyApplication.getInstance(),
					MyApplication.getInstance().getString(R.string.network_errors),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 停止请求
	 */
	@Override
	public void onStop() {
		super.onStop();
		// Cancelled Volley requests do not deliver responses, which is why onStart requests the
		// last range again.
		MyApplication.requestQueue.cancelAll(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the receiver registered once in onCreateView from the same application context.
		MyApplication.getInstance().unregisterReceiver(isRefreshReceiver);
	}
	
	// Cleared after the first onStart load, so later starts do not reset to today.
	boolean isFriste = true;// 刚进入并没有触发onStart方法

	/**
	 * 刷新
	 */
	private class IsRefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			switch (action.hashCode()) {
			case -1351592736:
				// The equals check confirms the action string after the hash-code case, since
				// different strings can share a hash code.
				if (action.equals("com.fenvatra.sports.update")) {
					if (intent != null) {
						resumeDate();
					}
				}
				break;
			}
		}
	}

}

/*
 * Runs the home screen that shows one user's sport totals and record list for a day, a week or a
 * month, fetched from server URLs built from the stored member id. A period tab, an arrow or the
 * date picker sets postion and the top label, then getDateByDay_fwq clears the list and sends two
 * Volley requests: getmoremessages fills the record list, and the summary response fills the step,
 * calorie and distance texts, animates the goal ring and saves the shown totals to the sportsinfo
 * preferences. The top label text is itself the navigation state, which preDate and nextDate parse
 * back to find the neighbouring day, week or month. Tapping a record opens the share screen with
 * its figures and, when it has a GPX track, with points parsed from a cached or freshly downloaded
 * file. A location client feeds a one-time weather request, and a broadcast receiver reloads the
 * data when an update action arrives.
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
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.MyLocationData;
import com.fenvatra.sports.activity.HeartActivity;
import com.fenvatra.sports.activity.R;
import com.fenvatra.sports.activity.ShareDetailActivity;
import com.fenvatra.sports.activity.SnyBtDateActivity;
import com.fenvatra.sports.activity.SportsActivity;
import com.fenvatra.sports.adapter.TimeLineAdapt;
import com.fenvatra.sports.app.MyApplication;
import com.fenvatra.sports.app.URLConst;
import com.fenvatra.sports.db.DBTool;
import com.fenvatra.sports.entity.GpxBean;
import com.fenvatra.sports.entity.LatLngBean;
import com.fenvatra.sports.entity.OnProgressListener;
import com.fenvatra.sports.entity.Run;
import com.fenvatra.sports.entity.UserBean;
import com.fenvatra.sports.time.JudgeDate;
import com.fenvatra.sports.time.ScreenInfo;
import com.fenvatra.sports.time.WheelMain;
import com.fenvatra.sports.util.CalendarUtil;
import com.fenvatra.sports.util.FileCache;
import com.fenvatra.sports.util.MyHttpRequest;
import com.fenvatra.sports.util.PullGpxParser;
import com.fenvatra.sports.util.TipsToast;
import com.fenvatra.sports.util.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppresses the lint warning about SimpleDateFormat built without an explicit Locale, which every
 * date format in this class does.
 */
@SuppressLint("SimpleDateFormat")
public class HomeRun extends Fragment implements OnClickListener {
	
	/**
	 * Scratch reference reassigned for each record parsed in getmoremessages; each new bean is
	 * added to mHealthDataLists, so this only ever points at the last one parsed.
	 */
	private UserBean mHealthDataBean;

	Context mContext;

	/**
	 * preferences is the userinfo file, read for mid and the three goals and written with the
	 * weather; preferences1 is the sportsinfo file, opened in resumeDate, that receives the
	 * displayed totals after each successful summary query.
	 */
	private SharedPreferences preferences, preferences1;
	private SharedPreferences.Editor preferenceEditor,preEditor1;

	private MyListView mRunDataList;

	private TimeLineAdapt mLineAdapt;

	/**
	 * Backing list shared with mLineAdapt and indexed by list clicks; getDateByDay_fwq clears it
	 * before every query and getmoremessages appends to it.
	 */
	private ArrayList<UserBean> mHealthDataLists;

	private Button btn_pre_month, btn_next_month;

	private CircleProgressBar mAbProgressBar;

	FileCache fileCache;

	private Intent share;
	/**
	 * postion selects the period, 0 day, 1 week, 2 month; it picks the ring calculation and how
	 * preDate and nextDate read the label. postion_Circle is the ring page updateCircle moves to
	 * next, starting at 1.
	 */
	private int postion = 0,postion_Circle = 1;

	private TextView img_baifebi,yundong_bushu,yundong_cll,yundong_mb,yundong_lc,weather,img_date_TZY;
	
	WheelMain wheelMain;

	String tzy,bfb,mb;

	/**
	 * Started by locaciton in the first onStart and stopped after a parsed weather response or in
	 * onDestroy.
	 */
	public LocationClient mlLocationClient = null;
	public LocationClientOption option = null;
	public BDLocationListener myListener = new MyLocationListener();
	/**
	 * Latest fix coordinates, written by MyLocationListener and used only to build the weather
	 * URL.
	 */
	double c_lat,c_lon;
	ImageView img_rice_meat,img_weather;
	TextView public_tian, public_zhou,public_yue,xh_number,start_get_data;
	private RelativeLayout img_circle_button,img_circle_button1,img_circle_button2;

	/**
	 * Record-list URL for the current range; getDateByDay_fwq sets it and getmoremessages copies
	 * it into GetHealthDataUrl, so it must be assigned before getmoremessages runs.
	 */
	private String mUrl;
	private String GetHealthDataUrl;
	private TextView top_Date;
	private ImageView top_date_img;
	private String mMid;
	/**
	 * url and mGetHealthDataUrl stay null until resumeDate finds a stored mid; getDateByDay_fwq
	 * treats a null or empty url as not logged in and sends nothing.
	 */
	private String url,mGetHealthDataUrl;
	private String mDownFileUrl;
	/**
	 * Goal strings read from userinfo; an empty string means no goal is set and selects the
	 * no-data goal texts.
	 */
	private String zhou_mb,yue_mb,tian_mb;
	private LinearLayout mHomesportNodata;
	
	/**
	 * Held so onDestroy can unregister the same instance; the null check in onCreateView keeps a
	 * recreated view of the same fragment from registering it twice.
	 */
	private IsRefreshReceiver isRefreshReceiver = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.home_run, null);
		mContext = getActivity();

		preferences = mContext.getSharedPreferences("userinfo", Activity.MODE_PRIVATE);

		// GPX files are stored in and looked up through this cache by each record's gpx name.
		fileCache = new FileCache(mContext, "fundo/DownloadWay");
		

		if (isRefreshReceiver == null) {
			isRefreshReceiver = new IsRefreshReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.fenvatra.sports.update");
			MyApplication.getInstance().registerReceiver(isRefreshReceiver, filter);
		}
		// init must finish before onStart, because resumeDate writes to the views it looks up.
		init(view);
		
		return view;
	}
	
	/**
	 * 定位
	 */
	private void locaciton() {
		mlLocationClient = new LocationClient(mContext);
		mlLocationClient.registerLocationListener(myListener);

		option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd0911");
		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.setScanSpan(10000);// 设置发起定位请求的间隔时间为10000ms
		mlLocationClient.setLocOption(option);
		// Fixes arrive in MyLocationListener, which stops this client once a weather response has
		// been parsed.
		mlLocationClient.start();
	}
	
	/**
	 * Cleared by the first onStart, so the initial data load and the location start happen once
	 * per fragment instance rather than on every return to the foreground.
	 */
	boolean isFristRun = true;
	@Override
	public void onStart() {
		super.onStart();
		if (isAdded() && isFristRun) {
			isFristRun = false;
			resumeDate();
			locaciton();
		}
	}
	
	/**
	 * 从preference取得数据
	 */
	private void resumeDate() {
		// Opened before url is set below, so any summary response that writes to preferences1 can
		// only arrive after it exists.
		preferences1=MyApplication.getInstance().getSharedPreferences("sportsinfo",Activity.MODE_PRIVATE);
		postion =0;
		mMid = preferences.getString("mid", "");
		zhou_mb = preferences.getString("zhou_mb", "");
		yue_mb = preferences.getString("yue_mb", "");
		tian_mb = preferences.getString("tian_mb", "");
		// Without a mid the URLs stay unset, so later queries from the tabs or arrows only show
		// the not-logged-in tip.
		if("".equals(mMid)){
			TipsToast.makeText_2(MyApplication.getInstance(), getString(R.string.no_login),
					Toast.LENGTH_SHORT).show();
		}else{
			if("".equals(tian_mb) || tian_mb==null){ //天目标为null时
				yundong_mb.setText(getString(R.string.yundong_mbnodata1));
			}else{
				yundong_mb.setText(getString(R.string.week_the_target)+tian_mb+getString(R.string.yundong_text13));
			}
			// Both base URLs carry the member id; getDateByDay_fwq appends the range parameters to
			// them.
			url = URLConst.SEACH_RUN + "&mid=" + mMid;
			mGetHealthDataUrl = URLConst.USERSPORT_DATAS + "&mid=" + mMid;
			// Loads today in day mode; the label is reset to the today text so nextDate treats it
			// as the upper bound and preDate steps back from the clock.
			String date = Tools.date2string(new Date(), "yyyy-MM-dd");
			top_Date.setText(R.string.yundong_text1);
			top_date_img.setVisibility(View.VISIBLE);
			postion = 0;
			getDateByDay_fwq(date, date,0);
		}
	}
	
	/**
	 * @param view
	 */
	private void init(View view) {
		// Looks up every view and wires the listeners; it runs from onCreateView before any data
		// load, so the fields used by resumeDate and the request callbacks are set here.
		mHomesportNodata = (LinearLayout) view.findViewById(R.id.homesport_nodata);
		
		mRunDataList = (MyListView) view.findViewById(R.id.home_rundata_list);
		img_rice_meat = (ImageView) view.findViewById(R.id.img_rice_meat);
		public_tian = (TextView) view.findViewById(R.id.public_tian);
		public_zhou = (TextView) view.findViewById(R.id.public_zhou);
		public_yue = (TextView) view.findViewById(R.id.public_yue);
		xh_number = (TextView) view.findViewById(R.id.xh_number);
		start_get_data = (TextView) view.findViewById(R.id.start_get_data);
		public_tian.setOnClickListener(this);
		public_zhou.setOnClickListener(this);
		public_yue.setOnClickListener(this);
		start_get_data.setOnClickListener(this);


		mHealthDataLists = new ArrayList<UserBean>();
		// The adapter holds this same list object, so clearing or appending to mHealthDataLists
		// followed by notifyDataSetChanged is what updates the list view.
		mLineAdapt = new TimeLineAdapt(mHealthDataLists, MyApplication.getInstance(),0);
		
		mRunDataList.setAdapter(mLineAdapt);
		mRunDataList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				toShare(mHealthDataLists.get(position));
				
			}
		});
		MyListView myListView = new MyListView(MyApplication.getInstance());
		myListView.setListViewHeightBasedOnChildren(mRunDataList);



		top_Date = (TextView) view.findViewById(R.id.Top_Date);
		top_Date.setText(R.string.yundong_text1);
		// The date picker icon is found inside the select_time container; getTzy hides it for week
		// and month, so the picker can only be opened in day mode.
		top_date_img = (ImageView) view.findViewById(R.id.select_time).findViewById(R.id.Top_Date_Img);
		top_date_img.setOnClickListener(this);

		yundong_bushu = (TextView) view.findViewById(R.id.yundong_bushu);
		yundong_cll = (TextView) view.findViewById(R.id.yundong_kaluli);
		yundong_lc = (TextView) view.findViewById(R.id.yundong_licheng);
		yundong_mb = (TextView) view.findViewById(R.id.mb);
		img_date_TZY = (TextView) view.findViewById(R.id.text_TZY);
		weather = (TextView) view.findViewById(R.id.weather);
		img_baifebi = (TextView) view.findViewById(R.id.bfb_number);
		img_circle_button = (RelativeLayout) view.findViewById(R.id.img_circle_button);
		img_circle_button1 = (RelativeLayout) view.findViewById(R.id.img_circle_button1);
		img_circle_button2 = (RelativeLayout) view.findViewById(R.id.img_circle_button2);
		mAbProgressBar = (CircleProgressBar) view.findViewById(R.id.circleProgressBar);

		// max and progress are declared near the end of the class, but field initializers run at
		// construction, so they already hold 100 and 0 here.
		mAbProgressBar.setMax(max);
		mAbProgressBar.setProgress(progress);
		mAbProgressBar.setOnClickListener(this);
		
		mAbProgressBar.setOnProgressListener(new OnProgressListener() {
			
			@Override
			public void onProgress(int progress) {
				
			}
			
			@Override
			public void onComplete(int progress) {
				// Compares the fragment's progress field, not the callback argument; only when
				// that field has reached max is it zeroed and the bar reset.
				if (HomeRun.this.progress >= max) { // 增加到100%，返回原点从新计算
					HomeRun.this.progress = 0;
					mAbProgressBar.reset();
				}
			}
		});

		tian_mb = preferences.getString("tian_mb", "");
		zhou_mb = preferences.getString("zhou_mb", "");
		yue_mb = preferences.getString("yue_mb", "");
		// postion is 0 on a fresh instance, so this normally shows the day goal; the week and
		// month cases wrap their goal in the same prefix and suffix strings.
		switch (postion) {
		case 0:
			if("".equals(tian_mb) || tian_mb==null){ //天目标为null时
				yundong_mb.setText(getString(R.string.yundong_mbnodata1));
			}else{
				yundong_mb.setText(getString(R.string.week_the_target)+tian_mb+getString(R.string.yundong_text13));
			}
			
			break;
		case 1:
			if("".equals(zhou_mb) || zhou_mb==null){ //周目标为null时
				yundong_mb.setText(getString(R.string.yundong_mbnodata2));
			}else{
				yundong_mb.setText(getString(R.string.week_the_target)+zhou_mb+getString(R.string.yundong_text13));
			}
			break;
		case 2:
			if("".equals(yue_mb) || yue_mb==null){ //月目标为null时
				yundong_mb.setText(getString(R.string.yundong_mbnodata2));
			}else{
				yundong_mb.setText(getString(R.string.week_the_target)+yue_mb+getString(R.string.yundong_text13));
			}
			break;
		default:
			break;
		}


		btn_pre_month = (Button) view.findViewById(R.id.calendar_left);
		btn_next_month = (Button) view.findViewById(R.id.calendar_right);
		note_scrollview = (ScrollView) view.findViewById(R.id.note_scrollview);
		img_weather = (ImageView) view.findViewById(R.id.img_weather);



		top_Date.setOnClickListener(this);
		btn_next_month.setOnClickListener(this);
		btn_pre_month.setOnClickListener(this);


		// The database is opened once per fragment instance and closed in onDestroy.
		if (dBTool == null) {
			dBTool = new DBTool(MyApplication.getInstance());
			dBTool.open();
		}

		img_date_TZY.setOnClickListener(this);
		note_scrollview.setLongClickable(true);

		// One Intent is reused for every share; toShare writes the same keys on each call, so
		// values from an earlier record are replaced.
		share = new Intent(getActivity(), ShareDetailActivity.class);

		show = (Button) view.findViewById(R.id.show);
		run_title = (LinearLayout) view.findViewById(R.id.run_title);


		show.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// isShow must mirror the popup state. The dismiss listener also resets it, and the
				// line below reads it back from the popup.
				if (isShow) {
					popup.dismiss();
					
				} else {
					showWindow(run_title);
					show.setBackgroundResource(R.drawable.title_more_up);
					
				}
				isShow = popup != null && popup.isShowing();
			}
		});



	}
	
	// 跳转分享界面
		private void toShare(UserBean userBean){
		// Packs the tapped record's figures into the share intent and opens the share screen,
		// directly when the record has no GPX name and through downGpx otherwise.
		share.putExtra("rid", userBean.id);
		share.putExtra("step", userBean.context);
		share.putExtra("type", "1");
		share.putExtra("datetime",userBean.getDatetime());
		// score holds the duration in whole seconds and must parse as an int; a non-numeric value
		// throws NumberFormatException out of this click handler.
		int count = Integer.parseInt(userBean.getScore());
		// Worked: 3725 seconds gives zon 62 minutes and miao 5, then shi 1 and fenzz 2, formatted
		// as 01:02:05.
		int zon = count / 60;
		
		int miao = count % 60;
        int shi = zon / 60;
        int fenzz = zon % 60;


		String time =String.format("%1$02d:%2$02d:%3$02d", shi,fenzz,miao);
		
		share.putExtra("time", time);
		share.putExtra("lc", userBean.flag);
		share.putExtra("kll",userBean.getCount());	
		// A zero duration skips the division and sends 0. Otherwise flag is divided by the seconds
		// and multiplied by 3.6, e.g. flag 5000 over 1800 seconds gives 10.0.
		if (count == 0) {
			share.putExtra("shudu", "0");
		} else {
			share.putExtra("shudu", Tools.decimalTo2(Float.parseFloat(userBean.flag) / count * 3.6, 2) + "");
		}
		share.putExtra("rid", userBean.id);
		// Records without a track still get an empty point list, so the share screen receives a
		// points_Transfer extra on this path too.
		if(userBean.gpxName==null || "".equals(userBean.gpxName)){
			points_Transfer = new ArrayList<LatLngBean>();
			share.putExtra("points_Transfer", points_Transfer);
			startActivity(share);
		}else{
			downGpx(userBean);
		}
	}

	/**
	 * Turns the week's step total into a whole percent of the week goal and animates the ring up
	 * to it. Zero steps or an empty goal set the ring to 0 at once with no animation. Below a
	 * tenth of the goal the target is 1; otherwise the ratio is formatted as a percent string and
	 * parsed back, and any string of four or more characters counts as 100.
	 */
	private void updateView_zhou(int step) {
		
		NumberFormat nf = NumberFormat.getPercentInstance();
	    nf.setMinimumFractionDigits(0); // 保留到小数点后几位
	    int y = 0;
		if(step!=0){
			if("".equals(zhou_mb.trim()) || zhou_mb==null){ //周目标为null时
				mAbProgressBar.setProgress(0);
				img_baifebi.setText(String.valueOf(0) + "%");
				yundong_mb.setText(getString(R.string.yundong_mbnodata2));
				return;
			}
			// Worked: with a goal of 70000, 5000 steps is under 7000, so the ring is set to 1 at
			// once and the animation then replays 0 to 1.
			if(step<Double.parseDouble(zhou_mb.trim())*0.1){ 
				mAbProgressBar.setProgress(1);
				img_baifebi.setText(String.valueOf(1) + "%");
				y = 1;
			}else{
				// Worked: 35000 of 70000 formats as 50% and gives 50; 84000 gives 120, which
				// onProgressUpdate shows as 100; a ratio of ten or more yields at least four
				// characters and becomes 100. A non-numeric goal throws NumberFormatException,
				// caught by the summary response handler.
				String bfb=nf.format(step/ Double.parseDouble(zhou_mb.trim())).replace("%", "").trim();
				if(bfb.length()>=4){
					y = 100;
				}else{
					y =  Integer.parseInt(bfb);
				}
			}

		}else{
			mAbProgressBar.setProgress(0);
			img_baifebi.setText(String.valueOf(0) + "%");
			return;
		}
		// Counts from 0 to y on a background thread and publishes each value; onProgressUpdate
		// runs on the UI thread and caps what it shows at 100.
		new AsyncTask<Integer, Integer, Void>(){

			@Override
			protected void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values);
				if (values[0]>=100) {
					mAbProgressBar.setProgress(100);
					img_baifebi.setText(String.valueOf(100) + "%");
				} else {
					mAbProgressBar.setProgress(values[0]);
					img_baifebi.setText(String.valueOf(values[0]) + "%");
				}
			}

			@Override
			protected Void doInBackground(Integer... params) {
				// Sleeps 1000/y ms between steps so the sweep lasts about one second, e.g. y 50
				// gives 20 ms steps and y 120 gives 8 ms; the floor keeps the sleep at least 1 ms.
				long time = params[0]!=0?1000/params[0]:1;
				if(time<1){
					time=1;
				}
				// The loop includes y itself, so y+1 values starting at 0 are published.
				for(int i = 0; i <= params[0]; i++){
					publishProgress(i);
					try {
						Thread.sleep(time);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				return null;
			}

		}.execute(y);
	}

	/**
	 * Records which ring page updateCircle last showed, 0 to 3; the summary response reads it to
	 * refresh the rice or meat line when page 2 or 3 is showing.
	 */
	private int indexCircle = 0;
	/**
	 * Same calculation as updateView_zhou against the month goal, except that the under-a-tenth
	 * case only sets y to 1 and leaves the ring to the animation.
	 */
	private void updateView_yue(int step) {
		NumberFormat nf = NumberFormat.getPercentInstance();
	    nf.setMinimumFractionDigits(0); // 保留到小数点后几位
	    int y = 0;
		if(step!=0){
			if("".equals(yue_mb.trim()) || yue_mb==null){ //月目标为null时
				mAbProgressBar.setProgress(0);
				img_baifebi.setText(String.valueOf(0) + "%");
				yundong_mb.setText(getString(R.string.yundong_mbnodata2));
				return;
			}
			if(step<Double.parseDouble(yue_mb.trim())*0.1){ 
				y = 1;
			}else{
				String bfb=nf.format(step/ Double.parseDouble(yue_mb.trim())).replace("%", "").trim();
				if(bfb.length()>=4){
					y = 100;
				}else{
					y = Integer.parseInt(bfb);
				}
			}
			
		}else{
			mAbProgressBar.setProgress(0);
			img_baifebi.setText(String.valueOf(0) + "%");
			return;
		}
		new AsyncTask<Integer, Integer, Void>(){

			@Override
			protected void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values);
				if (values[0]>=100) {
					mAbProgressBar.setProgress(100);
					img_baifebi.setText(String.valueOf(100) + "%");
				} else {
					mAbProgressBar.setProgress(values[0]);
					img_baifebi.setText(String.valueOf(values[0]) + "%");
				}
			}

			@Override
			protected Void doInBackground(Integer... params) {
				long time = params[0]!=0?1000/params[0]:1;
				if(time<1){
					time=1;
				}
				for (int i = 0; i <= params[0]; i++) {
					publishProgress(i);
					try {
						Thread.sleep(time);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				return null;
			}

		}.execute(y);

	}

	/**
	 * Day version of the ring update. The tenth-of-goal test parses the day goal with
	 * Integer.parseInt, so a goal with a decimal part throws NumberFormatException, which the
	 * summary response handler catches after the summary texts are already set.
	 */
	private void updateView_tian(int step) {
		NumberFormat nf = NumberFormat.getPercentInstance();
	    nf.setMinimumFractionDigits(0); // 保留到小数点后几位
	    int y = 0;
		if(step!=0){
			if("".equals(tian_mb.trim()) || tian_mb==null){ //天目标为null时
				mAbProgressBar.setProgress(0);
				img_baifebi.setText(String.valueOf(0) + "%");
				yundong_mb.setText(getString(R.string.yundong_mbnodata1));
				return;
			}
			// Worked: with a goal of 10000, 800 steps is under 1000 so y is 1; 4560 steps gives a
			// ratio of 0.456, which the percent format shows as 46.
			if(step<Integer.parseInt(tian_mb.trim())*0.1){ //当天步数小于目标的10%时
				y = 1;
			}else{
				String bfb=nf.format(step/Double.parseDouble(tian_mb.trim())).replace("%", "").trim();
				if(bfb.length()>=4){
					y = 100;
				}else{
					y = Integer.parseInt(bfb);
				}
			}
			
		}else{
			mAbProgressBar.setProgress(0);
			img_baifebi.setText(String.valueOf(0) + "%");
			return;
		}
		
		
		
		new AsyncTask<Integer, Integer, Void>(){
			
			@Override
			protected void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values);
				if (values[0]>=100) {
					mAbProgressBar.setProgress(100);
					img_baifebi.setText(String.valueOf(100) + "%");
				} else {
					mAbProgressBar.setProgress(values[0]);
					img_baifebi.setText(String.valueOf(values[0]) + "%");
				}
			}

			@Override
			protected Void doInBackground(Integer... params) {
				long time = params[0]!=0?1000/params[0]:1;
				if(time<1){
					time=1;
				}
				for(int i = 0; i <= params[0]; i++){
					publishProgress(i);
					try {
						Thread.sleep(time);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				return null;
			}

		}.execute(y);
	}

	/**
	 * Stays true until a weather response is parsed, so every location fix before that sends
	 * another weather request.
	 */
	boolean isFrist = true;
	
	/**
	 * Receives the periodic fixes from mlLocationClient and requests the weather for the location
	 * until one response has been parsed.
	 */
	class MyLocationListener implements com.baidu.location.BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				
				// The direction is a fixed value; only the latitude and longitude of the built
				// data are used below.
				MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
						// 此处设置开发者获取到的方向信息，顺时针0-360
						.direction(100).latitude(location.getLatitude()).longitude(location.getLongitude()).build();
				
				c_lat = locData.latitude;
				c_lon = locData.longitude;
				if (isFrist) {
					
					// Built only while isFrist is true; once a response is parsed, isFrist turns
					// false and the client stops, so later fixes send nothing.
					weather_url = URLConst.FUNDO_WEATHER+"lat="+c_lat+"&lon="+c_lon;
					JsonObjectRequest jsonObjectRequest1 = new JsonObjectRequest(Method.GET, weather_url, null, new Response.Listener<JSONObject>() {  
			            @Override  
			            public void onResponse(JSONObject jsonObject) {  
			            	try {
								// CODE must parse as an int and LOW and HIGH must be present;
								// otherwise the exception is printed, isFrist stays true and the
								// next fix retries.
								int code = Integer.parseInt(jsonObject.getString("CODE"));
								String L =  jsonObject.getString("LOW");
								String H =  jsonObject.getString("HIGH");
								String weather_text = L+"~"+H+"℃";
								weather.setText(weather_text);
								img_weather.setBackgroundResource(getWeatherCode(code));
								isFrist = false;
								mlLocationClient.stop();
								
								// Persists the code and the display text in the userinfo file
								// alongside the goals.
								preferenceEditor = preferences.edit();
								preferenceEditor.putInt("code", code);
								preferenceEditor.putString("weather", weather_text);
								preferenceEditor.commit();
							} catch (NumberFormatException | JSONException e) {
								e.printStackTrace();
							}  
			            }  
			        }, new Response.ErrorListener() {  
			            @Override  
			            public void onErrorResponse(VolleyError error) {  
			                // A failed request leaves isFrist true, so the next fix sends a new
			                // one.
			                System.out.println("sorry,Error："+error);  
			            }  
			        });
					// This request carries no tag, so the cancelAll(this) in onDestroy does not
					// cancel it.
					MyApplication.requestQueue.add(jsonObjectRequest1);
				} 
			}
		}
	}
	

	
	
	/**
	 * Moves the shown range one step forward for the current postion by parsing top_Date, never
	 * past the current day, week or month: when the label already names the current period a tip
	 * is shown and nothing is fetched. When the step lands on the current period the label
	 * switches back to the today, this-week or this-month text, so the next call stops there.
	 */
	private void nextDate() {
		switch (postion) {
		case 0:// 天
			SimpleDateFormat sd1 = new SimpleDateFormat("yyyy/M/d");// 设置日期格式
			// Day labels use the unpadded yyyy/M/d form; the comparison below only matches if
			// Tools.getNextDay returns the same form.
			String jint = sd1.format(new Date()); // new Date()为获取当前系统时间

			String dateString1 = jint;
			String top_DateString = top_Date.getText().toString().trim();
			if (getString(R.string.yundong_text1).equals(top_DateString)) {
				MyApplication.showTips(R.drawable.tips_error, getString(R.string.no_Tomorrow));
				break;
			}else{
				// A day label other than today is year/month/day, so splitting on / gives three
				// integer parts.
				String [] time_temp = top_DateString.split("/");
				String dateSting2 = Tools.getNextDay(Integer.parseInt(time_temp[0]),Integer.parseInt(time_temp[1]),Integer.parseInt(time_temp[2]));
				if(jint.equals(dateSting2)){
					top_Date.setText(R.string.yundong_text1);
					// Slashes become dashes and start equals end, so getDateByDay_fwq widens the
					// query to the whole day.
					getDateByDay_fwq(dateString1.replace("/", "-"), dateString1.replace("/", "-"),0);
				}else{
					top_Date.setText(dateSting2);
					getDateByDay_fwq(dateSting2.replace("/", "-"), dateSting2.replace("/", "-"),0);
				}
			}
			TipsToast.makeText_2(mContext, top_Date.getText().toString().trim(), Toast.LENGTH_SHORT).show();
			break;
		case 1:// 周
			// Week labels are start-end with each date in yyyy/M/d, so splitting on - yields the
			// two dates; index 1 is the end date, whose next day falls in the following week.
			String dateString1_1 = top_Date.getText().toString().trim();
			if (getString(R.string.this_week).equals(dateString1_1)) {
				MyApplication.showTips(R.drawable.tips_error, getString(R.string.no_Tomorrow));
				break;
			}else{
				String[] dateSting1_1_yuan = dateString1_1.split("-");
				dateString1_1 = dateSting1_1_yuan[1];
				String [] time_temp = dateString1_1.split("/");
				String syt = Tools.getNextDay(Integer.parseInt(time_temp[0]),Integer.parseInt(time_temp[1]),Integer.parseInt(time_temp[2]));
				// convertWeekByDate turns that day into the start-end label of its week, which is
				// compared with the label built from CalendarUtil's Monday of this week and
				// current weekday.
				String dateSting2_1_temp = Tools.convertWeekByDate(Tools.string2date(syt, "yyyy/M/d"));
				String benzhou_1 =  CalendarUtil.getMondayOFWeek();
				String benzhou_2 =  CalendarUtil.getCurrentWeekday();
				String dateSting3 = benzhou_1+"-"+benzhou_2;
				if(!dateSting2_1_temp.equals(dateSting3)){
					top_Date.setText(dateSting2_1_temp);
					String[] dateSting2_1_yuan2 = dateSting2_1_temp.split("-");
					// The new label is split again so its two dates become the query bounds with
					// the week flag.
					getDateByDay_fwq(dateSting2_1_yuan2[0].replace("/", "-"), dateSting2_1_yuan2[1].replace("/", "-"),1);
				}else{
					top_Date.setText(R.string.this_week);
					getDateByDay_fwq(benzhou_1.replace("/", "-"), benzhou_2.replace("/", "-"),1);
				}
			}
			TipsToast.makeText_2(mContext, top_Date.getText().toString().trim(), Toast.LENGTH_SHORT).show();
			break;
		case 2:// 月
			String yue_benyuan = "";
			String yue_benyuan_jie = "";
			SimpleDateFormat yue_sd1 = new SimpleDateFormat("yyyy/M");// 设置日期格式
			String benyue = yue_sd1.format(new Date()); // new Date()为获取当前系统时间
			String[] yue_dateSting1_yuan = benyue.split("/");
			int yue_toString = 0;
			// Finds the month after the current one, wrapping 12 to 1 of the next year.
			if(Integer.parseInt(yue_dateSting1_yuan[1])==12){
				yue_toString=1;
			}else{
				yue_toString=Integer.parseInt(yue_dateSting1_yuan[1])+1;
			}
			int maxYue_next = Tools.getMaxDay(Integer.parseInt(yue_dateSting1_yuan[1])==12?Integer.parseInt(yue_dateSting1_yuan[0])+1:Integer.parseInt(yue_dateSting1_yuan[0]), yue_toString);
			int temp = Tools.getMaxDay(Integer.parseInt(yue_dateSting1_yuan[0]), Integer.parseInt(yue_dateSting1_yuan[1]));

			// yue_benyuan is the label the current month would carry, year/M/1-year/M/last; e.g. a
			// 30-day month N gives year/N/1-year/N/30.
			yue_benyuan = benyue + "/1" + "-" + benyue + "/" + temp;
			String dateString1_2 = top_Date.getText().toString().trim();
			if (getString(R.string.this_month).equals(dateString1_2)) {
				TipsToast.makeText_2(MyApplication.getInstance(), getString(R.string.no_Tomorrow),
						Toast.LENGTH_SHORT).show();
				break;

			} else {
				// Month labels are built the same way, so the part before - is year/M/1 and its
				// first two fields give the shown year and month.
				String[] dateSting1_1 = dateString1_2.split("-");
				String[] dateSting1_1_chuli = dateSting1_1[0].split("/");
				String dateSting2 = Tools.getNextMoth(Integer.parseInt(dateSting1_1_chuli[0]),
						Integer.parseInt(dateSting1_1_chuli[1]));
				// f and b are the year and month after the shown one, wrapping December to January
				// of the next year, used to find that month's last day.
				String f = (Integer.parseInt(dateSting1_1_chuli[1])==12?Integer.parseInt(dateSting1_1_chuli[0])+1:Integer.parseInt(dateSting1_1_chuli[0]))+"";
				int b;
				if(Integer.parseInt(dateSting1_1_chuli[1])==12){
					b = 1;
				}else{
					b = Integer.parseInt(dateSting1_1_chuli[1])+1;
				}
				int dateString2_maxMoth = Tools.getMaxDay(Integer.parseInt(f),b );
				yue_benyuan_jie = dateSting2+"/1"+"-"+dateSting2+"/"+dateString2_maxMoth;
				// Comparing whole labels detects that the step has reached the current month.
				if(yue_benyuan.equals(yue_benyuan_jie)){
					top_Date.setText(R.string.this_month);
					// Month queries pass day 1 and the last day unpadded, e.g. year-M-1 to
					// year-M-31.
					getDateByDay_fwq(benyue.replace("/", "-")+"-"+1, benyue.replace("/", "-")+"-"+temp,2);
				}else{
					top_Date.setText(yue_benyuan_jie);
					getDateByDay_fwq(dateSting2.replace("/", "-")+"-"+1, dateSting2.replace("/", "-")+"-"+dateString2_maxMoth,2);
				}
			}
			TipsToast.makeText_2(mContext, top_Date.getText().toString().trim(), Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	/**
	 * Mirrors nextDate backwards with no lower bound. From the today, this-week or this-month
	 * label it works out the previous period from the clock; otherwise it parses the label's first
	 * date and steps back from there.
	 */
	private void preDate() {
		switch (postion) {
		case 0:
			SimpleDateFormat sd1 = new SimpleDateFormat("yyyy/M/d");// 设置日期格式
			String dateString1 = sd1.format(new Date()); // new Date()为获取当前系统时间

			String[] time_temp = dateString1.split("/");
			// Yesterday is computed up front but used only when the label still reads today.
			String dateSting2 = Tools.getPreDay(Integer.parseInt(time_temp[0]),Integer.parseInt(time_temp[1]),Integer.parseInt(time_temp[2]));
			String top_DateString = top_Date.getText().toString().trim();
			if (getString(R.string.yundong_text1).equals(top_DateString)) {
				top_Date.setText(dateSting2);
				getDateByDay_fwq(dateSting2.replace("/", "-"), dateSting2.replace("/", "-"),0);
			} else {
				String [] time_temp2 = top_DateString.split("/");
				String dateSting3 = Tools.getPreDay(Integer.parseInt(time_temp2[0]),Integer.parseInt(time_temp2[1]),Integer.parseInt(time_temp2[2]));
				top_Date.setText(dateSting3);
				getDateByDay_fwq(dateSting3.replace("/", "-"), dateSting3.replace("/", "-"),0);
			}
			TipsToast.makeText_2(mContext, top_Date.getText().toString().trim(), Toast.LENGTH_SHORT).show();
			break;
		case 1:
			// Previous week bounds from CalendarUtil, used only when leaving this week.
			String monday = CalendarUtil.getPreviousWeekday();
			String sunday = CalendarUtil.getPreviousWeekSunday();
			String dateSting1_1 = top_Date.getText().toString().trim();
			if (getString(R.string.this_week).equals(dateSting1_1)) {
				top_Date.setText(monday + "-" + sunday);
				getDateByDay_fwq(monday.replace("/", "-"), sunday.replace("/", "-"),1);
			} else {

				String[] dateSting1_1_yuan = dateSting1_1.split("-");
				String[] dateSting1_1_temp = dateSting1_1_yuan[0].split("/");
				// The day before the shown week's start lies in the previous week, and
				// convertWeekByDate builds that week's label.
				String dateSting2_1 = Tools.getPreDay(Integer.parseInt(dateSting1_1_temp[0]),Integer.parseInt(dateSting1_1_temp[1]),Integer.parseInt(dateSting1_1_temp[2]));
				String dateSting2_1_temp = Tools.convertWeekByDate(Tools.string2date(dateSting2_1, "yyyy/M/d"));
				top_Date.setText(dateSting2_1_temp);
				String[] dateSting2_1_yuan2 = dateSting2_1_temp.split("-");
				getDateByDay_fwq(dateSting2_1_yuan2[0].replace("/", "-"), dateSting2_1_yuan2[1].replace("/", "-"),1);
			}
			TipsToast.makeText_2(mContext, top_Date.getText().toString().trim(), Toast.LENGTH_SHORT).show();
			break;
		case 2:
			String yue_benyuan = "";
			String yue_benyuan_jie = "";

			SimpleDateFormat yue_sd = new SimpleDateFormat("yyyy/M");// 设置日期格式
			String dateString1_yue = yue_sd.format(new Date()); // new Date()为获取当前系统时间

			String[] yue = dateString1_yue.split("/");

			// Previous month of the clock; the last-day lookup wraps January back to December of
			// the previous year.
			String dateSting2_yue1= Tools.getPreMoth(Integer.parseInt(yue[0]),Integer.parseInt(yue[1]));
			
			int yue_maxNexe = Tools.getMaxDay(Integer.parseInt(yue[1])==1?
					Integer.parseInt(yue[0])-1:Integer.parseInt(yue[0]), Integer.parseInt(yue[1])==1?12:Integer.parseInt(yue[1])-1);
			
			String yue_top_DateString = top_Date.getText().toString().trim();
			if (getString(R.string.this_month).equals(yue_top_DateString)) {
				yue_benyuan = dateSting2_yue1+"/1"+"-"+dateSting2_yue1+"/"+yue_maxNexe;
				top_Date.setText(yue_benyuan);
				getDateByDay_fwq(dateSting2_yue1.replace("/", "-")+"-"+1, dateSting2_yue1.replace("/", "-")+"-"+yue_maxNexe,2);
			} else {

				String[] dateSting1_1_yuan = yue_top_DateString.split("-");
				String[] dateSting1_1_chuli = dateSting1_1_yuan[0].split("/");
				// Same step back, starting from the shown label's year and month.
				String yue_benyuan_jie_2= Tools.getPreMoth(Integer.parseInt(dateSting1_1_chuli[0]),Integer.parseInt(dateSting1_1_chuli[1]));
				int yue_nextmaxday =Tools.getMaxDay(Integer.parseInt(dateSting1_1_chuli[1])==1?
						Integer.parseInt(dateSting1_1_chuli[0])-1:Integer.parseInt(dateSting1_1_chuli[0]), Integer.parseInt(dateSting1_1_chuli[1])==1?12:Integer.parseInt(dateSting1_1_chuli[1])-1);
				yue_benyuan_jie = yue_benyuan_jie_2+"/1"+"-"+yue_benyuan_jie_2+"/"+yue_nextmaxday;
				top_Date.setText(yue_benyuan_jie);
				getDateByDay_fwq(yue_benyuan_jie_2.replace("/", "-")+"-"+1, yue_benyuan_jie_2.replace("/", "-")+"-"+yue_nextmaxday,2);
			}
			TipsToast.makeText_2(mContext, top_Date.getText().toString().trim(), Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	/**
	 * Dash pattern used by showTime when seeding the picker's calendar.
	 */
	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Opens a date-wheel dialog seeded with today; on OK it sets the label to the today text or
	 * the chosen date and queries that single day. It leaves postion unchanged and is reached only
	 * through the date icon, which is visible only in day mode.
	 */
	private void showTime() {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		final View timepickerview = inflater.inflate(R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(getActivity());
		wheelMain = new WheelMain(timepickerview, getActivity());
		wheelMain.screenheight = screenInfo.getHeight();
		Calendar calendar = Calendar.getInstance();
		String time = calendar.get(Calendar.YEAR)+"/"+(calendar.get(Calendar.MONTH)+1)+"/"+calendar.get(Calendar.DAY_OF_MONTH);
		// The slash string is checked with yyyy/M/d but parsed with the dash pattern; if parse
		// throws, the exception is printed and the calendar keeps the current time it already
		// holds.
		if(JudgeDate.isDate(time, "yyyy/M/d" )){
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
		new AlertDialog.Builder(getActivity()).setTitle(R.string.secelct_time).setView(timepickerview)
				.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SimpleDateFormat sd1 = new SimpleDateFormat("yyyy/M/d");// 设置日期格式
						 String jint = sd1.format(new Date()); // new Date()为获取当前系统时间
						// Choosing today restores the today label, so nextDate then refuses to
						// step into the future; the match needs getTime to return the same
						// unpadded yyyy/M/d form.
						if(jint.equals(wheelMain.getTime())){
							top_Date.setText(R.string.yundong_text1);
						}else{
							top_Date.setText(wheelMain.getTime());
							// Only the non-today branch resets the period text to the day text.
							img_date_TZY.setText(R.string.public_tian);
						}

						// Slashes become dashes and equal bounds make a whole-day query with flag
						// 0.
						getDateByDay_fwq(wheelMain.getTime().replace("/", "-"), wheelMain.getTime().replace("/", "-"),0);
					}
				}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Top_Date_Img:
			showTime();
			break;
		case R.id.calendar_left:// 昨天
			preDate();
			break;
		case R.id.calendar_right:// 明天

			nextDate();
			break;

		case R.id.start_get_data:

			// Opens the same popup menu below run_title that the show button opens.
			showWindow(run_title);
			show.setBackgroundResource(R.drawable.title_more_up);
			break;
		case R.id.circleProgressBar:
			updateCircle();
			break;
		case R.id.public_tian:// 天
			getTzy(0);
			break;
		case R.id.public_zhou:// 周
			getTzy(1);
			break;
		case R.id.public_yue:// 月
			getTzy(2);
			break;
		default:
			break;
		}
	}
	/**
	 * 获取天周月
	 * @param postion_tzy 0 天  1 周  2 月
	 */
	private void getTzy(int postion_tzy){
		// Each case sets the tab backgrounds, sets the label to the current-period text that
		// nextDate treats as the upper bound, sets postion and the goal text, then queries today,
		// this week from CalendarUtil's Monday to its current weekday, or the whole current month.
		switch (postion_tzy) {
		case 0:// 天
			// The date picker icon is shown only in day mode.
			top_date_img.setVisibility(View.VISIBLE);
			top_Date.setText(R.string.yundong_text1);
			TipsToast.makeText_2(mContext, top_Date.getText().toString().trim(), Toast.LENGTH_SHORT).show();
			img_date_TZY.setText(R.string.public_tian);
			public_tian.setBackgroundResource(R.drawable.title_tab_left_sel);
			public_zhou.setBackgroundResource(R.drawable.title_tab_middle);
			public_yue.setBackgroundResource(R.drawable.title_tab_right);
			postion = 0;
			if("".equals(tian_mb) || tian_mb==null){ //天目标为null时
				yundong_mb.setText(getString(R.string.yundong_mbnodata1));
			}else{
				yundong_mb.setText(getString(R.string.week_the_target)+tian_mb+getString(R.string.yundong_text13));
			}
			// Today as yyyy-MM-dd; equal bounds make getDateByDay_fwq widen it to 00:00:00 through
			// 23:59:59.
			String date1 = Tools.date2string(new Date(), "yyyy-MM-dd");
			getDateByDay_fwq(date1, date1,0);
			break;
		case 1:// 周
			top_date_img.setVisibility(View.GONE);
			top_Date.setText(R.string.this_week);
			TipsToast.makeText_2(mContext, top_Date.getText().toString().trim(), Toast.LENGTH_SHORT).show();
			img_date_TZY.setText(R.string.public_zhou);
			public_tian.setBackgroundResource(R.drawable.title_tab_left);
			public_zhou.setBackgroundResource(R.drawable.title_tab_middle_sel);
			public_yue.setBackgroundResource(R.drawable.title_tab_right);
			postion = 1;
			if("".equals(zhou_mb) || zhou_mb==null){ //周目标为null时
				yundong_mb.setText(getString(R.string.yundong_mbnodata2));
			}else{
				yundong_mb.setText(getString(R.string.week_the_target)+zhou_mb+getString(R.string.yundong_text13));
			}


			String benzhou_1 =  CalendarUtil.getMondayOFWeek();
			String benzhou_2 =  CalendarUtil.getCurrentWeekday();
			getDateByDay_fwq(benzhou_1.replace("/", "-"), benzhou_2.replace("/", "-"),1);
			break;
		case 2:// 月
			top_date_img.setVisibility(View.GONE);
			top_Date.setText(R.string.this_month);
			TipsToast.makeText_2(mContext, top_Date.getText().toString().trim(), Toast.LENGTH_SHORT).show();
			img_date_TZY.setText(R.string.public_yue);
			public_tian.setBackgroundResource(R.drawable.title_tab_left);
			public_zhou.setBackgroundResource(R.drawable.title_tab_middle);
			public_yue.setBackgroundResource(R.drawable.title_tab_right_sel);
			postion = 2;
			if("".equals(yue_mb) || yue_mb==null){ //月目标为null时
				yundong_mb.setText(getString(R.string.yundong_mbnodata3));
			}else{
				yundong_mb.setText(getString(R.string.week_the_target)+yue_mb+getString(R.string.yundong_text13));
			}

			// yyyy-M gives an unpadded month, matching the year-M-day form the arrow-driven month
			// queries use.
			SimpleDateFormat yue_sd6 = new SimpleDateFormat("yyyy-M");// 设置日期格式
			String benyue = yue_sd6.format(new Date()); // new Date()为获取当前系统时间
			String [] temp = benyue.split("-");
			int maxYue = Tools.getMaxDay(Integer.parseInt(temp[0]), Integer.parseInt(temp[1]));
			// Queries day 1 to the month's last day, e.g. a 31-day month runs from year-M-1 to
			// year-M-31.
			getDateByDay_fwq(benyue+"-"+1, benyue+"-"+maxYue,2);
			break;
		default:
			break;
		}

	}
	
	/**
	 * Cycles the ring's centre through four pages on each tap: postion_Circle holds the page to
	 * show next, and indexCircle records the page shown so the summary response can refresh it.
	 * Pages 2 and 3 parse the calorie text as a double, so they depend on it holding a number.
	 */
	private void updateCircle(){
		switch (postion_Circle) {
		case 0:
			postion_Circle = 1;
			indexCircle = 0;
			img_circle_button.setVisibility(View.VISIBLE);
			img_circle_button1.setVisibility(View.GONE);
			img_circle_button2.setVisibility(View.GONE);
			break;

		case 1:
			postion_Circle = 2;
			indexCircle = 1;
			img_circle_button.setVisibility(View.GONE);
			img_circle_button1.setVisibility(View.VISIBLE);
			img_circle_button2.setVisibility(View.GONE);
			break;
		case 2:
			postion_Circle = 3;
			indexCircle = 2;
			img_circle_button.setVisibility(View.GONE);
			img_circle_button1.setVisibility(View.GONE);
        	img_circle_button2.setVisibility(View.VISIBLE);
        	
        	// Rice page: the calorie figure divided by 115 and passed to Tools.decimalTo2 with 2,
        	// e.g. 230.0 gives 2.0.
        	double xh_cll = Double.parseDouble(yundong_cll.getText().toString().trim())/115;
        	double xh_cll1 = Tools.decimalTo2(xh_cll, 2);
        	img_rice_meat.setBackgroundResource(R.drawable.run_food_rice);
        	xh_number.setText(getString(R.string.equal_to)+xh_cll1+getString(R.string.bowl));
			break;
		case 3:
			// From page 3 the cycle wraps to 0, so the next tap shows the first page again.
			postion_Circle = 0;
			indexCircle = 3;
			img_circle_button.setVisibility(View.GONE);
			img_circle_button1.setVisibility(View.GONE);
        	img_circle_button2.setVisibility(View.VISIBLE);
        	double cll =  Double.parseDouble(yundong_cll.getText().toString().trim());
        	
			img_rice_meat.setBackgroundResource(R.drawable.run_food_meat);
        	// Meat page: the calorie figure divided by 7700 with two places, e.g. 385.0 gives
        	// 0.05.
        	double xh_cll2 = Tools.decimalTo2(cll/7700, 2);
			xh_number.setText(getString(R.string.equal_to)+xh_cll2+getString(R.string.kg));
			break;
		default:
			break;
		}
	}


	/**
	 * 获取某天时间的数据
	 * 
	 * @param date1
	 *            开始时间
	 * @param date2
	 *            结束时间
	 * @return 步数
	 */
	public int geDateByBenDi(String date1, String date2) {
		// Only a null or empty date2 reads local rows for date1; any other date2 leaves every
		// total at zero, so the texts show the zero state. step, calorie and mile are summed over
		// the rows, while cs takes the row count carried on each row.
		int step = 0,calorie = 0,mile = 0,cs = 0;
		if ("".equals(date2) || date2 == null) { // date2为空为查本地数据库
			
			ArrayList<Run> listRun = getDateOfRun(date1, date2);

			if (listRun != null && listRun.size() > 0) {
				for (int i = 0; i < listRun.size(); i++) {
					step = step + listRun.get(i).getStep();
					calorie = calorie + listRun.get(i).getCalorie();
					mile = mile + listRun.get(i).getMile();
					cs = listRun.get(i).getCs();
				}
			}

		}
		// Zero rows show the zero texts; otherwise calorie and mile are divided by 1000 and shown
		// with one place, e.g. 12000 becomes 12.0.
		if(cs==0){
			yundong_bushu.setText("0");
			yundong_cll.setText("0.0");
			yundong_lc.setText("0.0");
		}else{
			yundong_bushu.setText(step + "");
			yundong_cll.setText(Tools.decimalTo2(calorie / 1000f, 1)+ "");
			yundong_lc.setText(Tools.decimalTo2(mile / 1000f, 1)+ "");
		}
		return step;

	}
	
	/**
	 * 获取传入时间的步数数据
	 * 
	 * @param timemin
	 * @param timemax
	 */
	private void getDateByDay_fwq(String timemin, String timemax,int flag) {
		String date1 = "", date2 = "";
		date1 = timemin;
		date2 = timemax;
		// A single-day range gets times appended; %20 is a percent-encoded space, so the server
		// sees year-M-d 00:00:00 to year-M-d 23:59:59. Week and month ranges keep bare dates.
		if (date1.equals(date2)) {
			date1 += "%2000:00:00";
			date2 += "%2023:59:59";
		}


		if (("".equals(url) || url == null)) {
			TipsToast.makeText_2(MyApplication.getInstance(), getString(R.string.no_login_no_userdata),
					Toast.LENGTH_SHORT).show();
		}else{
			String url1 = url + "&bin_time=" + date1 + "&end_time=" + date2 ;

			// The record-list URL ends with page= and must be set before getmoremessages, which
			// reads mUrl.
			mUrl = mGetHealthDataUrl + "&bin_time=" + date1 + "&end_time=" + date2 + "&page=";
			
			// Clearing and notifying first keeps the adapter and list in step while new records
			// load; the list stays hidden until records arrive.
			mHealthDataLists.clear();
			if(mLineAdapt!=null){
				mLineAdapt.notifyDataSetChanged();
			}
			mRunDataList.setVisibility(View.GONE);
			getmoremessages();
			// Checked after getmoremessages, which makes its own network check and shows its own
			// tip, so offline both tips can appear.
			if(!MyHttpRequest.isNetworkConnected(mContext)){
				TipsToast.makeText_2(mContext, mContext.getString(R.string.network_errors), Toast.LENGTH_SHORT).show();
				return;
			}
			
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET,url1, null, new Response.Listener<JSONObject>() {  
                @Override  
                public void onResponse(JSONObject jsonObject) {  
                	try {
						// Only result 0 updates anything; any other result leaves the previous
						// texts in place.
						if("0".equals(jsonObject.getString("result"))){
							// All four fields arrive as strings; a missing or non-numeric one
							// throws and stops the update before any text changes.
							int step = Integer.parseInt(jsonObject.getString("step"));
							double calorie = Double.parseDouble(jsonObject.getString("calo"));
							int mile = Integer.parseInt(jsonObject.getString("mile"));
							int cs = Integer.parseInt(jsonObject.getString("count"));
							if(cs==0){
								yundong_bushu.setText("0");
								yundong_cll.setText("0.0");
								yundong_lc.setText("0.0");
							}else{
								yundong_bushu.setText(String.valueOf(step));
								yundong_cll.setText(Tools.decimalTo2(calorie / 1000f, 1)+ "");
								yundong_lc.setText(Tools.decimalTo2(mile / 1000f, 1)+ "");
							}
							// The ring target follows postion at response time, so switching tabs
							// while a request is pending measures this total against the new
							// period's goal.
							switch (postion) {
							case 0:
								updateView_tian(step);
								break;
							case 1:
								updateView_zhou(step);
								break;
							case 2:
								updateView_yue(step);
								break;
							default:
								break;
							} 
							// Refreshes the rice or meat page if it is showing, reading the
							// calorie text just set above, so this must stay after those setText
							// calls.
							switch (indexCircle) {
							case 2:
					        	double xh_cll = Double.parseDouble(yundong_cll.getText().toString().trim())/115;
					        	double xh_cll1 = Tools.decimalTo2(xh_cll, 2);
					        	img_rice_meat.setBackgroundResource(R.drawable.run_food_rice);
					        	xh_number.setText("约等于"+xh_cll1+"碗");
								break;
								
							case 3:
					        	double cll =  Double.parseDouble(yundong_cll.getText().toString().trim());
					        	
					        	double xh_cll2 = cll/7700;
								img_rice_meat.setBackgroundResource(R.drawable.run_food_meat);
								xh_number.setText("约等于"+Tools.decimalTo2(xh_cll2, 2)+"千克");
								break;
							default:
								break;
							}
							
						
							
							// Saves what is on screen, including the label and the ring percent
							// without its % sign; the ring text is read now, while the animation
							// started above may still be moving it.
							preEditor1 = preferences1.edit();
							preEditor1.putString("bushu",yundong_bushu.getText().toString().trim());
							preEditor1.putString("cll",yundong_cll.getText().toString().trim());
							preEditor1.putString("lc",yundong_lc.getText().toString().trim());
							preEditor1.putString("date",top_Date.getText().toString().trim());
							preEditor1.putString("bfb", img_baifebi.getText().toString().replace("%", "").trim());
							preEditor1.commit();
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}  
                }  
            }, new Response.ErrorListener() {  
                @Override  
                public void onErrorResponse(VolleyError error) { 
                    System.out.println("sorry,Error："+error);  
                	TipsToast.makeText_2(mContext, mContext.getResources().getString(R.string.geting_error),
        					Toast.LENGTH_SHORT).show();
                }  
            });
			// Tagged with the fragment so onDestroy cancels it if still queued.
			jsonObjectRequest.setTag(this);
			MyApplication.requestQueue.add(jsonObjectRequest);
		}
	}
	
	/**
	 * 获取指定日期的数据
	 * 
	 * @param date1
	 * @param date2
	 * @return
	 */
	private ArrayList<Run> getDateOfRun(String date1, String date2) {
		// Reads every local sport row for mid whose datetime text falls within date1's whole day,
		// plus a COUNT(*) over the same condition; date1 is joined with 00:00:00 and 23:59:59 for
		// a text between comparison.
		Cursor cursor = dBTool.get("select * from sport where ( datetime between '" + date1
				+ " 00:00:00' AND '" + date1 + " 23:59:59') and mid = " + mMid);
		Cursor cursor3 = dBTool.get("select COUNT(*) from sport where ( datetime between '" + date1
				+ " 00:00:00' AND '" + date1 + " 23:59:59') and mid = " + mMid);
		ArrayList<Run> list_run = new ArrayList<Run>();
		// An empty result leaves the cursor after the last row at once, so the loop adds nothing;
		// the count cursor has its single row either way.
		cursor.moveToFirst();
		cursor3.moveToFirst();
		while (!cursor.isAfterLast()) {
			Run run = new Run();
			// Columns are read by position, 5 calorie, 1 mid, 6 mile, 3 step and 9 upload flag, so
			// the sport table's column order must not change.
			run.setCalorie(cursor.getInt(5));
			run.setMid(cursor.getString(1));
			run.setMile(cursor.getInt(6));
			run.setStep(cursor.getInt(3));
			run.setUpload_ok(cursor.getInt(9));
			// Every run carries the same total count, which geDateByBenDi uses to tell zero rows
			// from some.
			run.setCs(cursor3.getInt(0));
			list_run.add(run);
			cursor.moveToNext();
		}
		cursor.close();
		cursor3.close();
		return list_run;
	}
	
	// 获取运动记录列表
		private void getmoremessages() {
			// Fetches the records for the URL in mUrl and appends them to mHealthDataLists; the
			// no-data view is shown first and hidden only when the response has records.
			GetHealthDataUrl = mUrl;

			mHomesportNodata.setVisibility(View.VISIBLE);
			
			if (! MyHttpRequest.isNetworkConnected(MyApplication.getInstance())) {
				TipsToast.makeText_2(MyApplication.getInstance(), MyApplication.getInstance().getString(R.string.network_errors),
						Toast.LENGTH_SHORT).show();
				return;
			}
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET,GetHealthDataUrl, null, new Response.Listener<JSONObject>() {  
                @Override  
                public void onResponse(JSONObject jsonObject) {  
                	try {
                		String result = jsonObject.getString("result");
    					if ("0".equals(result)) {
    						
    						// Each datas entry must have every key read below; one missing key
    						// throws JSONException, which stops the loop and shows the request
    						// error while keeping the records already added.
    						JSONArray jsonArray  = jsonObject.getJSONArray("datas");
    						if(jsonArray.length()>0){
    							mRunDataList.setVisibility(View.VISIBLE);
    							mHomesportNodata.setVisibility(View.GONE);
    							for(int i=0;i<jsonArray.length();i++){
    								JSONObject dataObject = jsonArray.getJSONObject(i);
    								
    								
    								mHealthDataBean = new UserBean();
    								mHealthDataBean.setId(dataObject.getString("id"));
    								mHealthDataBean.setCount(dataObject.getString("calo"));
    								mHealthDataBean.setType(dataObject.getString("type"));
    								mHealthDataBean.setDatetime(dataObject.getString("datetime"));
    								mHealthDataBean.setContext(dataObject.getString("step"));
    								mHealthDataBean.setFlag(dataObject.getString("mile"));
    								// times becomes score, which toShare reads as seconds; mile
    								// becomes flag and step becomes context, which toShare sends
    								// as lc and step.
    								mHealthDataBean.setScore(dataObject.getString("times"));
    								// gpx, lat_of and lon_of feed the share path: an empty gpx
    								// means no track, and the two offsets are added to every
    								// parsed point.
    								mHealthDataBean.gpxName = dataObject.getString("gpx");
    								mHealthDataBean.lat = dataObject.getString("lat_of");
    								mHealthDataBean.lon = dataObject.getString("lon_of");
    								mHealthDataLists.add(mHealthDataBean);

							}
    							
							if(mLineAdapt!=null){
								mLineAdapt.notifyDataSetChanged();
							}
						
    							} else {
    								// An empty datas array with no records yet shows the no-data
    								// view; with records already present it tells the user all
    								// have been loaded.
    								if(mHealthDataLists.size() ==0){
										mRunDataList.setVisibility(View.GONE);
										mHomesportNodata.setVisibility(View.VISIBLE);
									}else{
										if(isAdded()){
											TipsToast.makeText_2(MyApplication.getInstance(), 
													MyApplication.getInstance().getResources().getString(R.string.is_get_all),Toast.LENGTH_SHORT).show();	
										}
										mRunDataList.setVisibility(View.VISIBLE);
										mHomesportNodata.setVisibility(View.GONE);
									}
    							}
    						
    					} else {
    						// isAdded guards the tips because the response can arrive after the
    						// fragment is detached.
    						if(isAdded()){
									TipsToast.makeText_2(
										MyApplication.getInstance(),
										MyApplication.getInstance().getResources()
												.getString(R.string.request_error), Toast.LENGTH_SHORT).show();	
								}
    					}
                	} catch (JSONException e) {
                		if(isAdded()){
							TipsToast.makeText_2(
								MyApplication.getInstance(),
								MyApplication.getInstance().getString(R.string.request_error), Toast.LENGTH_SHORT).show();	
						}
                	}
                }  
            }, new Response.ErrorListener() {  
                @Override  
                public void onErrorResponse(VolleyError error) {  
                	TipsToast.makeText_2(mContext, mContext.getResources().getString(R.string.geting_error),Toast.LENGTH_SHORT).show();
                }  
            });
			jsonObjectRequest.setTag(this);
			MyApplication.requestQueue.add(jsonObjectRequest);
		}
		
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	private Button show;//更多按钮
	private LinearLayout run_title;

	/**
	 * Opened lazily in init and closed in onDestroy.
	 */
	DBTool dBTool = null;

	/**
	 * Created on the first showWindow call and kept for reuse; it is null until then, which the
	 * show button's isShowing check allows for.
	 */
	PopupWindow popup;
	boolean isShow = false;
	
	ScrollView note_scrollview;
	
	String weather_url;
	
	/**
	 * Replaced with a fresh list for each share and passed as a Serializable extra, so its
	 * LatLngBean elements must be serialisable.
	 */
	ArrayList<LatLngBean> points_Transfer = new ArrayList<LatLngBean>();
	
	/**
	 * 下载gpx文件
	 * 
	 * @param bean
	 */
	private void downGpx(final UserBean bean) {
		// Does nothing unless external storage is mounted. A file already in the cache is parsed
		// at once; otherwise, when online, an empty file is created, filled in the background and
		// then parsed. If parsing throws, the file is deleted so the next tap downloads it again
		// instead of reparsing a bad copy.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
		} else {
			/** 查询SD卡上有没有gpx文件，没有则下载；有，则解析**/
			String FILENAME = bean.gpxName;
			// A name with a .. segment is refused, so no file is opened or downloaded.
			if (!isInCacheFolder(FILENAME)) {
				return;
			}
			mDownFileUrl = URLConst.DOWN_GPXFILE + FILENAME;
			final String downFileUrl = mDownFileUrl;
			// The record's gpx name is resolved inside fileCache's folder, and the download URL is
			// the base URL plus that same name.
			final File file = fileCache.getFile(FILENAME);
			/** 判断有没有该路径文件 **/
			boolean isExists = file.exists();
			if (!isExists) {
				if (!MyHttpRequest.isNetworkConnected(getActivity())) {
					TipsToast.makeText_2(MyApplication.getInstance(), getString(R.string.no_net), Toast.LENGTH_SHORT).show();
				} else{
					new AsyncTask<Void, Void, Void>() {
						
	
						protected void onPreExecute() {
							super.onPreExecute();
							try {
								// Created on the UI thread before the download, so the file exists
								// even if downloadFile fails; a failed download then reaches the
								// parser and, if that throws, the delete below.
								file.createNewFile();
							} catch (IOException e) {
								e.printStackTrace();
							};
						};
						
						@Override
						protected Void doInBackground(Void... params) {
							MyHttpRequest.downloadFile(downFileUrl, file);
							System.out.println("下载文件URL："+downFileUrl);
							return null;
						}
						
						protected void onPostExecute(Void result) {
							super.onPostExecute(result);
							try {
								// Runs on the UI thread after the download, so the startActivity
								// in pullGpxFile is called from the main thread.
								pullGpxFile(bean);
							} catch (Exception e) {
								e.printStackTrace();
								file.delete();
							}
						};
					}.execute();
				}
			}else{
				try {
					pullGpxFile(bean);
				} catch (Exception e) {
					e.printStackTrace();
					file.delete();
				}
			}
		}
	}
	
	/**
	 * gpx文件名不能含有上级目录
	 */
	private static boolean isInCacheFolder(String name) {
		// Splits on both slash and backslash and rejects any segment equal to two dots; e.g.
		// a/../b.gpx is rejected while track.gpx and a/b.gpx pass. toShare routes null and empty
		// names elsewhere, so the name here is non-empty.
		for (String part : name.split("[/\\\\]")) {
			if ("..".equals(part)) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Points from the last parsed GPX file, replaced on each parse.
	 */
	private List<GpxBean> mGpxBeans;
	private LatLngBean mLatLng;
	/**
	 * Each parsed point is shifted by the record's lat_of and lon_of before it is added, so the
	 * GPX file holds positions relative to that offset. A parse failure propagates to the caller,
	 * which logs it and deletes the file, so the share screen is then not opened.
	 */
	private void pullGpxFile(UserBean bean) throws Exception{
		// A fresh list per call, so points from an earlier record are not carried into this share.
		points_Transfer = new ArrayList<LatLngBean>();
		File file = fileCache.getFile(bean.gpxName);
		InputStream is = new FileInputStream(file);
		PullGpxParser parser = new PullGpxParser();
		try {
			mGpxBeans = parser.parse(is);
		} finally {
			// The stream is closed even when parse throws; the exception still reaches the caller.
			is.close();
		}
		for (int i = 0; i < mGpxBeans.size(); i++) {
			 // Both offsets must parse as doubles, or NumberFormatException reaches the caller,
			 // which deletes the file.
			 mLatLng = new LatLngBean(Double.valueOf(mGpxBeans.get(i).getLat()) + Double.parseDouble(bean.lat), Double.valueOf(mGpxBeans.get(i).getLon()) + Double.parseDouble(bean.lon));
			points_Transfer.add(mLatLng);
		}
		share.putExtra("points_Transfer", points_Transfer);
		startActivity(share);
	}
	
	/**
	 * Maps the weather response's numeric CODE to a drawable, with several codes sharing one icon;
	 * any code not listed, such as 31 or anything below 0 or above 47, keeps the icon_weather_31
	 * default.
	 */
	private int getWeatherCode(int code) {
		int resCode = R.drawable.icon_weather_31;
		switch (code) {
		case 0:
		case 1:
		case 2:
		case 3:
			resCode = R.drawable.icon_weather_0;
			break;
		case 4:

			resCode = R.drawable.icon_weather_04;
			break;
		case 5:
			resCode = R.drawable.icon_weather_05;
			break;
		case 6:

			resCode = R.drawable.icon_weather_06;
			break;
		case 7:
		case 8:
			resCode = R.drawable.icon_weather_07;
			break;
		case 9:

			resCode = R.drawable.icon_weather_09;
			break;
		case 10:
			resCode = R.drawable.icon_weather_10;
			break;

		case 11:
		case 12:
			resCode = R.drawable.icon_weather_11;
			break;
		case 13:
			resCode = R.drawable.icon_weather_13;
			break;
		case 14:

			resCode = R.drawable.icon_weather_14;
			break;
		case 15:

		case 16:
			resCode = R.drawable.icon_weather_16;
			break;
		case 17:
		case 18:
		case 19:
			resCode = R.drawable.icon_weather_17;
			break;
		case 20:
			resCode = R.drawable.icon_weather_20;
			break;
		case 21:
		case 22:
		case 23:
			resCode = R.drawable.icon_weather_23;
			break;
		case 24:
		case 25:
			resCode = R.drawable.icon_weather_25;
			break;
		case 26:
			resCode = R.drawable.icon_weather_26;
			break;
		case 27:
			resCode = R.drawable.icon_weather_27;
			break;
		case 28:
		case 29:
		case 30:
			resCode = R.drawable.icon_weather_30;
			break;
		case 32:
		case 33:
		case 34:
			resCode = R.drawable.icon_weather_34;
			break;
		case 35:
		case 36:
			resCode = R.drawable.icon_weather_36;
			break;
		case 37:
			resCode = R.drawable.icon_weather_37;
			break;
		case 38:
		case 39:
		case 40:
			resCode = R.drawable.icon_weather_40;
			break;
		case 41:
		case 42:
		case 43:
			resCode = R.drawable.icon_weather_43;
			break;
		case 44:
			resCode = R.drawable.icon_weather_44;
			break;
		case 45:
		case 46:
		case 47:
			resCode = R.drawable.icon_weather_46;
			break;

		default:
			break;
		}
		return resCode;
	}
	
	
	/**
	 * Shows the menu popup below parent, sized to the display height minus parent's height. The
	 * PopupWindow is built only on the first call; later calls reuse it with the content view and
	 * height given then.
	 */
	private void showWindow(View parent) {
		View view = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_top, null);

		RelativeLayout v = (RelativeLayout) view.findViewById(R.id.rootLayout);
		int height =  getActivity().getWindow().getWindowManager().getDefaultDisplay().getHeight();
		int parentH = parent.getHeight();
		// Alpha 90 out of 255 makes the root background mostly transparent.
		v.getBackground().setAlpha(90); // 设置背景透明度

		v.setFocusable(true);
		v.setFocusableInTouchMode(true);
		// A touch handled by the root layout dismisses the popup; returning false leaves the event
		// unconsumed.
		v.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				popup.dismiss();
				return false;

			}
		});

		 if (popup == null)
		popup = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT,
						height- parentH, true);
		// Set again on every call; a dismissal by any route sets isShow false and restores the
		// show button's down arrow.
		popup.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				isShow = false;
				show.setBackgroundResource(R.drawable.title_more_down);
			}
		});
		
		// One Intent is shared by the three options; each sets its own target class before
		// starting it.
		final Intent intent = new Intent();
		view.findViewById(R.id.popup_sport).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				intent.setClass(mContext, SportsActivity.class);
				startActivity(intent);
				popup.dismiss();
				
			}
		});
		view.findViewById(R.id.popup_sny).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				intent.setClass(mContext, SnyBtDateActivity.class);
				startActivity(intent);
				popup.dismiss();
			}
		});

		view.findViewById(R.id.popup_heart).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				intent.setClass(mContext, HeartActivity.class);
				startActivity(intent);
				popup.dismiss();
			}
		});

		// Focusable with outside touches allowed, plus a background drawable, lets a tap outside
		// the popup close it.
		popup.setFocusable(true);
		// 设置PopupWindow外部区域是否可触摸
		popup.setOutsideTouchable(true);
		// 设置非PopupWindow区域可触摸

 	 	popup.setBackgroundDrawable(new BitmapDrawable());

		WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		int xpos = windowManager.getDefaultDisplay().getWidth() / 2 - popup.getWidth() / 2;

		// Dropped below parent with an 80-pixel horizontal offset.
		popup.showAsDropDown(parent,80,0);


	}
	
/**
 * Ring scale, and the progress value the progress listener compares with it.
 */
private int max = 100, progress = 0;
	
	/**
	 * Releases what onCreateView, init and onStart set up: queued requests tagged with this
	 * fragment, the location client, the database and the refresh receiver.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		MyApplication.requestQueue.cancelAll(this);
		if (mlLocationClient != null) {
			mlLocationClient.unRegisterLocationListener(myListener);
			mlLocationClient.stop();
		}
		if (dBTool != null) {
			dBTool.close();
		}
		MyApplication.getInstance().unregisterReceiver(isRefreshReceiver);
	}
	

	/**
	 * Reloads today's day-mode data through resumeDate when the update broadcast arrives, which
	 * also rereads the mid and goals.
	 */
	private class IsRefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The switch on the action's hash picks the case and equals then confirms the exact
			// string, since different strings can share a hash.
			switch (action.hashCode()) {
			case -1351592736:// com.fenvatra.sports.update
				if (action.equals("com.fenvatra.sports.update") && intent != null) {
					resumeDate();
				}
				break;
			default:
				break;
			}
		}

	}
}

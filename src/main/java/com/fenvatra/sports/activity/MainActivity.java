/*
 * Hosts the app's main screen: a bottom tab bar whose buttons switch pages held in one fragment
 * container, red badge dots for messages and the discover page, and a popup that picks among the
 * home sub-pages. onCreate opens the local database, registers DotsStateReceiver, checks the
 * stored profile and shows the home tab. Each onResume with a stored mid starts the local uploads
 * through BluetoothUtil and polls the server for badge counts. That reply can reload the device
 * table through getPacakagesByServer. Login, logout and badge broadcasts reach the same receiver,
 * which updates the badges or rebuilds every page.
 */
package com.fenvatra.sports.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fenvatra.sports.R;
import com.fenvatra.sports.app.MyApplication;
import com.fenvatra.sports.app.URLConst;
import com.fenvatra.sports.db.DBTool;
import com.fenvatra.sports.service.ReportAddressService;
import com.fenvatra.sports.util.BluetoothUtil;
import com.fenvatra.sports.util.TipsToast;
import com.fenvatra.sports.view.FoundView;
import com.fenvatra.sports.view.HomeHeart;
import com.fenvatra.sports.view.HomeRun;
import com.fenvatra.sports.view.HomeSit;
import com.fenvatra.sports.view.HomeSleep;
import com.fenvatra.sports.view.HomeWeight;
import com.fenvatra.sports.view.MySelfView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint is silenced for the popup's touch listener, which never calls performClick, and for
 * inflating the popup layout with a null parent.
 */
@SuppressLint({ "ClickableViewAccessibility", "InflateParams" })
public class MainActivity extends FragmentActivity implements OnClickListener {
	
	// DotsStateReceiver reads the int extras message, friend_request and activity from this
	// action, and passes them on under UPDATE_DOTS_STATE_FOUND.
	public final static String UPDATE_DOTS_STATE_MAIN = "com.fenvatra.sports.main.dots_state";//主菜单个界面红点刷新
	// The receiver rebroadcasts the counts under this action with the same three extras.
	public final static String UPDATE_DOTS_STATE_FOUND = "com.fenvatra.sports.found.dots_state";//发现界面红点刷新
	public final static String UPDATE_DOTS_STATE = "com.fenvatra.sports.dots_state";//主菜单个界面红点设置
	
	// Sent by the receiver after it handles RECEIVERACITON_LONGINOUT, so the discover page can
	// clear its own state.
	public final static String RECEIVERACITON_LONGINOUT_TOFOUND = "com.fenvatra.sports.found.loginout";//退出登录发广播到发现界面
	public final static String RECEIVERACITON_LONGINOUT = "com.fenvatra.sports.loginout";//退出
	// When this arrives, every cached page is removed and rebuilt for the new user.
	public final static String RECEIVERACITON_LONGINOK = "com.fenvatra.sports.loginok";//登录
	public final static String UPDATE_ADDER_SOMESING = "com.fenvatra.sports.targerpotion.update";//目标定位更新
	public final static String RECEIVERACITON_UPDATEDATA = "com.fenvatra.sports.update";//数据更新
	// Registered in onCreate and unregistered in onDestroy; despite its name it holds the badge
	// and login receiver.
	private DotsStateReceiver bluetoothReceiver = null;
	BluetoothUtil bluetoothUtil = null;
	// Anchor for the popup; its height is subtracted from the screen height to size the popup.
	FrameLayout fmpan;
	/** 点击出现PopupWindow */
	PopupWindow popup;
	/** 弹出窗口是否显示 */
	public boolean isReverse = false;
	/** 首页子页面标记,0~4分别表示运动、睡眠、心率、久坐、体重页面 */
	private int whichPage = 0;
	/** 底部菜单图标及字体 */
	FrameLayout home_img, home_add_layout, group_img, rank_img, more_img;
	// Icon of the centre button; it switches to the down drawable while the popup is open and back
	// to the sel drawable on dismiss.
	ImageView homeAdd;
	// message_dots and find_dots are badges, made visible only when their counts are above zero.
	TextView home_text, group_text, rank_text, more_text,message_dots,find_dots;

	Context mContext = null;

	// Opened in onCreate before any query; onResume's callback reads the device table through it
	// and getPacakagesByServer rewrites it.
	private DBTool dBTool = null;
	ContentResolver contentResolver;
	
	protected MyApplication app;
	
	public SharedPreferences preferences; 
	private String mMid;

	// Gates all of onResume's server work; nothing in this class sets it to false.
	boolean flag = true;
	// Set by onResume's row scan once the device table has a row; nothing in this class resets it,
	// so later resumes skip the empty-table fetch.
	boolean isHaveData = false;

	// Time in milliseconds of the last back press that showed the quit tip; a second press within
	// 2000 ms of it exits.
	private long exitTime = 0;
	
	// Each page is created on first selection and then kept; null means it has not been added to
	// the container yet.
	HomeRun homeRun = null;
	HomeSleep homeSleep = null;
	HomeHeart homeHeart = null;
	HomeSit homeSit = null;
	HomeWeight homeWeight = null;
	FoundView foundView = null;
	MyMessageActivity myMessageActivity = null;
	MySelfView mySelfView = null;
	FragmentManager fragmentManager = null;

	// Tab ids used by selectItem and initTobBg; TAB_HELS only highlights the centre button and has
	// no page of its own in selectItem.
	public final static int TAB_HOME = 0;
	public final static int TAB_RANK = 1;
	public final static int TAB_HELS = 2;
	public final static int TAB_GROUP = 3;
	public final static int TAB_MORE = 4;
	
	// Built from the current mid in onResume and again on login.
	private String run_url;
	private String sleep_url;
	// Created in onCreate; onResume's response callback stores the badge counts through it.
	private SharedPreferences.Editor mSpEditor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		mContext = this;
		// The database must be open before onResume's callback queries the device table.
		dBTool = new DBTool(mContext);
		dBTool.open();
		bluetoothUtil = new BluetoothUtil(this);
		contentResolver = MyApplication.getInstance().getContentResolver();
		preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		fragmentManager = this.getSupportFragmentManager();
		// onReceive runs on the main thread, so it cannot run before onCreate returns and initView
		// has set the badge views it touches.
		if(bluetoothReceiver == null){
			bluetoothReceiver = new DotsStateReceiver();
		}
		IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(RECEIVERACITON_LONGINOK);
        intentFilter.addAction(RECEIVERACITON_UPDATEDATA);
        intentFilter.addAction(UPDATE_DOTS_STATE_MAIN);
        intentFilter.addAction(RECEIVERACITON_LONGINOUT);
        registerReceiver(bluetoothReceiver, intentFilter);
        app = (MyApplication)getApplication();
		// Registering with the application lets onKeyDown close all tracked activities through
		// app.exit().
		app.addActivity(this);
        
		initView();

		/* check personal data */
		if (preferences.getString("weight", "0").equals("0")
				|| preferences.getString("height", "0").equals("0")
				|| preferences.getString("feet_walk", "0").equals("0")
				|| preferences.getString("feet_run", "0").equals("0")
				|| "0".equals(preferences.getString("zhou_mb", "0"))
				|| "0".equals(preferences.getString("yue_mb", "0"))
				|| "0".equals(preferences.getString("tian_mb", "0"))) {
			startActivity(new Intent(MainActivity.this, SexActivity.class));
		}
		CheckForUpdatesActivity.indx = 1; //程序启动检查更新标识符
		CheckForUpdatesActivity.checkforupdate(this);//检测版本
		
		// Obtained here, before the first onResume, so the request callback can always write
		// through it.
		mSpEditor = preferences.edit();
		
		// whichPage is still 0 here, so the run page is the first page shown.
		selectItem(TAB_HOME);

	}

	private void initView() {

		fmpan = (FrameLayout) findViewById(R.id.tab1);

		home_add_layout = (FrameLayout) findViewById(R.id.home_add_layout);
		homeAdd = (ImageView) findViewById(R.id.home_add);

		home_img = (FrameLayout) findViewById(R.id.home_img);
		group_img = (FrameLayout) findViewById(R.id.group_img);
		rank_img = (FrameLayout) findViewById(R.id.rank_img);
		more_img = (FrameLayout) findViewById(R.id.more_img);

		home_img.setOnClickListener(this);
		group_img.setOnClickListener(this);
		rank_img.setOnClickListener(this);
		more_img.setOnClickListener(this);
		home_add_layout.setOnClickListener(this);

		home_text = (TextView) findViewById(R.id.home_text);
		group_text = (TextView) findViewById(R.id.group_text);
		rank_text = (TextView) findViewById(R.id.rank_text);
		more_text = (TextView) findViewById(R.id.more_text);
		message_dots = (TextView) findViewById(R.id.message_dots);
		find_dots = (TextView) findViewById(R.id.find_dots);
	}

	/**
	 * 底部菜单切换背景
	 * 
	 * @param which
	 *            选中的菜单标记
	 */
	private void initTobBg(int which) {
		// The selected item gets the darker green #4c982b and the other four get #6ec538; any
		// other value leaves every background unchanged.
		switch (which) {
		case TAB_HOME:
			home_img.setBackgroundColor(Color.parseColor("#4c982b"));
			group_img.setBackgroundColor(Color.parseColor("#6ec538"));
			rank_img.setBackgroundColor(Color.parseColor("#6ec538"));
			more_img.setBackgroundColor(Color.parseColor("#6ec538"));
			home_add_layout.setBackgroundColor(Color.parseColor("#6ec538"));
			break;
		case TAB_RANK:
			home_img.setBackgroundColor(Color.parseColor("#6ec538"));
			group_img.setBackgroundColor(Color.parseColor("#6ec538"));
			rank_img.setBackgroundColor(Color.parseColor("#4c982b"));
			more_img.setBackgroundColor(Color.parseColor("#6ec538"));
			home_add_layout.setBackgroundColor(Color.parseColor("#6ec538"));
			break;
		case TAB_HELS:
			home_img.setBackgroundColor(Color.parseColor("#6ec538"));
			group_img.setBackgroundColor(Color.parseColor("#6ec538"));
			rank_img.setBackgroundColor(Color.parseColor("#6ec538"));
			more_img.setBackgroundColor(Color.parseColor("#6ec538"));
			home_add_layout.setBackgroundColor(Color.parseColor("#4c982b"));
			break;
		case TAB_GROUP:
			home_img.setBackgroundColor(Color.parseColor("#6ec538"));
			group_img.setBackgroundColor(Color.parseColor("#4c982b"));
			rank_img.setBackgroundColor(Color.parseColor("#6ec538"));
			more_img.setBackgroundColor(Color.parseColor("#6ec538"));
			home_add_layout.setBackgroundColor(Color.parseColor("#6ec538"));
			break;
		case TAB_MORE:
			home_img.setBackgroundColor(Color.parseColor("#6ec538"));
			group_img.setBackgroundColor(Color.parseColor("#6ec538"));
			rank_img.setBackgroundColor(Color.parseColor("#6ec538"));
			more_img.setBackgroundColor(Color.parseColor("#4c982b"));
			home_add_layout.setBackgroundColor(Color.parseColor("#6ec538"));
			break;
		default:

			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Forces portrait on each resume, not only at creation.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		if (flag) {
			mMid = preferences.getString("mid", "");
			// An empty mid means no user is logged in, so the uploads and the badge poll are
			// skipped.
			if(!"".equals(mMid)){
				// The mid is appended to each base URL as it stands.
				run_url = URLConst.UPLODE_URL+"mid="+mMid;
				sleep_url = URLConst.UPLODE_URL_SLEEP + "mid=" +mMid;
				bluetoothUtil.updateYundongForBendi(run_url);
				bluetoothUtil.updateSleepForBendi(sleep_url);
				String dots_url = URLConst.UPDATE_DOTS_URL + "mid=" +mMid;
		        // Volley delivers responses on the main thread, which is why the callback can
		        // change view visibility directly.
		        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET,
						dots_url, null,
						new Listener<JSONObject>() {
 
							@Override
							public void onResponse(JSONObject response) {
								try {
								// Any result other than "0" leaves the badges, the device table
								// and the stored counts unchanged.
								if("0".equals(response.getString("result"))){//请求成功
									int friend_request =Integer.parseInt( response.getString("friend_request"));
									int activity = Integer.parseInt(response.getString("activity"));
									int message = Integer.parseInt(response.getString("message"));
									int pos_time = Integer.parseInt(response.getString("pos_time"));
									int sync = Integer.parseInt(response.getString("sync"));
									// Stays 1 when the device table has no rows, so a server sync
									// of 2 or more triggers a fetch in that case.
									int version = 1;
									if(friend_request > 0 || activity > 0){
										find_dots.setVisibility(View.VISIBLE);
									}else{
										find_dots.setVisibility(View.GONE);
									}
									if(message > 0){
										message_dots.setVisibility(View.VISIBLE);
									}else{
										message_dots.setVisibility(View.GONE);
									}
									if(pos_time > 0){//开启服务
										Intent i = new Intent(MainActivity.this,ReportAddressService.class);
										startService(i);
									}
									// The loop keeps the fourth column (index 3) of the last row
									// read; getPacakagesByServer writes the same sync value into
									// every row, so any row gives the same version.
									String sqlqry = "select * from device";
									Cursor c = dBTool.get(sqlqry);
									c.moveToFirst();
							        while (c.isAfterLast() == false) {
							        	isHaveData = true;
							        	version = Integer.parseInt(c.getString(3));
							            c.moveToNext();
							        }
									c.close();
									// With an empty table and a sync above 1, both checks are true
									// and two fetches are queued.
									if(!isHaveData){//如果本地库还没有第三方数据，从服务器获取
										getPacakagesByServer();
									}
									// Example: local rows at version 5 and server sync 6 gives a
									// fetch; sync 5 gives none.
									if(sync>version){//如果服务器更新标识大于本地数据的更新标识
										getPacakagesByServer();
									}
									// The counts are stored so the login handler can restore the
									// badges without a new request; sync is not stored.
									mSpEditor.putInt("friend_request", friend_request);
									mSpEditor.putInt("activity", activity);
									mSpEditor.putInt("message", message);
									mSpEditor.putInt("pos_time", pos_time);
									mSpEditor.commit();
								}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}, new Response.ErrorListener() {
							// 报错
							@Override
							public void onErrorResponse(VolleyError error) {
								System.out.println("sorry,Error：" + error);
							}
						});

		// The request runs asynchronously, so the callback may fire after onResume has returned.
		MyApplication.requestQueue.add(jsonObjectRequest);
			}
		}
	}

	private void getPacakagesByServer() {
		// Replaces the local device table with the package list from the server when the reply
		// succeeds and is not empty.
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET,
				URLConst.GET_DEIVER_PAGKGE, null,
				new Listener<JSONObject>() {
					// 根据Url请求后得到json类型数据解析得到数据
					@Override
					public void onResponse(JSONObject response) {
						System.out.println("response=" + response);
						try {
							if (response.getString("result").equals("0")) {
								JSONArray jsonArray = response
										.getJSONArray("datas");
								// An empty datas array leaves the existing rows in place;
								// otherwise the whole table is cleared before inserting.
								if(jsonArray.length()>0){
									// One ContentValues object is reused; each put overwrites the
									// same three keys before the next insert.
									ContentValues args = new ContentValues();
									dBTool.delete("device");
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject jsonObject = jsonArray.getJSONObject(i);
										args.put("code", jsonObject.getString("code"));
										args.put("package", jsonObject.getString("package"));
										// Every row gets the reply's top-level sync, which
										// onResume later compares with the server value.
										args.put("version",response.getString("sync"));
										dBTool.insert("device", args);
									}
								}
							}
						} catch (Exception e) {
						}
					}
				}, new Response.ErrorListener() {
					// 报错
					@Override
					public void onErrorResponse(VolleyError error) {
						System.out.println("sorry,Error");
					}
				});

		MyApplication.requestQueue.add(jsonObjectRequest);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1 is handled: a null result or a key of "-1" shows the error tip, and
		// any other key shows the smile tip.
		switch (requestCode) {
		case 1:
			if(data != null){
				String keyStr = data.getStringExtra("key");
				if("-1".equals(keyStr)){
					showTips(R.drawable.tips_error, getString(R.string.public_wl2));
				}else{
					showTips(R.drawable.tips_smile, getString(R.string.public_wl3));
				}
			}else{
				showTips(R.drawable.tips_error, getString(R.string.public_wl2));
			}
			break;

		default:
			break;
		}
	}
	  // Static, so one toast is shared by all instances; it is created with the first text and
	  // later calls only change its icon and text.
	  private static TipsToast tipsToast;
	  
	  /**
		 * 提示
		 * @param tips
		 */
		private void showTips(int iconResId,String tips) {
			// Below API 14 the existing toast is cancelled before it is shown again.
			if (tipsToast != null) {
				if (Build.VERSION.SDK_INT < 14) {
					tipsToast
							.cancel();
				}
			} else {
				tipsToast = TipsToast.makeText_2(
						getApplication().getBaseContext(), tips,
						0);
			}
			tipsToast.show();
			tipsToast.setIcon(iconResId);
			tipsToast.setText(tips);
		}
	@Override
	protected void onDestroy() {
    	// Pairs with registerReceiver in onCreate, and stops the location service that onResume or
    	// the login handler may have started.
    	unregisterReceiver(bluetoothReceiver);
    	Intent i = new Intent(MainActivity.this,ReportAddressService.class);
		stopService(i);
		super.onDestroy();
	}
	/**
	 * 再次退出
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 判断是否双击退出
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Example: a first press at 10000 ms and a second at 11500 ms differ by 1500, so the
			// app exits; a second press at 12500 ms differs by 2500, so the tip shows again and
			// exitTime resets.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				TipsToast.makeText_2(getApplicationContext(),
						getString(R.string.public_mian_quit),
						0).show();
				exitTime = System.currentTimeMillis();
			} else {
				// A CheckForUpdatesActivity.len between 1 and 99 cancels its notification before
				// the app exits.
				if(CheckForUpdatesActivity.len > 0){
					if(CheckForUpdatesActivity.len < 100){
						CheckForUpdatesActivity.cancalNotification();
					}
				}
				// app.exit() closes the tracked activities, finish() ends this one, and
				// System.exit ends the process.
				app.exit();
				finish();
				System.exit(0);
			}
			// The back key is consumed on both presses, so the default handling never finishes the
			// activity on the first press.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	 
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_img:
			initTobBg(TAB_HOME);
			// Resetting whichPage means the home button shows the run page even if the popup last
			// chose another sub-page.
			whichPage = TAB_HOME;
			selectItem(TAB_HOME);
			
			break;
		case R.id.rank_img:
			initTobBg(TAB_RANK);
			selectItem(TAB_RANK);
			break;
		case R.id.home_add_layout:
			// Toggles the popup.
			if (isReverse) {
				popup.dismiss();

			} else {
					showWindow(fmpan);
					homeAdd.setBackgroundResource(R.drawable.tabicon_health_down);
			}
			// isReverse is recomputed from the popup's real state, because the dismiss listener
			// also clears it when the popup closes by other means.
			isReverse = popup != null && popup.isShowing();
			break;
		case R.id.group_img:
			initTobBg(TAB_GROUP);
			selectItem(TAB_GROUP);
			
			break;
		case R.id.more_img:
			initTobBg(TAB_MORE);
			selectItem(TAB_MORE);
			
			break;
		default:
			break;
		}
	}

	// One transaction hides every page created so far, then adds or shows only the target, so
	// hidden pages keep their state.
	public void selectItem(int position) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		switch (position) {
		case TAB_HOME:
			// On the home tab, whichPage picks the sub-page from 0 to 4.
			switch (whichPage) {
			case 0:
				if (homeRun == null) {
					homeRun = new HomeRun();
					transaction.add(R.id.content_frame, homeRun);
				} else {
					transaction.show(homeRun);
				}
				break;
			case 1:
				if (homeSleep == null) {
					homeSleep = new HomeSleep();
					transaction.add(R.id.content_frame, homeSleep);
				} else {
					transaction.show(homeSleep);
				}
				break;
			case 2:
				if (homeHeart == null) {
					homeHeart = new HomeHeart();
					transaction.add(R.id.content_frame, homeHeart);
				} else {
					transaction.show(homeHeart);
				}
				break;
			case 3:
				if (homeSit == null) {
					homeSit = new HomeSit();
					transaction.add(R.id.content_frame, homeSit);
				} else {
					transaction.show(homeSit);
				}
				break;
			case 4:
				if (homeWeight == null) {
					homeWeight = new HomeWeight();
					transaction.add(R.id.content_frame, homeWeight);
				} else {
					transaction.show(homeWeight);
				}
				break;

			default:
				break;

			}
			break;

		case TAB_RANK:
			if (foundView == null) {
				foundView = new FoundView();
				transaction.add(R.id.content_frame, foundView);
			} else {
				transaction.show(foundView);
			}
			
			break;
		case TAB_GROUP:
			if (myMessageActivity == null) {
				myMessageActivity = new MyMessageActivity();
				transaction.add(R.id.content_frame, myMessageActivity);
			} else {
				transaction.show(myMessageActivity);
			}
			break;
		case TAB_MORE:
			if(mySelfView == null){
				mySelfView = new MySelfView();
				transaction.add(R.id.content_frame, mySelfView);
			}else{
				transaction.show(mySelfView);
			}
			break;

		default:
			break;
		}
		
		// commitAllowingStateLoss lets this run after the state is saved, as can happen from the
		// receiver, at the risk of the change being lost on restore.
		transaction.commitAllowingStateLoss();
	}

	// Hides only pages that exist; any new page field must be added here, in removeFragments and
	// in the login reset.
	private void hideFragments(FragmentTransaction transaction) {
		if (homeRun != null) {
			transaction.hide(homeRun);
		}
		if (homeSleep != null) {
			transaction.hide(homeSleep);
		}
		if (homeHeart != null) {
			transaction.hide(homeHeart);
		}
		if (homeSit != null) {
			transaction.hide(homeSit);
		}
		if (homeWeight != null) {
			transaction.hide(homeWeight);
		}
		if (myMessageActivity != null) {
			transaction.hide(myMessageActivity);
		}
		if (mySelfView != null) {
			transaction.hide(mySelfView);
		}
		if(foundView != null){
			transaction.hide(foundView);
		}
	}

	// Used on login; the caller must null the fields afterwards so selectItem creates new pages.
	private void removeFragments(FragmentTransaction transaction) {
		if (homeRun != null) {
			transaction.remove(homeRun);
		}
		if (homeSleep != null) {
			transaction.remove(homeSleep);
		}
		if (homeHeart != null) {
			transaction.remove(homeHeart);
		}
		if (homeSit != null) {
			transaction.remove(homeSit);
		}
		if (homeWeight != null) {
			transaction.remove(homeWeight);
		}
		if (myMessageActivity != null) {
			transaction.remove(myMessageActivity);
		}
		if (mySelfView != null) {
			transaction.remove(mySelfView);
		}
		if(foundView != null){
			transaction.remove(foundView);
		}
	}


	

	// The popup is built only on the first call, sized to the full width and to the screen height
	// minus the anchor's height.
	private void showWindow(View parent) {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View view = layoutInflater.inflate(R.layout.popup_bottom, null);
		/* 点击事件 */
		RelativeLayout v = (RelativeLayout) view.findViewById(R.id.rootLayout);
		WindowManager manager = getWindow().getWindowManager();
		int screenHeight = manager.getDefaultDisplay().getHeight();
		int addHeight = parent.getHeight();
		// Alpha runs from 0 to 255, so 90 leaves the backdrop mostly see-through.
		v.getBackground().setAlpha(90);// 0~255透明度值
		v.setFocusable(true);
		v.setFocusableInTouchMode(true);
		v.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch on the dimmed backdrop dismisses the popup; returning false leaves the
				// event to normal handling.
				popup.dismiss();
				return false;
			}
		});
		if (popup == null) {
			popup = new PopupWindow(view, LayoutParams.MATCH_PARENT,
					screenHeight - addHeight, true);
		}
		// The dismiss listener resets isReverse and the centre icon after item clicks, outside
		// touches or the back key.
		popup.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				isReverse = false;
				homeAdd.setBackgroundResource(R.drawable.tabicon_health_sel);
			}
		});
		
		// Each item sets whichPage, shows the home tab with that sub-page, highlights the centre
		// button and closes the popup.
		view.findViewById(R.id.popup_sleep).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						whichPage = 1;
						selectItem(MainActivity.TAB_HOME);
						initTobBg(TAB_HELS);
						popup.dismiss();
					}
				});
		view.findViewById(R.id.popup_hared).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						whichPage = 2;
						selectItem(TAB_HOME);
						initTobBg(TAB_HELS);
						popup.dismiss();
					}
				});
		view.findViewById(R.id.popup_sit).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						whichPage = 3;
						selectItem(TAB_HOME);
						initTobBg(TAB_HELS);
						popup.dismiss();
					}
				});
		view.findViewById(R.id.popup_wighte).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						whichPage = 4;
						selectItem(TAB_HOME);
						initTobBg(TAB_HELS);
						popup.dismiss();
					}
				});
		popup.setFocusable(true);
		popup.setOutsideTouchable(true);
		// On older platform versions, a non-null background is needed for outside touches and the
		// back key to dismiss the popup.
		popup.setBackgroundDrawable(new BitmapDrawable());
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int xPos = windowManager.getDefaultDisplay().getWidth() / 2
				- popup.getWidth() / 2;
		// The popup opens below the anchor, shifted 80 pixels to the right.
		popup.showAsDropDown(parent, 80, 0);
	}
	private class DotsStateReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			switch (intent.getAction()) {
			// Missing extras default to 0, which hides the matching badge.
			case UPDATE_DOTS_STATE_MAIN://刷新红点数
				int message = intent.getIntExtra("message", 0);
				int friend_request = intent.getIntExtra("friend_request", 0);
				int activity = intent.getIntExtra("activity", 0);
				Intent intent2 = new Intent(UPDATE_DOTS_STATE_FOUND);
				intent2.putExtra("friend_request",friend_request);
				intent2.putExtra("activity",activity);
				intent2.putExtra("message",message);
				MyApplication.getInstance().sendBroadcast(intent2);
				if(friend_request > 0 || activity > 0){
					find_dots.setVisibility(View.VISIBLE);
				}else{
					find_dots.setVisibility(View.GONE);
				}
				if(message > 0){
					message_dots.setVisibility(View.VISIBLE);
				}else{
					message_dots.setVisibility(View.GONE);
				}
				break;
			case RECEIVERACITON_LONGINOUT://退出登陆
				// Logout only clears both badges and tells the discover page; the pages stay in
				// place.
				find_dots.setVisibility(View.GONE);
				message_dots.setVisibility(View.GONE);
				Intent intent_loginout = new Intent(RECEIVERACITON_LONGINOUT_TOFOUND);
				sendBroadcast(intent_loginout);
				break;
			case RECEIVERACITON_LONGINOK://用户登录成功
				// Removes every page in one transaction so that the pages which follow are built
				// for the new user.
				FragmentTransaction loginTransaction = fragmentManager.beginTransaction();
				removeFragments(loginTransaction);
				loginTransaction.commitAllowingStateLoss();
				homeRun = null;
				homeSleep = null;
				homeHeart = null;
				homeSit = null;
				homeWeight = null;
				foundView = null;
				myMessageActivity = null;
				mySelfView = null;
				whichPage = TAB_HOME;
				initTobBg(TAB_HOME);
				selectItem(TAB_HOME);
				// The badge counts come from preferences saved by onResume's callback, not from a
				// new request.
				String mid = preferences.getString("mid", "");
				int friend_request2 = preferences.getInt("friend_request", 0);
				int activity2 = preferences.getInt("activity", 0);
				int message2 = preferences.getInt("message", 0);
				int pos_time2 = preferences.getInt("pos_time", 0);
				if(friend_request2 > 0 || activity2 > 0){
					find_dots.setVisibility(View.VISIBLE);
				}else{
					find_dots.setVisibility(View.GONE);
				}
				if(message2 > 0){
					message_dots.setVisibility(View.VISIBLE);
				}else{
					message_dots.setVisibility(View.GONE);
				}
				mMid = mid;
				run_url = URLConst.UPLODE_URL+"mid="+mMid;
				sleep_url = URLConst.UPLODE_URL_SLEEP + "mid=" +mMid;
				bluetoothUtil.updateYundongForBendi(run_url);
				bluetoothUtil.updateSleepForBendi(sleep_url);
				// The location service starts only if the stored pos_time is above zero.
				if(pos_time2 > 0){//开启服务
					Intent i = new Intent(MainActivity.this,ReportAddressService.class);
					startService(i);
				}
				
				break;
			}
		}
	    
	}
    
}

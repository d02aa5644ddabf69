/*
 * Shows the user's live position on a Baidu map next to a target point, and either draws a
 * straight line to that target or hands off to Baidu turn-by-turn navigation. The location client
 * calls onReceiveLocation about every 4 seconds; it stores the fix in mStLat/mStLon, redraws
 * through addLine and refreshes the bearing and distance labels. mIsWhat chooses what addLine
 * does: 0 draws a line, 1 launches navigation. In follow mode (type "1") a background thread polls
 * the server every 16 seconds, and each reply replaces mTarget and redraws. A separate orientation
 * listener pushes the compass heading into the map, using the last stored fix.
 */
package com.fenvatra.sports.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.navisdk.BaiduNaviManager;
import com.fenvatra.sports.app.MyApplication;
import com.fenvatra.sports.app.URLConst;
import com.fenvatra.sports.util.MyHttpRequest;
import com.fenvatra.sports.util.MyOrientationListener;
import com.fenvatra.sports.util.TipsToast;
import com.fenvatra.sports.util.Tools;
import com.fenvatra.sports.util.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TargetPotionActivity extends BaseActivity implements
		BDLocationListener, View.OnClickListener, OnGetRoutePlanResultListener {
	public Context mContext;
	private MapView mMapView = null;
	public LocationClient mlLocationClient = null;
	// 目的地编码
	private GeoCoder mSearch = null;
	// 选择位置图标
	BitmapDescriptor bdA = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
	// 路线规划
	private RoutePlanSearch mPlanSearch = null;
	private TextView mTitle;
	private LinearLayout mBack;
	private BaiduMap mBaiduMap;
	private float mCurrentAccracy;
	private FrameLayout mBaiduLayout;
	private BitmapDescriptor mCurrentMarker;
	private MyLocationConfiguration.LocationMode mCurrentMode;
	private MyOrientationListener myOrientationListener;
	private float direction;
	/**
	 * Set in onPause so that onResume restarts the orientation listener only after it has actually
	 * been stopped.
	 */
	private boolean mOrientationStopped;
	private double mStLat;// 开始lat
	private double mStLon;// 开始lon

	/**
	 * Becomes true when the navigator screen is opened; onResume then clears it together with
	 * mWorking, which also ends the follow polling loop.
	 */
	private boolean mBaiduND = false;
	/**
	 * Target that navigation was last launched for. onResume resets it to 0.0 so the next
	 * turn-by-turn tap can launch again.
	 */
	private double mCurrLat;

	private double mCurrLon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mappotion);
		mContext = this;
		init();
		location();
		// The orientation listener is created and started on its own thread, so onCreate returns
		// before it exists.
		new Thread() {
			public void run() {
				super.run();
				initOritationListener();
				myOrientationListener.start();
			}
		}.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mBaiduND) {
			mBaiduND = false;
			mWorking = false;
		}
		// Clearing the last navigation target and going back to mode 0 means later location
		// updates draw straight lines instead of relaunching the navigator.
		mCurrLat = 0.0;
		mCurrLon = 0.0;
		mIsWhat = 0;
		if (mOrientationStopped) {
			mOrientationStopped = false;
			myOrientationListener.start();
		}
	}

	private void init() {
		mPreferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		// The stored member id is only used as the mid parameter of the follow URL.
		mMid = mPreferences.getString("mid", "");
		mBack = (LinearLayout) findViewById(R.id.title_back);
		mBaiduLayout = (FrameLayout) findViewById(R.id.baidu_layout);
		mBack.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.title_txt);
		mTitle.setText(R.string.target_point);
		mCompassBearing = (TextView) findViewById(R.id.compass_bearing);
		mStraightLineDistance = (TextView) findViewById(R.id.straight_line_distance);
		mLoactionTime = (TextView) findViewById(R.id.loaction_time);
		mLoactionText = (TextView) findViewById(R.id.loaction_text);
		mLoactionLine = findViewById(R.id.loaction_line);

		findViewById(R.id.straight_line_navigation).setOnClickListener(this);
		findViewById(R.id.turn_by_turn).setOnClickListener(this);
		findViewById(R.id.straight_line_navigation).getBackground().setAlpha(200);
		findViewById(R.id.turn_by_turn).getBackground().setAlpha(200);
		mMapView = (MapView) findViewById(R.id.mappotion_mapView);
		mBaiduMap = mMapView.getMap();
		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(14f);
		mBaiduMap.setMapStatus(u);
		mPlanSearch = RoutePlanSearch.newInstance();
		mPlanSearch.setOnGetRoutePlanResultListener(this);
		Utils.deleteBaiduThing(mMapView);
		Intent intent = getIntent();
		mType = intent.getStringExtra("type");
		// The "type" extra picks the mode. "1" follows a friend whose position comes from the
		// server. "6" also shows the time row. Any other value reads the target from the
		// targetLat/targetLon extras, which must be numeric strings or Double.valueOf throws.
		if ("1".equals(mType)) {
			mTitle.setText(R.string.follow_friend);
			// 跟随
			// 准备跟随参数
			mId = intent.getStringExtra("id");
			mActivityId = intent.getStringExtra("activityid");
			// The query carries this member (mid), the followed friend (fid) and the activity
			// (aid).
			mFollowUrl = URLConst.ACTIVITY_SINGLE + "mid=" + mMid + "&fid=" + mId + "&aid=" + mActivityId;
			// mWorking must be true before the thread starts, because the polling loop exits as
			// soon as it sees false.
			mWorking = true;
			mLoacl = new updateLoacl();
			mLoacl.start();

		} else if ("6".equals(mType)) {
			// 回家路线上面显示时间
			mTarLat = intent.getStringExtra("targetLat");
			mTarLon = intent.getStringExtra("targetLon");
			mTarget = new LatLng(Double.valueOf(mTarLat),Double.valueOf(mTarLon));
			mLoactionText.setVisibility(View.VISIBLE);
			mLoactionTime.setVisibility(View.VISIBLE);
			mLoactionLine.setVisibility(View.VISIBLE);
			mLoactionTime.setText(intent.getStringExtra("loactiontime"));
		}else{
			// 准备画线参数
			mTarLat = intent.getStringExtra("targetLat");
			mTarLon = intent.getStringExtra("targetLon");
			mTarget = new LatLng(Double.valueOf(mTarLat), Double.valueOf(mTarLon));
		}
		// 0 draws a straight line; 1 (set by the turn-by-turn button) launches navigation.
		mIsWhat = 0;// 画线的类型 直线
		mPts = new ArrayList<LatLng>();
	}

	private void location() {
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);

		// 普通态：更新定位数据时不移动地图视角，使用默认图标
		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		mCurrentMarker = BitmapDescriptorFactory.fromResource(R.drawable.icon_point_blue);
		mBaiduMap
				.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true, null));

		// 发起定位
		mlLocationClient = new LocationClient(getApplicationContext());
		// 注册监听函数
		mlLocationClient.registerLocationListener(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// bd09ll returns Baidu coordinates, and a 4000 ms scan span makes onReceiveLocation fire
		// roughly every 4 seconds.
		option.setCoorType("bd09ll");
		option.setScanSpan(4000);
		option.setAddrType("all");
		mlLocationClient.setLocOption(option);
		mlLocationClient.start();
	}

	private BigDecimal disDecimal;
	private String mTarLat;
	private String mTarLon;
	private LatLng mTarget;
	private LatLng mLatLng;
	private String mType;
	private String mId;
	public String mMid;
	private ReverseGeoCodeOption mCodeOption;
	public Marker mMarkerA;
	private int mIsWhat;
	private ArrayList<LatLng> mPts;
	private TextView mStraightLineDistance;
	private String mName;
	private String mFollowUrl;
	private TextView mCompassBearing;
	private volatile boolean mWorking;
	private updateLoacl mLoacl;
	// 目的地标记
	MarkerOptions ooA = new MarkerOptions();
	// 创建折线
	PolylineOptions ooPolyline = null;
	MapStatusUpdate u = null;
	private TextView mLoactionTime;
	private TextView mLoactionText;
	private View mLoactionLine;
	public SharedPreferences mPreferences;
	public String mActivityId;
	boolean isFirstLoc = true; // 是否首次定位
	private void initOritationListener() {
		myOrientationListener = new MyOrientationListener(
				getApplicationContext());
		myOrientationListener
				.setOnOrientationListener(new MyOrientationListener.OnOrientationListener() {
					@Override
					public void onOrientationChanged(float x) {
						// The heading is cut to whole degrees, so 123.7 becomes 123. The position
						// sent with it is the last fix, which stays 0,0 until the first location
						// arrives.
						direction = (int) x;
						MyLocationData locData = new MyLocationData.Builder()
								.accuracy(mCurrentAccracy).direction(direction)
								.latitude(mStLat).longitude(mStLon).build();
						mBaiduMap.setMyLocationData(locData);
					}
				});

	}

	// 画线：直线或启动导航
	private void addLine(double lat, double lon) {
		// Clearing the map on every call keeps just one target marker and one line, with no copies
		// piling up across updates.
		if (mBaiduMap != null) {
			mBaiduMap.clear();
			mMarkerA = null;
			// This local descriptor shadows the field bdA and is recycled once the marker has been
			// added.
			BitmapDescriptor bdA = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
			ooA.title(mName).position(mTarget).icon(bdA).zIndex(9);
			// 标记出目的地
			mMarkerA = (Marker) mBaiduMap.addOverlay(ooA);
			bdA.recycle();
			mLatLng = null;
			mLatLng = new LatLng(lat, lon);
			if (u != null) {
				u = null;
			}
			// Moves the map to the current position given by the caller.
			u = MapStatusUpdateFactory.newLatLng(mLatLng);
			mBaiduMap.animateMapStatus(u);

			// Straight-line mode uses a two-point polyline running from the target to the current
			// position.
			if (mIsWhat == 0) {
				// 线的起点终点
				mPts.clear();
				mPts.add(mTarget);
				mPts.add(mLatLng);
				// 添加普通折线绘制
				ooPolyline = null;
				ooPolyline = new PolylineOptions().width(5).color(0xAAFF0000).points(mPts);
				mBaiduMap.addOverlay(ooPolyline);
			} else {
				// Navigation starts only when the stored last target is more than 50 away from the
				// current target, as measured by Tools.getDistance with longitude passed before
				// latitude. The target is then stored, so the next 4-second updates measure 0 and
				// do not relaunch. A relaunch needs onResume to reset the stored value or a follow
				// reply to move the target.
				if (Tools.getDistance(mCurrLon, mCurrLat,
						Double.valueOf(mTarLon), Double.valueOf(mTarLat)) > 50.0) {
					mCurrLon = Double.valueOf(mTarLon);
					mCurrLat = Double.valueOf(mTarLat);
					BaiduNaviManager.getInstance().launchNavigator(
							this,
							mStLat,
							mStLon,
							"当前位置",
							Double.valueOf(mTarLat),
							Double.valueOf(mTarLon), "目标点",
							2,
							true,
							1,
							new BaiduNaviManager.OnStartNavigationListener() {

								@Override
								public void onJumpToNavigator(Bundle configParams) {
									Intent intent = new Intent(mContext,
											BNavigatorActivity.class);
									intent.putExtras(configParams);
									// Marks that the navigator is open so onResume can clear both
									// flags when the user returns.
									if (!mBaiduND) {
										mBaiduND = true;
										mWorking = true;
									}
									startActivity(intent);
								}

								@Override
								public void onJumpToDownloader() {
									Log.e("ddddd", "ffff");

								}
							});
				}

			}

		}
	}

	public boolean mFirst;
	public boolean mIsReturn;
	public String mLocalUrl;

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location == null || mMapView == null)
			return;
		// 构造定位数据
		MyLocationData locData = new MyLocationData.Builder()
				.accuracy(location.getRadius())
				// 此处设置开发者获取到的方向信息，顺时针0-360
				.direction(direction).latitude(location.getLatitude())
				.longitude(location.getLongitude()).build();
		// 设置定位数据
		mBaiduMap.setMyLocationData(locData);
		if (isFirstLoc) {
			isFirstLoc = false;
			LatLng firstPoint = new LatLng(location.getLatitude(),
					location.getLongitude());
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(firstPoint);
			mBaiduMap.animateMapStatus(u);
		}
		// Redraws only when both latitude and longitude differ from the stored fix. A move that
		// changes just one of them leaves the line as it is. In follow mode mTarget stays null
		// until the first server reply.
		if ((mTarget != null)
				&& (mStLat != location.getLatitude()
						&& mStLon != location.getLongitude())) {
			mStLat = location.getLatitude();
			mStLon = location.getLongitude();
			addLine(mStLat, mStLon);
			
			// Tools.getDir takes the target first and then the current position, and produces the
			// bearing text.
			String azimuth = Tools.getDir(Double.valueOf(mTarLat),Double.valueOf(mTarLon), mStLat,mStLon, mContext);
			mCompassBearing.setText(azimuth);
			
			// DistanceUtil returns meters, which are turned into kilometers and rounded half-up to
			// two decimals. For example, 1234.5 m becomes 1.2345 and shows as "1.23km".
			double dis = DistanceUtil.getDistance(mTarget, new LatLng(mStLat,mStLon)) / 1000;
			disDecimal = new BigDecimal(dis);
			disDecimal = disDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
			mStraightLineDistance.setText(disDecimal + "km");
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stopped here and restarted in onResume through the mOrientationStopped flag.
		myOrientationListener.stop();
		mOrientationStopped = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending follow requests, which carry this activity as their tag. Setting mWorking
		// to false ends the polling loop after its current sleep.
		MyApplication.requestQueue.cancelAll(this);
		mWorking = false;
		if (mPlanSearch != null) {

			mPlanSearch.destroy();
			mPlanSearch = null;
		}

		if (mSearch != null) {
			mSearch.destroy();
			mSearch = null;
		}

		if (mCodeOption != null) {
			mCodeOption = null;
		}

		if (mlLocationClient != null) {
			mlLocationClient.stop();
			mlLocationClient = null;
		}

		if (mMapView != null) {
			mMapView.onDestroy();
			mMapView = null;
		}
		if (bdA != null) {

			bdA.recycle();
			bdA = null;
		}

		if (mBaiduMap != null) {
			mBaiduMap = null;
		}

		if (mCurrentMarker != null) {
			mCurrentMarker.recycle();
			mCurrentMarker = null;
		}
		// Empties the container that held the map view.
		mBaiduLayout.removeAllViews();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.straight_line_navigation:
			// A fix of exactly 0,0 is treated as no location yet. The chosen mIsWhat sticks, so
			// later location callbacks repeat the same action.
			if (mTarget != null && (mStLat != 0.0 || mStLon != 0.0)) {
				mIsWhat = 0;
				addLine(mStLat, mStLon);
			} else {
				TipsToast.makeText_2(mContext,
						getString(R.string.get_loacltion), 0).show();
			}

			break;

		case R.id.turn_by_turn:
			if (mTarget != null && (mStLat != 0.0 || mStLon != 0.0)) {
				mIsWhat = 1;
				addLine(mStLat, mStLon);
			} else {
				TipsToast.makeText_2(mContext,
						getString(R.string.get_loacltion), 0).show();
			}

			break;
		case R.id.title_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult arg0) {

	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult arg0) {

	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result) {
		// A null result or any error code shows a toast. Otherwise the first route line is drawn
		// and the map zooms to fit it.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			TipsToast.makeText_2(mContext,
					getString(R.string.loacltion_to_long), 0).show();
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			WalkingRouteOverlay overlay = new WalkingRouteOverlay(mBaiduMap);
			mBaiduMap.setOnMarkerClickListener(overlay);
			overlay.setData(result.getRouteLines().get(0));
			overlay.addToMap();
			overlay.zoomToSpan();

		}

	}

	///////////// 跟随///////////////

	class updateLoacl extends Thread {

		@Override
		public void run() {
			super.run();
			// mWorking is checked only between cycles, so clearing it can take up to 16 seconds to
			// stop the thread. An interrupt is logged and the loop goes on.
			while (mWorking) {
				try {
					getFollow();
					sleep(16000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}
	}

	private void getFollow() {

		// While offline no request is sent, but the loop still sleeps and tries again on the next
		// cycle.
		if (MyHttpRequest.isNetworkConnected(mContext)) {
			Log.e("跟随URL", mFollowUrl);
			JsonObjectRequest myReq = new JsonObjectRequest(Request.Method.GET,
					mFollowUrl, null, new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {

							try {
								Log.e("跟随结果", "" + response);
								// A result of "0" means the datas array holds the friend entries.
								// Any other result changes nothing.
								if ("0".equals(response.getString("result"))) {
									JSONArray array = response
											.getJSONArray("datas");

									int length = array.length();
									Log.e("跟随结果数据个数:", length + "");
									// Each entry overwrites the name and the target, so the last
									// entry with non-zero coordinates decides where the line
									// points.
									for (int i = 0; i < length; i++) {
										Log.e("eeeeeee跟随结果数据个数:", length + "");
										JSONObject obj = array
												.getJSONObject(i);
										String lat = obj.getString("clat");
										String lon = obj.getString("clon");
										mName = obj.getString("name");
										mTitle.setText(getString(R.string.follow_friend)+" : "+mName);
										// An entry whose coordinates are the strings "0","0" only
										// shows a toast and keeps the previous target.
										if ("0".equals(lat) && "0".equals(lon)) {
											TipsToast.makeText_2(
													mContext,
													getString(R.string.no_rember_loac_data),
													1).show();
										} else {
											// 更新目标点
											mTarLat = lat;
											mTarLon = lon;
											mTarget = null;
											mTarget = new LatLng(
													Double.valueOf(mTarLat),
													Double.valueOf(mTarLon));
										}
									}
									// 画线
									if (mTarget != null) {
										// Redraws from the last stored fix without waiting for the
										// next location callback.
										addLine(mStLat, mStLon);
									}
									return;
								}

							} catch (JSONException e) {
								e.printStackTrace();
								Log.e("跟随结果异常了", e.getMessage() + "k");
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							TipsToast.makeText_2(mContext,
									getString(R.string.net_timeout), 1).show();
							MyApplication.requestQueue.cancelAll(this);
							Log.e("跟随错误了", error.getMessage() + "xxx");
						}

					});
			// The tag lets onDestroy cancel this request through cancelAll on the activity.
			myReq.setTag(TargetPotionActivity.this);
			MyApplication.requestQueue.add(myReq);

		}
	}
}

/*
 * Shows activity members' last positions as map markers and in a horizontal list of member heads,
 * refreshing every 16 seconds. getLoactoinData queues a Volley request, and its success listener
 * rebuilds the overlays and mBeans. The first time any member has non-zero coordinates, the
 * listener starts a reverse-geocode whose result recenters the map. A background thread repeats
 * the request until onDestroy clears mWorking. Tapping a list entry reverse-geocodes that member
 * so the map moves to them.
 */
package com.fenvatra.sports.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.fenvatra.sports.adapter.LookLocationAdapt;
import com.fenvatra.sports.app.MyApplication;
import com.fenvatra.sports.app.URLConst;
import com.fenvatra.sports.entity.UserBean;
import com.fenvatra.sports.util.MyHttpRequest;
import com.fenvatra.sports.util.TipsToast;
import com.fenvatra.sports.util.Utils;
import com.fenvatra.sports.view.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LookLocationActivity extends BaseActivity implements
		View.OnClickListener, OnGetGeoCoderResultListener {

	private LinearLayout mBack;
	private TextView mTitle;
	private View mLineView;
	private Context mContext;

	private MapView mMapView = null;
	public LocationClient mlLocationClient = null;
	/**
	 * Stays true until the map has been centered on a member once; after that, refreshes leave the
	 * view where the user put it.
	 */
	private boolean mIsReturn;
	private String mLocalUrl;
	private String mMid;
	private String mActivityId;
	private SharedPreferences mPreferences;
	private GeoCoder mSearch = null; // 搜索模块，也可去掉地图模块独立使用
	private BaiduMap mBaiduMap;
	private UserBean mBean;
	/**
	 * Lets the "no location data" notice appear only on the first response that has no usable
	 * coordinates.
	 */
	private boolean mFirst;

	// 当前地点击点
	public Marker mMarkerA;
	private HorizontalListView mHorizontalListView;
	private LookLocationAdapt mLocationAdapt;
	private List<UserBean> mBeans;
	private updateLoactoin mLoactoin;
	/**
	 * Marked volatile so the polling thread sees onDestroy's write.
	 */
	private volatile boolean mWorking;
	/**
	 * One option object is reused for every reverse-geocode; location() sets its point and returns
	 * it.
	 */
	private ReverseGeoCodeOption mCodeOption;
	BitmapDescriptor bdA = BitmapDescriptorFactory
			.fromResource(R.drawable.icon_gcoding);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectlocationmap);
		mContext = this;
		mIsReturn = true;
		mFirst = true;
		mWorking = true;
		init();
	}

	private void init() {

		mPreferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		mMid = mPreferences.getString("mid", "");
		mActivityId = getIntent().getStringExtra("activityid");
		mBack = (LinearLayout) findViewById(R.id.title_back);
		mBack.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.title_txt);
		mTitle.setText(R.string.menmber_local);
		mLineView = findViewById(R.id.looklocation_view);
		mLineView.setVisibility(View.VISIBLE);

		mMapView = (MapView) findViewById(R.id.activity_mapView);
		mBaiduMap = mMapView.getMap();
		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(14);
		mBaiduMap.setMapStatus(u);

		// 实例化一个地理编码查询对象
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		// 实例化一个地理位置查询对象
		mCodeOption = new ReverseGeoCodeOption();
		// 创建定时刷新成员位置的线程
		mLoactoin = new updateLoactoin();
		// 去除百度水印
		Utils.deleteBaiduThing(mMapView);
		// 获取活动成员位置
		getLoactoinData();
		// 开启定时刷新线程
		mLoactoin.start();
		// 初始化集合
		mBeans = new ArrayList<UserBean>();
		// 初始化适配器
		mLocationAdapt = new LookLocationAdapt(mBeans, mContext);
		// 获取水平滑动的list列表
		mHorizontalListView = (HorizontalListView) findViewById(R.id.mbember_head_list);
		mHorizontalListView.setVisibility(View.VISIBLE);
		mHorizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The success listener stores coordinates as strings, so a member without a fix
				// comes back here as "0.0" and parses to 0.0.
				double lat = Double.valueOf(mBeans.get(position).getLat());
				double lon = Double.valueOf(mBeans.get(position).getLon());

				if (0.0 == lat && 0.0 == lon) {
					TipsToast.makeText_2(mContext,
							getString(R.string.no_rember_loac_data),
							Toast.LENGTH_LONG).show();
				} else {
					LatLng ptCenter = new LatLng(lat, lon);
					// 反Geo搜索
					mSearch.reverseGeoCode(mCodeOption.location(ptCenter));
				}
			}
		});
	}

	// 显示覆盖物，参数看用户定义
	private void initOverlay(double lat, double lon, String name) {

		// A marker is drawn only when both coordinates are non-zero; a member at lat 0.0, lon
		// 116.4 gets none.
		if (bdA != null && 0.0 != lat && 0.0 != lon) {

			LatLng llA = new LatLng(lat, lon);
			OverlayOptions ooA = new MarkerOptions().position(llA).icon(bdA)
					.zIndex(9);
			mMarkerA = (Marker) (mBaiduMap.addOverlay(ooA));
			// A null or empty name becomes a single space so the label always has text.
			if (name == null || "".equals(name)) {
				name = " ";
			}
			OverlayOptions ooText = new TextOptions().bgColor(0xAAFFFF00)
					.fontSize(24).fontColor(0xFFFF00FF).text((name)).rotate(-30)
					.position(llA);
			mBaiduMap.addOverlay(ooText);
		}
	}

	// 获取活动成员位置
	private void getLoactoinData() {

		// Without a network connection nothing is requested and nothing is shown; the poller tries
		// again on its next cycle.
		if (MyHttpRequest.isNetworkConnected(mContext)) {

			mLocalUrl = URLConst.ACTIVITY_MBMBERLOCAL + "mid=" + mMid + "&id="
					+ mActivityId;

			JsonObjectRequest myRequest = new JsonObjectRequest(Request.Method.GET,
					mLocalUrl, null, successListener(), errorListener());

			// The activity tag lets onDestroy cancel every pending request at once.
			myRequest.setTag(this);
			MyApplication.requestQueue.add(myRequest);

		}
	}

	private Response.ErrorListener errorListener() {

		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				TipsToast.makeText_2(mContext,
						getString(R.string.net_timeout), Toast.LENGTH_LONG)
						.show();
			}
		};
	}

	private Response.Listener<JSONObject> successListener() {

		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {

				try {
					String str = response.getString("result");

					// Any other result value leaves the map and list unchanged.
					if ("0".equals(str)) {

						// 获取数据列表
						JSONArray dataArray = response.getJSONArray("datas");
						int len = dataArray.length();
						// An empty array keeps the previous markers and list and shows the
						// no-members notice.
						if (len > 0) {
							// 清除辅助图层的数据
							if (mBaiduMap != null && mBeans != null) {
								mBaiduMap.clear();
								mBeans.clear();
							}
							for (int i = 0; i < len; i++) {

								mBean = new UserBean();
								JSONObject dataObject = dataArray
										.getJSONObject(i);

								double lat = Double.valueOf(dataObject
										.getString("clat"));
								double lon = Double.valueOf(dataObject
										.getString("clon"));

								// Only the first member with non-zero coordinates, in the first
								// response that has one, recenters the map; mIsReturn then stays
								// false.
								if (mIsReturn && 0.0 != lat && 0.0 != lon) {

									LatLng ptCenter = new LatLng(lat, lon);
									// 反Geo搜索
                                    ReverseGeoCodeOption codeOption = mCodeOption.location(ptCenter);
                                    if (codeOption != null) {
                                        mSearch.reverseGeoCode(codeOption);
                                        mIsReturn = false;
                                    }
								}
								// 获取成员名称
								String name = dataObject.getString("name");
								// 将地点显示在地图上面
								initOverlay(lat, lon, name);
								// Members without coordinates are still listed, stored as "0.0" so
								// the click handler can report them.
								mBean.setLat(lat + "");
								mBean.setLon(lon + "");
								mBean.setName(name);
								mBean.setFace(dataObject.getString("face"));
								
								mBeans.add(mBean);
							}

							// If mIsReturn is still true here, no member so far has had usable
							// coordinates.
							if (mIsReturn && mFirst) {
								// 没有有效的位置数据
								TipsToast.makeText_2(mContext,
										getString(R.string.no_loac_data),
										Toast.LENGTH_LONG).show();
								mFirst = false;
							}

						} else {
							// 没有成员位置
							TipsToast.makeText_2(mContext,
									getString(R.string.no_rember_loac),
									Toast.LENGTH_LONG).show();
						}

						if (mLocationAdapt != null) {
							// Setting the adapter again on each response makes the list redraw
							// from the refilled mBeans.
							mHorizontalListView.setAdapter(mLocationAdapt);
						}

					}
				} catch (JSONException e) {

					// A malformed entry ends the loop, but members parsed before it stay on the
					// map and in the list.
					e.printStackTrace();
				}
			}

		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.title_back:
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		MyApplication.requestQueue.cancelAll(this);

		// Ends the polling loop and wakes a sleeping thread, so it issues no request after this.
		mWorking = false;
		mLoactoin.interrupt();

		if (mSearch != null) {
			// 释放地理编码检索实例
			mSearch.destroy();
			mSearch = null;
		}

        if (mCodeOption != null) {
            mCodeOption = null;
        }

		if (mlLocationClient != null) {
			// 退出时销毁定位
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
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {

	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {

		// The map is centered on the result's location, whether the search came from a refresh or
		// a list tap.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result
				.getLocation()));
	}

	class updateLoactoin extends Thread {

		@Override
		public void run() {
			super.run();

			while (mWorking) {
				try {

					// Each cycle waits 16 seconds before requesting, so the first repeat comes 16
					// seconds after init's immediate fetch.
					Thread.sleep(16000);
					getLoactoinData();
				} catch (InterruptedException e) {

					// An interrupt only logs; the loop condition decides whether polling
					// continues.
					e.printStackTrace();
				}
			}
		}
	}
}

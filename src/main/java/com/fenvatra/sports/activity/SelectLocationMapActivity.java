/*
 * Lets the user pick a point on a Baidu map and returns its coordinates and address to the caller.
 * When the launching intent carries reviseLat/reviseLon, the map centres on that point with a
 * marker; otherwise location() starts the location client and the first fix places the marker.
 * Every tap, long press or double tap goes through initOverlay, which redraws the marker, stores
 * mLat/mLon and starts a reverse geocode whose callback fills mAddr. The title back view and the
 * back key both call returnData, which packs lat, lon and addr as strings and picks the result
 * code from where.
 */
package com.fenvatra.sports.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.fenvatra.sports.util.TipsToast;
import com.fenvatra.sports.util.Utils;

/**
 * Serves as its own click, location and geocode listener, so all callbacks share the mLat, mLon
 * and mAddr fields that returnData reads.
 */
public class SelectLocationMapActivity extends BaseActivity implements View.OnClickListener, 
													BDLocationListener, OnGetGeoCoderResultListener {
	private MapView mMapView = null;
	private LinearLayout mBack;
	private TextView mTitle;
	private Context mContext;
	/**
	 * Raw strings from the launching intent; a non-empty latitude selects the preset-point path in
	 * init.
	 */
	private String mSecondLat;
	private String mSecondLon;
	public Marker mMarkerA;

	private GeoCoder mSearch = null; // 搜索模块,也可去掉地图模块独立使用
	public LocationClient mlLocationClient = null;
	private BaiduMap mBaiduMap;

	private MyLocationConfiguration.LocationMode mCurrentMode;
	private BitmapDescriptor mCurrentMarker;
    //第一次定位
    boolean isFirstLoc = true;
	/**
	 * Chooses both the title and the result code: 1 gives the assembling_place title and result
	 * code 6, any other value gives target_location and code 8.
	 */
	private int where;
	/**
	 * Last selected point, written by initOverlay; both stay 0.0 until a fix or a map gesture
	 * reaches it.
	 */
	private double mLat;
	private double mLon;
	/**
	 * Address sent back to the caller; set from the first location fix and overwritten by each
	 * successful reverse geocode, so it stays null if neither has produced one.
	 */
	private String mAddr;

    /**
     * Icon shared by every marker placed here; recycled in onDestroy.
     */
    BitmapDescriptor bdA =BitmapDescriptorFactory
    		.fromResource(R.drawable.icon_gcoding);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectlocationmap);
		mContext = this;
		init();
	}

	private void init() {
		mBack = (LinearLayout) findViewById(R.id.title_back);
		mBack.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.title_txt);

		Intent intent = getIntent();
		where = intent.getExtras().getInt("where");
		mSecondLat = intent.getStringExtra("reviseLat");
		mSecondLon = intent.getStringExtra("reviseLon");
		if (1 == where) {
			mTitle.setText(R.string.assembling_place);
		} else {
			mTitle.setText(R.string.target_location);
		}

		mMapView = (MapView) findViewById(R.id.activity_mapView);
		mBaiduMap = mMapView.getMap();
		
		// 地理位置编码类
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		/**
		 * 地图状态更新类
		 * 参数：缩放的级别
		 */
		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(14);
		mBaiduMap.setMapStatus(u);
		
		Utils.deleteBaiduThing(mMapView);
		
		// A preset point skips location tracking, so the gesture listeners are attached here at
		// once, since no fix will arrive to attach them.
		if (mSecondLat != null && !"".equals(mSecondLat)) {
			initOverlay(Double.valueOf(mSecondLat),Double.valueOf(mSecondLon));

			 // 定义地图状态
			LatLng llA = new LatLng(Double.valueOf(mSecondLat), Double.valueOf(mSecondLon));  
	        MapStatusUpdate mUpdate = MapStatusUpdateFactory.newLatLng(llA);
	        mBaiduMap.animateMapStatus(mUpdate);
	        
	        // 构建MarkerOption,用于在地图上添加Marker  
	        OverlayOptions ooA = new MarkerOptions().position(llA).icon(bdA)  
	                .zIndex(9);  
	        mMarkerA = (Marker) mBaiduMap.addOverlay(ooA);
			
	        mMapView.setClickable(true);
			initListener();
		} else {
			// 开启定位图层
			location();
		}
	}

	/**
	 * All three gestures do the same thing: move the marker to the touched point and look up its
	 * address. POI taps return false, so they are not consumed here.
	 */
	private void initListener() {
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			
			@Override
			public void onMapClick(LatLng point) {
				initOverlay(point.latitude, point.longitude);
			}
			
			/**
			 * 地图内 Poi 点击事件回调函数
			 * @param poi 点击的 poi 信息
			 */
			public boolean onMapPoiClick(MapPoi poi) {
				return false;
			}
		});
		mBaiduMap.setOnMapLongClickListener(new BaiduMap.OnMapLongClickListener() {
			@Override
			public void onMapLongClick(LatLng point) {
				initOverlay(point.latitude, point.longitude);
			}
		});
		mBaiduMap.setOnMapDoubleClickListener(new BaiduMap.OnMapDoubleClickListener() {
			
			@Override
			public void onMapDoubleClick(LatLng point) {
				initOverlay(point.latitude, point.longitude);
			}
		});
	}
	
	/**
	 * clear() removes every overlay first, so only the marker added here remains; the address is
	 * not returned but arrives later in onGetReverseGeoCodeResult.
	 */
	public void initOverlay(double lat,double lon) {
		mBaiduMap.clear();
	    mLat = lat;
		mLon = lon;

	    LatLng llA = new LatLng(lat,lon);  

        OverlayOptions ooA = new MarkerOptions().position(llA).icon(bdA)  
                .zIndex(9);  
        mMarkerA = (Marker) (mBaiduMap.addOverlay(ooA));  

		mSearch.reverseGeoCode(new ReverseGeoCodeOption()
	    .location(llA));
	}
  
	
	/**
	 * Enables the my-location layer in following mode and starts a client reporting bd09ll
	 * coordinates every 1000 ms with address data; fixes arrive in onReceiveLocation.
	 */
	private void location() {
		mBaiduMap.setMyLocationEnabled(true);
		
		mCurrentMode = MyLocationConfiguration.LocationMode.FOLLOWING;//设置模式为跟随
		mCurrentMarker = BitmapDescriptorFactory.fromResource(R.drawable.icon_point_blue);//设置定位图标
		
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
                mCurrentMode, true, mCurrentMarker));//参数<定位图层显示方式,是否允许系统指南针,自定义定位图标>
		
		// 定位初始化
		mlLocationClient = new LocationClient(getApplicationContext());
		mlLocationClient.registerLocationListener(this); // 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(1000);//设置扫描的时间间隔为1s
		option.setAddrType("all");//需要地址信息
		mlLocationClient.setLocOption(option);
		mlLocationClient.start();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			returnData();
			break;
		default:
			break;
		}
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location == null || mMapView == null) {
            return;
        }
        // Fixes keep arriving every second, but isFirstLoc lets only the first one move the marker
        // and camera; later fixes are ignored.
        if (isFirstLoc) {
            isFirstLoc = false;
            LatLng firstPoint = new LatLng(location.getLatitude(),
					location.getLongitude());
			mLon = location.getLongitude();
			mLat = location.getLatitude();
			initOverlay(mLat, mLon);
			// This address can be replaced moments later when the reverse geocode started by
			// initOverlay succeeds.
			mAddr = location.getAddrStr();

			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(firstPoint);
			mBaiduMap.animateMapStatus(u);
			mMapView.setClickable(true);
			initListener();
        }
	}
	
	@Override
    protected void onDestroy() {
		super.onDestroy();
		if(mlLocationClient != null){
			mlLocationClient.stop();
			mlLocationClient = null;
		}
        mMapView.onDestroy();
        mSearch.destroy();
        
        //回收 bitmap 资源
      	if (mCurrentMarker != null) {
      		mCurrentMarker.recycle();
      	}
      	if (bdA != null) {
			bdA.recycle();
		}
    }

	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// On failure mAddr keeps its previous value, so returnData still sends the last address
		// that was found.
		if (result == null
				|| SearchResult.ERRORNO.NO_ERROR != result.error) {
			// 没取到值
			Log.e("onGetReverseGeoCodeResult", "抱歉，未能找到结果");
		} else {
			mAddr = result.getAddress();
			TipsToast.makeText_2(mContext, mAddr, 0)
					.show();
		}
	}
	
	private void returnData() {
		Intent intent = new Intent();
		// Coordinates go out as strings by concatenation, e.g. 39.9 becomes "39.9"; with no
		// selection they are "0.0".
		intent.putExtra("lat",mLat+"");
		intent.putExtra("lon",mLon+"");
		intent.putExtra("addr",mAddr);
		if (1 == where) {
			setResult(6, intent);
		} else {
			setResult(8, intent);
		}
		
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key also delivers the current selection as a result rather than leaving without
		// one.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			returnData();
		}
		return super.onKeyDown(keyCode, event);
	}
	
}

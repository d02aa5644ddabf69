/*
 * Shows a recorded route on a Baidu map, together with summary figures taken from the launching
 * Intent's extras: steps, calories, elapsed time and distance. The route comes from a GPX file
 * under mDownPath; if the file is absent, an AsyncTask downloads it first. pullGpxFile then parses
 * the file, shifts every point by the lat_of/lon_of offsets, draws a polyline with an end marker
 * and starts a reverse geocode of the first point. The start marker and map centering come only
 * later, when onGetReverseGeoCodeResult receives the geocoder's asynchronous reply. The map view
 * and geocoder follow the activity's resume, pause and destroy calls.
 */
package com.fenvatra.sports.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.fenvatra.sports.app.URLConst;
import com.fenvatra.sports.entity.GpxBean;
import com.fenvatra.sports.util.MyHttpRequest;
import com.fenvatra.sports.util.PullGpxParser;
import com.fenvatra.sports.util.TipsToast;
import com.fenvatra.sports.util.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CheckTheWayActivity extends BaseActivity implements
		OnGetGeoCoderResultListener {
	/**
	 * Shared directory for downloaded route files; init creates it when external storage is
	 * mounted, and each file inside it is named by the gpxfilename extra.
	 */
	public static String mDownPath = Tools.FILEPATH + "DownloadWay"
			+ File.separator;//线路文件下载路径

	private MapView mMapView = null;
	private BaiduMap mBaiduMap;
	private GeoCoder mSearch = null;
	Marker mMarkerEnd;
	/**
	 * Start icon, drawn only when a reverse-geocode result arrives; both icons are recycled
	 * together in onDestroy.
	 */
	private BitmapDescriptor mStart = BitmapDescriptorFactory
			.fromResource(R.drawable.icon_st);
	private BitmapDescriptor mEnd = BitmapDescriptorFactory
			.fromResource(R.drawable.icon_en);

	private ProgressDialog mProgressDialog;
	private String mDownFileUrl;// 要下载的线路文件URL
	private String FILE_PATH;// 在本地存放路径的地址
	private LatLng mLatLng;
	/**
	 * Route points after offset shifting, kept in file order; the last entry positions the end
	 * marker.
	 */
	private ArrayList<LatLng> mPts;
	private double mLatOf;// 纬度偏移值
	private double mLonOf;// 经度偏移值
	private List<GpxBean> mGpxBeans;

	private LinearLayout back;
	private TextView title;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checktheway);
		init();
	}

	private void init() {
		back = (LinearLayout) findViewById(R.id.title_back);
		title = (TextView) findViewById(R.id.title_txt);
		title.setText(R.string.look_way);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mMapView = (MapView) findViewById(R.id.baidu_bmapView);
		deleteBaiduThing();// 删除百度图标和缩放比例尺
		mBaiduMap = mMapView.getMap();
		// Zoom level 13 is only the opening view; the reverse-geocode callback later moves the map
		// to the start location.
		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(13);
		mBaiduMap.setMapStatus(u);// 设置参数，例如缩放的级别
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this); // 设置反地理编码位置坐标结果监听者
		// Everything in this block depends on mounted external storage; otherwise the stats, the
		// directory and the route are all skipped and only the bare map shows.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {// 判断sdcard是否存在
			File mDir = new File(mDownPath);
			// 如果目录不存在则创建该目录
			if (!mDir.exists()) {
				mDir.mkdirs();
			}
			// 接收上一个Activity发过来的数据
			Intent mIntent = getIntent();
			String waysteps = mIntent.getExtras().getString("waysteps");
			TextView step = (TextView) findViewById(R.id.step);
			step.setText(waysteps);

			String waycalories = mIntent.getExtras().getString("waycalories");
			TextView way_kll = (TextView) findViewById(R.id.way_kll);
			// The calories string is divided by 1000 for display, e.g. "2500" shows as "2.5".
			way_kll.setText(Double.valueOf(waycalories) / 1000 + "");

			long waytimes = Long.valueOf(mIntent.getExtras().getString(
					"waytimes"));
			// Splits the seconds count into zero-padded hh:mm:ss; e.g. 3725 gives 1 h,
			// (3725-3600)/60 = 2 min and 3725-3600-120 = 5 s, shown as "01:02:05". Hours are not
			// capped, so 100 hours prints as "100".
			int wayHour = (int) (waytimes / 3600);
			int wayMin = (int) ((waytimes - wayHour * 3600) / 60);
			int waySecond = (int) (waytimes - wayHour * 3600 - (wayMin * 60));
			String waytime = "";
			if (wayHour <= 9) {
				waytime = "0" + wayHour;
			} else {
				waytime = wayHour + "";
			}
			if (wayMin <= 9) {
				waytime += ":0" + wayMin;
			} else {
				waytime += ":" + wayMin;
			}
			if (waySecond <= 9) {
				waytime += ":0" + waySecond;
			} else {
				waytime += ":" + waySecond;
			}
			TextView way_times = (TextView) findViewById(R.id.way_times);
			way_times.setText(waytime);

			String waymiles = mIntent.getExtras().getString("waymiles");
			TextView way_lc = (TextView) findViewById(R.id.way_lc);
			// Distance is divided by 1000 the same way, e.g. "3200" shows as "3.2".
			way_lc.setText(Double.valueOf(waymiles) / 1000 + "");

			// These offsets are added to every parsed latitude and longitude in pullGpxFile before
			// anything is drawn.
			mLatOf = Double
					.valueOf(mIntent.getExtras().getString("lat_of"));
			mLonOf = Double
					.valueOf(mIntent.getExtras().getString("lon_of"));
			String FILENAME = mIntent.getExtras().getString("gpxfilename");

			FILE_PATH = mDownPath + FILENAME;
			// The same file name forms both the local path and the download URL, so each cached
			// file matches one server file.
			mDownFileUrl = URLConst.DOWN_GPXFILE + FILENAME;
			final File file = new File(FILE_PATH);
			// Once this file exists, later opens parse it directly. A file that fails to parse is
			// deleted, so the next open downloads it again.
			if (!file.exists()) {
				// Without a network connection only a toast is shown and no file is created, so a
				// later open tries the download again.
				if (MyHttpRequest.isNetworkConnected(this)) {
					new AsyncTask<Void, Void, Void>() {
						protected void onPreExecute() {
							super.onPreExecute();
							try {
								mProgressDialog = ProgressDialog.show(
										CheckTheWayActivity.this, "",
										CheckTheWayActivity.this.getString(
												R.string.geting_text), false,
										true);
								// The empty target file is created on the UI thread before the
								// download starts; if parsing later throws, onPostExecute deletes
								// it.
								file.createNewFile();
							} catch (IOException e) {
								e.printStackTrace();
								Log.e("xxxxx", e.getMessage());
							}
						}

						@Override
						protected Void doInBackground(Void... params) {
							MyHttpRequest.downloadFile(mDownFileUrl, FILE_PATH);
							System.out.println("查看线路URL：" + mDownFileUrl);
							return null;
						}

						protected void onPostExecute(Void result) {
							super.onPostExecute(result);
							try {
								// Parsing runs here on the UI thread after the download returns,
								// which is also where the map overlays get added.
								pullGpxFile();
							} catch (Exception e) {
								file.delete();
								e.printStackTrace();
								Log.e("5555555555", e.getMessage());
							}
							// The dialog is dismissed whether or not parsing succeeded.
							if (mProgressDialog != null) {
								mProgressDialog.dismiss();
								mProgressDialog = null;
							}
						}
					}.execute();
				} else {
					TipsToast
							.makeText_2(this, getString(R.string.no_net), 1)
							.show();
				}
			} else {
				try {
					pullGpxFile();
				} catch (Exception e) {
					file.delete();
					e.printStackTrace();
					Log.e("5555555555", e.getMessage());
				}
			}
		}
	}

	/**
	 * 删除不要的辅助的控件（百度图标和缩放比例）
	 */
	private void deleteBaiduThing() {
		// Takes the first ZoomControls child of the map view and hides it, then removes whichever
		// child sits at index 1.
		int count = mMapView.getChildCount();
		View zoom = null;
		for (int i = 0; i < count; i++) {
			View child = mMapView.getChildAt(i);
			if (child instanceof ZoomControls) {
				zoom = child;
				break;
			}
		}
		zoom.setVisibility(View.GONE);// 隐藏比例缩放控件
		mMapView.removeViewAt(1);// 把百度提示的东西隐藏掉
	}

	/**
	 * 解析下载的线路文件并绘制到地图上
	 * 
	 * @throws Exception
	 */
	private void pullGpxFile() throws Exception {
		// A fresh list replaces any earlier points on each call, and the stream is closed in
		// finally. A missing file is only logged. Other exceptions, including reading the first
		// point of an empty result, propagate to the caller, which deletes the file.
		mPts = new ArrayList<LatLng>();
		try {
			File dir = new File(FILE_PATH);
			InputStream mInputStream = new FileInputStream(dir);
			PullGpxParser mLocationParser = new PullGpxParser();
			try {
				mGpxBeans = mLocationParser.parse(mInputStream);
			} finally {
				mInputStream.close();
			}

			// The first point, shifted by the offsets, seeds the reverse geocode; e.g. a latitude
			// of 30.5 with mLatOf 0.003 gives 30.503.
			LatLng ptCenter = new LatLng(Double.valueOf(mGpxBeans.get(0)
					.getLat())
					+ mLatOf, Double.valueOf(mGpxBeans.get(0).getLon())
					+ mLonOf);
			// 反Geo搜索
			mSearch.reverseGeoCode(new ReverseGeoCodeOption()
					.location(ptCenter));
			for (int i = 0; i < mGpxBeans.size(); i++) {
				mLatLng = new LatLng(Double.valueOf(mGpxBeans.get(i).getLat())
						+ mLatOf, Double.valueOf(mGpxBeans.get(i).getLon())
						+ mLonOf);
				mPts.add(mLatLng);
			}
			// 添加线路
			OverlayOptions mOverlaypolyline = new PolylineOptions().width(10)
					.color(0xAAFF0000).points(mPts);
			mBaiduMap.addOverlay(mOverlaypolyline);

			// The end marker is placed at the last shifted point, and its reference is kept in
			// mMarkerEnd.
			OverlayOptions ooA = new MarkerOptions()
					.position(mPts.get(mPts.size() - 1)).icon(mEnd).zIndex(9);
			mMarkerEnd = (Marker) (mBaiduMap.addOverlay(ooA));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.e("xxx", e.getMessage());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops references to the route data and shuts down the geocoder and map view; the two
		// icons are recycled only when both are still set.
		if (mPts != null) {
			mPts = null;
		}
		if (mLatLng != null) {
			mLatLng = null;
		}
		if (mGpxBeans != null) {
			mGpxBeans = null;
		}
		if (mSearch != null) {
			mSearch.destroy();
			mSearch = null;
		}
		if (mBaiduMap != null) {
			mBaiduMap.setMyLocationEnabled(false);
			mBaiduMap = null;
		}
		if (mMapView != null) {
			mMapView.onDestroy();
			mMapView = null;
		}
		if (mStart != null && mEnd != null) {
			mStart.recycle();
			mStart = null;
			mEnd.recycle();
			mEnd = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {

	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// A null or failed reply only shows a toast, so no start marker is drawn and the map stays
		// at its initial position.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
			return;
		}
		// The start marker goes at the location carried back in the result, and the map recenters
		// there.
		mBaiduMap.addOverlay(new MarkerOptions().position(result.getLocation())
				.icon(mStart));
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result
				.getLocation()));
	}
}

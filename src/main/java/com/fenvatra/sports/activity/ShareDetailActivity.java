package com.fenvatra.sports.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.fenvatra.sports.R;
import com.fenvatra.sports.app.URLConst;
import com.fenvatra.sports.entity.LatLngBean;
import com.fenvatra.sports.util.BluetoothUtil;
import com.fenvatra.sports.util.TipsToast;
import com.fenvatra.sports.util.Tools;
import com.fenvatra.sports.util.Utils;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity handles its own button clicks and posts delete results through an inner Handler;
 * the annotation silences the lint warning for that non-static Handler.
 */
@SuppressLint("HandlerLeak")
public class ShareDetailActivity extends BaseActivity implements View.OnClickListener{
	private FrameLayout sport_share_layout;
	private LinearLayout xl_share_layout;
	private LinearLayout black;
	private TextView share,del;
	/**
	 * Values read from intent extras whose meaning depends on mType: for sports step_text holds
	 * the "step" extra and lc_text a distance, while for sleep step_text holds the "time" extra
	 * and lc_text a quality label.
	 */
	private String kll_text,shijian_text,mData,mDataTime,step_text,
	  lc_text,shudu_text,mMid,del_heart_url,del_run_url,hid,rid,mType;
	private TextView mTime,mHeadText,step,shijian,lc,kll,shudu,kll_dw;
	private Intent mIntent;
	private SharedPreferences preferences;
	MapView mMapView = null;
	BaiduMap mBaiduMap;
	/**
	 * Replaced in init_sports by the intent's serialized list, which may be null.
	 */
	ArrayList<LatLngBean> points_Transfer = new ArrayList<LatLngBean>();
	BluetoothUtil bluetoothUtil = null;
	
	RelativeLayout layout_fudong;
	private BitmapDescriptor bdSt = null; // 标记的图片  起始 
	private BitmapDescriptor bdEn = null; // 标记的图片  结束
	
	LayoutInflater mInflater = null;
	public LocationClient mlLocationClient= null;
	public BDLocationListener myListener = new MyLocationListener();
	private MyLocationConfiguration.LocationMode mCurrentMode;
	/**
	 * Cleared by the first fix in MyLocationListener, so the map is centred on the device only
	 * once.
	 */
	boolean isFirstLoc = true; // 是否首次定位

	BitmapDescriptor mCurrentMarker;
	OverlayOptions ooPolyline = null;
	// 添加起点和终点的覆盖物
	Marker mMarkerStart = null; // 起点标识
	Marker mMarkerEnd = null; // 终点标识
	
	/**
	 * One options object is reused for both the start and the end marker in addCustomElementsDemo.
	 */
	MarkerOptions ooA=new MarkerOptions();
	String text = null;//分享的文字	
	String title = null;//分享的标题
	String url = null;//分享的连接
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		mIntent = getIntent();
		// Any value other than "1", "2" or "3" sets no content view and leaves every view field
		// null.
		mType = mIntent.getStringExtra("type");
		bluetoothUtil = new BluetoothUtil(this);
		if ("2".equals(mType)) {
			setContentView(R.layout.activity_sharedetail);
			initView_heart();
			init_heart();
		}else if ("1".equals(mType)) {
			setContentView(R.layout.activity_sharedetail_sport);
			initView_sport();
			init_sports();
			//清理百度地图
			Utils.deleteBaiduThing(mMapView);
		}else if ("3".equals(mType)) {
			setContentView(R.layout.activity_sleep_sharedetail);
			initView_sleep();
			init_sleep();
		}
		
		// Read after the layout branch. mid and pwd go into the delete URLs only when the stored
		// openId equals the empty string; otherwise openId is sent.
		preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
		String mid = preferences.getString("mid", null);
		String openId = preferences.getString("openId", null);
		if ("".equals(openId)) {
			this.mMid = mid;
			del_heart_url = URLConst.DEL_HEART_URL + "mid=" + mMid+ "&pwd=" +preferences.getString("pwd", "");
			del_run_url = URLConst.DEL_RUN_URL + "mid=" + mMid+ "&pwd=" +preferences.getString("pwd", "");
		}else {
			this.mMid = openId;
			del_heart_url = URLConst.DEL_HEART_URL+"openid="+mMid;
			del_run_url = URLConst.DEL_RUN_URL+"openid="+mMid;
		}
	}
	private void initView_sleep() {
		xl_share_layout = (LinearLayout) findViewById(R.id.sleep_share_layout);
		shijian = (TextView) findViewById(R.id.sleep_long);
		mTime = (TextView) findViewById(R.id.sleep_time);
		kll_dw = (TextView) findViewById(R.id.sleep_flag);
		black = (LinearLayout) findViewById(R.id.title_back);
		black.setOnClickListener(this);
		del = (TextView) findViewById(R.id.del);
		del.setOnClickListener(this);
		share = (TextView) findViewById(R.id.share);
		share.setOnClickListener(this);
	}
	private void init_sleep() {
		mDataTime = mIntent.getStringExtra("startsleep");
		step_text = mIntent.getStringExtra("time");
		shudu_text = mIntent.getStringExtra("sleepflag");
		// Maps the "sleepflag" extra to a label: "0" and "1" each pick their own string, and any
		// other value, including null, falls to the third string.
		if ("0".equals(shudu_text)) {
			lc_text = getString(R.string.sleep_you0);
		}else if ("1".equals(shudu_text)) {
			lc_text = getString(R.string.sleep_liang1);
		}else {
			lc_text = getString(R.string.sleep_cha2);
		}
		kll_dw.setText(lc_text);
		rid = mIntent.getStringExtra("rid");
		
		// sleep_long is a format string filled with the "startsleep" extra.
		shijian.setText(getString(R.string.sleep_long, mDataTime));
		mTime.setText(step_text);
	}

	private void init_sports() {
		mDataTime = mIntent.getStringExtra("datetime");
		step_text = mIntent.getStringExtra("step");
		lc_text = mIntent.getStringExtra("lc");
		shudu_text = mIntent.getStringExtra("shudu");
		kll_text = mIntent.getStringExtra("kll");
		shijian_text = mIntent.getStringExtra("time");
		rid = mIntent.getStringExtra("rid");
		points_Transfer = (ArrayList<LatLngBean>) mIntent.getSerializableExtra("points_Transfer");
		//百度地图
		
		mInflater = LayoutInflater.from(this);
		//初始化时，让地图平移到地图的中间
		if (points_Transfer==null||points_Transfer.size()==0) {
			//定位模式
			location();
		}else {
			// The middle point of the route becomes the map centre. With 5 points index 5/2 = 2 is
			// used; with 4 points index 2, the later of the two middle points.
			LatLng centerPonit = new LatLng(points_Transfer.get(points_Transfer.size()/2).lat, points_Transfer.get(points_Transfer.size()/2).lon);
			mMapView.setVisibility(View.VISIBLE);
			MapStatusUpdate u1 = MapStatusUpdateFactory
					.newLatLng(centerPonit);
			//执行变换
			mMapView.getMap().setMapStatus(u1);
			ArrayList<LatLng> points = latLngTolatLngBean(points_Transfer);
			addCustomElementsDemo(points);
		}

		mTime.setText(mDataTime);
		step.setText(step_text);
		shijian.setText(shijian_text);
		// Divides by 1000 before formatting to two decimals, so an "lc" extra of "2500" is shown
		// from 2.5. A null or non-numeric extra makes Float.parseFloat throw here.
		lc.setText(Tools.decimalTo2(Float.parseFloat(lc_text)/1000, 2) + "");
		kll.setText(Tools.decimalTo2(Float.parseFloat(kll_text)/1000, 2) + "");
		shudu.setText(shudu_text);
	}
	/**
	 * Copies each LatLngBean's lat and lon into a LatLng in the same order, for the overlay calls
	 * in addCustomElementsDemo.
	 */
	private ArrayList<LatLng> latLngTolatLngBean(
			ArrayList<LatLngBean> points) {
		ArrayList<LatLng> points1 = new ArrayList<LatLng>();
		for (int i = 0; i < points.size(); i++) {
			LatLng s = new LatLng(points.get(i).lat, points.get(i).lon);
			points1.add(s);
		}
		return points1;
	}
	/**
	 * 定位
	 */
	private void location() {
		// Used only when the route is empty; mBaiduMap was already set by initView_sport.
		mBaiduMap.setMyLocationEnabled(true);
		// 定位到当前位置
		mCurrentMode = MyLocationConfiguration.LocationMode.FOLLOWING;
		mCurrentMarker = BitmapDescriptorFactory
				.fromResource(R.drawable.icon_point_blue);
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
				mCurrentMode, true, mCurrentMarker));
		
		mlLocationClient = new LocationClient(getApplicationContext());
		// 注册监听函数
		mlLocationClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// A scan span of 1000 ms asks for a fix about every second, and each fix is delivered to
		// myListener.
		option.setScanSpan(1000);
		mlLocationClient.setLocOption(option);
		mlLocationClient.start();
	}
	/**
	 * Redraws the route. It clears all overlays, puts a start marker on the first point, draws a
	 * green polyline through every point when there are at least two, and puts an end marker on
	 * the last point. points must hold at least one entry, because get(0) is called
	 * unconditionally; with one entry both markers sit on the same spot. init_sports calls it only
	 * with a non-empty list.
	 */
	public void addCustomElementsDemo(ArrayList<LatLng> points) {
		
		if (mBaiduMap == null) {
			mBaiduMap = mMapView.getMap();
		}
		bdSt = BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
		bdEn = BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
		// Removing all earlier overlays keeps repeated calls from stacking markers and lines.
		mBaiduMap.clear();
		if (mMarkerStart != null) {//清空
			mMarkerStart = null;
		}
		ooA.position(points.get(0)).icon(bdSt).zIndex(9);
		// 在地图上添加Marker，并显示
		mMarkerStart = (Marker) (mBaiduMap.addOverlay(ooA));
		
		if (ooPolyline != null) {
			ooPolyline = null;
		}
		if (points.size() >= 2) {
			ooPolyline = new PolylineOptions().width(9).points(points)
					.color(0xFF31C621);
			mBaiduMap.addOverlay(ooPolyline);
		}
		// 结束位置图标
		ooA.position(points.get(points.size() - 1)).icon(bdEn).zIndex(9);;
		// ooA is reused here: it has been moved to the last point with the end icon before this
		// second addOverlay call.
		mMarkerStart = (Marker) (mBaiduMap.addOverlay(ooA));
	}
	private void initView_sport() {
		mTime = (TextView) findViewById(R.id.detail_time);
		step = (TextView) findViewById(R.id.step);
		shijian = (TextView) findViewById(R.id.shijian);
		lc = (TextView) findViewById(R.id.lc);
		kll = (TextView) findViewById(R.id.kll);
		shudu = (TextView) findViewById(R.id.shudu);
		
		mMapView = (MapView) findViewById(R.id.bmapView1);
		sport_share_layout = (FrameLayout) findViewById(R.id.sport_share_layout);
		mBaiduMap = mMapView.getMap();
		// Zoom level 17 is applied before any centring, so both the route view and the location
		// view start at that zoom.
		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(17);
		mBaiduMap.setMapStatus(u);		
		black = (LinearLayout) findViewById(R.id.title_back);
		black.setOnClickListener(this);
		del = (TextView) findViewById(R.id.del);
		del.setOnClickListener(this);
		share = (TextView) findViewById(R.id.share);
		share.setOnClickListener(this);
	}

	private void initView_heart() {
		mTime = (TextView) findViewById(R.id.detail_time);
		mHeadText = (TextView) findViewById(R.id.head_text);
		black = (LinearLayout) findViewById(R.id.title_back);
		xl_share_layout = (LinearLayout) findViewById(R.id.xl_share_layout);
		black.setOnClickListener(this);
		del = (TextView) findViewById(R.id.del);
		del.setOnClickListener(this);
		share = (TextView) findViewById(R.id.share);
		share.setOnClickListener(this);
	}

	private void init_heart() {
		mData = mIntent.getStringExtra("date");
		mDataTime = mIntent.getStringExtra("datetime");
		hid = mIntent.getStringExtra("hid");
		mTime.setText(mDataTime);
		mHeadText.setText(mData);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		// Only types "1" and "2" get a confirmation dialog, so for type "3" the delete button does
		// nothing. The positive button starts the network delete and cancel just dismisses.
		case R.id.del:
			if ("1".equals(mType)) {
				new AlertDialog.Builder(this).setTitle(getString(R.string.xl_text7)).setMessage(getString(R.string.ShareDetailActivity_text1))
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						delSport();
					}
				}).setNeutralButton(R.string.cancel, null).show();
			}else if ("2".equals(mType)) {
				new AlertDialog.Builder(this).setTitle(getString(R.string.xl_text7)).setMessage(getString(R.string.ShareDetailActivity_text1))
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						delHeart();
					}
				}).setNeutralButton(R.string.cancel, null).show();
			}
			break;
		case R.id.share:
			//拿到当前运动页面的截图
			new Thread(){
				@Override
				public void run() {
					// The screenshot runs on a separate thread that nothing waits for. The sport
					// page captures the map together with sport_share_layout; every other type
					// captures xl_share_layout.
					if ("1".equals(mType)) {
						Tools.takeScreenShot(mBaiduMap,sport_share_layout);
					}else {
						Tools.shoot(xl_share_layout);
					}
				}
			}.start();
			
			if ("1".equals(mType)) {
				String date = mTime.getText().toString().trim();
				title = getString(R.string.ShareActivity_text7);//分享的标题
				text = getString(R.string.ShareActivity_text4) + date + getString(R.string.ShareActivity_text5) + step_text + getString(R.string.yundong_text13) + "," + lc.getText().toString().trim()  + "km"
						+ "," + getString(R.string.ShareActivity_text6) + kll.getText().toString().trim() + "kCal" + "。";//分享的文字
				// Spaces in the shown date are replaced with %20 so the value fits in a query
				// string; the other values are appended unchanged.
				url = URLConst.BASE_URL + "share/sports.php?step=" + step_text + "&use_time=" + shijian_text + "&distance=" + lc_text + "&xiaohao=" + kll_text + "&time_quyu="
						+ date.replace(" ", "%20") + "&rid=" + rid;//分享的连接
				
			}else if ("2".equals(mType)) {
				title = getString(R.string.ShareActivity_text3);//分享的标题
				text = getString(R.string.ShareActivity_text1) + mData + getString(R.string.ShareActivity_text2);//分享的文字
				url = URLConst.BASE_URL+"share/heartrate.php?times=" + mDataTime.replace(" ", "%20") + "&xinlv=" + mData;//分享的连接
			}else if ("3".equals(mType)) {
				title = getString(R.string.ShareActivity_text51);
				text = getString(R.string.ShareActivity_text50) + getString(R.string.ShareActivity_text52,step_text,lc_text);
				// Sleep shares point to the base URL alone, and their text formats step_text and
				// lc_text, the sleep time and the quality label.
				url = URLConst.BASE_URL;
			}
			
			// If mType matched none of the branches, title, text and url keep their values from an
			// earlier share or stay null.
			bluetoothUtil.showShare(title,text,url);
			break;
		}
	}
	private void delSport(){
		// The record's rid extra is appended to the run delete URL built in onCreate.
		String del_heart_url1 = del_run_url + "&rid=" + rid;
		final HttpGet hGet = new HttpGet(del_heart_url1);
		new Thread(){
			@Override
			public void run() {
				super.run();
				try {
					// This is a blocking HTTP call, so it runs off the main thread. Only a 200
					// status posts the body; other statuses and the caught exceptions end the
					// thread without telling the user.
					HttpResponse hResponse = new DefaultHttpClient().execute(hGet);
					if (HttpStatus.SC_OK == hResponse.getStatusLine().getStatusCode()) {
						String result = EntityUtils.toString(hResponse.getEntity(),"utf-8");
						Message msg = new Message();
						msg.what = 0;
						msg.obj = result;
						handler.sendMessage(msg);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}				
		
			}
		}.start();
}

	private void delHeart(){
			// Follows the same flow as delSport, but uses the heart-rate URL and the hid extra.
			String del_heart_url1 = del_heart_url + "&hid=" + hid;
			final HttpGet hGet = new HttpGet(del_heart_url1);
			new Thread(){
				@Override
				public void run() {
					super.run();
					try {
						HttpResponse hResponse = new DefaultHttpClient().execute(hGet);
						if (HttpStatus.SC_OK == hResponse.getStatusLine().getStatusCode()) {
							String result = EntityUtils.toString(hResponse.getEntity(),"utf-8");
							Message msg = new Message();
							msg.what = 0;
							msg.obj = result;
							handler.sendMessage(msg);
						}
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (ParseException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}				
			
				}
			}.start();
	}
		
		/**
		 * The Handler is created on the main thread, so handleMessage runs there and can show a
		 * toast and finish the activity. A "result" field equal to "0" counts as success; any
		 * other value, or a body that isn't JSON, leaves the page open.
		 */
		Handler handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 0:
					String result = (String) msg.obj;
					try {
						JSONObject jobj = new JSONObject(result);
						if ("0".equals(jobj.getString("result"))) {
							TipsToast.makeText_2(getApplication(), getString(R.string.clear_success), Toast.LENGTH_LONG).show();
							finish();
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				}
			};
		};
	
	@Override
	protected void onDestroy() {
		// Unregistering and stopping the client ends the one-second fixes started in location().
		if (mlLocationClient != null) {
			mlLocationClient.unRegisterLocationListener(myListener);
			mlLocationClient.stop();
		}
		if (mMapView != null) {
			mMapView.onDestroy();
			// Setting mMapView to null makes MyLocationListener ignore any fix that arrives after
			// destruction.
			mMapView = null;
		}
		super.onDestroy();
		// Both descriptors are set together in addCustomElementsDemo, so they are recycled only if
		// a route was drawn.
		if (bdSt != null && bdEn != null) {
			bdSt.recycle();
			bdSt =null;
			bdEn.recycle();
			bdEn = null;
		}
	}
	
	/**
	 * Passes each fix to the map's my-location layer and centres the map on the first fix only.
	 */
	class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			// direction is fixed at 100 and not read from the location, while accuracy comes from
			// the fix's radius.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())//手机方向信息
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);//定位数据
			if (isFirstLoc) {//只执行一次
				isFirstLoc = false;
				LatLng firstPoint = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(firstPoint);
				mBaiduMap.animateMapStatus(u);
			}
		}
	}
}

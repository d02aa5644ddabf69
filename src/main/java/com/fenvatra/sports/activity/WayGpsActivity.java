/*
 * Runs a guided-route workout screen: it loads a GPX route file (downloading it when it is not on
 * disk), draws it on the Baidu map shifted by offsets from the launching intent, and then follows
 * the user's GPS fixes. A trail, the distance to the route's target point, the distance to the
 * nearest route point, and the step, distance, calorie and speed readouts are rebuilt from each
 * accepted fix, while the accelerometer counts steps when no satellites are reported. A Timer
 * posts a tick to the handler once a second to advance the clock. Finishing appends the remaining
 * track to a GPX file, inserts a row into the local "sport" table, sends the record with a GET and
 * then posts the GPX file; each reply comes back to the handler as message 2 or 3 before a result
 * screen opens. isPause, isStrat, satenum, mile and the point lists are shared by the location
 * listener, the broadcast receiver, the sensor callback, the timer task and the handler.
 */
package com.fenvatra.sports.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import com.baidu.mapapi.map.DotOptions;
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
import com.baidu.mapapi.utils.DistanceUtil;
import com.fenvatra.sports.app.URLConst;
import com.fenvatra.sports.db.DBTool;
import com.fenvatra.sports.entity.GpsPoint;
import com.fenvatra.sports.entity.GpxBean;
import com.fenvatra.sports.entity.LatLngBean;
import com.fenvatra.sports.service.LBSService;
import com.fenvatra.sports.util.FileCache;
import com.fenvatra.sports.util.MyHttpRequest;
import com.fenvatra.sports.util.NetWorkUtil;
import com.fenvatra.sports.util.PullGpxParser;
import com.fenvatra.sports.util.TipsToast;
import com.fenvatra.sports.util.Tools;
import com.fenvatra.sports.view.MyAlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the control buttons and its own accelerometer
 * listener, so both callbacks below read and write the same workout fields.
 */
public class WayGpsActivity extends BaseActivity implements View.OnClickListener,SensorEventListener {
	MapView mMapView = null;
	private LinearLayout layout_start;
	private FrameLayout layout_lock;
	TextView shijian;
	TextView step, lc,  kaluli, shudu_txt;
	/**
	 * Straight-line distance in kilometres from the latest fix to the route's target point,
	 * computed in endOrStart.
	 */
	private double mEnd;
	/**
	 * Taken from the "isEnd" extra: 0 makes the first GPX point the target, 1 the last; any other
	 * value leaves the target at 0.0.
	 */
	private int mIsEnd;
	private TextView mEndLc, mNearLc;
	
	private ImageView gps_signal;
	private Timer timer = null;
	private TimerTask task = null;
	/**
	 * Elapsed seconds; each timer tick adds one in the handler, and onCreate rebuilds it from the
	 * saved clock text.
	 */
	private long Count = 0;
	/**
	 * Used as both the first delay and the period, in milliseconds, when scheduling the clock
	 * task.
	 */
	private long TimerNuit = 1000;
	/**
	 * Message object the timer task reuses: a new one on its first run, Message.obtain() on later
	 * runs.
	 */
	private Message msg = null;
	public static final int CMD_STOP_SERVICE = 0;
	String startTime;// 开始时间
	/**
	 * Steps counted from the accelerometer alone, kept apart from the GPS-based estimate in
	 * gps_bushu.
	 */
	private int count = 0;// 传感器得到的步数
	/**
	 * True until the first sensor event, which seeds lastPoint so the first reading is never
	 * counted as a step.
	 */
	private boolean flag = true;
	/**
	 * Set by startSport; the location listener drops fixes and the back key behaves normally until
	 * it is true.
	 */
	private boolean isStrat = false;

	TextView start;
	private Button stop, pause, lock;
	// 定位相关
	public LocationManager lManager;

	public LocationClient mlLocationClient = null;
	public BDLocationListener myListener = new MyLocationListener();

	// 定位图层
	BaiduMap mBaiduMap;
	/**
	 * Raw GPX coordinates of the target point, without the offsets; endOrStart adds mLatOf and
	 * mLonOf before drawing.
	 */
	private double mWayEndLat, mWayEndLon;
	boolean isFirstLoc = true;// 是否首次定位

	private MyLocationConfiguration.LocationMode mCurrentMode;

	BitmapDescriptor mCurrentMarker;
	FileCache fileCache;
	private SharedPreferences preferences;
	private ProgressDialog progressDialog;
	RelativeLayout layout_fudong;
	/**
	 * Offsets from the "lat_of" and "lon_of" extras, added to every GPX point before it is drawn
	 * or measured.
	 */
	private double mLatOf,mLonOf;
	Marker mMarkerStart;
	Marker mMarkerEnd;

	String gpx_uplod_url;
	// 上传运动数据
	String run_url;
	/**
	 * User id read from preferences; while it is unset, run_url and gpx_uplod_url stay null and
	 * updateYundong does nothing.
	 */
	String  mMid;
	/**
	 * Record id returned by the server, stored by updloadResultIsOk and passed to the GPX upload
	 * URL and the result screens.
	 */
	private String rid;
	
	/**
	 * Local path of the route file, built in wayInit from the download folder and the
	 * "gpxfilename" extra.
	 */
	private String FILE_PATH;
	
	
	 private ProgressDialog mProgressDialog;
	 private String mDownFileUrl;
	
	BitmapDescriptor bdSt = BitmapDescriptorFactory
	.fromResource(R.drawable.icon_st);
	 BitmapDescriptor bdEn = BitmapDescriptorFactory
	.fromResource(R.drawable.icon_en);
	
	 private LatLng mLatLng;
	 /**
	  * Route points after the offsets are applied; filled once by pullGpxFile and scanned by
	  * near().
	  */
	 private ArrayList<LatLng> mPts;
	 private List<GpxBean> mGpxBeans;
	 /**
	  * Latest accepted GPS position, written by the location listener; both stay 0.0 until the
	  * first accepted fix.
	  */
	 private double mFistLon = 0.0;
	 private double mFistLat = 0.0;
	 
	/**
	 * Index into mPts of the closest route point found by near(), read back in its onPostExecute.
	 */
	private int nearestIndex;
	 
	/**
	 * Opens the database and builds the views, which also loads the route, and then restores a
	 * workout in progress after the activity is recreated. The saved clock text "HH:MM:SS" is
	 * turned back into seconds, so "01:02:03" gives 3600 + 120 + 3 = 3723. The whole saved step
	 * total is loaded into gps_bushu, which shows it again as count + gps_bushu with count at 0.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_waygps);
		fileCache=new FileCache(this,"fundo/DownloadWay");
		preferences = getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		lManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		dBTool = new DBTool(getApplicationContext());
		dBTool.open();
		initView();
		if (savedInstanceState != null) {
			gpsPoints = (ArrayList<GpsPoint>) savedInstanceState
					.getSerializable("gpsPoints");
			points_Transfer = (ArrayList<LatLngBean>) savedInstanceState
					.getSerializable("points_Transfer");
			// The trail is redrawn only when one was saved, because addCustomElementsDemo reads
			// points.get(0).
			if (points_Transfer != null && points_Transfer.size() > 0) {
				points = latLngTolatLngBean(points_Transfer);
				addCustomElementsDemo(points);
			}
			isStrat = savedInstanceState.getBoolean("isStrat");
			isPause = savedInstanceState.getBoolean("isPause");
			isFiristPause = savedInstanceState.getBoolean("isFiristPause");
			step.setText(savedInstanceState.getString("step"));
			kaluli.setText(savedInstanceState.getString("kaluli"));
			lc.setText(savedInstanceState.getString("lc"));
			shudu_txt.setText(savedInstanceState.getString("shudu_txt"));
			shijian.setText(savedInstanceState.getString("shijian"));
			String[] times = savedInstanceState.getString("shijian").split(":");
			Count = Integer.parseInt(times[0]) * 3600
					+ Integer.parseInt(times[1]) * 60
					+ Integer.parseInt(times[2]);
			// The saved step text must be a plain integer, or parseInt throws here during
			// recreation.
			gps_bushu = Integer.parseInt(savedInstanceState.getString("step"));
			// A running workout restarts its timer and sensor; startSport also sets startTime to
			// the current time.
			if (isStrat && !isPause) {
				startSport();
			}
			// A paused workout also starts the timer, but the timer task keeps sleeping while
			// isPause is true, so the clock stays still until resume.
			if (isPause) {
				startSport();
				layout_lock.setVisibility(View.VISIBLE);
				layout_start.setVisibility(View.GONE);
				pause.setText(R.string.mobile_yundong_text10);
			}

		}
	}
	/**
	 * Loads the route named by the intent extras. It needs external storage mounted and does
	 * nothing but log otherwise. When the file is missing and the network is up, an empty file is
	 * created, filled in the background and parsed on the main thread; with no network it only
	 * shows a toast and no route is drawn.
	 */
	private void wayInit(){
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// TODO 如果SD卡不存在就不做其他处理，可以在此弹出一个对话框。
			Log.e("ssdda", "ffff");
		} else {
			File path = new File(CheckTheWayActivity.mDownPath);
			if (!path.exists()) {
				path.mkdirs();
			}
			Intent intent = getIntent();
			// getExtras() must be non-null and "lat_of" and "lon_of" must hold parseable numbers,
			// or Double.valueOf throws here.
			mIsEnd = intent.getExtras().getInt("isEnd");
			mLatOf = Double.valueOf(intent.getExtras().getString("lat_of"));
			mLonOf = Double.valueOf(intent.getExtras().getString("lon_of"));
			String FILENAME = intent.getExtras().getString("gpxfilename");
			FILE_PATH = CheckTheWayActivity.mDownPath + FILENAME;
			mDownFileUrl = URLConst.DOWN_GPXFILE + FILENAME;
			final File file = new File(FILE_PATH);
			if (!file.exists()){
				if (MyHttpRequest.isNetworkConnected(this)) {
					new AsyncTask<Void, Void, Void>() {
						@Override
						protected void onPreExecute() {
							super.onPreExecute();
							try {
								// The dialog is cancelable and dismissed in onPostExecute whether
								// parsing succeeds or fails.
								mProgressDialog = ProgressDialog.show(WayGpsActivity.this, "",getString(R.string.geting_text), false, true);
								file.createNewFile();
							} catch (IOException e) {
								e.printStackTrace();
								Log.e("xxxxx", e.getMessage());
							}
						}
						@Override
						protected Void doInBackground(Void... params) {
							MyHttpRequest.downloadFile(mDownFileUrl, file);
							return null;
						}
						@Override
						protected void onPostExecute(Void result) {
							super.onPostExecute(result);
							try {
								pullGpxFile();
							} catch (Exception e) {
								// A file that fails to parse is deleted, so the next visit
								// downloads it again instead of parsing the same bad copy.
								file.delete();
								e.printStackTrace();
								Log.e("5555555555", e.getMessage());
							}
							if (mProgressDialog != null) {
								mProgressDialog.dismiss();
								mProgressDialog = null;
							}
						}
					}.execute();
				}else{
					TipsToast.makeText_2(this, getString(R.string.no_net), Toast.LENGTH_LONG).show();
				}
			}else{
				try {
					pullGpxFile();
				} catch (Exception e) {
					// The cached file is deleted on any parse error here too, forcing a download
					// next time.
					file.delete();
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Makes pullGpxFile parse the file only once; later calls reuse mPts and only add the overlays
	 * again.
	 */
	boolean isPullFrist=true;
	
	 /**
	  * Parses the route on its first call and, on every call, adds the start marker, the route
	  * polyline and the end marker. It is called again from endOrStart after addCustomElementsDemo
	  * has cleared the map, which is what keeps the route visible while the trail grows. Only
	  * FileNotFoundException is caught; if the file yields no points, mPts.get(0) throws and the
	  * exception reaches the caller's catch.
	  */
	 private void pullGpxFile() throws Exception {
	        try { 
	        	if (isPullFrist) {
	        		mPts=new ArrayList<LatLng>();
			            File file = new File(FILE_PATH);
			            InputStream is = new FileInputStream(file);
			            PullGpxParser parser = new PullGpxParser();
						try {
							mGpxBeans = parser.parse(is);
						} finally {
							is.close();
						}
						
	        		for (int i = 0; i < mGpxBeans.size(); i++) {
						// Each point is shifted before storage, so a GPX latitude of 30.5 with
						// mLatOf 0.006 is drawn at 30.506.
						mLatLng = new LatLng(Double.valueOf(mGpxBeans.get(i).getLat()) + mLatOf,Double.valueOf(mGpxBeans.get(i).getLon()) + mLonOf);
						 mPts.add(mLatLng);
						 // The target is kept unshifted: the first point when mIsEnd is 0, the
						 // last point when it is 1.
						 if (mIsEnd == 0 && i ==0) {
	        				 mWayEndLat = Double.valueOf(mGpxBeans.get(i).getLat());
	        				 mWayEndLon = Double.valueOf(mGpxBeans.get(i).getLon());
						}else if(1==mIsEnd){
							if (i==mGpxBeans.size()-1) {
								mWayEndLat = Double.valueOf(mGpxBeans.get(i).getLat());
		        				mWayEndLon = Double.valueOf(mGpxBeans.get(i).getLon());
							}
						}
	        		}
				isPullFrist=false;
			}
	          //起点
			OverlayOptions ooASt = new MarkerOptions().position(mPts.get(0)).icon(bdSt)
					.zIndex(9);
			mMarkerStart = (Marker) (mBaiduMap.addOverlay(ooASt));
	        
			 //添加路线覆盖物
		
	        	OverlayOptions ooPolyline = new PolylineOptions().width(8)
	        			.color(0xAA0000FF)
	        			.points(mPts);
	        	mBaiduMap.addOverlay(ooPolyline);
	        	
	        	//终点
				OverlayOptions ooAEn = new MarkerOptions().position(mPts.get(mPts.size()-1)).icon(bdEn)
				.zIndex(9);
		mMarkerEnd = (Marker) (mBaiduMap.addOverlay(ooAEn));
	        } catch (FileNotFoundException e) {
	            e.printStackTrace();
	Log.e("xxx", e.getMessage());
	        }
	    }
	/**
	 * Starts the location service and registers the receiver for its broadcasts. The null check
	 * keeps repeated onResume calls from registering a second receiver.
	 */
	private void startService() {
		Intent i = new Intent(this, LBSService.class);
		startService(i);
		if (dataReceiver == null) {
			// if receiver not exist, new it
			dataReceiver = new DataReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.fenvatra.sports.service");
			registerReceiver(dataReceiver, filter);
		}
	}
	/**
	 * Nulling the receiver after unregistering lets stopService be called more than once, as
	 * endSport and onDestroy both do, and lets a later startService register again.
	 */
	private void stopService() {
		Intent i = new Intent(this, LBSService.class);
		stopService(i);
		if (dataReceiver != null) {
			unregisterReceiver(dataReceiver);
			dataReceiver = null;
		}
	}
	/**
	 * Turns on the map's own-location layer in following mode and restarts the location client
	 * with GPS enabled, bd09ll coordinates and a 1000 ms scan interval. onResume calls this each
	 * time, so any previous client is stopped before a new one is created.
	 */
	private void location() {
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		mCurrentMode = MyLocationConfiguration.LocationMode.FOLLOWING;
		mCurrentMarker = BitmapDescriptorFactory
				.fromResource(R.drawable.icon_point_blue);
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
				mCurrentMode, true, mCurrentMarker));
		if (mlLocationClient != null) {
			mlLocationClient.stop();
		}
		mlLocationClient = new LocationClient(getApplicationContext());
		mlLocationClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setScanSpan(1000);
		mlLocationClient.setLocOption(option);
		mlLocationClient.start();
	}
	/**
	 * Binds views and listeners, sets the map to zoom level 13 and builds the upload URLs from the
	 * stored user id. preferences must already be set, which onCreate does first. wayInit runs
	 * last because pullGpxFile draws on mBaiduMap.
	 */
	private void initView() {
		mMapView = (MapView) findViewById(R.id.waygps_baiduView);
		// 地图初始化
		mBaiduMap = mMapView.getMap();
		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo((float) 13.0);
		mBaiduMap.setMapStatus(u);
		layout_fudong = (RelativeLayout) findViewById(R.id.layout_waygps);
		// Alpha 180 out of 255 leaves the map partly visible behind the floating panel.
		layout_fudong.getBackground().setAlpha(180);
		start = (TextView) findViewById(R.id.start_waygps);
		stop = (Button) findViewById(R.id.waygps_stop);
		pause = (Button) findViewById(R.id.waygps_pause);
		lock = (Button) findViewById(R.id.lock_waygps);
		layout_start = (LinearLayout) findViewById(R.id.waygps_start);
		layout_lock = (FrameLayout) findViewById(R.id.waygps_lock);
		shijian = (TextView) findViewById(R.id.waygps_time);
		step = (TextView) findViewById(R.id.gps_step);
		lc = (TextView) findViewById(R.id.waygps_lc);
		kaluli = (TextView) findViewById(R.id.waygps_kll);
		shudu_txt = (TextView) findViewById(R.id.waygps_steep);
		gps_signal = (ImageView) findViewById(R.id.waygps_signal);
		mEndLc = (TextView) findViewById(R.id.end_lc);
		mNearLc = (TextView) findViewById(R.id.near_lc);
		
		start.setOnClickListener(this);
		start.setOnClickListener(this);
		stop.setOnClickListener(this);
		pause.setOnClickListener(this);
		lock.setOnClickListener(this);
		String mid = preferences.getString("mid", "");
		if (!"".equals(mid)) {
			mMid = mid;
			run_url = URLConst.UPLODE_URL + "mid=" + mMid;
			gpx_uplod_url = URLConst.GPX_UPLOAD +"mid=" + mMid;
		}
		wayInit();
	}

	/**
	 * Wraps the points in one <trkseg> with a <trkpt> per point, carrying time, ele, mile and
	 * speed as child elements. An empty list gives "<trkseg></trkseg>", which is why the callers
	 * skip empty lists.
	 */
	private String getContent(ArrayList<GpsPoint> points) {
		StringBuffer s = new StringBuffer();
		s.append("<trkseg>");
		for (int j = 0; j < points.size(); j++) {
			s.append("<trkpt lat=\"" + points.get(j).lat + "\" lon=\""
					+ points.get(j).lon + "\"><time>" + points.get(j).date
					+ "</time><ele>" + points.get(j).ele + "</ele><mile>"
					+ points.get(j).mile + "</mile><speed>"
					+ points.get(j).speed + "</speed></trkpt>");
		}
		s.append("</trkseg>");
		return s.toString().trim();
	}

	/**
	 * Last GPX upload reply, set in handler case 3.
	 */
	String gpx_uplod_result = null;
	/**
	 * Posts the file as the multipart part "Gpx_File" and returns the response body read as UTF-8,
	 * or "" when there is no entity. Connect and read timeouts are 120000 ms, two minutes each.
	 * The connection manager is shut down before returning, so each upload uses a fresh client.
	 * Network errors propagate to the calling thread.
	 */
	@SuppressWarnings("deprecation")
	private String gpx_post(String pathToOurFile, String urlServer)
			throws ClientProtocolException, IOException, JSONException {
		System.out.println("上传GPX文件：" + urlServer);
		HttpClient httpclient = new DefaultHttpClient();
		httpclient.getParams().setParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT, 120000);
		httpclient.getParams().setParameter(
				CoreConnectionPNames.SO_TIMEOUT, 120000);
		httpclient.getParams().setParameter(
				CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		HttpPost httppost = new HttpPost(urlServer);
		File file = new File(pathToOurFile);
		MultipartEntity mpEntity = new MultipartEntity();
		// 文件传输
		ContentBody cbFile = new FileBody(file);
		mpEntity.addPart("Gpx_File", cbFile);
		httppost.setEntity(mpEntity);
		HttpResponse response = httpclient.execute(httppost);
		HttpEntity resEntity = response.getEntity();
		String json = "";
		if (resEntity != null) {
			json = EntityUtils.toString(resEntity, "utf-8");
		}
		if (resEntity != null) {
			resEntity.consumeContent();
		}
		httpclient.getConnectionManager().shutdown();
		return json;
	}

	/**
	 * Random file name chosen once per activity instance; writeFileToSD appends the track to the
	 * file with this name.
	 */
	final String FILE_NAME = UUID.randomUUID() + ".gpx";
	/**
	 * Path the GPX upload reads from; after a successful upload it is renamed to the file name the
	 * server returns.
	 */
	String srcPath = Tools.FILEPATH + "DownloadWay"
			+ File.separator + FILE_NAME;
	/**
	 * The row is inserted only while this is true. insertId starts at -2, so both -2 and -1 mean
	 * there is no usable row.
	 */
	boolean isFristUpload = true;
	long insertId = -2;

	/**
	 * 上传运动数据
	 */
	private void updateYundong() {
		// Converts the on-screen readouts into integers and saves and uploads them. The clock
		// "00:25:10" becomes 1510 seconds, distance "1.23" km becomes 1230, and calories "0.5"
		// become 500. Nothing happens without a user id. On success, a worker thread sends the GET
		// and passes the reply and the row id to the handler as message 2.
		ContentValues args = new ContentValues();
		if (mMid != null && !"".equals(mMid)) {
			String[] times = null;
			int ms;
			int stepnumber;
			int lcnumber;
			int kalulinumber;
			times = shijian.getText().toString().trim().split(":");
			ms = Integer.parseInt(times[0]) * 3600
					+ Integer.parseInt(times[1]) * 60
					+ Integer.parseInt(times[2]);
			stepnumber = (int) (Double.parseDouble(step.getText().toString().trim()));
			lcnumber = (int) (Double.parseDouble(lc.getText().toString().trim()) * 1000);
			kalulinumber = (int) (Double.parseDouble(kaluli.getText().toString().trim()) * 1000);
			args.put("mid", mMid);
			args.put("dateTime", startTime);
			args.put("type", 0);
			args.put("times", ms);
			args.put("step", stepnumber);
			args.put("mile", lcnumber);
			args.put("calorie", kalulinumber);
			args.put("app_w", 1);

			// 向数据库里面插入第一条数据成功与否
			if (isFristUpload) {
				// Inserting only before the first server reply keeps later calls from adding
				// another row.
				insertId = dBTool.insert("sport", args);
			}
			if (insertId != -1 && insertId != -2) {
				// Spaces in startTime become %20 so the timestamp can sit in the query string.
				final String uploadUrl = run_url + "&step=" + stepnumber
						+ "&cal=" + kalulinumber + "&times=" + ms + "&mile="
						+ lcnumber + "&bin_time="
						+ startTime.replace(" ", "%20") + "&type=0" + "&style=0";
				System.out.println("上传运动数据：" + uploadUrl);
				// Without a network the progress dialog is dismissed and nothing is sent.
				if (!NetWorkUtil.isNetworkConnected(this)) {
					TipsToast.makeText_2(getApplicationContext(),
							getString(R.string.network_errors), Toast.LENGTH_SHORT)
							.show();
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
				} else {
					new Thread() {
						public void run() {
							super.run();
							String result = MyHttpRequest.sendGet(uploadUrl);
							Message msg = new Message();
							msg.what = 2;
							msg.obj = result;
							// The row id travels in arg1 so the handler can mark that row as
							// uploaded.
							msg.arg1 = (int) insertId;
							handler.sendMessage(msg);
						}
					}.start();
				}

			} else {

				TipsToast.makeText_2(getApplicationContext(),getString(R.string.shebei_text23),
						Toast.LENGTH_SHORT).show();
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}

			}
		}

	}

	/**
	 * Runs on the main thread and handles three messages: 1 is a clock tick, 2 is the record
	 * upload reply, and 3 is the GPX upload reply. The detai intent is built for every message but
	 * used only in case 3.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Intent detai = new Intent(getApplicationContext(),
					SportsTypeSelectionActivity.class);
			switch (msg.what) {

			// A reply whose "result" is "0" dismisses the progress dialog, renames the local track
			// to the server's "file" name, and opens the type selection screen with the readouts
			// before finishing. The break inside the success branch skips the error toast below
			// it.
			case 3:
				gpx_uplod_result = (String) msg.obj;
				if (gpx_uplod_result != null && !"".equals(gpx_uplod_result)) {
					try {
						JSONObject jsonObject = new JSONObject(
								gpx_uplod_result);
						String login_result = jsonObject.getString("result");
						// 分享
						if ("0".equals(login_result)) {
							if (progressDialog != null) {
								progressDialog.dismiss();
								progressDialog = null;
							}
							String fileName = jsonObject.getString("file");
							File oldFile = new File(srcPath);
							File newFile = new File(Tools.FILEPATH
									+ "DownloadWay"
									+ File.separator + fileName);// 修改gpx文件名
							oldFile.renameTo(newFile);
							// The start time is reformatted from "yyyy-MM-dd HH:mm:ss" to the
							// shorter "MM/dd HH:mm" for display.
							Date datetime = Tools
									.string2date(startTime,
											"yyyy-MM-dd HH:mm:ss");
							String date2 = Tools.date2string(datetime,
									"MM/dd HH:mm");
							String mile = lc.getText().toString().trim();
							detai.putExtra("step", step.getText().toString()
									.trim());
							detai.putExtra("type", "1");
							detai.putExtra("datetime", date2);
							detai.putExtra("time", shijian.getText().toString()
									.trim());
							// Kilometres become metres as text, so "1.23" is sent as "1230.0";
							// calories are scaled the same way.
							detai.putExtra("lc", (Double.parseDouble(mile) * 1000)
									+ "");
							detai.putExtra("kll",
									(Double.parseDouble(kaluli.getText().toString().trim()) * 1000) + "");
							detai.putExtra("shudu", shudu_txt.getText()
									.toString().trim());
							detai.putExtra("endTime", endTime);
							detai.putExtra("rid", rid);
							detai.putExtra("points_Transfer", points_Transfer);
							startActivity(detai);
							finish();
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// An empty, refused or unreadable answer ends here.
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				TipsToast.makeText_2(getApplicationContext(),getString(R.string.request_long),
						Toast.LENGTH_SHORT).show();
				break;
			// A reply equal to the fixed failure string shows a toast and stops. Any other reply
			// is written back once through updloadResultIsOk, which sets rid before it is used in
			// the GPX URL below.
			case 2:
				String result_run = (String) msg.obj;
				if ("失败".equals(result_run)) {
					// 上传运动数据失败
					TipsToast.makeText_2(getApplicationContext(), getString(R.string.request_long),
							Toast.LENGTH_SHORT).show();
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					return;
				}
				if (isFristUpload) {
					updloadResultIsOk(result_run, "sport", msg.arg1);
					isFristUpload = false;
				}
				String mile = lc.getText().toString().trim();
				// 同时上传gpx文件
				final String url = gpx_uplod_url + "&rid=" + rid + "&mile="
						+ Double.parseDouble(mile) * 1000;
				File file = new File(srcPath);
				// Because this handler runs on the main thread, endSport's file writes have
				// already finished before this check.
				if (file.exists()) {
					new Thread() {
						public void run() {
							try {
								String uploadResult = gpx_post(srcPath, url);
								Message msg = new Message();
								msg.obj = uploadResult;
								msg.what = 3;
								handler.sendMessage(msg);
							} catch (org.apache.http.client.ClientProtocolException e) {
								e.printStackTrace();
								handler.sendEmptyMessage(3);
							} catch (IOException e) {
								handler.sendEmptyMessage(3);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						};
					}.start();
				} else {
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					Date datetime = Tools.string2date(startTime,
							"yyyy-MM-dd HH:mm:ss");
					String date2 = Tools.date2string(datetime,
							"yyyy-MM-dd HH:mm:ss");
					// 分享
					Intent share = new Intent(getApplicationContext(),
							ShareDetailActivity.class);
					share.putExtra("step", step.getText().toString().trim());
					share.putExtra("type", "1");
					share.putExtra("datetime", date2);
					share.putExtra("time", shijian.getText().toString().trim());
					share.putExtra("lc", (Double.parseDouble(lc.getText().toString().trim()) * 1000)
							+ "");
					share.putExtra("kll",
							(Double.parseDouble(kaluli.getText().toString()
									.trim()) * 1000) + "");
					share.putExtra("shudu", shudu_txt.getText().toString()
							.trim());
					share.putExtra("endTime", endTime);
					share.putExtra("rid", rid);
					share.putExtra("points_Transfer", points_Transfer);
					startActivity(share);
					TipsToast.makeText_2(getApplicationContext(), getString(R.string.shebei_text26), Toast.LENGTH_SHORT).show();
					finish();
				}
				break;
			// Advances the clock by one second. For Count 3725: m = 62, ss = 5, h = 1, mm = 2,
			// which shows "01:02:05".
			case 1:
				Count++;
				int m = (int) (Count / 60);
				int ss = (int) (Count % 60);
				int h = m / 60;
				int mm = m % 60;
				try {
					shijian.setText(String
							.format("%1$02d:%2$02d:%3$02d", h, mm, ss));
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Rebuilds map LatLng objects from the serializable LatLngBean copies kept for saved state.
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
	 * 更换GPS信号
	 */
	private void upedateGps_signal(int satenum) {
		// Maps the satellite count to five icons: 0; 1–2; 3–5; 6–8; and anything else, including
		// above 8 or below 0, which shows full strength.
		switch (satenum) {
		case 0:
			gps_signal.setBackgroundResource(R.drawable.ic_gps_1power);
			break;
		case 1:
		case 2:
			gps_signal.setBackgroundResource(R.drawable.ic_gps_2power);
			break;
		case 3:
		case 4:
		case 5:
			gps_signal.setBackgroundResource(R.drawable.ic_gps_3power);
			break;
		case 6:
		case 7:
		case 8:
			gps_signal.setBackgroundResource(R.drawable.ic_gps_4power);
			break;

		default:
			gps_signal.setBackgroundResource(R.drawable.ic_gps_full_power);
			break;
		}
	}

	/**
	 * Parses the record upload reply. Only a "result" of "0" sets rid and marks row id as
	 * uploaded, with the current time. An empty reply, any other result or unparseable JSON
	 * returns false.
	 */
	@SuppressLint("SimpleDateFormat")
	private boolean updloadResultIsOk(String result, String tableName,int id) {
		boolean flag = false;
		if (!"".equals(result)) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String login_result = jsonObject.getString("result");
				if ("0".equals(login_result)) {
					rid = jsonObject.getString("rid");
					ContentValues args = new ContentValues();
					SimpleDateFormat format1 = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					String date = format1.format(new Date());
					args.put("upload_ok", 1); 
					args.put("time_upload", date);
					flag=dBTool.update(id, tableName, "id", args);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				return false;

			}
			 
		}
		System.out.println("更新数据库"+tableName+"结果：" + flag+rid);
		return flag;
	}

	/**
	 * 添加一个大的广播消息的接收器
	 */
	DataReceiver dataReceiver;// 声明接收器
	/**
	 * End timestamp set when the finish dialog is confirmed and passed to the result screens.
	 */
	String endTime;
	/**
	 * Releases everything the workout started: the service and receiver, the timer, the sensor
	 * listener, the location client, the map and the marker bitmaps. mMapView is nulled, so a late
	 * location callback returns at its null check.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopService();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
		// 退出时销毁定位
		if (mlLocationClient != null) {
			mlLocationClient.stop();
			mlLocationClient = null;
		}
		// 关闭定位图层
		if (mBaiduMap != null) {
			mBaiduMap.setMyLocationEnabled(false);
			mBaiduMap = null;
		}
		if (mMapView != null) {
			mMapView.onDestroy();
			mMapView = null;
		}
		if (bdSt != null&&bdEn != null) {
			bdSt.recycle();
			bdEn.recycle();
		}
	}
	/**
	 * Resumes the map and restarts location and the service on every resume. onPause stops
	 * neither, so both keep running until onDestroy or until the workout ends.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 在activity执行onResume时执行mMapView. onResume (), 实现地图生命周期管理
		mMapView.onResume();
		location();
		startService();
	}
	/**
	 * Draws a line from the latest fix to the shifted target point and a dot at the fix, and shows
	 * their distance in kilometres rounded half up to two places; 1534.6 m gives 1.5346, which
	 * shows "1.53". The route is then redrawn through pullGpxFile, because its caller has just
	 * cleared the map.
	 */
	private void endOrStart() {
		LatLng p1 = new LatLng(mFistLat, mFistLon);
		LatLng p2 = new LatLng(mWayEndLat+mLatOf, mWayEndLon+mLonOf);
		List<LatLng> endPoints = new ArrayList<LatLng>();
		endPoints.add(p1);
		endPoints.add(p2);
		OverlayOptions endooPolyline = new PolylineOptions().width(8)
				.color(0xAA9932CC).points(endPoints);
		mBaiduMap.addOverlay(endooPolyline);
		// 起点画点
		OverlayOptions ooDot = new DotOptions().center(p1).radius(8)
				.color(0xFF0000FF);
		mBaiduMap.addOverlay(ooDot);
		mEnd = DistanceUtil.getDistance(p1, p2);
		mEnd /= 1000;
		BigDecimal endbd = new BigDecimal(mEnd);
		endbd = endbd.setScale(2, BigDecimal.ROUND_HALF_UP);
		mEndLc.setText("" + endbd);
		
		try {
			 pullGpxFile();
		} catch (Exception e) {
			e.printStackTrace();
		}
Log.e("ddd", mFistLat+"\n"+mFistLon);
Log.e("ddd", mWayEndLat+"\n"+mWayEndLon);
	}
	/**
	 * Starting value larger than any real distance in kilometres, so the first route point scanned
	 * always replaces it; near() resets it on each call.
	 */
	private double mNear = 999999999;
	private boolean first = true;

	/**
	 * Finds the route point closest to the latest fix on a background thread and, in
	 * onPostExecute, draws a line to it and shows the distance to two places. The first flag is
	 * set true on each call and cleared after drawing. With an empty mPts nothing is drawn and the
	 * label keeps its old value.
	 */
	private void near() {
		mNear = 999999999;
		first = true;
		final LatLng p1 = new LatLng(mFistLat, mFistLon);
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// 离路线最近点的距离
				if (first) {
					 double temNear = 0;
					for (int i = 0; i < mPts.size(); i++) {
						double temp = DistanceUtil.getDistance(p1, mPts.get(i));
						temp /= 1000;
						temNear = temp;
						if (mNear > temNear) {
							mNear = temNear;
							nearestIndex = i;
						}
					}

					return null;
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (first && mPts.size() > 0) {
					List<LatLng> nearPoints = new ArrayList<LatLng>();
					nearPoints.add(p1);
					nearPoints.add(mPts.get(nearestIndex));
					OverlayOptions endooPolyline = new PolylineOptions().width(8)
							.color(0xAA008000).points(nearPoints);
					if (endooPolyline!=null&&mBaiduMap!=null) {
						mBaiduMap.addOverlay(endooPolyline);
					}
					BigDecimal nearbd = new BigDecimal(mNear);
					nearbd = nearbd.setScale(2, BigDecimal.ROUND_HALF_UP);
					mNearLc.setText("" + nearbd);
				}
				first = false;
			}
		}.execute();
    }
 
  
	/**
	 * Nothing is stopped here; tracking, the timer and the service continue while the screen is in
	 * the background.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		
	}

	/**
	 * Saves the keys onCreate reads back. The "shijian" text must stay in HH:MM:SS form and "step"
	 * a plain integer, because both are parsed on restore.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("gpsPoints", gpsPoints);
		outState.putSerializable("points_Transfer", points_Transfer);
		outState.putBoolean("isStrat", isStrat);
		outState.putBoolean("isPause", isPause);
		outState.putBoolean("isFiristPause", isFiristPause);
		outState.putString("step", step.getText().toString().trim());
		outState.putString("shijian", shijian.getText().toString().trim());
		outState.putString("lc", lc.getText().toString().trim());
		outState.putString("kaluli", kaluli.getText().toString().trim());
		outState.putString("shudu_txt", shudu_txt.getText().toString().trim());
	}

	/**
	 * Start checks that GPS is on, offering the settings screen if not. With no satellites yet, it
	 * offers a countdown screen whose return starts the workout; otherwise it starts at once.
	 * Pause only flips isPause, which the timer task, the location listener and the sensor
	 * callback read. Stop needs at least 100 steps to reach endSport; otherwise a dialog either
	 * keeps going or finishes the activity.
	 */
	@SuppressLint({ "NewApi", "ResourceAsColor" })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.start_waygps:
			// 判断 GPS是否开启
			if (!Tools.isGpsEnabled((LocationManager) getSystemService(Context.LOCATION_SERVICE))) {
				final MyAlertDialog dialog = new MyAlertDialog(
						WayGpsActivity.this);
				dialog.setTitle(R.string.xl_text7, 0);
				dialog.setMessage(R.string.sport_text2);
				dialog.setPositiveButton(R.string.ok,
						new android.view.View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								Intent callGPSSettingIntent = new Intent(
										android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								startActivity(callGPSSettingIntent);
							}
						});
				dialog.setNegativeButton(R.string.cancel,
						new android.view.View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
				// Leaving here skips the satellite check while GPS is switched off.
				break;
			}
			// 判断此时GPS信号时否可用
			if (satenum == 0) {
				// satenum is still 0 until the service has broadcast a satellite count.
				final MyAlertDialog dialog = new MyAlertDialog(
						WayGpsActivity.this);
				dialog.setTitle(R.string.sport_text1, 0);
				dialog.setMessage(R.string.sport_z);
				dialog.setPositiveButton(R.string.sport_y,
						new android.view.View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								Intent as = new Intent(WayGpsActivity.this,
										SportsTheCountdownActivity.class);
								startActivityForResult(as, 1);
							}
						});
				dialog.setNegativeButton(R.string.cancel,
						new android.view.View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();

							}
						});
			} else {
				startSport();
			}
			break;
		case R.id.waygps_pause:
			isPause = !isPause;
			if (isPause) {
				pause.setText(R.string.mobile_yundong_text10);

			} else {
				pause.setText(R.string.mobile_yundong_text7);
			}

			break;
		case R.id.waygps_stop:
			// The step label must hold an integer here, as every code path that writes it does.
			if (Integer.parseInt(step.getText().toString()) >= 100) {
				endSport();
			} else {
				final MyAlertDialog dialog = new MyAlertDialog(
						WayGpsActivity.this);
				dialog.setTitle(R.string.xl_text7, 0);
				dialog.setMessage(R.string.sport_text5);
				dialog.setPositiveButton(R.string.sport_y,
						new android.view.View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();

							}
						});
				dialog.setNegativeButton(R.string.cancel,
						new android.view.View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								WayGpsActivity.this.finish();
							}
						});

			}
			// Every press of stop also toggles the button lock.
			setLock();

			break;

		case R.id.lock_waygps:
			setLock();

			break;
		}

	}

	/**
	 * The lock button's own label holds the state: if it shows the text13 string, stop and pause
	 * are re-enabled; otherwise both are greyed out and disabled.
	 */
	private void setLock() {
		if (getString(R.string.mobile_yundong_text13).equals(lock.getText().toString())) {
			lock.setText(R.string.mobile_yundong_text12);
			lock.setTextColor(getResources().getColor(R.color.black));
			lock.setBackground(getResources().getDrawable(
					R.drawable.btnsport_btnshape1));
			stop.setBackgroundColor(getResources().getColor(R.color.stop));
			stop.setTextColor(Color.WHITE);
			stop.setEnabled(true);
			pause.setBackgroundColor(getResources().getColor(R.color.pause));
			pause.setTextColor(Color.WHITE);
			pause.setEnabled(true);
		} else {
			lock.setText(R.string.mobile_yundong_text13);
			lock.setBackground(getResources().getDrawable(
					R.drawable.btnsport_btnshape));
			lock.setTextColor(getResources().getColor(R.color.whitesmoke));
			stop.setBackgroundColor(getResources().getColor(R.color.lite_gray));
			stop.setTextColor(Color.GRAY);
			stop.setEnabled(false);
			pause.setBackgroundColor(getResources().getColor(R.color.lite_gray));
			pause.setTextColor(Color.GRAY);
			pause.setEnabled(false);
		}
	}

	/**
	 * Any returning activity, whatever the request or result code, starts the workout, including a
	 * cancelled countdown.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		startSport();
	}

	/**
	 * Marks the workout started, records startTime and, only if no timer exists, schedules the
	 * clock task; the accelerometer listener is registered at delay 0, the fastest rate. Each
	 * timer run posts one tick and then sleeps at least one second, and keeps sleeping while
	 * isPause is true. Because this holds the Timer thread, no tick is sent during a pause.
	 */
	private void startSport() {
		isStrat = true;
		layout_lock.setVisibility(View.VISIBLE);
		layout_start.setVisibility(View.GONE);
		// 运动时间
		startTime = Tools.date2string(new Date(), "yyyy-MM-dd HH:mm:ss");
		// 运动时间的开始
		if (timer == null) {
			if (task == null) {
				task = new TimerTask() {
					public void run() {
						if (msg == null) {
							msg = new Message();
						} else {
							msg = Message.obtain();
						}
						msg.what = 1;
						handler.sendMessage(msg);
						do {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
							}
						} while (isPause);
					}
				};
			}
			if (timer == null) {
				timer = new Timer();
			}
			if (timer != null && task != null) {
				timer.schedule(task, TimerNuit, TimerNuit);
			}
		}
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		sensorManager.registerListener(WayGpsActivity.this,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), 0);

	}
	
	/**
	 * Shows the finish confirmation. Confirming stops the service, stamps endTime, starts the
	 * record upload and finishes the GPX file. If no pause ever flushed the header, the file is
	 * written whole from gpsPoints; otherwise only the unflushed gpsPoints1 and the closing tags
	 * are appended. An empty gpsPoints returns before the closing tags and the end marker.
	 * Cancelling finishes the activity.
	 */
	private void endSport() {
		final MyAlertDialog dialog = new MyAlertDialog(WayGpsActivity.this);
		dialog.setTitle(R.string.xl_text7, 0);
		dialog.setMessage(R.string.sport_text3);
		dialog.setPositiveButton(R.string.ok,
				new android.view.View.OnClickListener() {
					public void onClick(View v) {
						stopService();
						endTime = Tools.date2string(new Date(),
								"yyyy-MM-dd HH:mm:ss");
						
						progressDialog = ProgressDialog.show(
								WayGpsActivity.this,
								"",
								getResources().getString(
										R.string.TeamSetActivity_text4));
						// This only sends the GET; the GPX post waits for its reply in the
						// handler, so the file writes below finish before it runs.
						updateYundong();
						if (!isFiristPause) {
							if (gpsPoints1.size() > 0) {
								writeFileToSD(getContent(gpsPoints1));
							}
							writeFileToSD("</trk></gpx>");
						} else {
							if (gpsPoints.size() == 0) {
								return;
							}
							String content = getContent(gpsPoints);
							writeFileToSD(Tools.start);
							writeFileToSD(content);
							writeFileToSD("</trk></gpx>");

						}
						if (points == null || points.size() == 0) {
							return;
						}
						OverlayOptions ooA = new MarkerOptions()
								.position(points.get(points.size() - 1))
								.icon(bdEn).zIndex(9);
						mMarkerEnd = (Marker) (mBaiduMap.addOverlay(ooA));

					}
				});
		dialog.setNegativeButton(R.string.cancel,
				new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						start.setText(getString(R.string.sport_start));
						WayGpsActivity.this.finish();
						stopService();
					}
				});
	}
	// 传感器
	private SensorManager sensorManager;
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}
	/**
	 * Y-axis reading at the last counted step; the next step needs a change of more than 10 from
	 * it.
	 */
	private float lastPoint;
	/**
	 * Counts a step when the Y reading moves more than 10.0 from the last counted one. While
	 * paused or while satellites are reported, the display shows count plus a GPS estimate.
	 * Otherwise the estimate is folded into count once, count goes up by one, and from 50 steps
	 * the distance, calories and speed are derived from the stride preference. For example, count
	 * 75 with stride 66 gives 66*75/100 = 49 by integer division, so 49.0 m and 50*49*1.036/1000 ≈
	 * 2.5 calories. With the clock at 00:00:00, the speed division gives infinity.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		if (flag) {
			lastPoint = event.values[SensorManager.DATA_Y];
			flag = false;
		}
		if (Math.abs(event.values[SensorManager.DATA_Y] - lastPoint) > 10.0f) {
			lastPoint = event.values[SensorManager.DATA_Y];
			String feet_week = preferences.getString("feet_walk", "66");
			String weight = preferences.getString("weight", "50");
			if (isPause || satenum != 0) {
				
				// The cast applies to mile alone, so 1320.7 m with stride 66 gives 1320*100/66 =
				// 2000 estimated steps.
				gps_bushu=((int) (mile)*100/Integer.parseInt(feet_week));
				step.setText(String.valueOf(count + gps_bushu));
			} else {
				if (gps_bushu != 0) {
					count += gps_bushu;
					gps_bushu = 0;
				}
				step.setText(String.valueOf(++count));
				if (count >= 50) {
					double mile = Integer.parseInt(feet_week) * count / 100;
					double calorie = (Integer.parseInt(weight) * mile * 1.036) / 1000;
					String[] times = shijian.getText().toString().trim()
							.split(":");
					double ms = Integer.parseInt(times[0]) * 3600
							+ Integer.parseInt(times[1]) * 60
							+ Integer.parseInt(times[2]);
					double shudu = mile / ms;

					lc.setText(Tools.decimalTo2(mile / 1000, 2) + "");
					kaluli.setText(Tools.decimalTo2((float) calorie, 1) + "");
					shudu_txt.setText(Tools.decimalTo2(shudu, 1) + "");
				}
			}
		}
	}

	/**
	 * 自定义覆盖物
	 * 
	 * @param llDot
	 */
	public void addDian(LatLng llDot) {
		// Adds a radius-10 dot at the given point without clearing the map.
		OverlayOptions ooDot = new DotOptions().center(llDot).radius(10)
				.color(0xFF0000FF);
		mBaiduMap.addOverlay(ooDot);
	}
	/**
	 * Reused on each redraw; ooA keeps one MarkerOptions object and only changes its position.
	 */
	OverlayOptions ooPolyline = null;
	MarkerOptions ooA=new MarkerOptions();
	/**
	 * Clears every overlay and redraws the map: the line to the target and the route (through
	 * endOrStart), the start marker at the first trail point, and the trail polyline. The
	 * nearest-point line is added later by near()'s onPostExecute. points must be non-empty,
	 * because get(0) is read.
	 */
	public void addCustomElementsDemo(ArrayList<LatLng> points) {
		mBaiduMap.clear();
		//起点与终点距离
		endOrStart();
		//最短距离
		near();
		// 绘制起点
		if (mMarkerStart!=null) {
			mMarkerStart=null;
		}
		ooA.position(points.get(0)).icon(bdSt).zIndex(9);
		mMarkerStart = (Marker) (mBaiduMap.addOverlay(ooA));
		// 添加轨迹覆盖物
		if (ooPolyline!=null) {
			ooPolyline=null;
		}
		 ooPolyline = new PolylineOptions().width(7)
				.color(0xAAFF0000).points(points);
		mBaiduMap.addOverlay(ooPolyline); 
		
		
	}
	String currentLatitude;// 纬度
	String currentLongitude;// 经度
	String speed;// 速度
	String altitude;// 海拔
	/**
	 * Satellite count from the service broadcast; while it is 0, fixes are ignored and the sensor
	 * counts steps.
	 */
	int satenum = 0;
	/**
	 * Step estimate derived from GPS distance, recomputed from mile on each accepted move.
	 */
	int gps_bushu = 0;
	/**
	 * Sum of the accepted move distances, in metres, as the readouts divide it by 1000 for
	 * kilometres.
	 */
	double mile = 0.00;
	/**
	 * Stays true until a pause writes the GPX header; endSport uses it to decide whether the
	 * header is already in the file.
	 */
	boolean isFiristPause = true;
	/**
	 * Every recorded point goes to gpsPoints; gpsPoints1 holds only the points not yet written,
	 * and a pause flushes it.
	 */
	private ArrayList<GpsPoint> gpsPoints = new ArrayList<GpsPoint>();
	private ArrayList<GpsPoint> gpsPoints1 = new ArrayList<GpsPoint>();
	/**
	 * Parallel trail lists: points is drawn on the map, and points_Transfer is the serializable
	 * copy saved in state and sent to the result screens.
	 */
	private ArrayList<LatLng> points = new ArrayList<LatLng>();
	private ArrayList<LatLngBean> points_Transfer = new ArrayList<LatLngBean>();
	private DBTool dBTool = null;
	private boolean isPause = false;

	// 定位SDK监听函数

	class MyLocationListener implements BDLocationListener {

		/**
		 * 定位请求回调函数
		 * 
		 * @param location
		 *            定位结果
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			
			if (location == null || mMapView == null)
				return;
			// The direction is fixed at 100 degrees; only the accuracy and the position come from
			// the fix.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();

			// Only the first fix recentres the map; later fixes rely on the following mode set in
			// location().
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
			}
			int errorcode = location.getLocType();
			// A fix counts only once the service reports satellites, the SDK marks it as a GPS fix
			// and the workout has started; otherwise the signal icon drops to its lowest level.
			if (satenum == 0 || errorcode != BDLocation.TypeGpsLocation || !isStrat) {
				upedateGps_signal(0);
				return;
			}
			upedateGps_signal(satenum);
			mBaiduMap.setMyLocationData(locData);
			mFistLat = locData.latitude;
			mFistLon = locData.longitude;
			// The first accepted fix only seeds the trail; distance starts with the second.
			if (points.size() == 0) {
				points.add(new LatLng(locData.latitude, locData.longitude));
				points_Transfer.add(new LatLngBean(locData.latitude,
						locData.longitude));
			} else {
				// 判断是否停止不前
				LatLng next = new LatLng(locData.latitude, locData.longitude);
				LatLngBean next_Transfer = new LatLngBean(locData.latitude,
						locData.longitude);
				// Tools.getDistance takes the longitude before the latitude for each point.
				double distance = Tools.getDistance(
						points.get(points.size() - 1).longitude,
						points.get(points.size() - 1).latitude,
						next.longitude, next.latitude);
				// The comparison is against the last recorded point, not the previous fix, so
				// small drifts add up until they reach 8 and then count as one move.
				if (distance >= 8) {
					// While paused, the move is not recorded; the GPX header is written once, then
					// the unwritten points are appended and the buffer is emptied. Returning when
					// there is nothing to flush also skips the readout update below.
					if (isPause) {
						if (isFiristPause) {
							writeFileToSD(Tools.start);
							isFiristPause = false;
						}
						if (gpsPoints1.size() == 0) {
							return;
						}
						String content = getContent(gpsPoints1);
						writeFileToSD(content);
						gpsPoints1.clear();
						if (gpsPoints1 != null) {
							gpsPoints1 = null;
							gpsPoints1 = new ArrayList<GpsPoint>();
						}
					} else {
						points.add(next);
						points_Transfer.add(next_Transfer);
						String s = Tools.date2string(new Date(),
								"yyyy-MM-dd HH:mm:ss");
						// The local timestamp is rewritten into the "yyyy-MM-ddTHH:mm:ssZ" shape
						// used in the track.
						String date = s.replace(" ", "T") + "Z";
						mile += distance;
						// The GPX point takes its position, altitude and speed from the service
						// broadcast strings, which are set because satenum is nonzero here.
						GpsPoint gpsPoint = new GpsPoint(currentLatitude + "",
								currentLongitude + "", mile + "", altitude,
								date, Tools.decimalTo2(
										Float.parseFloat(speed), 2) + "");
						gpsPoints.add(gpsPoint);
						gpsPoints1.add(gpsPoint);
						String feet_week = preferences.getString(
								"feet_walk", "66");
						// Same estimate as the sensor path: 1320 m with stride 66 gives 2000
						// steps.
						gps_bushu=((int) (mile)*100/Integer.parseInt(feet_week));
						step.setText(String.valueOf(count + gps_bushu));
						addCustomElementsDemo(points);

					}
				}
				if (!isPause) {
					String weight = preferences.getString("weight", "50");
					double calorie = (Integer.parseInt(weight) * mile * 1.036) / 1000;

					lc.setText(Tools.decimalTo2(mile / 1000, 2) + "");
					kaluli.setText(Tools.decimalTo2((float) calorie, 1) + "");
					// The broadcast speed is scaled by 3.6, so "2.5" shows as 9.00.
					shudu_txt.setText(Tools.decimalTo2(
							Float.parseFloat(speed) * 3.6, 2) + "");

				}
			}
		}
	}

	/**
	 * 广播接受者
	 */
	private class DataReceiver extends BroadcastReceiver {

		/**
		 * Copies the latest broadcast values into the activity's fields. A missing "Satenum" extra
		 * makes parseInt throw here.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// 获取Bundle中的定位数据
			Bundle bundledata = intent.getExtras();
			if (bundledata != null) {
				currentLatitude = bundledata.getString("latitude");
				currentLongitude = bundledata.getString("longitude");
				speed = bundledata.getString("speed");
				satenum = Integer.parseInt(bundledata.getString("Satenum"));
				altitude = bundledata.getString("altitude");

			}
		}
	}

	/**
	 * 写文件到SD卡里面
	 * 
	 * @param content
	 */
	private void writeFileToSD(String content) {
		// Appends to the file, so the header, the segments and the closing tags land in the order
		// they are written; errors are only printed.
		File file = fileCache.getFile(FILE_NAME);
		try {
			FileOutputStream outStream = new FileOutputStream(file, true);
			byte[] buf = content.getBytes();
			outStream.write(buf);
			outStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * During a workout, back shows a dialog whose OK moves the task to the background instead of
	 * finishing, and the key is consumed. Before start, and for all other keys, the default
	 * handling applies.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isStrat1 = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isStrat) {
				isStrat1 = true;
				final MyAlertDialog dialog = new MyAlertDialog(
						WayGpsActivity.this);
				dialog.setTitle(R.string.xl_text7, 0);
				dialog.setMessage(R.string.sport_x);
				dialog.setPositiveButton(R.string.ok,
						new android.view.View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								moveTaskToBack(true);
							}
						});
				dialog.setNegativeButton(R.string.cancel,
						new android.view.View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
			}
		}
		if (!isStrat1) {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	
}

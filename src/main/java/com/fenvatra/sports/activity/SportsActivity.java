/*
 * Runs a recorded workout screen that shows live time, steps, distance, calories and speed on a
 * Baidu map while SportsService does the tracking. Control goes out to the service as broadcasts
 * carrying a "cmd" extra, and data comes back through DataReceiver, which fills the fields that
 * updataMap draws from. The running and paused flags are kept in the "sportsinfo" preferences so a
 * new instance can restore its buttons in onResume. On stop, the summary goes into the local
 * "sport" table, is sent with a GET request, and the saved GPX track is then posted as a multipart
 * upload before the screen hands off to a result activity.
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
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationConfiguration.LocationMode;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.fenvatra.sports.R;
import com.fenvatra.sports.app.MyApplication;
import com.fenvatra.sports.app.URLConst;
import com.fenvatra.sports.db.DBTool;
import com.fenvatra.sports.entity.GpsPoint;
import com.fenvatra.sports.entity.LatLngBean;
import com.fenvatra.sports.service.SportsService;
import com.fenvatra.sports.util.FileCache;
import com.fenvatra.sports.util.HttpMultipartPost;
import com.fenvatra.sports.util.NetWorkUtil;
import com.fenvatra.sports.util.TipsToast;
import com.fenvatra.sports.util.Tools;
import com.fenvatra.sports.util.Utils;
import com.fenvatra.sports.view.MyAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the click listener for the start, pause, stop and lock buttons; onClick routes
 * each one by view id.
 */
public class SportsActivity extends BaseActivity implements OnClickListener {
	public static final String TAG = "SportsActivity";
	double currentLatitude;
	double currentLongitude;
	float radius_bd;
	float speed;
	double altitude;
	MapView mMapView = null;
	BaiduMap mBaiduMap;
	/**
	 * Elapsed count from the TIME broadcast; the receiver formats it as hh:mm:ss, treating it as
	 * seconds.
	 */
	private long Count = 0;
	/**
	 * True from startSport until end or endSport resets it; onDestroy uses it to decide whether
	 * the service keeps running.
	 */
	private boolean isStrat = false;

	private TextView start;
	private Button lock, stop, pause;

	private LinearLayout layout_start;
	private FrameLayout layout_lock;
	TextView shijian, step, lc, kaluli, shudu_txt;
	private ImageView gps_signal;
	// 定位相关
	public LocationClient mlLocationClient = null;
	public BDLocationListener myListener = new MyLocationListener();
	private LocationMode mCurrentMode;
	BitmapDescriptor mCurrentMarker;
	boolean isFirstLoc = true;// 是否首次定位

	/**
	 * Values for the "cmd" extra on broadcasts to the "com.fenvatra.sports.service.SportsService"
	 * action; START, PAUSE and STOP_SERVICE are the ones sent here.
	 */
	public static final int CMD_STOP_SPORTS = 0;
	public static final int CMD_START_SPORTS = 1;
	public static final int CMD_PAUSE_SPORTS = 2;
	public static final int CMD_STOP_SERVICE = 3;

	/**
	 * Built in initView only when a non-empty "mid" is stored; updateYundong appends the workout
	 * figures to it as query parameters.
	 */
	String run_url;
	String gpx_uplod_url;
	/**
	 * Set from the "upload_ok" extra of the multipart-upload broadcast and read by
	 * analyzeResultByGPX.
	 */
	String gpx_uplod_result = null;

	/**
	 * "userinfo" holds the member id and gps_run_id and is opened multi-process; "sportsinfo"
	 * holds the isStrat and isPause flags.
	 */
	private SharedPreferences preferences;
	private SharedPreferences preferences1;
	private Editor preferenceEditor;
	private Editor preferenceEditor1;

	private ProgressDialog progressDialog;

	FileCache fileCache;

	private DBTool dBTool = null;
	private boolean isPause = false;// 是否暂停 true为暂停

	BitmapDescriptor bdSt = BitmapDescriptorFactory
			.fromResource(R.drawable.icon_st);

	BitmapDescriptor bdEn = BitmapDescriptorFactory
			.fromResource(R.drawable.icon_en);

	/**
	 * Read from preferences in onResume, written into gps_points rows when the sport row is
	 * inserted, and reset to 0 in preferences after a successful summary upload.
	 */
	long gps_run_id = 0;

	DataReceiver dataReceiver;
	
	//文件名
	String FILE_NAME="x";
	//运动开始时间
	String startTime;
	//运动结束时间
	String endTime;
    
	/**
	 * Cleared by analyzeResult after the first server reply, so neither a later reply nor a second
	 * save inserts or handles the record again.
	 */
	boolean isFristUpload=true;
	/**
	 * -2 means no row has been inserted yet; updateYundong treats -1 and -2 alike as no usable row
	 * and skips the upload.
	 */
	long sportRowId=-2;
	 //运动上传所需要的url和path的变量
	private HttpMultipartPost post;
	
	
	boolean stopIsFrist=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sports);

		fileCache=new FileCache(SportsActivity.this,"fundo/DownloadWay");
		// Both editors are kept for the activity's lifetime so each state change can be committed
		// straight away.
		preferences = getSharedPreferences("userinfo",
				Context.MODE_MULTI_PROCESS);
		preferences1 = getSharedPreferences("sportsinfo", SportsActivity.MODE_PRIVATE);
		preferenceEditor = preferences.edit();
		preferenceEditor1=preferences1.edit();
		dBTool = new DBTool(getApplicationContext());
		// The database stays open until onDestroy closes it, because the upload callbacks update
		// rows long after onCreate.
		dBTool.open();
		initView();

	}

	/**
	 * Runs on each return to the screen: it restarts location updates, makes sure the service is
	 * running and the receiver is registered, and rebuilds the button state from the saved flags.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
		// location() stops any earlier client before making a new one, so repeated resumes do not
		// leave several clients running.
		location();
		startService();
		gps_run_id = preferences.getLong("gps_run_id", 0);
		isStrat=preferences1.getBoolean("isStrat", false);
		isPause=preferences1.getBoolean("isPause", false);
		// A workout that is already running, for example after the activity was recreated, goes
		// straight to the in-progress controls instead of the start button.
		if(isStrat){
			 layout_lock.setVisibility(View.VISIBLE);
	         layout_start.setVisibility(View.GONE);
		}
		if(isPause){
			pause.setText(R.string.mobile_yundong_text10);
		}else{
			pause.setText(R.string.mobile_yundong_text7);
		}
	}

	/**
	 * Calling startService when the service already runs is harmless; the null check keeps the
	 * receiver from being registered twice.
	 */
	private void startService(){
		Intent i = new Intent(SportsActivity.this,SportsService.class);
		startService(i);		
		// The filter takes the service's TIME, GPS and BD actions and the action named after
		// HttpMultipartPost, which carries the GPX upload result.
		if(dataReceiver==null){
			dataReceiver=new DataReceiver();
			IntentFilter filter=new IntentFilter();
			filter.addAction("com.fenvatra.sports.service.TIME");	
			filter.addAction("com.fenvatra.sports.service.GPS");
			filter.addAction("com.fenvatra.sports.service.BD");
			filter.addAction("com.fenvatra.sports.util.HttpMultipartPost");	
			registerReceiver(dataReceiver, filter);
		}
	}
	/**
	 * Sends STOP_SERVICE as a broadcast rather than calling stopService(Intent), then unregisters
	 * and clears the receiver so a later startService can register it again.
	 */
	private void stopService(){
		Intent s = new Intent("com.fenvatra.sports.service.SportsService");
		s.putExtra("cmd", CMD_STOP_SERVICE);		
		sendBroadcast(s);	
		if(dataReceiver!=null){
			unregisterReceiver(dataReceiver);
			dataReceiver=null;
		}
	}
	/**
	 * Turns on the map's own-location layer in FOLLOWING mode with a blue point icon and starts a
	 * Baidu LocationClient; its listener only centers the map on the first fix.
	 */
	private void location() {
		mBaiduMap.setMyLocationEnabled(true);
		// 定位初始化
		mCurrentMode = LocationMode.FOLLOWING;

		mCurrentMarker = BitmapDescriptorFactory
				.fromResource(R.drawable.icon_point_blue);
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
				mCurrentMode, true, mCurrentMarker));

		// Stopping the old client first matters because this method runs on every onResume.
		if (mlLocationClient != null) {
			mlLocationClient.stop();
		}
		mlLocationClient = new LocationClient(getApplicationContext());
		// 设置定位监听
		mlLocationClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Asks for a fix every 3000 ms in bd09ll coordinates with GPS enabled.
		option.setScanSpan(3000);
		mlLocationClient.setLocOption(option);
		mlLocationClient.start();
	}

	/**
	 * 初始化界面控件
	 */
	private void initView() {
		// Finds the views, sets the starting zoom, wires the four buttons and builds the upload
		// URLs; it must run before onResume, which uses mMapView and the buttons.
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		// 设置地图缩放级别为17
		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(17);
		mBaiduMap.setMapStatus(u);
		layout_fudong = (RelativeLayout) findViewById(R.id.layout_fudong);
		// Alpha 225 out of 255 leaves the floating panel slightly see-through over the map.
		layout_fudong.getBackground().setAlpha(225);
		start = (TextView) findViewById(R.id.start);
		stop = (Button) findViewById(R.id.stop);
		pause = (Button) findViewById(R.id.pause);
		lock = (Button) findViewById(R.id.lock);

		layout_start = (LinearLayout) findViewById(R.id.layout_start);
		layout_lock = (FrameLayout) findViewById(R.id.layout_lock);

		shijian = (TextView) findViewById(R.id.shijian);
		step = (TextView) findViewById(R.id.step);
		lc = (TextView) findViewById(R.id.lc);
		kaluli = (TextView) findViewById(R.id.kll);
		shudu_txt = (TextView) findViewById(R.id.shudu);

		gps_signal = (ImageView) findViewById(R.id.gps_signal);

		start.setOnClickListener(this);
		start.setOnClickListener(this);
		stop.setOnClickListener(this);
		pause.setOnClickListener(this);
		lock.setOnClickListener(this);

		// 获取跑步上传的路径
		String mid = preferences.getString("mid", "");
		// With no stored member id, run_url and gpx_uplod_url stay null and mMid stays unset.
		if (!"".equals(mid)) {
			mMid=mid;
			run_url = URLConst.UPLODE_URL + "mid=" + mMid;
			gpx_uplod_url = URLConst.GPX_UPLOAD;
		}
		Utils.deleteBaiduThing(mMapView);// 隐藏百度地图上的logo
	}

	
		RelativeLayout layout_fudong;
	 
	private String rid;
	// 定位获取当前位置
	class MyLocationListener implements BDLocationListener {
		/**
		 * Only the first non-null fix is used, to animate the map to that point; the track and
		 * own-location marker come from the service broadcasts instead.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null) {
				return;
			}

			// isFirstLoc is never set back to true, so a new LocationClient from a later onResume
			// does not recenter the map.
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng firstPoint = new LatLng(location.getLatitude(),
						location.getLongitude());
				// 地图移动到起点
				MapStatusUpdate u = MapStatusUpdateFactory
						.newLatLng(firstPoint);
				mBaiduMap.animateMapStatus(u);

			}
		}
	}

	// 得到文件内容
	private String getContent(ArrayList<GpsPoint> points) {
		// Builds one GPX track segment with a trkpt element per point, carrying its time,
		// elevation and the extra mile and speed children; an empty list gives just
		// "<trkseg></trkseg>".
		StringBuffer s = new StringBuffer();
		s.append("<trkseg>");
		// Points are written in list order, so the segment follows the order the service recorded
		// them.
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
	String mMid;
	/**
	 * Turns the on-screen totals into numbers, saves a "sport" row once, and sends the summary to
	 * the server; analyzeResult handles the reply. The progress dialog shown by the caller is
	 * dismissed on every exit path below, except where the request succeeds.
	 */
	private void updateYundong() {
		String[] times;
		ContentValues args = new ContentValues();
		if (!"".equals(mMid)) {
			// Reads back the hh:mm:ss text the receiver wrote; "01:02:05" gives 1*3600 + 2*60 + 5
			// = 3725 seconds.
			times = shijian.getText().toString().trim().split(":");
			int ms = Integer.parseInt(times[0]) * 3600
					+ Integer.parseInt(times[1]) * 60
					+ Integer.parseInt(times[2]);

			// The step text holds a whole number, but going through Double also accepts a decimal
			// form, which is then truncated.
			int stepnumber = (int) Double.parseDouble(step.getText().toString()
					.trim());
			// Distance is shown in kilometres and stored as whole metres: "3.25" becomes 3250.
			int lcnumber = (int) (Double.parseDouble(lc.getText().toString()
					.trim()) * 1000);
			// Calories are scaled by 1000 the same way, so "12.3" is stored and sent as 12300.
			int kalulinumber = (int) (Double.parseDouble(kaluli.getText()
					.toString().trim()) * 1000);
			args.put("mid", mMid);
			args.put("dateTime", startTime);
			args.put("type", 0);
			args.put("times", ms);
			args.put("step", stepnumber);
			args.put("mile", lcnumber);
			args.put("calorie", kalulinumber);
			args.put("upload_ok", 0);
			args.put("app_w", 1);
			// The GPX file name is stored only when a track exists, which ties the row to the file
			// endSport wrote.
			if (points != null && points.size() > 0) {
				args.put("gps_fileName", FILE_NAME);
			}
			// The insert happens only on the first save, so pressing save again reuses the same
			// row id for the upload.
			if(isFristUpload&&sportRowId<0){
	        	sportRowId=dBTool.insert("sport", args);
	        	if (points != null && points.size() > 0) {
	        		ContentValues args1 = new ContentValues();
					args1.put("gps_runID", gps_run_id);
					// Stamps the gps_points rows with the current gps_run_id through
					// dBTool.update, linking the recorded points to this workout.
					dBTool.update("gps_points",args1);
				}
	        }
			
	        // An invalid row id skips the upload and shows an error toast instead.
	        if (sportRowId!=-1&&sportRowId!=-2) {
				// The start time's spaces become %20 so the query string stays a valid URL; the
				// other values are plain integers.
				String uploadUrl = run_url + "&step=" + stepnumber
						+ "&cal=" + kalulinumber + "&times=" + ms + "&mile="
						+ lcnumber + "&bin_time="
						+ startTime.replace(" ", "%20") + "&type=0&style=0";
	        	// When offline the row stays saved with upload_ok 0 and nothing is sent.
	        	if(!NetWorkUtil.isNetworkConnected(SportsActivity.this)){
	        		TipsToast.makeText_2(getApplicationContext(), getString(R.string.network_errors), Toast.LENGTH_SHORT).show();
	        		if(progressDialog!=null){
	        			progressDialog.dismiss();
	        			progressDialog=null;
	        		}
	        	}else{
	        		
	        		// A Volley GET whose JSON reply goes to analyzeResult; on error the dialog is
	        		// dismissed and a network toast is shown.
	        		JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Method.GET, uploadUrl,null,new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject jsonObject) {
							analyzeResult(jsonObject);
						}
					},new Response.ErrorListener() {
						@Override
				            public void onErrorResponse(VolleyError error) {
				                if(progressDialog!=null){
				                    progressDialog.dismiss();
				                    progressDialog=null;
				                }
								TipsToast.makeText_2(getApplicationContext(), getString(R.string.net_errors), Toast.LENGTH_SHORT).show();
				                System.out.println("doJob()sorry,Error："+error);
				            }
				        });
	        		
	        		MyApplication.requestQueue.add(jsonObjectRequest);
				}
			} else {
				TipsToast.makeText_2(getApplicationContext(), getString(R.string.shebei_text23), Toast.LENGTH_SHORT).show();
        		if(progressDialog!=null){
        			progressDialog.dismiss();
        			progressDialog=null;
        		}
			}
			
		}

	}
	
	   //上传运动信息结果
		private void analyzeResult(JSONObject result_run) {
			// Passes sportRowId as an int; the row id is small enough for this cast in practice.
			if (isFristUpload) {
				updloadResultIsOk(result_run, "sport", (int) sportRowId);
				isFristUpload = false;
			}
		}
		
	//上传GPX文件后的结果
	private void analyzeResultByGPX() {
		// Handles the GPX upload reply: on a "0" result it marks the sport row uploaded, renames
		// the local GPX file to the name the server returned, and opens
		// SportsTypeSelectionActivity with the workout summary before stopping the service and
		// finishing.
		Intent detai = new Intent(getApplicationContext(),
				SportsTypeSelectionActivity.class);
		Log.e(TAG, String.valueOf(gpx_uplod_result));
		String date2;
		// A null or empty reply is treated as a timeout and only shows a toast.
		if (gpx_uplod_result != null && !"".equals(gpx_uplod_result)) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(gpx_uplod_result);
				// Any result other than "0" leaves the row at its current upload_ok value and
				// keeps the activity open.
				if ("0".equals(jsonObject.getString("result"))) {
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					
					ContentValues args = new ContentValues();
					args.put("upload_ok", 1);
					dBTool.update(sportRowId, "sport", "id", args);
					//更新文件名称,起
					String fileName=jsonObject.getString("file");
					File oldFile  = fileCache.getFile(FILE_NAME);
					File newFile = fileCache.getFile(fileName);
					// The rename only happens when the new name resolves to the same directory as
					// the old file.
					if (isSameFolder(oldFile, newFile)) {
						oldFile.renameTo(newFile);//更新文件名称
					}
					// Reformats the start time from "yyyy-MM-dd HH:mm:ss" to the shorter "MM/dd
					// HH:mm" for the next screen.
					date2= Tools.date2string(Tools.string2date(startTime,"yyyy-MM-dd HH:mm:ss"),"MM/dd HH:mm");
					 String mile1=lc.getText().toString().trim();
					 detai.putExtra("step", step.getText().toString().trim());
				     detai.putExtra("type", "1");
				     detai.putExtra("datetime", date2);
				     detai.putExtra("time", shijian.getText().toString().trim());
				     // Distance and calories are passed as strings in the same ×1000 scale used
				     // for the database, for example "3250.0".
				     detai.putExtra("lc", (Double.parseDouble(mile1)*1000)+"");
					// 里程
					detai.putExtra("kll", (Double.parseDouble(kaluli.getText().toString().trim())*1000)+"");
					// 卡路里
					detai.putExtra("shudu", shudu_txt.getText().toString().trim());
					// 速度
					detai.putExtra("endTime", endTime);
					detai.putExtra("rid", rid);
					detai.putExtra("points_Transfer", points_Transfer);
					// The "com.fenvatra.sports.update" broadcast is sent before the next screen
					// starts, so other screens that listen for it can refresh.
					sendBroadcast(new Intent("com.fenvatra.sports.update"));
					startActivity(detai);
					// The service is stopped here as well, because this path ends the workout for
					// good.
					Intent s = new Intent("com.fenvatra.sports.service.SportsService");
					s.putExtra("cmd", CMD_STOP_SERVICE);
					sendBroadcast(s);
					finish();
				} else {
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					TipsToast.makeText_2(getApplicationContext(), getString(R.string.TeamSetActivity_text6), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			TipsToast.makeText_2(getApplicationContext(), getString(R.string.request_long), Toast.LENGTH_SHORT).show();
		}
	}
	
	// 新文件必须与原文件位于同一目录
	private boolean isSameFolder(File oldFile, File newFile) {
		// Compares canonical parent directories, which resolves "." and ".." parts, so a returned
		// name pointing into another folder gives false; an I/O error also gives false.
		try {
			File oldParent = oldFile.getCanonicalFile().getParentFile();
			File newParent = newFile.getCanonicalFile().getParentFile();
			return oldParent != null && oldParent.equals(newParent);
		} catch (java.io.IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	///运动信息更新
	@SuppressLint("SimpleDateFormat")
	private boolean updloadResultIsOk(JSONObject jsonObject,String tableName,int id){
		// Handles the summary upload reply: on result "0" it stores the server's rid and upload
		// time in the row and resets gps_run_id, then either posts the GPX file or, with no file,
		// goes straight to ShareDetailActivity. It returns the database update result, or false
		// for a null object, another result code or bad JSON.
		boolean flag = false;
			if (jsonObject != null) {
				try {
					// rid is kept in a field because the GPX post and both follow-up screens need
					// it.
					if ("0".equals(jsonObject.getString("result"))) {
						rid = jsonObject.getString("rid");

						ContentValues args = new ContentValues();
						DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				        String date=df.format(new Date());
				        // With no track points the record is complete now; otherwise upload_ok
				        // stays 0 until the GPX upload succeeds in analyzeResultByGPX.
				        if (points_Transfer.size() == 0) {
				        	args.put("upload_ok", 1);
						}
						if (progressDialog != null) {
							progressDialog.dismiss();
							progressDialog=null;
						}
						
						args.put("time_upload", date);
						args.put("upload_id", rid);
						flag=dBTool.update(id,tableName,"id", args);
				    	// Clearing gps_run_id here means the next workout does not reuse this
				    	// run's id.
				    	preferenceEditor.putLong("gps_run_id", 0);
				    	preferenceEditor.commit();
						
						// 上传gpx数据
						File file = fileCache.getFile(FILE_NAME);
						// The GPX file exists only if endSport wrote it; its presence picks which
						// of the two endings runs.
						if (file.exists()) {
							HashMap<String, StringBody> map =new HashMap<String, StringBody>();
							try {
								String mile=lc.getText().toString().trim();
								map.put("mid", new StringBody(mMid));
								map.put("rid", new StringBody(rid));
								map.put("mile", new StringBody((Double.parseDouble(mile)*1000)+""));//公制
								} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							// The multipart post sends the file as "Gpx_File" with mid, rid and
							// the distance in metres; its result comes back as the
							// HttpMultipartPost broadcast handled by DataReceiver.
							post=new HttpMultipartPost(this,gpx_uplod_url,"Gpx_File",map,file);
							post.execute();
						} else {
							// No file to upload, so the workout ends here: stop the service, show
							// the summary screen, broadcast the update and finish.
							Intent s = new Intent("com.fenvatra.sports.service.SportsService");
							s.putExtra("cmd", CMD_STOP_SERVICE);
							sendBroadcast(s);
							if (progressDialog != null) {
								progressDialog.dismiss();
								progressDialog=null;
							}
							String date2=Tools.date2string(Tools.string2date(startTime,"yyyy-MM-dd HH:mm:ss"),"yyyy-MM-dd HH:mm:ss");
							Intent share = new Intent(getApplicationContext(), ShareDetailActivity.class);
							share.putExtra("step", step.getText().toString().trim());
							share.putExtra("type", "1");
							share.putExtra("datetime", date2);
							// yyyy-MM-dd HH:mm:ss
							share.putExtra("time", shijian.getText().toString().trim());
							// 时间
							share.putExtra("lc", (Double.parseDouble(lc.getText().toString().trim())*1000)+"");
							share.putExtra("kll", (Double.parseDouble(kaluli.getText().toString().trim())*1000)+"");
							share.putExtra("shudu", shudu_txt.getText().toString().trim());
							share.putExtra("endTime", endTime);
							share.putExtra("rid", rid);
							share.putExtra("points_Transfer", points_Transfer);
							startActivity(share);
							TipsToast.makeText_2(getApplicationContext(), getString(R.string.shebei_text26), Toast.LENGTH_SHORT).show();
							sendBroadcast(new Intent("com.fenvatra.sports.update"));
							finish();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					return false;
				}
			}
      System.out.println("更新数据库"+tableName+"结果："+flag+rid);
      return flag;
	}
	
	
	@Override
	public void onClick(View v) {
		// Ids with no matching case are ignored.
		switch (v.getId()) {
		case R.id.start:// 开始

			start();
			break;
		case R.id.pause:// 暂停或开始
			pause();
			break;
		case R.id.stop:// 结束

			end();
			break;
		case R.id.lock:// 锁，上方控件是否隐藏

			lock();
			break;
		default:
			break;
		}
	}

	// 发送指令给服务
	private void pause() {
		// The same PAUSE command is sent both to pause and to resume; only the local flag, saved
		// so onResume can restore the label, decides which label the button shows.
		Intent s = new Intent("com.fenvatra.sports.service.SportsService");
		s.putExtra("cmd", CMD_PAUSE_SPORTS);
		sendBroadcast(s);
		isPause = !isPause;
		preferenceEditor1.putBoolean("isPause", isPause);
		preferenceEditor1.commit();
		if (isPause) {
			pause.setText(R.string.mobile_yundong_text10);
		} else {
			pause.setText(R.string.mobile_yundong_text7);
		}
	}

	/*
	 * 
	 * 锁然后，上方控件是否隐藏
	 */
	private void lock() {
		// The lock state is read from the button's own label: while it shows text13, stop and
		// pause are greyed out and disabled, and pressing it again enables them and switches the
		// label to text12.
		if (getString(R.string.mobile_yundong_text13)
				.equals(lock.getText().toString())) {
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

			pause.setBackgroundColor(getResources()
					.getColor(R.color.lite_gray));
			pause.setTextColor(Color.GRAY);
			pause.setEnabled(false);
		}
	}

	/*
	 * 
	 * 结束
	 */
	// 发送指令给服务

	private void end() {
		// The saved flags are cleared before any dialog, so the cancel handlers below must write
		// the in-memory values back.
		preferenceEditor1.putBoolean("isStrat",false);
		preferenceEditor1.putBoolean("isPause", false);
		preferenceEditor1.commit();
		// A run with fewer than 100 steps and no GPS points gets a three-way choice of save,
		// discard or cancel; anything longer goes to the normal confirm dialog in endSport.
		if (gps_bushu < 100 && gpsPoints.size() <= 0) {
			final MyAlertDialog dialog = new MyAlertDialog(SportsActivity.this);
			dialog.setTitle(R.string.xl_text7, 0);
			dialog.setMessage(R.string.sport_text4);
			dialog.setPositiveButton(R.string.button_save,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							
						    // Tears down the service, location and map before saving;
						    // updateYundong then only reads the on-screen texts.
						    destroy_2();
							isStrat = false;
							isPause = true;
							endTime = Tools.date2string(new Date(),
									"yyyy-MM-dd HH:mm:ss");
							dialog.dismiss();
							progressDialog = ProgressDialog.show(
									SportsActivity.this, "",
									getResources().getString(R.string.TeamSetActivity_text4));
							updateYundong();
						}

					});
			
			// Discard also tears everything down but saves nothing and leaves no database row.
			dialog.setNegativeButton(R.string.clear_message,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
								destroy_2();
								dialog.dismiss();
								
								finish();
						}

					});
			
			dialog.setCenterButton(R.string.cancel, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// Restores the flags cleared at the top of end(), using the values still held
					// in memory.
					preferenceEditor1.putBoolean("isStrat", isStrat);
					preferenceEditor1.putBoolean("isPause", isPause);
					preferenceEditor1.commit();
				}
				
			}, 1);

		} else {
			// endSport writes the GPX file before saving, which the short-run save path skips.
			endSport();
		}

	}

	// 发送指令给服务

	private void start() {
		// Needs the GPS provider on: if it is off, a dialog offers the location settings screen;
		// if it is on but no satellites have been reported, a warning lets the user go on anyway.
		boolean gps = Tools
				.isGpsEnabled((LocationManager) getSystemService(Context.LOCATION_SERVICE));
		// 自动跳到开启 GPS|WLAN  页面
		if (!gps) {
			final MyAlertDialog dialog = new MyAlertDialog(SportsActivity.this);
			dialog.setTitle(R.string.xl_text7, 0);
			dialog.setMessage(R.string.sport_text2);
			dialog.setPositiveButton(R.string.ok,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// 转到手机设置界面，用户设置GPS
							Intent callGPSSettingIntent = new Intent(
									android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							startActivity(callGPSSettingIntent);

						}

					});
			dialog.setNegativeButton(R.string.cancel,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();

						}
					});

		} else {
			// satenum comes from the last GPS broadcast; 0 also covers the case where none has
			// arrived yet.
			if (satenum == 0) {
				final MyAlertDialog dialog = new MyAlertDialog(
						SportsActivity.this);
				dialog.setTitle(R.string.sport_text1, 0);
				dialog.setMessage(R.string.sport_z);
				dialog.setPositiveButton(R.string.sport_y,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								Intent as = new Intent(SportsActivity.this,
										SportsTheCountdownActivity.class);
								// The countdown screen is started for a result; onActivityResult
								// begins the workout when it returns.
								startActivityForResult(as, 1);
								overridePendingTransition(R.anim.in_from_right,
										R.anim.out_to_left);

							}
						});
				dialog.setNegativeButton(R.string.cancel,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();

							}

						});
			} else {
				Intent as = new Intent(SportsActivity.this,
						SportsTheCountdownActivity.class);
				startActivityForResult(as, 1);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// startSport runs whatever the request or result code, so any return from the countdown
		// screen starts the workout.
		startSport();
	}
	
	 //gps实时数据
    private ArrayList<GpsPoint> gpsPoints = new ArrayList<GpsPoint>();
    //gps实时时数据副本
    private ArrayList<GpsPoint> gpsPoints1 = new ArrayList<GpsPoint>();
    
    
    int gps_bushu = 0;
    int satenum = 0;
    double mile = 0;// 累计千米数

    double calorie = 0;// 卡路里

    private ArrayList<LatLng> points = new ArrayList<LatLng>();
    private ArrayList<LatLngBean> points_Transfer = new ArrayList<LatLngBean>();
    
	private ArrayList<LatLng> latLngTolatLngBean(
			ArrayList<LatLngBean> points) {
		// Builds a LatLng from each bean's lat and lon, keeping the order; an empty list gives an
		// empty list.
		ArrayList<LatLng> points1= new ArrayList<LatLng>();
		for (int i = 0; i < points.size(); i++) {
			LatLng s =new  LatLng(points.get(i).lat,points.get(i).lon);
			points1.add(s);
		}
		return points1;
	}

	private void startSport() {

		// Saves the flags first so a recreated activity shows the running controls, then swaps the
		// layouts and tells the service to start recording.
		isStrat = true;
		isPause = false;
		preferenceEditor1.putBoolean("isStrat",isStrat);
		preferenceEditor1.putBoolean("isPause", isPause);
		preferenceEditor1.commit();
		
		layout_lock.setVisibility(View.VISIBLE);
		layout_start.setVisibility(View.GONE);
		
		Intent s = new Intent("com.fenvatra.sports.service.SportsService");
		s.putExtra("cmd", CMD_START_SPORTS);	
		sendBroadcast(s);
	}

	private void endSport() {

		// Asks for confirmation; on OK it stamps the end time, writes the GPX file and end marker
		// once, then saves and uploads through updateYundong.
		final MyAlertDialog dialog = new MyAlertDialog(SportsActivity.this);
		dialog.setTitle(R.string.xl_text7, 0);
		dialog.setMessage(R.string.sport_text3);
		dialog.setPositiveButton(R.string.ok, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				isPause = true;
				endTime = Tools.date2string(new Date(), "yyyy-MM-dd HH:mm:ss");

				progressDialog = ProgressDialog.show(SportsActivity.this, "",
						getResources().getString(R.string.TeamSetActivity_text4));
				// flage makes sure the GPX file is written only once, even if the user confirms a
				// second time.
				if (flage && gpsPoints.size() > 0) {
					if (gpsPoints.size()==0) {
						return;
					}
					String content = getContent(gpsPoints);
					// The three writes append to the same file, so their order builds the
					// document: Tools.start, then the track segment, then the closing tags.
					writeFileToSD(Tools.start);
					writeFileToSD(content);
					writeFileToSD("</trk></gpx>");
					if (points != null && points.size() != 0) {
						OverlayOptions ooA = new MarkerOptions()
								.position(points.get(points.size() - 1))
								.icon(bdEn).zIndex(9);
						mMarkerEnd = (Marker) (mBaiduMap.addOverlay(ooA));
					}
					// Cleared after writing so a second confirm does not append another copy of
					// the track.
					flage = false;
				}

				// Runs even when no GPX file was written; updloadResultIsOk then takes the path
				// with no file.
				updateYundong();
			}
		});
		dialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Cancel writes back the flags that end() cleared.
				preferenceEditor1.putBoolean("isStrat", isStrat);
				preferenceEditor1.putBoolean("isPause", isPause);
				preferenceEditor1.commit();

			}
		});
	}

	Marker mMarkerStart;
	Marker mMarkerEnd;
	// 添加自定义图标
	OverlayOptions ooPolyline = null;
	MarkerOptions ooA = new MarkerOptions();// 自定义图层

	private void updataMap() {
		if (mMapView != null) {
			// The signal icon shows the satellite count only while a workout is running; otherwise
			// it shows the no-signal icon.
			if (satenum != 0&&isStrat) {
				upedateGps_signal(satenum);
			} else {
				upedateGps_signal(0);
			}
			// Moves the own-location marker to the newest track point, so points must hold at
			// least one entry when this runs.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(radius_bd)// 定位精度
					.direction(100)// 所在手机的角度
					.latitude(points.get(points.size() - 1).latitude)// 纬度
					.longitude(points.get(points.size() - 1).longitude).build();// 经度
			mBaiduMap.setMyLocationData(locData);// 设置定位数据

			// The start marker and track line are drawn only once there are more than two points.
			if (points.size() > 2) {
				addCustomElementsDemo(points);
			}

		}
	}

	public void addCustomElementsDemo(ArrayList<LatLng> points) {
		// clear() removes every overlay, including any end marker, so the start marker and the
		// whole polyline are redrawn from the full point list each time.
		mBaiduMap.clear();

		if (mMarkerStart != null) {
			mMarkerStart = null;
		}
		// Reuses the shared ooA options object, moving it to the first point each call.
		ooA.position(points.get(0)).icon(bdSt)
				.zIndex(9);
		mMarkerStart = (Marker) (mBaiduMap.addOverlay(ooA));

		// A 9-pixel line through all points in order, using a fixed packed ARGB colour.
		ooPolyline = new PolylineOptions().width(9).color(-13515231)
				.points(points);
		mBaiduMap.addOverlay(ooPolyline);
		if (ooPolyline != null) {
			ooPolyline = null;
		}
	}

	// 绘制gps信号强弱控件
	private void upedateGps_signal(int satenum) {
		// Maps the satellite count to five icons: 0, 1–2, 3–5 and 6–8.
		switch (satenum) {
		case 0:// 无信号
			gps_signal.setBackgroundResource(R.drawable.ic_gps_1power);
			break;
		case 1:
		case 2:// 弱信号
			gps_signal.setBackgroundResource(R.drawable.ic_gps_2power);
			break;
		case 3:
		case 4:
		case 5:// 中间信号
			gps_signal.setBackgroundResource(R.drawable.ic_gps_3power);
			break;
		case 6:
		case 7:
		case 8:// 强信号
			gps_signal.setBackgroundResource(R.drawable.ic_gps_4power);
			break;

		// Any other value, including counts above 8, uses the full-strength icon.
		default:// 极强
			gps_signal.setBackgroundResource(R.drawable.ic_gps_full_power);
			break;
		}
	}

    
    // 将运轨迹点写入本机
 	private void writeFileToSD(String content) {

 		// Appends to the file named by FILE_NAME, which comes from the service's TIME broadcast,
 		// so calls add up in order instead of overwriting.
 		File file = fileCache.getFile(FILE_NAME);
 		FileOutputStream stream = null;
 		try {
 			// Append mode is why endSport can build the file with three separate writes.
 			stream = new FileOutputStream(file, true);
 			byte[] buf = content.getBytes();
 			stream.write(buf);
 			stream.close();
 		} catch (Exception e) {
 			e.printStackTrace();
 			TipsToast.makeText_2(getApplicationContext(), "写文件出错:" + e.toString(), Toast.LENGTH_SHORT).show();
 		} finally {
 			// The stream is also closed in finally so it is released when write throws.
 			if (stream != null) {
 				try {
 					stream.close();
 				} catch (Exception e) {
 					e.printStackTrace();
 				}
 			}
 		}

 	}
 	
 	
 	 /**
 	  * True until endSport has written the GPX file; it is not reset for the life of this
 	  * activity.
 	  */
 	 boolean flage = true;// 上传GPX数据标志
 	
 	
  //销毁
    private void destroy_2() {
    	// Full teardown: stops the service and receiver, the location client and the map, recycles
    	// the two marker bitmaps and cancels queued Volley requests tagged with this activity.
    	stopService();
    	if(mlLocationClient!=null){
    		mlLocationClient.stop();
    		mlLocationClient=null;
    	}
    	if(mBaiduMap!=null){
    		mBaiduMap.setMyLocationEnabled(false);
    		mBaiduMap=null;
    	}
    	if(mMapView!=null){
    		mMapView.onDestroy();
    		mMapView= null;
    	}
		// Both bitmaps are recycled only when both are still set.
		if(bdSt!=null&&bdEn!=null){
			bdSt.recycle();
			bdEn.recycle();
		}
		// Cancels by tag, so only requests tagged with this activity are removed from the shared
		// queue.
		MyApplication.requestQueue.cancelAll(this);
	}
    
	@Override
	protected void onDestroy() {
		// Closes the database in every case, before any teardown.
		super.onDestroy();
		if(dBTool!=null){
			dBTool.close();
		}
	
		// Without a running workout everything is torn down, including the service.
		if(!isStrat){
			destroy_2();
		} else {
			// With a running workout the service is left recording and only this activity's
			// receiver, location client and map are released; a new instance re-attaches in
			// onResume.
			if(dataReceiver!=null){
				unregisterReceiver(dataReceiver);
				dataReceiver=null;
			}
			if(mlLocationClient!=null){
				mlLocationClient.stop();
				mlLocationClient=null;
			}
			if(mMapView!=null){
				mMapView.onDestroy();
				mMapView=null;
			}
		}
	}
	
	//百度，时间，gps服务的数据接收类
	private class DataReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			
			if(intent!=null){	
				// Each action updates different fields: TIME gives elapsed time and the file name,
				// BD gives position, totals and track, GPS gives speed and satellites, and the
				// upload action gives the GPX reply.
				String ation=intent.getAction();
				if("com.fenvatra.sports.service.TIME".equals(ation)){
					Bundle bundledata=intent.getExtras();
					if(bundledata!=null){
						Count=bundledata.getLong("count");
						FILE_NAME=bundledata.getString("file_name");	
						startTime=bundledata.getString("startTime");	
						// Splits the count into hours, minutes and seconds: 3725 gives totalSec 62
						// and yunshu 5, then mai 1 and sec 2, shown as "01:02:05".
						int totalSec = (int) (Count / 60);
						int yunshu = (int) (Count % 60);
						int mai = totalSec / 60;
						int sec = totalSec % 60;
						try {
							shijian.setText(String.format("%1$02d:%2$02d:%3$02d", mai, sec, yunshu));
							} catch (Exception  e) {
							e.printStackTrace();
						}
					}
				}else if("com.fenvatra.sports.service.BD".equals(ation)){
					Bundle bundledata=intent.getExtras();
					if(bundledata!=null){
						currentLatitude=bundledata.getDouble("latitude_bd");
						currentLongitude=bundledata.getDouble("longitude_bd");
						radius_bd=bundledata.getFloat("radius_bd");
						gps_bushu=bundledata.getInt("gps_bushu");
						mile=bundledata.getDouble("mile");
						calorie=bundledata.getDouble("calorie");
						// Replaces the list with the deserialized one from the broadcast, then
						// fills gpsPoints1 as a separate copy of its elements.
						gpsPoints=(ArrayList<GpsPoint>) bundledata.getSerializable("gpsPoints");
						gpsPoints1.clear();
						for (int i = 0; i < gpsPoints.size(); i++) {
							gpsPoints1.add(gpsPoints.get(i));// 复制一份gpsPoints	
						}
						points_Transfer=(ArrayList<LatLngBean>) bundledata.getSerializable("points_Transfer");
						// The drawing points are rebuilt from points_Transfer on each broadcast,
						// so updataMap always sees the service's full track.
						points =latLngTolatLngBean(points_Transfer);					
						// Distance is shown in kilometres with 2 decimals, calories with 1
						// decimal, and speed as the last GPS speed times 3.6, the factor from
						// metres per second to kilometres per hour.
						step.setText(String.valueOf(gps_bushu));
						// 里程
						lc.setText(Tools.decimalTo2(mile / 1000, 2) + "");
						// 卡路里
						kaluli.setText(Tools.decimalTo2((float) calorie, 1) + "");
						// 速度
						shudu_txt.setText(Tools.decimalTo2(speed * 3.6, 2)+ "");
						// Runs after points is replaced, so the map shows the newest position.
						updataMap();
					}
				}else if("com.fenvatra.sports.service.GPS".equals(ation)){
					Bundle bundledata=intent.getExtras();
					if(bundledata!=null){
						// These values are only stored here; they show up when the next BD
						// broadcast refreshes the display.
						speed=bundledata.getFloat("speed");
						satenum=bundledata.getInt("Satenum");
						altitude=bundledata.getDouble("altitude");
					}
				}else if("com.fenvatra.sports.util.HttpMultipartPost".equals(ation)){
					// The GPX reply is handled before destroy_2, which then stops the service and
					// releases the map whatever the result was.
					gpx_uplod_result=intent.getStringExtra("upload_ok");
					analyzeResultByGPX();
					destroy_2();
				}
			}
			
		}
		
	}
}

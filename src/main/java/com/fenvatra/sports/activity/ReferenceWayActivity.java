/*
 * Shows an activity's reference route on a Baidu map, along with its distance, average speed,
 * calories and duration. init wires the views, map, reverse geocoder and location client, and
 * onResume calls getWayData, which fetches the route record with a Volley GET. On success,
 * showWayData fills in the figures and calls fileData, which makes sure the route's GPX file
 * exists locally (downloading it in an AsyncTask when missing). pullGpxFile then parses the points
 * and shifts them by the returned offsets, and addLine draws them. The two location buttons
 * recentre the map through reverse geocoding, and leaving returns the line id and map image to the
 * caller with result code 6 once WaySeachActivity has supplied an image.
 */
package com.fenvatra.sports.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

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
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.fenvatra.sports.app.MyApplication;
import com.fenvatra.sports.app.URLConst;
import com.fenvatra.sports.entity.GpxBean;
import com.fenvatra.sports.util.LoadingDialog;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类介绍：参考路线
 */
public class ReferenceWayActivity extends BaseActivity implements View.OnClickListener,
        BDLocationListener,OnGetGeoCoderResultListener{

    /**
     * Holds the activity itself so the anonymous Volley and AsyncTask callbacks can build dialogs
     * and toasts and check the network.
     */
    private Context mContext;

    private LinearLayout mTiltleBack,mImageLayout;
    private TextView mTitleView,mReferenceTime,mReferenceDis,
            mReferenceCal,mReferenceSpeed;
    private Button mMyLocation,mWayLocation;
    private ImageView mAddActivitys;

    private String mWayUrl,mDownFileUrl,mFlag,mMid;
    /**
     * mActivityImage starts empty and is filled only by onActivityResult; back handling compares
     * it with "" to choose between a plain finish and returning a result.
     */
    private String mActivityId,mActivityLine,mTime,mCal,mDis,mActivityImage = "";
    private String mGpxNmae;
    private SharedPreferences mPreferences;

    private MapView mMapView = null;
    private BaiduMap mBaiduMap;
    private MyLocationConfiguration.LocationMode mCurrentMode = null;
    public LocationClient mlLocationClient = null;
    private BitmapDescriptor mCurrentMarker = null;
    /**
     * The start and end icons are decoded once per activity instance and recycled together in
     * onDestroy.
     */
    private BitmapDescriptor mStart = BitmapDescriptorFactory
            .fromResource(R.drawable.icon_st);
    private BitmapDescriptor mEnd = BitmapDescriptorFactory
            .fromResource(R.drawable.icon_en);

    /**
     * Updated by onReceiveLocation; both stay 0.0 until the first fix, so the my-location button
     * targets (0, 0) before then.
     */
    private double mCurLat,mCurLon;
    /**
     * mLatOf/mLonOf are added to every parsed GPX point; mStLat/mStLon become ptCenter, the point
     * the way-location button recentres on.
     */
    private double mLatOf,mLonOf,mStLat,mStLon;

    private LoadingDialog mDialog;

    private ArrayList<LatLng> mPts;
    private GeoCoder mSearch = null;
    private ReverseGeoCodeOption mCodeOption;
    private LatLng mLatLng,ptCur,ptCenter;
    private List<GpxBean> mGpxBeans;

    /**
     * Full local path of the GPX file, built in fileData as the download folder plus the
     * server-supplied file name, then reopened by pullGpxFile.
     */
    private String FILE_PATH;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referenceway);
        mContext = this;
        init();
    }

    /**
     * The member id comes from the "userinfo" preferences and defaults to an empty string, which
     * is then sent as-is in the request URL.
     */
    private void init(){
        mPreferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        mMid = mPreferences.getString("mid", "");

        mTiltleBack = (LinearLayout)findViewById(R.id.title_back);
        mTiltleBack.setOnClickListener(this);
        mImageLayout = (LinearLayout)findViewById(R.id.image_switch);
        mTitleView = (TextView)findViewById(R.id.title_txt);
        mTitleView.setText(R.string.consult_way);
        mAddActivitys = (ImageView)findViewById(R.id.create_activity);
        mAddActivitys.setOnClickListener(this);

        mReferenceTime = (TextView)findViewById(R.id.reference_time);
        mReferenceDis = (TextView)findViewById(R.id.reference_lc);
        mReferenceCal = (TextView)findViewById(R.id.reference_kll);
        mReferenceSpeed = (TextView)findViewById(R.id.reference_speed);

        mMyLocation = (Button)findViewById(R.id.my_location);
        mMyLocation.setOnClickListener(this);
        mMyLocation.getBackground().setAlpha(180);
        mWayLocation = (Button)findViewById(R.id.way_location);
        mWayLocation.setOnClickListener(this);
        mWayLocation.getBackground().setAlpha(180);

        //获得MapView
        mMapView = (MapView) findViewById(R.id.reference_bmapView);
        //获得BaiduMap
        mBaiduMap = mMapView.getMap();
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(15.0f);
        mBaiduMap.setMapStatus(msu);
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);
        mCodeOption = new ReverseGeoCodeOption();

        // Must run after mMapView is looked up, because it walks the map view's children.
        deleteBaiduThing();
        location();

        Intent intent = getIntent();
        mFlag = intent.getStringExtra("admin");
        mActivityId = intent.getStringExtra("activityid");
        mActivityLine = intent.getStringExtra("wayid");
        // The caller must pass "admin" as a numeric string; a value above zero reveals the image
        // switch and the create-activity button.
        if(Integer.valueOf(mFlag) > 0){
            mImageLayout.setVisibility(View.VISIBLE);
            mAddActivitys.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground. Because onActivityResult runs before onResume, a
        // line id picked in WaySeachActivity is already in mActivityLine when the route is
        // re-fetched.
        getWayData();
    }

    private void getWayData(){
        if(MyHttpRequest.isNetworkConnected(mContext)){
            mDialog = new LoadingDialog(mContext,getString(R.string.please_wait));
            mDialog.show();

            // Query carries member id, activity id, line id and type=1, appended directly to the
            // ACTIVITY_LINESET base.
            mWayUrl = URLConst.ACTIVITY_LINESET +"mid=" + mMid + "&id=" + mActivityId
                    + "&lid=" + mActivityLine + "&type=1";
            Log.e("参考路线URL",mWayUrl);

            JsonObjectRequest myReq = new JsonObjectRequest(Request.Method.GET, mWayUrl, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                Log.e("参考路线结果 ",response.toString());
                                // The dialog is closed before any parsing, so it also goes away
                                // when the JSON turns out to be malformed.
                                if(mDialog != null && mDialog.isShowing()){
                                    mDialog.dismiss();
                                    mDialog = null;
                                }
                                // Only a "result" of "0" counts as success; any other value leaves
                                // the figures and map as they were.
                                if("0".equals(response.getString("result"))){
                                    mTime = response.getString("line_time");
                                    mCal = response.getString("line_cal");
                                    mDis = response.getString("line_mile");
                                    mGpxNmae = response.getString("line_file");

                                    // Offsets and start point arrive as strings and are converted
                                    // with Double.valueOf before being stored for pullGpxFile.
                                    mLatOf = Double.valueOf(response.getString("line_clat"));
                                    mLonOf = Double.valueOf(response.getString("line_clon"));
                                    mStLat = Double.valueOf(response.getString("line_lat"));
                                    mStLon = Double.valueOf(response.getString("line_lon"));
                                    showWayData();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.e("参考路线异常了",e.getMessage() + "ha");
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if(mDialog != null && mDialog.isShowing()){
                        mDialog.dismiss();
                        mDialog = null;
                    }
                    TipsToast.makeText_2(mContext, getString(R.string.net_timeout),
                            Toast.LENGTH_LONG).show();
                }
            });
            // Tagging with the activity lets onDestroy cancel this request so its callbacks do not
            // run against released views.
            myReq.setTag(this);
            MyApplication.requestQueue.add(myReq);
        } else {
            TipsToast.makeText_2(mContext, mContext.getString(R.string.network_errors),
                    Toast.LENGTH_LONG).show();
        }
    }

    private void showWayData(){
        // Distance is in metres and time in seconds, so speed is km/h. For example, 5000 m over
        // 1800 s gives ds 5, ts 0.5 and speed 10.0. A time of "0" makes the division yield
        // Infinity (NaN if distance is also 0), and that value is displayed.
        double ds = Double.valueOf(mDis)/1000;
        double ts = (Double.valueOf(mTime)/3600);
        double s = ds/ts;
        double sp = Tools.decimalTo2(s,2);

        double dis = Tools.decimalTo2(ds, 2);
        mReferenceDis.setText(dis + "");
        mReferenceSpeed.setText(sp +"");

        // Calories are divided by 1000 and rounded to two decimals, so 25300 shows as 25.3.
        double cal = Double.valueOf(mCal)/1000;
        double ka = Tools.decimalTo2(cal, 2);
        mReferenceCal.setText(ka + "");

        // Long.valueOf needs mTime to be a whole number of seconds. For 3725, hour is 1, minute is
        // (3725-3600)/60 = 2 and second is 3725-3600-120 = 5, which formats as "01:02:05". mTime
        // is then overwritten with that text, so only a fresh fetch restores the raw seconds.
        long hour = Long.valueOf(mTime)/3600,minute = (Long.valueOf(mTime) - (Long.valueOf(hour) * 3600))/60,
                second = Long.valueOf(mTime) - Long.valueOf(hour) * 3600 - 60 * Long.valueOf(minute);
        if(10 > hour){
            mTime = "0" + hour;
        } else {
            mTime = hour + "";
        }
        if(10 > minute){
            mTime = mTime + ":0" + minute;
        } else {
            mTime = mTime + ":" + minute;
        }
        if(10 > second){
            mTime = mTime + ":0" + second;
        } else {
            mTime = mTime + ":" + second;
        }
        mReferenceTime.setText(mTime);
        // Drawing the route is chained here, so it happens only after a successful fetch.
        fileData();
    }

    /**
     * Coordinates are requested in bd09ll to match the map's coordinate system, and the 10000 ms
     * scan span asks for a new fix about every ten seconds, each delivered to onReceiveLocation.
     */
    private void location(){
        //开启定位图层
        mBaiduMap.setMyLocationEnabled(true);

        //定位初始化
        mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        mCurrentMarker = BitmapDescriptorFactory.fromResource(R.drawable.icon_point_blue);
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
                mCurrentMode, true, null));
        mlLocationClient = new LocationClient(getApplicationContext());
        mlLocationClient.registerLocationListener(this);

        LocationClientOption option = new LocationClientOption();

        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setScanSpan(10000);
        option.setAddrType("all");

        mlLocationClient.setLocOption(option);
        mlLocationClient.start();
    }

    /**
     * Does nothing unless external storage is mounted, in which case no route line is drawn.
     */
    private void fileData(){
        //判断SDCard是否可用
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File path = new File(CheckTheWayActivity.mDownPath);
            if(!path.exists()){
                path.mkdirs();
            }
            FILE_PATH = CheckTheWayActivity.mDownPath + mGpxNmae;
            mDownFileUrl = URLConst.DOWN_GPXFILE + mGpxNmae;
            final File file = new File(FILE_PATH);
            // Canonical-path check: a server file name such as "../x" that resolves outside the
            // download folder is logged and nothing is drawn.
            if(!isInsideFolder(path, file)){
                Log.e("路线文件路径异常", FILE_PATH);
                return;
            }
            // A missing file is downloaded first; an existing one is parsed straight away, with no
            // re-download.
            if(!file.exists()){
                if(MyHttpRequest.isNetworkConnected(mContext)){
                    new AsyncTask<Void,Void,Void>(){
                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            try {
                                mDialog=new LoadingDialog(mContext,getString(R.string.geting_text));
                                mDialog.show();
                                // The empty file is created on the UI thread before the download,
                                // so that downloadFile has a target to write into.
                                file.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                                Log.e("路线下载异常了",e.getMessage() + "ff");
                            }
                        }

                        @Override
                        protected Void doInBackground(Void... params) {
                            MyHttpRequest.downloadFile(mDownFileUrl,file);
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            super.onPostExecute(aVoid);
                            try {
                                // Parsing runs back on the UI thread. Any failure, including one
                                // from addLine, deletes the file so the next visit downloads it
                                // again instead of reusing a bad copy.
                                pullGpxFile();
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e("查看路线异常了",e.getMessage() + "55");
                                file.delete();
                            }
                            if(mDialog != null){
                                mDialog.dismiss();
                                mDialog = null;
                            }
                        }
                    }.execute();
                } else {
                    TipsToast.makeText_2(mContext,getString(R.string.no_net),Toast.LENGTH_LONG).show();
                }
            } else {
                try {
                    pullGpxFile();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("查看路线异常了",e.getMessage() + "55");
                    // Same cleanup for a cached file: a copy that fails to parse is removed so a
                    // later visit fetches it afresh.
                    file.delete();
                }
            }
        }
    }

    /**
     * Both paths are made canonical, which resolves "." and ".." segments and symbolic links. The
     * trailing separator keeps "/dl" from matching "/dlx/file". Any IOException is treated as
     * outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Parses the GPX file into mGpxBeans, asks the geocoder to recentre on the start point (the
     * answer arrives in onGetReverseGeoCodeResult) and builds mPts in file order. A
     * FileNotFoundException is only logged, and addLine then runs with an empty list; other
     * exceptions reach fileData's handler.
     */
    private void pullGpxFile() throws Exception{
        mPts = new ArrayList<LatLng>();
        try {
            File file = new File(FILE_PATH);
            InputStream is = new FileInputStream(file);
            PullGpxParser parser = new PullGpxParser();
            try {
                mGpxBeans = parser.parse(is);
            } finally {
                // The finally closes the stream even when the parser throws.
                is.close();
            }
            ptCenter = new LatLng(mStLat,mStLon);
            mSearch.reverseGeoCode(mCodeOption.location(ptCenter));
            for(int i = 0; i < mGpxBeans.size(); i++){
                // Each point is shifted by the server offsets; for example, a file latitude of
                // 30.100 with mLatOf 0.006 is plotted at 30.106.
                mLatLng = new LatLng(Double.valueOf(mGpxBeans.get(i).getLat()) + mLatOf, Double.valueOf(mGpxBeans.get(i).getLon()) + mLonOf);
                mPts.add(mLatLng);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e("解析路线异常了",e.getMessage() + "5");
        }
        addLine();
    }

    /**
     * clear() removes the previous overlays first, so the redraw that follows each onResume fetch
     * does not stack lines. mPts must hold at least one point, or get(0) throws and the exception
     * goes back to fileData.
     */
    private void addLine(){
        mBaiduMap.clear();
        // 0xAAFF0000 is ARGB: partly transparent red, 10 pixels wide.
        OverlayOptions ooPolyline = new PolylineOptions().width(10).color(0xAAFF0000).points(mPts);
        mBaiduMap.addOverlay(ooPolyline);
        // Markers use zIndex 9 so they sit above the polyline; the first and last points get the
        // start and end icons.
        OverlayOptions ooASt = new MarkerOptions().position(mPts.get(0))
                .icon(mStart).zIndex(9);
        mBaiduMap.addOverlay(ooASt);
        OverlayOptions ooA = new MarkerOptions().position(mPts.get(mPts.size() - 1))
                .icon(mEnd).zIndex(9);
        mBaiduMap.addOverlay(ooA);
    }

    /**
     * Expects the map view to contain a ZoomControls child, since zoom is used without a null
     * check. It then removes the child at index 1 by position, whatever view sits there.
     */
    private void deleteBaiduThing(){
        int childCount = mMapView.getChildCount();
        View zoom = null;
        for (int i = 0; i < childCount; i++) {
            View child = mMapView.getChildAt(i);
            if (child instanceof ZoomControls) {
                zoom = child;
                break;
            }
        }
        zoom.setVisibility(View.GONE);
        mMapView.removeViewAt(1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_back:
                // Without an image from WaySeachActivity the screen just closes; otherwise
                // referenceData returns the chosen line to the caller.
                if("".equals(mActivityImage)){
                    finish();
                } else {
                    referenceData();
                }
                break;

            case R.id.create_activity:
                // The result is matched in onActivityResult by result code 6, not by this request
                // code.
                Intent creatIntent = new Intent(mContext, WaySeachActivity.class);
                creatIntent.putExtra("activity",1);
                creatIntent.putExtra("activityid",mActivityId);
                startActivityForResult(creatIntent, 6);
                break;

            case R.id.my_location:
                // Recentres using the latest fix: the geocoder's answer moves the map, not this
                // handler directly.
                ptCur = new LatLng(mCurLat, mCurLon);
                mSearch.reverseGeoCode(mCodeOption.location(ptCur));
                break;

            case R.id.way_location:
                // ptCenter is set only once pullGpxFile has run, so before the route loads the
                // lookup is given a null location.
                mSearch.reverseGeoCode(mCodeOption.location(ptCenter));
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled the same way as the title-bar back; super.onKeyDown is still called
        // afterwards with the activity already finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if("".equals(mActivityImage)){
                finish();
            } else {
                referenceData();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // map view 销毁后不在处理新接收的位置
        if (location == null || mMapView == null) {
            return;
        }
        // Direction is fixed at 100 rather than taken from the fix; the accuracy radius comes from
        // the location itself.
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(location.getRadius())
                .direction(100).latitude(location.getLatitude())
                .longitude(location.getLongitude()).build();
        mBaiduMap.setMyLocationData(locData);
        mCurLat = location.getLatitude();
        mCurLon = location.getLongitude();
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR
                || mBaiduMap == null) {
            return;
        }
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result
                .getLocation()));
    }

    /**
     * Passes the line id and map image back to the opener under result code 6, mirroring what this
     * screen expects from WaySeachActivity.
     */
    private void referenceData(){
        Intent wayIntent = new Intent();
        wayIntent.putExtra("wayid",mActivityLine);
        wayIntent.putExtra("mapimage",mActivityImage);
        setResult(6,wayIntent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 6 is read, and with it data is expected to be non-null; the values take
        // effect on the fetch in the following onResume.
        if (6 == resultCode) {
            mActivityLine = data.getStringExtra("wayid");
            mActivityImage = data.getStringExtra("mapimage");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the tagged route request first, so its listener does not run after the views are
        // released.
        MyApplication.requestQueue.cancelAll(this);

        if(mPts != null){
            mPts = null;
        }
        if(mLatLng != null){
            mLatLng = null;
        }
        if(ptCur != null){
            ptCur = null;
        }
        if(mGpxBeans != null){
            mGpxBeans = null;
        }

        // The geocoder is destroyed before the map, and the map's location layer is disabled
        // before MapView.onDestroy.
        if(mSearch != null){
            mSearch.destroy();
            mSearch = null;
        }

        if(mBaiduMap != null){
            mBaiduMap.setMyLocationEnabled(false);
            mBaiduMap = null;
        }
        if(mMapView != null){
            mMapView.onDestroy();
            mMapView = null;
        }
        // Both route icons are recycled in the same branch, because they are always created and
        // released as a pair.
        if(mStart != null && mEnd != null){
            mStart.recycle();
            mStart = null;
            mEnd.recycle();
            mEnd = null;
        }
        if(mCurrentMarker != null){
            mCurrentMarker.recycle();
            mCurrentMarker = null;
        }

        if(mCodeOption != null){
            mCodeOption = null;
        }
        // Stopping the location client last is tolerated because onReceiveLocation already returns
        // early once mMapView is null.
        if(mlLocationClient != null){
            mlLocationClient.stop();
            mlLocationClient = null;
        }
    }
}

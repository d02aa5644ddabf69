/*
 * Runs in the background to record a workout: it counts elapsed seconds with a timer, polls the
 * Android GPS provider every second for position, speed, altitude and satellites used in the fix,
 * and builds the route from Baidu SDK fixes. Clients drive it through broadcasts on CMD_RECEIVER
 * carrying an int cmd (1 start, 2 toggle pause, 0 end, 3 discard), and it answers with TIME, GPS
 * and BD broadcasts. Route points are accepted only while a run is started and unpaused, and each
 * accepted point rewrites the run row and the point table through DBTool. The run id is kept in
 * shared preferences, so a restarted service reloads the route, totals and elapsed seconds before
 * it resumes the timer.
 */
package com.fenvatra.sports.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.fenvatra.sports.activity.R;
import com.fenvatra.sports.activity.SportsActivity;
import com.fenvatra.sports.db.DBTool;
import com.fenvatra.sports.entity.GpsPoint;
import com.fenvatra.sports.entity.LatLngBean;
import com.fenvatra.sports.util.FileCache;
import com.fenvatra.sports.util.Tools;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class SportsService extends Service {
    public static final String TAG = "SportsService";

    /**
     * Actions of broadcasts this service sends: BD carries the Baidu position, totals and route,
     * GPS the polled fix, and TIME the tick count. END is also registered in init, and receiving
     * it starts ReportAddressService.
     */
    public static final String SEND_RECEIVER_BD ="com.fenvatra.sports.service.BD";
    public static final String SEND_RECEIVER_GPS ="com.fenvatra.sports.service.GPS";
    public static final String SEND_RECEIVER_TIME ="com.fenvatra.sports.service.TIME";
    public static final String SEND_RECEIVER_END ="com.fenvatra.sports.service.ReportAddressService_END";
    /**
     * Action of incoming command broadcasts; CommandReceiver reads the int extra cmd to choose
     * start, pause toggle, end or discard.
     */
    public static final String CMD_RECEIVER ="com.fenvatra.sports.service.SportsService";
    // 当前GPS状态
    private GpsStatus gStatus;

    private LocationManager locationManager;
    private LocationListener locationListener;
    private GpsSatelliteListener gpsSatelliteListener;

    private SharedPreferences preferences;
    private SharedPreferences.Editor preferenceEditor;

    private Timer timer = null;
    private TimerTask task = null;
    /**
     * Elapsed workout seconds. The handler adds one per timer tick, and recovery_back restores it
     * from the run row.
     */
    private long count = 0;
    /**
     * Delay before the first tick and period between ticks, in milliseconds.
     */
    private long timerNuit = 1000;
    private Message msg = null;
    public boolean isStrat=false;
    public boolean isPause=false;
    String startTime = null;
    private NotificationManager mNM;
    private DBTool dBTool = null;
    /**
     * GPX name, random for each service instance unless recovery_back replaces it with the stored
     * one. It is written to the run row once the route has points.
     */
    String FILE_NAME=UUID.randomUUID() + ".gpx";
    /**
     * Set by recovery_back so that startSport keeps the restored startTime instead of stamping a
     * new one.
     */
    boolean isRecovery=false;
    /**
     * Lets onStartCommand run recovery at most once per service instance, even when the service is
     * started repeatedly.
     */
    boolean isFristRecovery=true;

    private Location location;
    double currentLatitudeGPS;// 当前纬度---GPS定位
    double currentLongitudeGPS;// 当前经度---GPS定位
    double altitude;
    private int sleep_time = 1000;
    /**
     * Loop condition for both polling threads. endSport, discard and onDestroy clear it, and each
     * loop then exits once its current pass finishes.
     */
    boolean isWook=true;
    /**
     * Partial wake lock held from init until onDestroy, so the polling threads and timer keep
     * running with the screen off.
     */
    PowerManager.WakeLock wl;
    float speed=0;
    /**
     * Satellites used in the latest GPS fix, as counted by the polling thread. The Baidu listener
     * accepts points only while this is above zero.
     */
    int Satenum=0;
    int gps_bushu=0;
    double mile=0;
    double calorie=0;
    public String shijian;
    String mMid;
    /**
     * Passed to requestLocationUpdates as the minimum distance in metres and the minimum interval
     * in milliseconds between GPS updates.
     */
    private static final float minDistance = 5;// 5m最小距离间隔
    private static final long minTime = 1000;// 1S最小时间间隔
    /**
     * Parallel route lists. points and points_Transfer hold the Baidu coordinates of each kept
     * point, the latter as LatLngBean for BD broadcasts. gpsPoints holds the matching GPS
     * readings, mile, altitude, time and speed, and recordGpsPointForDataBase aligns it with the
     * tail of points.
     */
    private ArrayList<GpsPoint> gpsPoints= new ArrayList<GpsPoint>();
    private ArrayList<GpsPoint> gpsPoints1= new ArrayList<GpsPoint>();
    private ArrayList<LatLng>points = new ArrayList<LatLng>();
	private ArrayList<LatLngBean> points_Transfer= new ArrayList<LatLngBean>();
    CommandReceiver cmdReceiver;

    FileCache fileCache;

    boolean isFiristPause=true;
    /**
     * Ensures doJob1 starts only on the first accepted route point.
     */
    boolean isFirstBacks1=true;
    /**
     * Latest Baidu fix. MyLocationListenerBD writes it, and doJob1 and recovery_back read it when
     * they build BD broadcasts.
     */
    float radius_bd=0;
    double latitude_bd=0;
    double longitude_bd=0;
    
    // 定位SDK的核心类
	public LocationClient mLocationClientBD;
    // 定义的BD定位侦听器
 	public MyLocationListenerBD mMyLocationListenerBD;

    /**
     * Bound to the looper of the main thread, where the service is constructed. Tick messages from
     * the Timer thread and posts from doJob1 therefore run there; what 1 is the only message
     * handled.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: // 计时器
                    count++;
                    Intent intent=new Intent();
                    intent.setAction(SEND_RECEIVER_TIME);
                    Bundle bundle = new Bundle();
                	bundle.putLong("count", count);
             		// Falls back to the time of the first tick when neither startSport nor
             		// recovery_back has set a start time.
             		if (startTime == null) {
                        startTime = Tools.date2string(new Date(), "yyyy-MM-dd HH:mm:ss");
                  	}
             		
             		bundle.putString("file_name", FILE_NAME); 
                    bundle.putString("startTime", startTime);
             	    intent.putExtras(bundle); 
             	    sendBroadcast(intent);
                	
                    // Splits seconds into hours, minutes and seconds. For count 3725, mao is 62
                    // and miao 5, so xiaoshi 1 and fenzhong 2 give 01:02:05.
                    // recordGpsPointForDataBase parses this string back into seconds.
                    int mao = (int)(count / 60);
                    int miao = (int)(count % 60);
                    int xiaoshi = mao / 60;
                    int fenzhong = mao % 60;
                    try {
                        shijian = String.format(
                                "%1$02d:%2$02d:%3$02d",
                                xiaoshi, fenzhong, miao);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
        }
    };

    /**
     * Returns null, so the service cannot be bound and is controlled through broadcasts.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.i("SportsService", "onBind()");
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("SportsService", "onCreate()");

        init();
    }

    /**
     * Sets up everything a run needs. initLocationGps must come before doJob because the polling
     * thread reads locationManager at once. dBTool is opened before the Baidu client starts
     * because accepted fixes are written through it.
     */
    private void init() {
        // MODE_MULTI_PROCESS makes reads reflect writes from other processes. These preferences
        // hold mid, gps_run_id, feet_walk and weight.
        preferences = getSharedPreferences("userinfo", Context.MODE_MULTI_PROCESS);
        preferenceEditor = preferences.edit();
        fileCache = new FileCache(this,"fundo/DownloadWay");

        dBTool = new DBTool(getApplicationContext());  //数据库操作
        dBTool.open();
       
        initLocationGps();  //定位
        initLocationBD();  //定位
        doJob();
        
        mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        showNotification();

        cmdReceiver = new CommandReceiver();
        String mid = preferences.getString("mid", "");
        // mMid stays unset when the stored mid is empty.
        if (!"".equals(mid)) {
            mMid = mid;
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(CMD_RECEIVER);  //cmd
        filter.addAction(SEND_RECEIVER_END);  //end
        // 只接收本应用(同签名)发出的命令
        registerReceiver(cmdReceiver, filter, "com.fenvatra.sports.permission.SPORTS_COMMAND", null);
        
        
        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE); 
 		wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
 		// Acquired once here and released once in onDestroy.
 		wl.acquire();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("SportsService", "onStartCommand()");
        // Reads the run id saved by recordGpsPointForDataBase. A positive id means an unfinished
        // run was stored, and it is reloaded once; discard resets the id to 0.
        gps_run_id = preferences.getLong("gps_run_id", 0); 
         if( (gps_run_id > 0)&&(isFristRecovery==true) ){
        	isFristRecovery=false;
        	recovery_back();
          }
        
        
        
        return super.onStartCommand(intent, flags, startId);
    }

    private void showNotification() {
        // In this sample, we'll use the same text for the ticker and the expanded notification
        CharSequence text = getText(R.string.lbsservice);

        // Set the icon, scrolling text and timestamp
        Notification notification = new Notification(R.drawable.notification, text,
                System.currentTimeMillis());
        // FLAG_NO_CLEAR keeps the notification from being cleared by the user. endSport, discard
        // and onDestroy cancel it with the same id, R.string.lbsservice.
        notification.flags = Notification.FLAG_NO_CLEAR;

        // The PendingIntent to launch our activity if the user selects this notification
        Intent intent = new Intent(this, SportsActivity.class);
        // NEW_TASK is required to launch an activity from a service context, and SINGLE_TOP reuses
        // SportsActivity when it is already on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                intent, 0);

        // Set the info for the views that show in the notification panel.
        notification.setLatestEventInfo(this, getString(R.string.app_name),
                getString(R.string.sporting), contentIntent);

        // Send the notification.
        // We use a layout id because it is a unique number.  We use it later to cancel.
        mNM.notify(R.string.lbsservice, notification);
    }


    /**
     * 定位GPS
     */
    private void initLocationGps() {
        /* 获取位置管理服务 */
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        /* 使用GPS定位座标 */

        locationListener = new LBSServiceListener();
        // GPS updates go to LBSServiceListener, while doJob reads the position each second through
        // getLastKnownLocation.
        locationManager.requestLocationUpdates(
                LocationManager.GPS_PROVIDER, minTime,
                minDistance, locationListener);
        gpsSatelliteListener = new GpsSatelliteListener();
        locationManager.addGpsStatusListener(gpsSatelliteListener);
    }

    private void initLocationBD() {

    		// 初始化百度定位信息
            mLocationClientBD = new LocationClient(getApplicationContext());
            // Baidu fixes arrive in MyLocationListenerBD, which updates the BD fields and appends
            // route points.
            mMyLocationListenerBD = new MyLocationListenerBD();
            mLocationClientBD.registerLocationListener(mMyLocationListenerBD);
            
        	LocationClientOption option = new LocationClientOption();
     		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
    		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度，默认值gcj02
     		option.setScanSpan(1000);// 设置发起定位请求的间隔时间为1000ms	//当不设此项，或者所设的整数值小于1000（ms）时，采用一次定位模式
     		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息

    		mLocationClientBD.setLocOption(option);
    		// Starts periodic fixes at the 1000 ms scan span; stopService stops them.
    		mLocationClientBD.start();
 
    }
    

    /**
     * Polling loop on its own thread. Every sleep_time ms it reads the last GPS fix and the
     * satellite count and stores them in fields shared with the Baidu listener. It broadcasts them
     * only while a run is active and unpaused.
     */
    private void doJob() {
        Thread obj = new Thread() {

            public void run() {

                while (isWook) {
                    try {
                        Thread.sleep(sleep_time);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // May be null before the first GPS fix; the else branch below then zeroes
                    // position, speed and altitude.
                    location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER); // gps定位

                    int num = 0;
                    // 获取当前状态
                    gStatus = locationManager.getGpsStatus(null);
                    // 获取卫星颗数的默认最大值
                    int maxSatellites = gStatus.getMaxSatellites();
                    // 创建一个迭代器保存所有卫星
                    Iterable<GpsSatellite> iters = gStatus.getSatellites();
                    Iterator<GpsSatellite> iterator = iters.iterator();
                    while (iterator != null && iterator.hasNext() && (num <= maxSatellites)) {
                        GpsSatellite gpsS = iterator.next();
                        // Only satellites marked usedInFix are counted.
                        if (gpsS.usedInFix()) {
                            num++;
                        }
                    }
                    Satenum=num;

                    // The values set here feed the GPS broadcast, and the Baidu listener copies
                    // them into each new GpsPoint.
                    if (location != null) {
                        // 更新纬度
                        currentLatitudeGPS = Tools.decimalTo2(location.getLatitude(), 6);
                        // 更新经度
                        currentLongitudeGPS = Tools.decimalTo2(location.getLongitude(), 6);

                        speed= location.getSpeed();
                        altitude=location.getAltitude();

                    } else {
                        currentLatitudeGPS = 0;
                        currentLongitudeGPS = 0;
                        speed=0;
                        altitude=0;
                    }
                    
                    // Polling continues while stopped or paused, but nothing is broadcast then.
                    if ((isStrat == true) && (isPause == false)) {
                        Intent intent=new Intent();
                        intent.setAction(SEND_RECEIVER_GPS);
                        Bundle bundle = new Bundle();
                        	bundle.putDouble("latitude_gps",currentLatitudeGPS);
	                        bundle.putDouble("longitude_gps",currentLongitudeGPS);
	                        bundle.putFloat ("speed",speed);
	                        bundle.putDouble ("altitude",altitude);
	                        bundle.putInt ("Satenum",Satenum);
	                   	    intent.putExtras(bundle); 
	                   	    sendBroadcast(intent);
                    	}
                    }

                    }
        };
        obj.start();
    }
    
    
    /**
     * Started once, on the first accepted route point. From then on, every sleep_time ms until
     * isWook is cleared, it broadcasts the latest Baidu fix, gps_bushu, calorie, mile and both
     * route lists.
     */
    private void doJob1() {
        Thread obj = new Thread() {

            public void run() {

                while (isWook) {
                    try {
                        Thread.sleep(sleep_time);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    final Intent intent1=new Intent();
                    intent1.setAction(SEND_RECEIVER_BD);
                    Bundle bundle1 = new Bundle();
                    	bundle1.putFloat("radius_bd",radius_bd);
                    	bundle1.putDouble("latitude_bd",latitude_bd);
                    	bundle1.putDouble("longitude_bd",longitude_bd);
                    	bundle1.putInt ("gps_bushu",gps_bushu);
                    	bundle1.putSerializable("points_Transfer",points_Transfer);
                    	bundle1.putSerializable("gpsPoints", gpsPoints); 
                    	bundle1.putDouble ("calorie",calorie);
                    	bundle1.putDouble ("mile",mile);
                	    intent1.putExtras(bundle1); 
                    // 在主线程发送, 定位回调同时在主线程添加轨迹点
                    handler.post(new Runnable() {
                        public void run() {
                            sendBroadcast(intent1);
                        }
                    });

                    }
            }
        };
        obj.start();
    }
    
    /**
     * Marks the run active and schedules the tick timer at most once. A later start with a timer
     * already set only resets the flags.
     */
    private void startSport() {
        isStrat = true;
        isPause = false;
        // A recovered run keeps the start time read from the database.
        if (isRecovery == false) {
            startTime = Tools.date2string(new Date(), "yyyy-MM-dd HH:mm:ss");
        }

        if (timer == null) {
            if (task == null) {
                task = new TimerTask() {
                    // Runs on the Timer thread. It posts a what 1 message so count changes on the
                    // handler thread, then sleeps at least one second and keeps sleeping while
                    // paused. A Timer has only one thread, so no further ticks fire, and count
                    // stops, until the pause is lifted.
                    @Override
                    public void run() {
                        // Uses a new Message for the first tick and Message.obtain afterwards, so
                        // each send hands the handler its own object.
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
                // Fixed-delay schedule: the first tick comes after timerNuit ms, and each later
                // tick comes timerNuit ms after the previous run.
                timer.schedule(task, timerNuit, timerNuit);
            }
        }

    }

    /**
     * Stops ticking and both polling loops and removes the notification. The service itself keeps
     * running, and the stored run id is left in place.
     */
    private void endSport() {
        isPause = false;
        isStrat = false;
        isWook = false;
        mNM.cancel(R.string.lbsservice);
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Toggles the pause state, so the same command both pauses and resumes.
     */
    private void pauseSprot() {
        isPause = isPause ? false : true;
    }

    /**
     * Together, isFirstBacks and gps_run_id decide whether the next save inserts a new run row or
     * updates the existing one.
     */
    boolean isFirstBacks = true;
    long gps_run_id=0;
   
    /**
     * Saves the current run. It builds the gps_run row from shijian and the gps_bushu, mile and
     * calorie totals, inserts that row on the first save and updates it afterwards, then writes
     * the given point list. The Baidu listener calls it after each accepted point.
     */
    private void recordGpsPointForDataBase(ArrayList<GpsPoint> gpsPoints) {
           ContentValues values = null;
            if (values == null) {
                values = new ContentValues();
            }
            values.put("mid", mMid);
            // Needs shijian to have been set by a tick or by recovery_back. 01:02:05 gives 1*3600
            // + 2*60 + 5 = 3725 seconds.
            String[] times = shijian.split(":");
            int ms = Integer.parseInt(times[0]) * 3600 + Integer.parseInt(times[1]) * 60
                    + Integer.parseInt(times[2]);
            
            int stepnumber =gps_bushu;
            // Mile and calorie are truncated to whole numbers for storage, so 1234.7 is stored as
            // 1234.
            int lcnumber =(int)mile;
            int kalulinumber =(int)calorie;
            if (stepnumber < 0) {
                return;
            }
            values.put("dateTime", startTime);
            values.put("times", ms);
            values.put("step", stepnumber);
            values.put("mile", lcnumber);
            values.put("calorie", kalulinumber);
           // The GPX name is stored only once the route has points.
           if (points != null && points.size() > 0) {
               values.put("gps_fileName", FILE_NAME);
           }
          

            // Only a save made while no id is known inserts. Later saves, and saves after recovery
            // has loaded gps_run_id from preferences, update the row with that id.
            if (isFirstBacks && gps_run_id == 0){
		           try {
		               gps_run_id = dBTool.insert("gps_run", values);
		           } catch (Exception e) {
		           }
		           if (gps_run_id != -1) {
		        	  isFirstBacks=false;
		            preferenceEditor.putLong("gps_run_id", gps_run_id); // 将记录后返回的ID存储到配置文件，以便下次进来时恢复数据
		            preferenceEditor.commit();
		           }
           
        }else {
            dBTool.update(gps_run_id, "gps_run", "id", values);
        }

        if (gpsPoints != null && gpsPoints.size() > 0) {
            // Calls dBTool.delete on gps_points and then inserts the full list again, so each save
            // writes one row per point kept so far. One ContentValues is reused because each put
            // replaces the previous value for its key.
            dBTool.delete("gps_points");
            ContentValues pvalues = new ContentValues();
            for (int i = 0; i < gpsPoints.size(); i++) {
                pvalues.put("mid", mMid);
                pvalues.put("gps_runID", gps_run_id);
                // Aligns gpsPoints with the tail of points. With 6 points and 5 gpsPoints, i 0
                // reads points[1] and i 4 reads points[5].
                pvalues.put("bd_lat", points.get(points.size() - gpsPoints.size() + i).latitude);
                pvalues.put("bd_lon", points.get(points.size() - gpsPoints.size() + i).longitude);
                pvalues.put("mile", gpsPoints.get(i).mile);
                pvalues.put("ele", gpsPoints.get(i).ele);
                pvalues.put("speed", gpsPoints.get(i).speed);
                pvalues.put("dateTime", gpsPoints.get(i).date);
                pvalues.put("gps_lat", gpsPoints.get(i).lat);
                pvalues.put("gps_lon", gpsPoints.get(i).lon);
                dBTool.insert("gps_points",pvalues);
            }
        }
    }
    

    // 恢复运动数据
	private void recovery_back() {
 		// Reloads an unfinished run. isRecovery makes startSport keep the restored startTime.
 		isRecovery=true;
 		
 		// Rebuilds all three route lists from the gps_points rows for this mid and run id. The
 		// column positions read below must match the layout of that table.
 		Cursor c_points = dBTool.get("select * from "
                + "gps_points" + " where " + " mid = " + mMid
                + " and gps_runID = " + gps_run_id);

        points.clear();
        points_Transfer.clear();
        gpsPoints.clear();
        c_points.moveToFirst();
        while (!c_points.isAfterLast()) {
            points.add(new LatLng(Double.parseDouble(c_points.getString(3)),  //百度经纬度
                    Double.parseDouble(c_points.getString(4))));
            points_Transfer.add(new LatLngBean(Double.parseDouble(c_points.getString(3)),  //百度经纬度
                    Double.parseDouble(c_points.getString(4))));            
            GpsPoint gpsPoint = new GpsPoint(c_points.getString(9) + "", //gps经纬度
            		c_points.getString(10) + "", c_points.getInt(6) + "",
                    c_points.getString(5), c_points.getString(7), c_points.getString(8) + "");
            gpsPoints.add(gpsPoint);

            c_points.moveToNext();
        }
        c_points.close();
        
        // Each gps_run row of this mid with upload_ok 0 overwrites the totals in turn, so the last
        // row returned wins. The restored count is where the timer continues from.
        Cursor c = dBTool.get("select * from " + "gps_run" + " where " + " mid = " + mMid
                + " and upload_ok = 0");
        c.moveToFirst();
        while (!c.isAfterLast()) {
            gps_bushu = c.getInt(3);
            calorie= c.getInt(5);
            startTime = c.getString(2);
            mile = c.getInt(6);
            count = c.getInt(7);			 
            FILE_NAME = c.getString(11);
            c.moveToNext();

        }
        c.close();
        
        // isFiristPause is cleared when the GPX file named in the row already exists in the file
        // cache.
        if (fileCache.getFile(FILE_NAME).exists()) {
            isFiristPause = false;
        }

        // Sets the flags so the polling thread resumes GPS broadcasts. shijian is then formatted
        // the same way as in the timer handler, so the next save can parse it.
        isPause=false;
        isStrat = true;

        int mao = (int) (count / 60);
        int miao = (int) (count % 60);
        int xiaoshi = mao / 60;
        int fenzhong = mao % 60;
        try {
            shijian = String.format("%1$02d:%2$02d:%3$02d", xiaoshi, fenzhong, miao);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // Sends one BD broadcast at once, so listeners get the reloaded route without waiting for
        // doJob1; doJob1 starts only after the next accepted point.
        Intent intent1=new Intent();
        intent1.setAction(SEND_RECEIVER_BD);
        Bundle bundle1 = new Bundle();
            	bundle1.putFloat("radius_bd",radius_bd);
            	bundle1.putDouble("latitude_bd",latitude_bd);
            	bundle1.putDouble("longitude_bd",longitude_bd);
            	bundle1.putInt ("gps_bushu",gps_bushu);
            	bundle1.putSerializable("points_Transfer",points_Transfer);
            	bundle1.putSerializable("gpsPoints", gpsPoints); 
            	bundle1.putDouble ("calorie",calorie);
            	bundle1.putDouble ("mile",mile);
           	    intent1.putExtras(bundle1); 
           	    sendBroadcast(intent1);
        
        // Resumes timing, with count continuing from the restored value.
        startSport();
	}

    /**
     * Removes the GPS listeners only when all three objects exist. The Baidu client is stopped
     * unconditionally, so initLocationBD must have run.
     */
    public void stopService() {
        if (locationManager != null && locationListener != null&&gpsSatelliteListener !=null) {
            locationManager.removeUpdates(locationListener);
            locationManager.removeGpsStatusListener(gpsSatelliteListener);
        }
        mLocationClientBD.stop();
        Log.i(TAG, "in stopService method.");

    }

    @Override
    public void onDestroy() {
        // Unregisters the command receiver first so no commands arrive during teardown. It then
        // stops the loops, announces the end if a run was active, and releases location, timer,
        // database, notification and the wake lock taken in init.
        unregisterReceiver(cmdReceiver);
        isWook=false;
        if(isStrat){
            sendBroadcast(new Intent("com.fenvatra.sports.service.SportsService_END"));
        }
        super.onDestroy();
        stopService();
        if (timer != null) {
            timer.cancel();
        }
        if(dBTool!=null){
        	dBTool.close();
        }
        mNM.cancel(R.string.lbsservice);
        wl.release();
        Log.i(TAG, "in onDestroy method.");
    }
   
    /**
     * Dispatches incoming broadcasts. The end action starts ReportAddressService, and the command
     * action maps cmd 1, 2, 0 and 3 to start, pause toggle, end and discard. A missing cmd reads
     * as -1 and is ignored.
     */
    private class CommandReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if(SEND_RECEIVER_END.equals(action)){
            	Intent i=new Intent(SportsService.this, ReportAddressService.class);
                startService(i);
	        } else if (CMD_RECEIVER.equals(action)) {
	        	int cmd = intent.getIntExtra("cmd", -1);
	        	switch (cmd) {
                case 1:
                    Log.i(TAG, "运动开始");
                    startSport();
                    break;
                case 2:
                    Log.i(TAG, "运动暂停");
                    pauseSprot();
                    break;
                case 0:
                    Log.i(TAG, "运动结束");
                    endSport();
                    break;
                case 3:
                	// Discard stops like endSport, calls dBTool.delete on gps_points and on the
                	// gps_run row with gps_run_id, and clears the saved id so onStartCommand will
                	// not recover it. stopSelf then leads to onDestroy.
                	isPause=false;
                    isStrat = false;
                    isWook=false;
                    dBTool.delete("gps_points");
                    dBTool.delete(gps_run_id, "gps_run","id");
                    mNM.cancel(R.string.lbsservice);
                    if (timer != null) {
                        timer.cancel();
                    }
                    preferenceEditor.putLong("gps_run_id", 0); 
                    preferenceEditor.commit();
                    stopSelf();
                    break;
                default:
                    break;
            }
	        }
	        
        }
    }

    
	/**
	 * Receives each Baidu fix and keeps the latest position for broadcasts. It appends a route
	 * point when the run is active and unpaused, at least one satellite is in the GPS fix, and the
	 * SDK reports a GPS-based location.
	 */
	public class MyLocationListenerBD implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
		    MyLocationData locData1=null;
		    if (location != null){
		    	//Receive Location 
		    	radius_bd=location.getRadius();
		    	latitude_bd=location.getLatitude();
		    	longitude_bd=location.getLongitude();
		    	locData1 = new MyLocationData.Builder()  
		    	        .accuracy(radius_bd)  
		    	        // 此处设置开发者获取到的方向信息，顺时针0-360  
		    	        .direction(100).latitude(latitude_bd)  
		    	        .longitude(longitude_bd).build();  		      
		       
		        int errorcode=location.getLocType();
	      if ((isStrat == true) && (isPause == false) && (Satenum > 0) && (errorcode==BDLocation.TypeGpsLocation) ) {
	    	
			// The point is kept only when Tools.dirFilter accepts the direction value built into
			// locData1.
			int enew=(int)Tools.decimalTo2((double)locData1.direction,0);
	        boolean isDir=Tools.dirFilter(enew);
		     if(isDir==true ) {
	            String ss = Tools.date2string(new Date(), "yyyy-MM-dd HH:mm:ss");
	            // Turns the local time into the form yyyy-MM-ddTHH:mm:ssZ, stored as the point
	            // time.
	            String date = ss.replace(" ", "T")+"Z";
	            // The first point is taken without a distance check and without a GpsPoint, so in
	            // a fresh run points is one longer than gpsPoints.
	            if (points.size() == 0) {                 
	                points.add(new LatLng(locData1.latitude, locData1.longitude));           
	                points_Transfer.add(new LatLngBean(locData1.latitude, locData1.longitude)); 
	            } else {
	                LatLng next = new LatLng(locData1.latitude, locData1.longitude);    
	                LatLngBean next_Transfer = new LatLngBean(locData1.latitude, locData1.longitude);  
	                double distance = DistanceUtil.getDistance(points.get(points.size() - 1), next);	                
	                // Minimum spacing is 10 metres, or five times the decimalTo2 value of speed
	                // when that is larger. A value of 3 gives 15 m, so faster movement keeps fewer
	                // points.
	                double jl=10;			                
					double js=Tools.decimalTo2(speed,0)*5;
					if(js>jl){
						jl=js;
					}			                
	               
	                if (distance >= jl&&(isPause == false)) {
	                    points.add(next);  
	                    points_Transfer.add(next_Transfer);
	                    // mile accumulates the Baidu distance in metres. The GpsPoint pairs the
	                    // kept Baidu point with the GPS coordinates, altitude and speed last
	                    // polled by doJob.
	                    mile += distance;
	                    GpsPoint gpsPoint = new GpsPoint(currentLatitudeGPS + "",currentLongitudeGPS + "",
	                            mile + "", altitude + "", date, Tools.decimalTo2(speed, 2) + "");
	                    gpsPoints.add(gpsPoint); 
	                    
	                    // 记录数据
				            recordGpsPointForDataBase(gpsPoints);
				            gpsPoints1.add(gpsPoint);
				            String feet_week = preferences.getString("feet_walk",
		                            "66");
		                    String weight =preferences.getString("weight",
		                    		"50");
	                    // The cast applies to mile before the multiply. With mile 1234.7 and
	                    // feet_walk 66 this gives 1234*100/66 = 1869; with weight 50, calorie is
	                    // 50*1234.7*1.036/1000 ≈ 63.96. Missing settings fall back to 66 and 50.
	                    gps_bushu = (int)mile*100/ Integer.parseInt(feet_week);
	                    calorie = Double.parseDouble(weight)*mile*1.036/1000.0;
	                    if(isFirstBacks1==true){
	                    	doJob1();
	                    	isFirstBacks1=false;
	                    }
	                    
			            }
		            }
		         }
		       }
		     }
	    }
	}

}

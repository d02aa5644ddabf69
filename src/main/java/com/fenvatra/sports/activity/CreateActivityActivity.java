/*
 * A form screen for creating a sports activity. It collects a name, start and end times, an
 * assembly point, a destination picked on a map, a contact phone, an introduction and one of three
 * activity types, then posts the request with Volley. Every click goes through one onClick switch.
 * The map picker answers through onActivityResult with request codes 6 and 8, and the date-time
 * dialog writes into the start or end field chosen by mIsWhat. mFirstDiao is shared by the click
 * handler, the dialog callbacks and onKeyDown so that only one time dialog is open at once. On
 * success it sets static flags on ActivitysActivity, opens InviteFriendsActivity with the new id
 * and finishes itself.
 */
package com.fenvatra.sports.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fenvatra.sports.app.MyApplication;
import com.fenvatra.sports.app.URLConst;
import com.fenvatra.sports.util.LoadingDialog;
import com.fenvatra.sports.util.MyHttpRequest;
import com.fenvatra.sports.util.TipsToast;
import com.fenvatra.sports.util.Tools;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件名：CreateActivityActivity.java
 * 
 * 创建活动页面
 */
public class CreateActivityActivity extends BaseActivity implements View.OnClickListener {

	private EditText mActivityNmae;
	private Context mContext;
	private EditText mStartTime;
	private EditText mEndTime;
	private AlertDialog.Builder mTimeBuilder;
	/**
	 * Activity type sent as the "type" query value: 0 running, 1 climbing, 2 riding. Only the
	 * three icon clicks change it, so running is sent when no icon was tapped.
	 */
	private int mType = 0;
	/***
	 * 1:拆选开始时间
	 * 
	 * 2:拆选结束时间
	 * */
	private int mIsWhat = 0;
	/**
	 * While true, tapping a time field may open the dialog. selectDataTime sets it to false, and
	 * the OK button, the cancel button, a dialog cancel and the back key each set it back to true.
	 */
	boolean mFirstDiao = true;
	private SharedPreferences mPreferences;
	/**
	 * User id read from the "userinfo" preferences; it is the empty string when nothing is stored,
	 * and it is sent as the mid query value.
	 */
	private String mMid;
	private EditText mAssemblyLocation;
	private EditText mTargetLocation;
	private EditText mContactsPhone;
	private LinearLayout mBack;
	private TextView mTitle;
	/**
	 * Destination coordinates copied from the map picker result for request code 8; both stay null
	 * until a destination is picked and are concatenated into the URL as they are.
	 */
	private String mEventLat;
	private String mEventLon;
	private LoadingDialog mDialog;
	private String mCreateactivityUrl;
	private EditText mActivityIntroduce;
	private ImageView mActivityRun;
	private ImageView mActivityClimb;
	private ImageView mActivityRiding;
	/**
	 * Held in fields because getParams in the anonymous request reads them when Volley builds the
	 * POST body, after createActivityNow has returned.
	 */
	private String name;
	private String introduce;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_createactivity);
		mContext = this;
		initOnlick();
	}

	private void initOnlick() {
		mPreferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		mMid = mPreferences.getString("mid", "");
		mBack = (LinearLayout) findViewById(R.id.title_back);
		mBack.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.title_txt);
		mTitle.setText(R.string.create_activity);
		mActivityNmae = (EditText) findViewById(R.id.activity_name);
		// Input caps: name 32 characters, phone 11, introduction 160.
		mActivityNmae.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
		mStartTime = (EditText) findViewById(R.id.activity_start_time);
		mEndTime = (EditText) findViewById(R.id.activity_end_time);
		mAssemblyLocation = (EditText) findViewById(R.id.assembling_place);
		mTargetLocation = (EditText) findViewById(R.id.target_location);
		mContactsPhone = (EditText) findViewById(R.id.activity_call);
		mContactsPhone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
		mActivityIntroduce=(EditText) findViewById(R.id.activity_introduce);
		mActivityIntroduce.setFilters(new InputFilter[]{new InputFilter.LengthFilter(160)});
		mActivityRun=(ImageView) findViewById(R.id.activity_run);
		mActivityRun.setOnClickListener(this);
		mActivityClimb=(ImageView) findViewById(R.id.activity_climb);
		mActivityClimb.setOnClickListener(this);
		mActivityRiding=(ImageView) findViewById(R.id.activity_riding);
		mActivityRiding.setOnClickListener(this);
		
		
		mStartTime.setOnClickListener(this);
		mEndTime.setOnClickListener(this);
		mAssemblyLocation.setOnClickListener(this);
		mTargetLocation.setOnClickListener(this);
		findViewById(R.id.activity_creating).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_start_time:
			if(mFirstDiao){
				mIsWhat = 1;
				// mIsWhat tells the dialog's OK handler which field receives the chosen value.
				selectDataTime();
			}
			break;
		case R.id.activity_end_time:
			// The end time needs a start time first, because the dialog checks the chosen end
			// against the text already in mStartTime.
			if("".equals(mStartTime.getText().toString())){
				TipsToast.makeText_2(mContext, getString(R.string.please_set_starttime), Toast.LENGTH_SHORT).show();
			}else{
				if(mFirstDiao){
					mIsWhat = 2;
					selectDataTime();
				}
			}
			break;

		case R.id.assembling_place:// 集合地点
			// Disabled while the map picker is open; case 6 in onActivityResult enables it again
			// whether or not an address came back.
			mAssemblyLocation.setEnabled(false);
			Intent intent = new Intent();
			// "where" is 1 here and 2 for the destination, and the request code 6 or 8 decides how
			// onActivityResult handles the answer.
			intent.putExtra("where", 1);
			intent.setClass(mContext, SelectLocationMapActivity.class);
			startActivityForResult(intent, 6);
			break;
		case R.id.target_location:// 目的地
			Intent intent2 = new Intent();
			intent2.putExtra("where", 2);
			// Sends the stored coordinates as reviseLat/reviseLon; they are null if no destination
			// has been picked yet.
			if (mTargetLocation.getText().toString()!=null|| !"".equals(mTargetLocation.getText().toString())) {
				intent2.putExtra("reviseLat", mEventLat);
				intent2.putExtra("reviseLon", mEventLon);
			}
			intent2.setClass(mContext, SelectLocationMapActivity.class);
			startActivityForResult(intent2, 8);
			break;
		//选择跑步	
		case R.id.activity_run:
			// Each type click sets mType and shows the pressed icon for the chosen type, with the
			// plain icons for the other two.
			mType=0;
			mActivityRun.setImageResource(R.drawable.ic_1_down);
			mActivityClimb.setImageResource(R.drawable.ic_2);
			mActivityRiding.setImageResource(R.drawable.ic_5);
			break;
		//选择登山	
		case R.id.activity_climb:
			mType=1;
			mActivityRun.setImageResource(R.drawable.ic_1);
			mActivityClimb.setImageResource(R.drawable.ic_2_down);
			mActivityRiding.setImageResource(R.drawable.ic_5);
			break;
		//选择骑行
		case R.id.activity_riding:
			mType=2;
			mActivityRun.setImageResource(R.drawable.ic_1);
			mActivityClimb.setImageResource(R.drawable.ic_2);
			mActivityRiding.setImageResource(R.drawable.ic_5_down);
			break;
		//创建活动	
		case R.id.activity_creating:
			createActivityNow();
			break;
		case R.id.title_back:
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// The assembly point keeps only the address text. Case 8 also stores lat and lon, which go
		// into the request.
		case 6:
			if (data != null) {
				mAssemblyLocation.setText(data.getStringExtra("addr"));
			}
			mAssemblyLocation.setEnabled(true);
			break;
		case 8:
			// A null result keeps the earlier destination text and coordinates.
			if (data == null) {
				break;
			}
			mEventLat = data.getStringExtra("lat");
			mEventLon = data.getStringExtra("lon");
			mTargetLocation.setText(data.getStringExtra("addr"));
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the dialog again on each call from a reused builder. The view and listeners are
	 * replaced each time, so the OK handler reads the pickers of the dialog now shown. The time
	 * picker starts at the current hour and minute in 24-hour mode.
	 */
	private void selectDataTime() {
		mFirstDiao = false;
		if (mTimeBuilder == null) {
			mTimeBuilder = new AlertDialog.Builder(mContext);
		}
		View view = View.inflate(mContext, R.layout.select_data_and_time, null);
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.select_data);
		final TimePicker timePicker = (TimePicker) view.findViewById(R.id.select_time);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		mTimeBuilder.setView(view);
		mTimeBuilder.setTitle(R.string.pleace_secelt);
		mTimeBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mFirstDiao = true;
			}
		});
		mTimeBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				mFirstDiao = true;
			}
		});
		mTimeBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				datePicker.clearFocus();
				timePicker.clearFocus();
				// Reset before validation, so a rejected value still lets the user open the dialog
				// again.
				mFirstDiao = true;
				String datetime="";
				// Only the minute is zero-padded. Hour 9, minute 5 gives "9:05", and minute 30
				// gives "9:30". The month is getMonth()+1 because DatePicker months start at 0,
				// and month and day are appended unpadded.
				if(Integer.valueOf(timePicker.getCurrentMinute() + "")>=10){
					datetime = new StringBuilder().append(datePicker.getYear())
							.append("-").append(datePicker.getMonth()+1).append("-").append(datePicker.getDayOfMonth()).append(" ")
							.append(timePicker.getCurrentHour()).append(":")
							.append(timePicker.getCurrentMinute()).toString();
				}else{
					datetime = new StringBuilder().append(datePicker.getYear())
							.append("-").append(datePicker.getMonth()+1).append("-").append(datePicker.getDayOfMonth()).append(" ")
							.append(timePicker.getCurrentHour()).append(":0")
							.append(timePicker.getCurrentMinute()).toString();
				}
				// The current time is formatted with the same pattern that is passed to
				// DateCompare, so both sides are parsed alike.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");       
				Date curDate =  new Date(System.currentTimeMillis());//获取当前时间       
				String curtime = formatter.format(curDate); 
				if (1 == mIsWhat) {// 对应开始时间
					// Only a positive DateCompare result is accepted. Otherwise the field keeps
					// its old text and a toast is shown.
					long timecha = Tools.DateCompare(datetime,curtime,"yyyy-MM-dd HH:mm");
					if(timecha>0){
						mStartTime.setText(datetime);
					}else{
						TipsToast.makeText_2(mContext,getString(R.string.start_time_nosmll),Toast.LENGTH_SHORT).show();
					}
				} else if (2 == mIsWhat) {// 对应结束时间
					// The end time is compared with the start text already in the field, not with
					// the current time.
					long timecha=Tools.DateCompare(datetime,mStartTime.getText().toString(),"yyyy-MM-dd HH:mm");
					if(timecha>0){
						mEndTime.setText(datetime);
					}else{
						TipsToast.makeText_2(mContext,getString(R.string.end_time_nosmll),Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		mTimeBuilder.create().show();
	}

	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Resets the gate on the back key as well as through the dialog's cancel listener.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mFirstDiao = true;
		}
		return super.onKeyDown(keyCode, event);
	}
   //创建活动   
	private void createActivityNow() {
		// Checks run in order: network, then all six fields non-empty, then Tools.isMobileNo on
		// the phone. Each failure shows its own toast and sends nothing.
		if(MyHttpRequest.isNetworkConnected(mContext)){
			name=mActivityNmae.getText().toString();
			String startTime=mStartTime.getText().toString();
			String endTime=mEndTime.getText().toString();
			String target=mTargetLocation.getText().toString();
			String phone=mContactsPhone.getText().toString();
			introduce=mActivityIntroduce.getText().toString();
			if(!"".equals(name)&&!"".equals(startTime)&&!"".equals(endTime)&&!"".equals(target)&&!"".equals(phone)&&!"".equals(introduce)){
				if(Tools.isMobileNo(phone)){
					// Spaces are replaced with %20 because the times go into the URL query string.
					// For example, "9:05" preceded by a space becomes "%209:05". The other query
					// values are appended without encoding.
					startTime=startTime.trim().replaceAll(" ", "%20");
					endTime=endTime.trim().replaceAll(" ", "%20");
					// Coordinates, times, type and contact travel in the query string, while name
					// and introduction go in the POST body built by getParams.
					mCreateactivityUrl=URLConst.ACTIVITY_CREATE+ "mid=" + mMid+"&end_lat="+mEventLat+"&end_lon="+mEventLon+"&bin_time="+startTime+"&end_time="+endTime+"&type="+mType+"&contact="+phone;
					 Log.e("创建活动URl", mCreateactivityUrl);
					 mDialog=new LoadingDialog(mContext,getString(R.string.please_wait));
					 mDialog.show();
					 StringRequest myReq = new StringRequest(Request.Method.POST, mCreateactivityUrl, new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								// Both listeners dismiss the loading dialog and null the field, so
								// the dialog is not dismissed twice.
								if (null != mDialog && mDialog.isShowing()) {
									mDialog.dismiss();
									mDialog = null;
								}
								try {
									JSONObject jsonObject=new JSONObject(response);
									Log.e("创建活动结果", response);
										// A "result" of "0" counts as success and its "id" is
										// passed on. Any other result only closes the loading
										// dialog, and the form stays as it was.
										if("0".equals(jsonObject.getString("result"))){
											TipsToast.makeText_2(mContext,getString(R.string.activity_iscreate_succss), Toast.LENGTH_SHORT).show();
											//进入活动页面
											ActivitysActivity.mReturnIs=true;
											ActivitysActivity.mReturn=1;
											Intent intent=new Intent();
											intent.putExtra("activityId", jsonObject.getString("id"));
											intent.setClass(mContext, InviteFriendsActivity.class);
											startActivity(intent);
											CreateActivityActivity.this.finish();
										}
									
								} catch (JSONException e) {
									Log.e("创建活动异常", e.getMessage());
									e.printStackTrace();
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								if (null != mDialog && mDialog.isShowing()) {
									mDialog.dismiss();
									mDialog = null;
								}
								// Every Volley error is reported with the same timeout message,
								// whatever its cause.
								TipsToast.makeText_2(mContext,getString( R.string.net_timeout), Toast.LENGTH_SHORT).show();
								MyApplication.requestQueue.cancelAll(this);
								Log.e("创建活动错误了",error.getMessage()+"kdfh");
							}
						}) {
							@Override
							protected Map<String, String> getParams() throws AuthFailureError {
								Map<String, String> pas = new HashMap<String, String>();
								pas.put("name", name);
								pas.put("cont", introduce);
							
								return pas;
							}
						};
						// The tag is the activity itself, so cancelAll(this) in onDestroy drops a
						// pending request and its callbacks do not run after the screen is gone.
						myReq.setTag(CreateActivityActivity.this);
						MyApplication.requestQueue.add(myReq);
					
				}else{
					TipsToast.makeText_2(mContext, getString(R.string.phone_not_legal), Toast.LENGTH_SHORT).show();
				}
			}else{
				TipsToast.makeText_2(mContext, getString(R.string.all_not_null), Toast.LENGTH_SHORT).show();
			}
		}else{
			TipsToast.makeText_2(mContext, getString(R.string.no_net), Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.requestQueue.cancelAll(this);
	}

}

/*
 * Parses a device sync string into step, sleep, sitting and heart-rate records and saves each one
 * to a local database table. When a member id is stored in preferences, it also uploads each saved
 * record with an HTTP GET on a background thread. The constructor opens the database and builds
 * the upload URL for each record type from that id. paseBluetoothDate splits the payload and sends
 * each record, by its first character, to an update method. After the server confirms an upload,
 * updloadResultIsOk marks that row as uploaded with a timestamp; without a stored id, rows are
 * saved with mid 1 and nothing is sent.
 */
package com.fenvatra.sports.util;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.fenvatra.sports.activity.R;
import com.fenvatra.sports.app.URLConst;
import com.fenvatra.sports.db.DBTool;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Bluetooth2502Util {
	private DBTool dBTool = null;
	private SharedPreferences preferences;
	/**
	 * 手机mid
	 */
	private String mMid = "";
	/**
	 * 运动上传的url
	 */
	private String run_url;
	/**
	 * 睡眠的信息url
	 */
	private String sleep_url;

	/**
	 * 久坐
	 */
	private String sit_url;

	/**
	 * 心率信息
	 */
	private String heart_url;
	
	public Context mContext=null;

	public Bluetooth2502Util(Context context) {
		this.mContext=context;
		dBTool = new DBTool(mContext);
		dBTool.open();

		preferences = mContext.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		String mid = preferences.getString("mid", "");

		// The URLs are built only when an id is stored; otherwise they stay null, and every upload
		// branch is skipped because each one first checks that mMid is non-empty.
		if (!"".equals(mid)) {
			this.mMid = mid;
			this.run_url = URLConst.UPLODE_URL + "mid=" + this.mMid;
			this.sleep_url = URLConst.UPLODE_URL_SLEEP + "mid=" + this.mMid;
			this.sit_url = URLConst.UPLODE_URL_SIT + "mid=" + this.mMid;
			this.heart_url = URLConst.UPLODE_URL_HEART + "mid=" + this.mMid;
		}

	}
	
	/**
	 * 解析选定的蓝牙数据
	 * 
	 * @param data
	 * @return
	 */
	public boolean paseBluetoothDate(String data){
		boolean have_data = false;
		String s[] = null;
		// The payload must start with "GET,1", and substring(6) drops those five characters plus
		// the next comma, so "GET,1,0|a|b" becomes "0|a|b". The rest is split on commas into one
		// record per entry.
		if(!"".equals(data)&&data!=null&&data.startsWith("GET,1")){
			s = data.substring(6).split(",");
			//遍历所有数据
			for(int i=0;i<s.length;i++){
			// Every record is handled in turn, and have_data becomes true if any handler reports
			// success, so one failed record does not stop the later ones.
			if(s[i].startsWith("0")){//记步
				if(updateYundong(s[i])){
					have_data=true;
					Log.e("有运动数据", "运动数据同步成功");
				}
				
			}else if(s[i].startsWith("1")){//睡眠
				Log.e("有睡眠数据", "有睡眠数据");
				if(upadteSleep(s[i])){
					Log.e("睡眠同步成功", "睡眠同步成功");
					have_data=true;
					
				}
			}else if(s[i].startsWith("2")){//久坐
				if(upadteSit(s[i])){
					have_data=true;
					Log.e("有久坐数据", "久坐数据同步成功");
				}
			}else if(s[i].startsWith("3")){//心率
				if(upadteHeart(s[i])){
					have_data=true;
					Log.e("有心率数据", "心率数据同步成功");
				}
			}
				
			}
		}
		
		return have_data;
	}
	
	
	/**
	 *  同步更新到  sport
	 * @param data
	 * @return
	 */
	private boolean updateYundong(String data){
		// Height and weight default to 170 and 50 when unset; because they are parsed as doubles,
		// a non-numeric stored value throws NumberFormatException.
		String father = preferences.getString("height", "170");
		String mather = preferences.getString("weight", "50");
		preferences.getString("feet_run", "80");
		
		// Fields are separated by pipes: index 0 is the device type, 1 is the date-time and 2 is
		// the step count.
		String s[] = data.split("[|]");
		
		double mother_d=Double.parseDouble(mather);
		double father_d=Double.parseDouble(father);
		
		// For example, 1000 steps at height 170 and weight 50 give mile = 1000*170/400 = 425 and
		// calorie = 4.5*212.5*50/1800*1000 = 26562.5.
		double mile = Double.parseDouble(s[2])*(father_d/400);
		double calorie = 4.5*(Double.parseDouble(s[2])*father_d/800)*mother_d/1800*1000;
				
		ContentValues values = null;
		values = new ContentValues();

		// 保存到数据库的同时上传数据
		if (!"".equals(mMid)) {
			// With an id, the row's type is stored as 8, the same value sent as type=8 in the
			// upload; without an id, the device's own type field is kept.
			values.put("mid", mMid);
			values.put("type", 8);
		} else {
			// 未登录时按mid=1保存，不上传
			values.put("mid", 1);
			values.put("type", s[0]);
		}
			values.put("dateTime", s[1]);
			values.put("step", s[2]);
			values.put("mile",mile);
			values.put("calorie", calorie);
			values.put("app_w", 2502);
			final long rowId = dBTool.insert("sport", values);

			// The upload is attempted only when rowId is not -1 and an id exists, because the row
			// id is needed later to flag that row as uploaded.
			if (rowId != -1 && !"".equals(mMid)) {
				// Spaces in the date-time become %20 because the value is placed straight into the
				// query string; no other characters are encoded.
				String s2 = s[1].replace(" ", "%20");
				final String   uploadUrl = run_url + "&step=" + s[2]
						+ "&cal=" + calorie + "&times=" + "&mile="
						+ mile
						+ "&bin_time=" + s2 + "&style=0"
						+ "&type=8&term_type=1";
				Log.e("运动上传:", uploadUrl);

				// With no network, a toast is shown and false is returned, but the row inserted
				// above stays in the table without an upload flag.
				if (!NetWorkUtil.isNetworkConnected(mContext)) {
					TipsToast.makeText_2(mContext,
							mContext.getString(R.string.network_errors),0).show();
					return false;
				} else {
					// The GET runs on a new thread so the caller is not blocked, and the final
					// rowId lets that thread update the row once the reply arrives.
					new Thread() {
						public void run() {
							super.run();
							String result = MyHttpRequest.sendGet(uploadUrl);
							updloadResultIsOk(result, "sport", (int) rowId);
						}

					}.start();

				}
			}
		
		
		return true;
	}
	
	
	/**
	 * 
	 * 同步更新到数据库sleep
	 * @param data
	 * @return
	 */
	private boolean upadteSleep(String data) {
		boolean flag = false;
		// Sleep fields: index 1 is the date-time, 2 is the duration sent as times, and 3 is the
		// shock value sent as value.
		String s[] = data.split("[|]");

		ContentValues values = null;
		values = new ContentValues();
		// 保存到数据库的同时上传数据
		if (!"".equals(mMid)) {
			values.put("mid", mMid);
			values.put("dateTime", s[1]);
			values.put("shock", s[3]);
			values.put("times", s[2]);
			final long rowId = dBTool.insert("sleep", values);

			if (rowId != -1 && !"".equals(mMid)) {
				String s2 = s[1].replace(" ", "%20");
				final String uploadUrl = sleep_url + "&datetime=" + s2
						+ "&times=" + s[2] + "&value=" + s[3] + "&style=0&term_type=1";
				Log.e("睡眠上传:", uploadUrl);

				if (!NetWorkUtil.isNetworkConnected(mContext)) {
					TipsToast.makeText_2(mContext,
							mContext.getString(R.string.network_errors), 0).show();
					// flag is still false here, so a sleep record counts as synced only when the
					// network check passes.
					return flag;
				} else {
					new Thread() {
						public void run() {
							super.run();
							String result = MyHttpRequest.sendGet(uploadUrl);
							updloadResultIsOk(result, "sleep",
									(int) rowId);
						}

					}.start();
				}

			}
		} else {
			values.put("mid", 1);
			values.put("dateTime", s[1]);
			values.put("shock", s[3]);
			values.put("times", s[2]);
			dBTool.insert("sleep", values);
		}
		return true;
	}

	
	
	/**
	 * 同步更新到久坐表sit
	 * @param data
	 * @return
	 */
	private boolean upadteSit(String data) {
		String s[] = data.split("[|]");

		ContentValues values = null;
		values = new ContentValues();
		// 保存到数据库的同时上传数据
		if (!"".equals(mMid)) {
			values.put("mid", mMid);
			values.put("dateTime", s[1]);
			values.put("shock", s[3]);
			values.put("times", s[2]);
			final long rowId = dBTool.insert("sit", values);
			if (rowId != -1 && !"".equals(mMid)) {
				String s2 = s[1].replace(" ", "%20");
				String uploadUrl = sit_url + "&datetime=" + s2
						+ "&times=" + s[2] + "&value=" + s[3] ;

				// The sit and heart uploads use DefaultHttpClient directly and skip the network
				// check. They hand on the body only for status 200, and the finally block shuts
				// the client down even when execute throws.
				final HttpGet hGet = new HttpGet(uploadUrl);
				new Thread() {
					public void run() {
						super.run();
						DefaultHttpClient client = new DefaultHttpClient();
						try {
							HttpResponse hResponse = client
									.execute(hGet);
							if (200 == hResponse.getStatusLine()
									.getStatusCode()) {
								String strResult = EntityUtils
										.toString(hResponse.getEntity(),
												"utf-8");
								updloadResultIsOk(strResult, "sit",
										(int) rowId);
							}

						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (ParseException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							client.getConnectionManager().shutdown();
						}
					}

				}.start();

			}
		} else {
			values.put("mid", 1);
			values.put("dateTime", s[1]);
			values.put("shock", s[3]);
			values.put("times", s[2]);
			dBTool.insert("sit", values);
		}
		return true;
	}
	
	/**
	 * 同步更新心率表heart
	 * @param data
	 * @return
	 */
	private boolean upadteHeart(String data) {
		String s[] = data.split("[|]");

		ContentValues values = null;
		values = new ContentValues();
		// 保存到数据库的同时上传数据
		if (!"".equals(mMid)) {
			values.put("mid", mMid);
			values.put("dateTime", s[1]);
			values.put("avg", s[2]);
			
			final long rowId = dBTool.insert("heart", values);
			if (rowId != -1 && !"".equals(mMid)) {
				String s2 = s[1].replace(" ", "%20");
				// Pulse bands: 50 or below gives flag 2, 51 to 100 gives 0, and above 100 gives 1,
				// so 72 gives 0. A non-numeric value throws here, after the row has already been
				// inserted.
				int pulse = Integer.parseInt(s[2]);//脉搏值
				int pulse_flag;//脉搏标志
				if(pulse<=50){
					pulse_flag=2;//偏慢
				}else if(50<pulse&&pulse<=100){
					pulse_flag = 0;//正常
				}else {
					pulse_flag=1;//偏快
				}
				String uploadUrl = heart_url + "&datetime=" + s2
						+ "&avg=" + pulse + "&flag=" + pulse_flag+"&type=2";
				final HttpGet hGet = new HttpGet(uploadUrl);
				
				new Thread() {
					public void run() {
						super.run();
						DefaultHttpClient client = new DefaultHttpClient();
						try {
							HttpResponse hResponse = client
									.execute(hGet);
							if (200 == hResponse.getStatusLine()
									.getStatusCode()) {
								String strResult = EntityUtils
										.toString(hResponse.getEntity(),
												"utf-8");
								updloadResultIsOk(strResult, "heart",
										(int) rowId);
							}

						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (ParseException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							client.getConnectionManager().shutdown();
						}
					}

				}.start();

			}
		} else {
			values.put("mid", 1);
			values.put("dateTime", s[1]);
			values.put("avg", s[2]);
			dBTool.insert("heart", values);
		}
		return true;
	}
	/**
	 * 数据同步成功后更新数据库
	 * @param result
	 * @param tableName
	 * @param id
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	private boolean updloadResultIsOk(String result, String tableName,
			int id) {
		boolean flag = false;
		// The row is marked only when the body is JSON whose "result" is "0". An empty string, any
		// other code or a JSON parse error leaves upload_ok unset and returns false.
		if (!"".equals(result)) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result);

				String errString = jsonObject.getString("result");
				if ("0".equals(errString)) {
					DateFormat df1 = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					// The timestamp is taken from the device clock in its default time zone.
					String time_upload = df1.format(new Date()); // new Date()为获取当前系统时间

					ContentValues values = new ContentValues();
					values.put("upload_ok", 1);
					values.put("time_upload", time_upload);
					// The update targets the row whose id column equals the row id returned by the
					// earlier insert, cast to int.
					flag = dBTool.update(id, tableName, "id",
							values);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
		}
		Log.e("更新数据库", tableName + "结果：" + flag);
		return flag;
	}
}

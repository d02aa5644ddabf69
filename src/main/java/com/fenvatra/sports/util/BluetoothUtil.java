/*
 * Turns a band message of the form "GET,1,rec,rec,..." into rows of the sport, sleep, sit and
 * heart tables, choosing the table by each record's leading digit and skipping records whose
 * dateTime is already stored. When a member id is saved, each new row is also sent to the server
 * on a background thread, and updloadResultIsOk marks it upload_ok = 1 once the reply carries
 * result "0"; without one, rows are stored under mid 1 and nothing is sent. Batch methods gather
 * still-unmarked rows into one pipe-separated param, send it with style=1, and mark them all on
 * success. The constructor opens the database and builds the URLs, so it must run first.
 */
package com.fenvatra.sports.util;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fenvatra.sports.activity.R;
import com.fenvatra.sports.app.MyApplication;
import com.fenvatra.sports.app.URLConst;
import com.fenvatra.sports.db.DBTool;
import com.fenvatra.sports.entity.Run;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class BluetoothUtil {
	/**
	 * Opened once in the constructor and used by every read, insert and update in this class,
	 * including those made from upload threads.
	 */
	private DBTool dBTool = null;
	public Context mContext;
	private String resultRun = "";
	private String resultSleep = "";
	/**
	 * Filled by the upload thread in updateSitForBendi and read after join, which is what lets
	 * that read see the reply.
	 */
	private String resultSit = "";
	private String resultHeart = "";
	private SharedPreferences preferences;
	/**
	 * Empty means no saved member; each update method then takes its local-only branch that stores
	 * mid 1.
	 */
	private String mMid = "";
	private String run_url;
	private String sleep_url;
	private String sit_url;
	private String heart_url;

	public BluetoothUtil(Context mContext) {
		super();
		dBTool = new DBTool(mContext);
		dBTool.open();
		this.mContext = mContext;
		// The same preferences also supply height and weight for the sport calculation.
		preferences = mContext.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		String mid = preferences.getString("mid", "");
		// The URLs are built only when a member id exists, and the upload paths in the update
		// methods run only in that case too.
		if (!"".equals(mid)) {
			mMid = mid;
			// 运动
			run_url = URLConst.UPLODE_URL + "mid=" + mMid;
			// 睡眠
			sleep_url = URLConst.UPLODE_URL_SLEEP + "mid=" + mMid;
			// 久坐
			sit_url = URLConst.UPLODE_URL_SIT + "mid=" + mMid;
			// 心率
			heart_url = URLConst.UPLODE_URL_HEART + "mid=" + mMid;
		}
	}

	/**
	 * 解析蓝牙返回的数据
	 */
	public boolean paseBluetoothDate(String message) {
		// Returns true if at least one record was accepted; a record counts when its handler
		// returns true, which excludes duplicates and, for sport and sleep, the no-network case.
		boolean have_data = false;
		// Records begin after index 6, past the "GET,1," prefix; e.g. "GET,1,0|t|30|1200,3|t|72"
		// yields the records "0|t|30|1200" and "3|t|72".
		if (!"".equals(message) && message != null && message.length() > 6
				&& message.startsWith("GET,1")) {
			String substringAfterGet = message.substring(6);
			String[] split = substringAfterGet.split(",");
			// Records with any other first character are ignored.
			for (int i = 0; i < split.length; i++) {
				if (split[i].startsWith("0")) {// 运动数据
					if (updateYundong(split[i])) {
						have_data = true;
					}
				} else if (split[i].startsWith("1")) {// 有睡眠数据
					System.out.println("有睡眠数据");
					if (upadteSleep(split[i])) {
						System.out.println("睡眠同步成功");
						have_data = true;
					}
				} else if (split[i].startsWith("2")) {// 久坐
					if (upadteSit(split[i])) {
						have_data = true;
					}
				} else if (split[i].startsWith("3")) {// 心率
					if (upadteHeart(split[i])) {
						have_data = true;
					}
				}
			}
		}
		return have_data;
	}

	/**
	 * 更新运动数据
	 */
	private boolean updateYundong(String substring) {
		// Record fields are type|dateTime|times|step. Height and weight fall back to 170 and 50
		// when never saved.
		String height = preferences.getString("height", "170");
		String weight = preferences.getString("weight", "50");
		preferences.getString("feet_run", "80");
		String[] run = substring.split("[|]");
		// Distance is step × height / 400; with height 170 and 1200 steps, 0.425 × 1200 = 510.
		double mile = (Double.parseDouble(height) / 400)
				* Double.parseDouble(run[3]);
		// With 1200 steps, height 170 and weight 50: 1200 × 170 / 800 = 255, × 4.5 = 1147.5, × 50
		// / 1800 = 31.875, × 1000 = 31875.
		double calorie = 4.5
				* (Double.parseDouble(run[3]) * Double.parseDouble(height) / 800)
				* Double.parseDouble(weight) / 1800 * 1000;
		ContentValues values = new ContentValues();
		if (!"".equals(mMid)) {
			values.put("mid", mMid);
			values.put("dateTime", run[1]);
			// Member rows store type 8 whatever the record's leading digit, and upload_id 0 so
			// getDataOfRun will select them.
			values.put("type", 8);
			values.put("times", run[2]);
			values.put("step", run[3]);
			values.put("mile", mile);
			values.put("calorie", calorie);
			values.put("upload_id", 0);
			values.put("app_w", 0);
			// 判断是否数据已经存在
			boolean checkDataExists = checkDataExists("sport", run[1]);
			if (checkDataExists) {
				return false;
			}
			final long rowId = dBTool.insert("sport", values);
			// A failed insert (-1) skips the upload, and the method still returns true.
			if (rowId != -1) {
				// 上传至后台
				final String uploadUrl = run_url + "&step=" + run[3] + "&cal="
						+ calorie + "&times=" + run[2] + "&mile=" + mile
						+ "&bin_time=" + run[1].replace(" ", "%20")
						+ "&style=0&type=8";
				System.out.println("运动上传:" + uploadUrl);
				// With no network a toast is shown and false is returned, but the row inserted
				// above stays in the table without being marked uploaded.
				if (NetWorkUtil.isNetworkConnected(mContext)) {
					// The request runs on its own thread and is not awaited, so the true returned
					// below says only that the row was stored.
					new Thread() {
						public void run() {
							super.run();
							String sendGet = MyHttpRequest.sendGet(uploadUrl);
							// rowId is narrowed to int to match the id passed to the update.
							updloadResultIsOk(sendGet, "sport", (int) rowId);
						};
					}.start();
				} else {
					TipsToast.makeText_2(mContext,
							mContext.getString(R.string.network_errors),
							0).show();
					return false;
				}
			}
		} else {
			// Without a member the record is stored under mid 1 with its own type digit, and
			// nothing is uploaded.
			values.put("mid", 1);
			values.put("dateTime", run[1]);
			values.put("type", run[0]);
			values.put("times", run[2]);
			values.put("step", run[3]);
			values.put("mile", mile);
			values.put("calorie", calorie);
			values.put("app_w", 0);
			dBTool.insert("sport", values);
		}

		return true;
	}

	/**
	 * 更新睡眠数据
	 */
	private boolean upadteSleep(String substring) {
		// Record fields are type|dateTime|times|shock; this false is returned only for a
		// duplicate.
		boolean result = false;
		String[] sleep = substring.split("[|]");
		ContentValues values = new ContentValues();
		if (!"".equals(mMid)) {
			values.put("mid", mMid);
			values.put("dateTime", sleep[1]);
			values.put("shock", sleep[3]);
			values.put("times", sleep[2]);
			// 判断是否数据已经存在
			boolean checkDataExists = checkDataExists("sleep", sleep[1]);
			if (checkDataExists) {
				return result;
			}
			final long rowId = dBTool.insert("sleep", values);
			if (rowId != -1) {
				// The shock value is sent as value, with style=0 here whereas the batch upload
				// uses style=1.
				final String uploadUrl = sleep_url + "&datetime="
						+ sleep[1].replace(" ", "%20") + "&times=" + sleep[2]
						+ "&value=" + sleep[3] + "&style=0";
				System.out.println("睡眠上传:" + uploadUrl);
				if (NetWorkUtil.isNetworkConnected(mContext)) {
					new Thread() {
						public void run() {
							super.run();
							String sendGet = MyHttpRequest.sendGet(uploadUrl);
							updloadResultIsOk(sendGet, "sleep", (int) rowId);
						};
					}.start();
				} else {
					TipsToast.makeText_2(mContext,
							mContext.getString(R.string.network_errors),
							0).show();
					return false;
				}
			}
		} else {
			values.put("mid", 1);
			values.put("dateTime", sleep[1]);
			values.put("shock", sleep[3]);
			values.put("times", sleep[2]);
			dBTool.insert("sleep", values);
		}

		return true;
	}

	/**
	 * 更新久坐数据
	 */
	private boolean upadteSit(String substring) {
		// Unlike sport and sleep there is no network check, so this returns true for every new
		// record whether or not the send succeeds; false comes only from a duplicate.
		boolean result = true;
		String[] sit = substring.split("[|]");
		ContentValues values = new ContentValues();
		if (!"".equals(mMid)) {
			values.put("mid", mMid);
			values.put("dateTime", sit[1]);
			values.put("shock", sit[3]);
			values.put("times", sit[2]);
			// 判断是否数据已经存在
			boolean checkDataExists = checkDataExists("sit", sit[1]);
			if (checkDataExists) {
				return false;
			}
			final long rowId = dBTool.insert("sit", values);
			if (rowId != -1) {
				final String uploadUrl = sit_url + "&datetime="
						+ sit[1].replace(" ", "%20") + "&times=" + sit[2]
						+ "&value=" + sit[3];
				// A fresh HttpClient serves each request; only a 200 reply body is passed on to be
				// checked for result "0", and exceptions are only logged.
				final HttpGet hGet = new HttpGet(uploadUrl);
				new Thread() {
					public void run() {
						super.run();
						DefaultHttpClient client = new DefaultHttpClient();
						try {
							HttpResponse response = client
									.execute(hGet);
							int statusCode = response.getStatusLine()
									.getStatusCode();
							if (200 == statusCode) {
								String sendGet = EntityUtils.toString(
										response.getEntity(), "utf-8");
								updloadResultIsOk(sendGet, "sit", (int) rowId);
							}
						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (ParseException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							// Shutting down the connection manager releases the client's
							// connections whether the request succeeded or threw.
							client.getConnectionManager().shutdown();
						}
					};
				}.start();
			}
		} else {
			values.put("mid", 1);
			values.put("dateTime", sit[1]);
			values.put("shock", sit[3]);
			values.put("times", sit[2]);
			dBTool.insert("sit", values);
		}

		return result;
	}

	/**
	 * 更新心率数据
	 */
	private boolean upadteHeart(String substring) {
		// Record fields are type|dateTime|avg; avg must parse as an integer for the upload step.
		String[] heart = substring.split("[|]");
		ContentValues values = new ContentValues();
		if (!"".equals(mMid)) {
			values.put("mid", mMid);
			values.put("dateTime", heart[1]);
			values.put("avg", heart[2]);
			// 判断是否数据已经存在
			boolean checkDataExists = checkDataExists("heart", heart[1]);
			if (checkDataExists) {
				return false;
			}
			final long rowId = dBTool.insert("heart", values);
			if (rowId != -1) {
				int avg = Integer.parseInt(heart[2]);
				int flag = 0;
				// Flag bands: avg ≤ 50 gives 2, 51 to 100 gives 0, above 100 gives 1; e.g. 45 → 2,
				// 72 → 0, 120 → 1.
				if (avg <= 50) {
					flag = 2;
				} else if (50 < avg && avg <= 100) {
					flag = 0;
				} else {
					flag = 1;
				}
				final String uploadUrl = heart_url + "&datetime="
						+ heart[1].replace(" ", "%20") + "&avg=" + avg
						+ "&flag=" + flag + "&type=1";
				final HttpGet hGet = new HttpGet(uploadUrl);
				new Thread() {
					public void run() {
						super.run();
						DefaultHttpClient client = new DefaultHttpClient();
						try {
							HttpResponse response = client
									.execute(hGet);
							int statusCode = response.getStatusLine()
									.getStatusCode();
							if (200 == statusCode) {
								String sendGet = EntityUtils.toString(
										response.getEntity(), "utf-8");
								updloadResultIsOk(sendGet, "heart", (int) rowId);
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
					};
				}.start();
			}
		} else {
			values.put("mid", 1);
			values.put("dateTime", heart[1]);
			values.put("avg", heart[2]);
			dBTool.insert("heart", values);
		}

		return true;
	}

	/**
	 * 处理后台返回的结果
	 */
	@SuppressLint("SimpleDateFormat")
	private boolean updloadResultIsOk(String s, String tableName, int id) {
		// Marks row id of tableName as uploaded, stamping upload_ok = 1 and the current local
		// time, only when s is JSON whose "result" is "0". Empty input, another result value, or
		// JSON without "result" leave the row unchanged and return false.
		boolean flag = false;
		if (!"".equals(s)) {
			try {
				JSONObject jb = new JSONObject(s);
				String result = jb.getString("result");
				if ("0".equals(result)) {
					ContentValues values = new ContentValues();
					DateFormat format1 = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					String s1 = format1.format(new Date());
					values.put("upload_ok", 1);
					values.put("time_upload", s1);
					flag = dBTool.update(id, tableName, "id", values);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
		}
		System.out.println("更新数据库" + tableName + "结果：" + flag);
		return flag;
	}

	/**
	 * True when any row in tablename has this dateTime; rows of other members count too, since mid
	 * is not in the filter. The cursor is closed on both paths.
	 */
	private boolean checkDataExists(String tablename, String dateTime) {
		String sql = "select id from " + tablename + " where datetime='"
				+ dateTime + "'";
		boolean result = false;
		Cursor cursor = dBTool.getAll(sql);
		if (null != cursor && cursor.moveToFirst()) {
			System.out.println("数据已经存在。。。。。。");
			result = true;
		} else {
			System.out.println("数据不存在。。。。。。");
			result = false;
		}
		if (null != cursor) {
			cursor.close();
		}
		return result;
	}

	/**
	 * 运动离线数据处理
	 */
	private void changeDataOfRun() {
		// Marks every sport row still at upload_ok = 0 as uploaded by feeding updloadResultIsOk a
		// synthetic success reply; column 0 is read as the row id, so id must be the table's first
		// column.
		String sql = "select * from sport where  upload_ok = 0";
		Cursor cursor = dBTool.get(sql);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			this.updloadResultIsOk("{\"result\":\"0\"}", "sport",
					cursor.getInt(0));
			cursor.moveToNext();
		}
		cursor.close();
	}

	/**
	 * 睡眠离线数据处理
	 */
	private void changeDataOfSleep() {
		// Same marking as changeDataOfRun, over the sleep table.
		String sql = "select * from sleep where  upload_ok = 0";
		Cursor cursor = dBTool.get(sql);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			this.updloadResultIsOk("{\"result\":\"0\"}", "sleep",
					cursor.getInt(0));
			cursor.moveToNext();
		}
		cursor.close();
	}

	/**
	 * 久坐数据处理
	 */
	private void changeDataOfSit() {
		// Same marking as changeDataOfRun, over the sit table.
		String sql = "select * from sit where  upload_ok = 0";
		Cursor cursor = dBTool.get(sql);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			this.updloadResultIsOk("{\"result\":\"0\"}", "sit", cursor.getInt(0));
			cursor.moveToNext();
		}
		cursor.close();
	}

	/**
	 * 拼装运动数据
	 */
	private String getDataOfRun() {
		// Only rows with upload_id = 0 are gathered; columns are read by position, so this depends
		// on the sport table's column order.
		String sql = "select * from sport where  upload_ok = 0 and upload_id = 0";
		Cursor cursor = dBTool.get(sql);
		String s = "";
		ArrayList<String> list = new ArrayList<String>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			// Each row becomes six comma-joined values, the last being the column 2 text with
			// spaces as %20; rows are later joined with "|".
			s = cursor.getInt(3) + "," + cursor.getInt(5) + ","
					+ cursor.getInt(6) + "," + cursor.getInt(8) + ","
					+ cursor.getInt(7) 
					+ "," + cursor.getString(2).replace(" ", "%20");
			list.add(s);
			cursor.moveToNext();
		}
		cursor.close();
		if (list.size() > 0) {
			s = "";
			for (int i = 0; i < list.size(); i++) {
				s += list.get(i) + "|";
				System.out.println("runParam:" + s);
			}
			// Drops the trailing "|", so two rows give "r1|r2".
			return s.substring(0, s.length() - 1); // 去掉最后一个字符“|”
		}
		return "";
	}

	/**
	 * 本地离线数据传给后台 运动
	 */
	public void updateYundongForBendi(final String run_url) {
		// An empty string means nothing is pending, and then no request is made.
		String dataOfRun = this.getDataOfRun();
		if (!"".equals(dataOfRun)) {
			// The run_url parameter, not the field of the same name, is the base of this request.
			final String uploadUrl = run_url + "&param=" + dataOfRun
					+ "&style=1";
			System.out.println("运动本地上传:" + uploadUrl);
			// Method 0 is Volley's GET; only a reply with result "0" marks the rows, and errors
			// are only logged, so the rows stay pending for a later call.
			final JsonObjectRequest jsonObjectRequest1 = new JsonObjectRequest(
					0, uploadUrl, null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								JSONObject jb = response;
								String result = jb.getString("result");
								if ("0".equals(result)) {
									BluetoothUtil.this.changeDataOfRun();
								}
							} catch (NumberFormatException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							System.out.println("sorry,Error：" + error);
						}
					});
			MyApplication.requestQueue.add(jsonObjectRequest1);
		}
	}

	/**
	 * 拼装睡眠离线数据
	 */
	private String getDataOfSleep() {
		// Gathers every sleep row with upload_ok = 0 as three comma-joined column values
		// (positions 5, 2, 7), with rows joined by "|".
		String sql = "select * from sleep where  upload_ok = 0";
		Cursor cursor = dBTool.get(sql);
		String s = "";
		ArrayList<String> list = new ArrayList<String>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			s = cursor.getInt(5) + "," + cursor.getInt(2) + ","
					+ cursor.getString(7);
			list.add(s);
			cursor.moveToNext();
		}
		cursor.close();
		if (list.size() > 0) {
			s = "";
			for (int i = 0; i < list.size(); i++) {
				s += list.get(i) + "|";
			}
			return s.substring(0, s.length() - 1); // 去掉最后一个字符“|”
		}
		return "";
	}

	/**
	 * 睡眠离线信息上传
	 */
	public void updateSleepForBendi(final String sleep_url) {
		// Works like updateYundongForBendi over sleep rows, with the caller's sleep_url as the
		// base.
		String dataOfSleep = this.getDataOfSleep();
		if (!"".equals(dataOfSleep)) {
			final String uploadUrl = sleep_url + "&param=" + dataOfSleep
					+ "&style=1";
			System.out.println("睡眠本地上传:" + uploadUrl);
			final JsonObjectRequest jsonObjectRequest1 = new JsonObjectRequest(
					0, uploadUrl, null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								JSONObject jb = response;
								String result = jb.getString("result");
								if ("0".equals(result)) {
									BluetoothUtil.this.changeDataOfSleep();
								}
							} catch (NumberFormatException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							System.out.println("sorry,Error：" + error);
						}
					});
			MyApplication.requestQueue.add(jsonObjectRequest1);
		}
	}

	/**
	 * 拼装久坐离线数据, 与睡眠相同: 时长,震动,时间
	 */
	private String getParamOfSit() {
		// Unlike the other builders this selects named columns, so column order does not matter;
		// e.g. rows (30, 2, "a b") and (10, 0, "c d") give "30,2,a%20b|10,0,c%20d".
		String sql = "select times, shock, dateTime from sit where upload_ok = 0";
		Cursor cursor = dBTool.get(sql);
		String s = "";
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			s += cursor.getInt(0) + "," + cursor.getInt(1) + ","
					+ cursor.getString(2).replace(" ", "%20") + "|";
			cursor.moveToNext();
		}
		cursor.close();
		return "".equals(s) ? "" : s.substring(0, s.length() - 1); // 去掉最后一个字符“|”
	}

	/**
	 * 久坐信息上传
	 */
	public boolean updateSitForBendi() {
		// Blocks the caller until the reply arrives by starting a thread and joining it; returns
		// true only when rows were pending, the network was up and the reply was neither empty nor
		// the failure text.
		boolean result = false;
		String dataOfSit = this.getParamOfSit();
		if (!"".equals(dataOfSit)) {
			final String uploadUrl = sit_url + "&param=" + dataOfSit
					+ "&style=1";
			System.out.println("久坐本地上传:" + uploadUrl);
			if (!NetWorkUtil.isNetworkConnected(mContext)) {
				TipsToast.makeText_2(mContext,
						mContext.getString(R.string.network_errors),
						0).show();
			} else {
				Thread uploadThread = new Thread() {
					public void run() {
						super.run();
						// Writes to the field rather than a local so the reply can be read after
						// join.
						resultSit = MyHttpRequest.sendGet(uploadUrl);
					};
				};
				uploadThread.start();
				try {
					uploadThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
					// An interrupted wait counts as an empty reply, so nothing is marked.
					resultSit = "";
				}
				if ("".equals(resultSit) || "失败".equals(resultSit)) {
				} else {
					// Success marks all sit rows still at upload_ok = 0.
					BluetoothUtil.this.changeDataOfSit();
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * 获取未上传的久坐数据
	 */
	public ArrayList<Run> getDataOfSit() {
		// Maps each pending sit row to a Run by column position; with no pending rows the list is
		// empty.
		ArrayList<Run> listRun = new ArrayList<Run>();
		String sql = "select * from sit where upload_ok = 0";
		Cursor c = dBTool.get(sql);
		c.moveToFirst();
		while (!c.isAfterLast()) {
			Run run = new Run();
			run.setCalorie(c.getInt(5));
			run.setMid(c.getString(1));
			run.setMile(c.getInt(6));
			run.setStep(c.getInt(3));
			run.setUpload_ok(c.getInt(9));
			listRun.add(run);
			c.moveToNext();
		}
		c.close();
		return listRun;
	}

	/**
	 * A null title, content or url each falls back to a default; the one url serves as the title
	 * link, the shared link and the site link. ShareSDK is initialized before the share object is
	 * built.
	 */
	public void showShare(String title, String content, String url) {
		ShareSDK.initSDK(mContext);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		if (title == null) {
			oks.setTitle(mContext.getString(R.string.share));
		} else {
			oks.setTitle(title);
		}
		if (url == null) {
			oks.setTitleUrl("http://www.sportsapp.example");
		} else {
			oks.setTitleUrl(url);
		}
		if (content == null) {
			oks.setText("1.乐跑的Android手机客户端主程序2.运动、睡眠、心率测试、健康数据等3.GPS运动轨迹全程记录,线路分享4.数据实时云端存储5.运动团队交流与竞赛6.社交网络分享");
		} else {
			oks.setText(content);
		}
		oks.setImagePath(Tools.FILEPATH + "share.png");// 确保SDcard下面存在此张图片
		if (url == null) {
			oks.setUrl("http://www.sportsapp.example");
		} else {
			oks.setUrl(url);
		}
		oks.setComment("乐跑健康,分享更健康！");
		oks.setSite(mContext.getString(R.string.app_name));
		if (url == null) {
			oks.setSiteUrl("http://www.sportsapp.example");
		} else {
			oks.setSiteUrl(url);
		}
		oks.show(mContext);
	}
}

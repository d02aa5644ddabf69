/*
 * Checks a server for a newer build of the app and, if one exists, offers to download and install
 * it. checkforupdate sets up the shared notification and an optional progress dialog, then
 * getServerVer fetches JSON on a background thread and stores the server's version data in static
 * fields. It compares that data with the installed package and shows either the update dialog or
 * the up-to-date dialog. Accepting the update starts downFile, which writes the APK to external
 * storage while updating notification 0, then posts update() to the handler to open the installer.
 * Most methods read the static context and notification fields, so checkforupdate must run first.
 */
package com.fenvatra.sports.activity;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.fenvatra.sports.app.URLConst;
import com.fenvatra.sports.util.MyHttpRequest;
import com.fenvatra.sports.util.TipsToast;
import com.fenvatra.sports.view.MyAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckForUpdatesActivity {

	/**
	 * Every notify and cancel call here uses id 0, so each update replaces the single download
	 * notification.
	 */
	private static NotificationManager mNotificationManager;
	private static Context context;
	private static ProgressDialog progressDialog;
	/**
	 * Created when the class is initialized, so it is bound to the Looper of the thread that first
	 * loads this class; down() posts the install step to it.
	 */
	private static Handler handler = new Handler();
	/**
	 * Server build code from the "code" key; reset to -1 when the response is empty or cannot be
	 * parsed.
	 */
	private static int newVerCode;
	private static String newVerName;
	/** apk下载地址 **/
	private static String apkDownloadUrl;

	/**
	 * One shared instance is reused for the start ticker, the per-chunk progress, completion and
	 * cancellation.
	 */
	private static Notification mNotification;

	/**
	 * Server-reported "file_size"; when positive it is used instead of Content-Length as the total
	 * for the percentage.
	 */
	private static int apkSize;

	/**
	 * Set only in downFile; update() and cancalNotification() read it, so they need a download to
	 * have started.
	 */
	private static File file;
	/** 读取文件的长度 **/
	public static int ch = -1;
	/** 已读百分比 **/
	public static int len;
	/** 为0时显示检查进度框及已是最新版本的提示 **/
	public static int indx = 0;
	private static String updateContext;// 更新内容

	/**
	 * 查询更新
	 */
	public static void checkforupdate(Context con) {
		context = con;
		mNotification = new Notification();
		// FLAG_NO_CLEAR keeps the download notification from being swiped away until it is
		// replaced with FLAG_AUTO_CANCEL.
		mNotification.flags = Notification.FLAG_NO_CLEAR;
		mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// indx 0 marks a check that should be visible, so a cancelable, indeterminate dialog is
		// shown; getServerVer dismisses it on every path.
		if (indx == 0) {
			progressDialog = ProgressDialog.show(context, "",
					context.getString(R.string.check_update), true, true);
		}
		CheckForUpdateing();
	}

	/**
	 * 正式检查更新
	 */
	private static void CheckForUpdateing() {
		getServerVer();
	}

	/**
	 * 初始化通知组件
	 */
	private static void initNotification() {
		Intent intent = new Intent(context, MainActivity.class);
		PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_IMMUTABLE);
		mNotification.icon = R.drawable.about_logo;
		// Each call builds a fresh RemoteViews, so downFile calls this before every progress
		// update and then fills in the text and bar.
		mNotification.contentView = new RemoteViews(context.getPackageName(),
				R.layout.mynotification);
		mNotification.contentIntent = pIntent;
	}

	/**
	 * 版本是最新的
	 */
	private static void isNewCodeApk() {
		getVerCode(context);
		String curVerName = getVerName(context);
		StringBuffer sb = new StringBuffer();
		sb.append(context.getString(R.string.current_version) + ":");
		sb.append(curVerName);
		sb.append("\n" + context.getString(R.string.is_new_version));
		final MyAlertDialog dialog = new MyAlertDialog(context);
		dialog.setTitle(R.string.update, 0.0F);
		dialog.setMessage(sb.toString());
		dialog.setCenterButton(R.string.ok, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		}, 0);
	}

	/**
	 * 更新
	 */
	private static void downNewCodeApk() {
		getVerCode(context);
		String curVerName = getVerName(context);
		StringBuffer sb = new StringBuffer();
		sb.append(context.getString(R.string.current_version) + ":");
		sb.append(curVerName);
		sb.append("\n" + context.getString(R.string.have_new_version) + ":");
		sb.append(newVerName);
		sb.append("," + context.getString(R.string.is_update));
		final MyAlertDialog dialog = new MyAlertDialog(context);
		dialog.setTitle(R.string.update, 0.0F);
		// The message shows the current version, the new version name, a prompt, and then the
		// server's update notes on a new line.
		dialog.setMessage(sb.toString() + "\n" + updateContext);
		dialog.setPositiveButton(R.string.update_now,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The notification is posted before downFile starts, so it appears at
						// once; downFile returns immediately because it runs on its own thread.
						initNotification();
						mNotification.tickerText = context.getResources()
								.getString(R.string.update_downing);
						mNotificationManager.notify(0, mNotification);
						downFile(apkDownloadUrl);
						TipsToast.makeText_2(context, context.getResources()
								.getString(R.string.update_downing),
								Toast.LENGTH_LONG).show();
						dialog.dismiss();
					}
				});
		dialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 下载新版本
	 * 
	 * @param DownloadUrl
	 */
	protected static void downFile(final String DownloadUrl) {
		new Thread() {
			@SuppressLint("ResourceAsColor")
			public void run() {
				// Prepares a Looper on this worker thread so the toasts in the catch blocks can be
				// created here; Looper.loop at the end runs that queue.
				Looper.prepare();
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(DownloadUrl);
				HttpResponse response;
				InputStream is = null;
				FileOutputStream fileOutputStream = null;
				try {
					response = client.execute(get);
					if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
						throw new IOException("HTTP "
								+ response.getStatusLine().getStatusCode());
					}
					HttpEntity entity = response.getEntity();
					// For example, file_size 2048000 gives a total of 2048000; if it is 0,
					// Content-Length is used, and an unknown length (-1) keeps len at 0.
					long total = apkSize > 0 ? apkSize : entity.getContentLength();
					is = entity.getContent();
					if (is != null) {
						// Saved in the external storage root as app name + version name + ".apk";
						// for example, version "2.1" produces a name ending in "2.1.apk".
						file = new File(Environment
								.getExternalStorageDirectory(), context
								.getResources().getString(R.string.app_name)
								+ newVerName + ".apk");
						fileOutputStream = new FileOutputStream(file);
						int count = 0;
						byte[] buf = new byte[1024];
						while ((ch = is.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, ch);
							count += ch;
							// The multiplication uses long so large files cannot overflow int:
							// count 1024000 of total 2048000 gives 102400000 / 2048000 = 50.
							len = total > 0 ? (int) ((count) * 100L / total) : 0;
							initNotification();
							mNotification.contentView.setTextViewText(
									R.id.content_view_text1, len + "%");
							mNotification.contentView.setProgressBar(
									R.id.content_view_progress, 100, len, false);
							// Only an exact 100 switches to the completion ticker and makes the
							// notification dismissible.
							if (len == 100) {
								mNotification.tickerText = context
										.getString(R.string.update_end);
								mNotification.flags = Notification.FLAG_AUTO_CANCEL;
							}
							// Called once per read of up to 1024 bytes, replacing notification 0
							// each time.
							mNotificationManager.notify(0, mNotification);
						}
					}

					fileOutputStream.flush();
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
					// Hands the install step to the handler, so the installer is started from the
					// handler's thread rather than this download thread.
					down();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					// On any request or I/O failure, the progress notification is removed and an
					// error toast is shown.
					mNotificationManager.cancel(0);
					TipsToast.makeText_2(context, context.getResources()
							.getString(R.string.request_error),
							Toast.LENGTH_LONG).show();
				} catch (IOException e) {
					e.printStackTrace();
					mNotificationManager.cancel(0);
					TipsToast.makeText_2(context, context.getResources()
							.getString(R.string.request_error),
							Toast.LENGTH_LONG).show();
				} finally {
					// Both streams are closed here whether or not the download succeeded; closing
					// the output stream a second time is harmless.
					try {
						if (fileOutputStream != null) {
							fileOutputStream.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						if (is != null) {
							is.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				Looper.loop();
			}
		}.start();
	}

	protected static void down() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				update();
			}
		});
	}

	// 安装
	protected static void update() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The file URI and the APK MIME type let the system package installer handle the intent.
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/**
	 * 获取版本号
	 * 
	 * @param context
	 * @return
	 */
	public static int getVerCode(Context context) {
		int verCode = -1;
		try {
			// Reads versionCode for the fixed package name "com.fenvatra.sports.activity"; returns
			// -1 if that package is not found.
			verCode = context.getPackageManager().getPackageInfo(
					"com.fenvatra.sports.activity", 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return verCode;
	}

	/**
	 * 获取版本名
	 * 
	 * @param context
	 * @return
	 */
	public static String getVerName(Context context) {
		// Returns "" if the package is not found.
		String verName = "";
		try {
			verName = context.getPackageManager().getPackageInfo(
					"com.fenvatra.sports.activity", 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return verName;
	}

	/**
	 * 获取服务器版本
	 */
	private static void getServerVer() {
		new Thread() {
			public void run() {
				super.run();
				Looper.prepare();
				String URL = URLConst.CHECK_FOR_UPDATE;
				// lang=0 for the zh-CN and zh-TW locales and 1 otherwise; cid is always 0. The
				// parameters are appended with "&", so the base URL is expected to already contain
				// a query.
				if (isLunarSetting()) {
					URL += "&cid=0&lang=0";
				} else {
					URL += "&cid=0&lang=1";
				}
				HttpGet hGet = new HttpGet(URL);
				Log.e("更新url：", URL);
				// With no network, no request is made and only the network error toast is shown.
				if (MyHttpRequest.isNetworkConnected(context)) {
					try {
						HttpResponse hResponse = new DefaultHttpClient()
								.execute(hGet);
						// A non-200 status skips all handling here; only the dialog dismissal
						// below runs.
						if (HttpStatus.SC_OK == hResponse.getStatusLine()
								.getStatusCode()) {
							String result = EntityUtils.toString(
									hResponse.getEntity(), "utf-8");
							Log.e("返回的结果", result.toString());
							if (!result.equals("")) {
								try {
									JSONObject jsonObject = new JSONObject(
											result);
									// All five keys are required: a missing key throws
									// JSONException and a non-numeric code or file_size throws
									// NumberFormatException, and both clear the version fields and
									// show a toast.
									newVerCode = Integer.parseInt(jsonObject
											.getString("code"));
									newVerName = jsonObject.getString("version");
									apkDownloadUrl = jsonObject.getString("url");
									apkSize = Integer.parseInt(jsonObject
											.getString("file_size"));
									updateContext = jsonObject
											.getString("context");
									int code = getVerCode(context);
									String verNam = getVerName(context);
									// Both conditions must hold. For example, server 12/"2.1"
									// against installed 11/"2.0" offers the update, but server
									// 12/"2.0" against installed 11/"2.0" counts as up to date.
									if (newVerCode > code
											&& !newVerName.equals(verNam)) {
										downNewCodeApk();
									} else {
										// The up-to-date dialog is shown only when indx is 0, and
										// indx is reset to 0 afterwards; the update path leaves
										// indx unchanged.
										if (indx == 0) {
											isNewCodeApk();
										}
										indx = 0;
									}

								} catch (NumberFormatException e) {
									e.printStackTrace();
									newVerCode = -1;
									TipsToast.makeText_2(
											context,
											context.getResources().getString(
													R.string.request_error),
											Toast.LENGTH_LONG).show();
									newVerName = "";
								} catch (JSONException e) {
									e.printStackTrace();
									newVerCode = -1;
									newVerName = "";
									TipsToast.makeText_2(
											context,
											context.getResources().getString(
													R.string.request_error),
											Toast.LENGTH_LONG).show();
								}
							} else {
								newVerCode = -1;
								newVerName = "";
								TipsToast.makeText_2(context, context
										.getResources().getString(
												R.string.request_error),
										Toast.LENGTH_LONG).show();
							}
						}
					} catch (ClientProtocolException e) {
						e.printStackTrace();
						TipsToast.makeText_2(
								context,
								context.getResources().getString(
										R.string.request_error),
								Toast.LENGTH_LONG).show();
					} catch (ParseException e) {
						e.printStackTrace();
						TipsToast.makeText_2(
								context,
								context.getResources().getString(
										R.string.request_error),
								Toast.LENGTH_LONG).show();
					} catch (IOException e) {
						e.printStackTrace();
						TipsToast.makeText_2(
								context,
								context.getResources().getString(
										R.string.request_error),
								Toast.LENGTH_LONG).show();
					}
				} else {
					TipsToast.makeText_2(context, context.getResources()
							.getString(R.string.network_errors),
							Toast.LENGTH_LONG).show();
				}
				// Runs after success, errors and offline cases alike; setting the field to null
				// prevents a second dismiss.
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				Looper.loop();
			};
		}.start();
	}

	// 取消通知
	public static void cancalNotification() {
		// Deletes the downloaded APK, then replaces notification 0 with a dismissible ticker that
		// shows the cancel text.
		if (file.exists()) {
			file.delete();
		}
		initNotification();
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
		mNotification.tickerText = context.getString(R.string.update_cancle);
		mNotificationManager.notify(0, mNotification);
	}

	/**
	 * 判断语言是否是中文
	 * 
	 * @return
	 */
	public static boolean isLunarSetting() {
		String language = getLanguageEnv();
		// True only for the exact results "zh-CN" and "zh-TW"; for example, a zh_HK locale yields
		// "zh" and returns false.
		if (language != null
				&& (language.trim().equals("zh-CN") || language.trim().equals(
						"zh-TW")))
			return true;
		return false;
	}

	/**
	 * 获取系统语言
	 * 
	 * @return
	 */
	@SuppressLint("DefaultLocale")
	private static String getLanguageEnv() {
		Locale l = Locale.getDefault();
		String language = l.getLanguage();
		// The country code is lowercased before comparison and re-cased in the result, such as
		// "zh-CN"; other languages return only the bare language code, such as "en".
		String country = l.getCountry().toLowerCase();
		if ("zh".equals(language)) {
			if ("cn".equals(country)) {
				language = "zh-CN";
			} else if ("tw".equals(country)) {
				language = "zh-TW";
			}
		} else if ("pt".equals(language)) {
			if ("br".equals(country)) {
				language = "pt-BR";
			} else if ("pt".equals(country)) {
				language = "pt-PT";
			}
		}
		return language;
	}
}

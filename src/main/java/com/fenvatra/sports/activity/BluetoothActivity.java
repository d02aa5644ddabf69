/*
 * Runs a wristband data sync over Bluetooth RFCOMM, stores each received record in a local
 * database and uploads it to a server. When the user confirms the dialog in onStart, ServerThread
 * restarts the adapter, listens, accepts one connection and starts ReadThread. ReadThread posts
 * each received chunk to linkDetectedHandler, which sends "GET,0", parses replies in
 * paseBluetoothDate and hands records to updateYundong, upadteSleep or upadteSit. Those methods
 * insert rows and upload them on worker threads, whose responses return as handler messages that
 * mark rows uploaded. Outgoing commands share one send queue, and onDestroy tears everything down
 * through shutdownClient.
 */
package com.fenvatra.sports.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fenvatra.sports.R;
import com.fenvatra.sports.adapter.DeviceListAdapter;
import com.fenvatra.sports.app.MyApplication;
import com.fenvatra.sports.app.URLConst;
import com.fenvatra.sports.db.DBTool;
import com.fenvatra.sports.entity.DeviceListItem;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.UUID;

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

/**
 * 蓝牙同步手环数据界面
 */
public class BluetoothActivity extends Fragment
{
	public static final String PROTOCOL_SCHEME_L2CAP = "btl2cap";
	/**
	 * The RFCOMM scheme string is used as the service record name when ServerThread opens its
	 * listening socket.
	 */
	public static final String PROTOCOL_SCHEME_RFCOMM = "btspp";
	public static final String PROTOCOL_SCHEME_BT_OBEX = "btgoep";
	public static final String PROTOCOL_SCHEME_TCP_OBEX = "tcpobex";
	// 标准串口UUID
	private static final String UUID_STRING = "00001101-0000-1000-8000-00805F9B34FB";
	/**
	 * Set by ServerThread's accept, then read by ReadThread and the send queue; shutdownClient
	 * closes and nulls it, and a null socket makes queued sends return without writing.
	 */
	private BluetoothSocket socket = null;
	private ReadThread mreadThread = null;
	private Context mContext;
	static String BlueToothAddress = "null";

	private ListView mListView;
	/**
	 * Backs the status list shown to the user; every append uses the current bg_Order and then
	 * increments it, so entries are numbered 1, 2, 3 in order.
	 */
	private ArrayList<DeviceListItem> list;
	private DeviceListAdapter mAdapter;

	/**
	 * Opened in init; every insert and upload-status update in this class goes through it.
	 */
	private DBTool dBTool = null;

	private BluetoothServerSocket mserverSocket = null;
	private ServerThread startServerThread = null;
	private BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();

	private SharedPreferences preferences;

	/** 用户标识 */
	private String mMid;

	/** 上传地址 */
	private String run_url;
	private String sleep_url;
	private String sit_url;

	/** 记录序号 */
	private int bg_Order = 1;
	/**
	 * Static, so the flag is shared by every instance; set true when the server thread starts and
	 * false in shutdownClient and onDestroy.
	 */
	static boolean isOpen = false;
	/**
	 * Makes the pairing dialog appear only on the first onStart of this instance, even though
	 * onStart runs each time the fragment becomes visible.
	 */
	boolean isFrist = true;
	/** 用户如果之前蓝牙没有开启 */
	int bluetoothStart = 0;

	// 加载布局
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Assigned before init because init and the dialog in onStart both need the context.
		mContext = this.getActivity();

		MyApplication.isMian = false;
		// Stays false while a sync is running; handler cases for no data, no device and user
		// cancel set it back to true.
		MyApplication.isBluetooth_Can_Close = false;
		super.onCreate(savedInstanceState);
		View view = inflater.inflate(R.layout.sb_gl, null);
		// Must run here, before onStart, because the dialog's click handler uses list and mAdapter
		// created in init.
		init(view);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		if (isFrist) {
			MyApplication.isBluetooth_Can_Close = false;
			isFrist = false;
			// The dialog cannot be cancelled, so the user must pick a button; the negative button
			// does nothing and sync never starts.
			new AlertDialog.Builder(mContext)
					.setTitle(getString(R.string.xl_text7))
					.setMessage(
							"请确认手环设备是否已跟手机配对连接,若未配对连接,请到蓝牙系统设置界面搜索手环并配对连接后再进行蓝牙同步！")
					.setPositiveButton("已配对连接",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Clears earlier status lines before a new attempt; bg_Order
									// is not reset, so numbering continues.
									list.clear();
									// An enabled adapter is switched off here, and ServerThread
									// turns it back on after a 6 second wait, so the adapter is
									// restarted before listening.
									if (mBtAdapter.isEnabled()) {
										// 强制关闭蓝牙
										mBtAdapter.disable();
									} else {
										// Records that Bluetooth was off before sync, so onDestroy
										// turns it off again.
										bluetoothStart = 1;
									}

									list.add(new DeviceListItem(
											"蓝牙同步准备中,请勿退出此界面！", bg_Order));
									mAdapter.notifyDataSetChanged();
									bg_Order++;

									// Runs on its own thread because it sleeps for seconds and
									// blocks in accept.
									startServerThread = new ServerThread();
									startServerThread.start();
									isOpen = true;
								}

							})
					.setNegativeButton("未配对连接",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).setCancelable(false).show();
		}
	}

	// 初始化
	private void init(View view) {

		mListView = (ListView) view.findViewById(R.id.list);
		mListView.setFastScrollEnabled(true);
		// The adapter holds this same list, so adding to it and calling notifyDataSetChanged is
		// enough to refresh the view.
		list = new ArrayList<DeviceListItem>();
		mAdapter = new DeviceListAdapter(mContext, list);
		mListView.setAdapter(mAdapter);

		/** 数据库设置 */
		dBTool = new DBTool(mContext);
		dBTool.open();

		preferences = mContext
				.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		// Both values are null when not stored.
		String mid = preferences.getString("mid", null);
		String openId = preferences.getString("openId", null);

		// Only an openId that is exactly "" selects the mid plus stored pwd scheme; a null or
		// non-empty openId takes the else branch and becomes mMid. For example openId "" and mid
		// "42" give run_url = UPLODE_URL + "mid=42&pwd=" + stored pwd.
		if ("".equals(openId)) {
			mMid = mid;
			run_url = URLConst.UPLODE_URL + "mid=" + mMid + "&pwd="
					+ preferences.getString("pwd", "");
			sleep_url = URLConst.UPLODE_URL_SLEEP + "mid=" + mMid + "&pwd="
					+ preferences.getString("pwd", "");
			sit_url = URLConst.UPLODE_URL_SIT + "mid=" + mMid + "&pwd="
					+ preferences.getString("pwd", "");
		} else {
			mMid = openId;
			run_url = URLConst.UPLODE_URL + "openid=" + mMid;
			sleep_url = URLConst.UPLODE_URL_SLEEP + "openid=" + mMid;
			sit_url = URLConst.UPLODE_URL_SIT + "openid=" + mMid;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 comes from the tips screen started by handler case 2; any result,
		// whatever resultCode is, posts message 4 and reports the sync as cancelled.
		switch (requestCode) {
		// 如果提示要打开蓝牙
		case 1: {
			Message msg = new Message();
			msg.what = 4;
			linkDetectedHandler.sendMessage(msg);
		}
			break;
		default:
			break;
		}
	}

	// 获取手环信息进行解析存储数据库
	@SuppressLint("SimpleDateFormat")
	private void paseBluetoothDate(String str) {
		// Returns on empty, null or short input; six characters or fewer leave nothing after a
		// "GET,1," prefix. The "".equals check comes first but is safe on null.
		if ("".equals(str) || str == null || str.length() <= 6)
			return;

		// A "GET,0" reply must have at least seven comma fields with integers at indices 4 to 6,
		// or the parse or index throws. For example "GET,0,x,y,3,0,2" sums to 5, so "GET,1" is
		// requested; a sum of 0 ends the sync.
		if (str.startsWith("GET,0")) {
			String[] parmes = str.split(",");
			int sum = Integer.parseInt(parmes[4])
					+ Integer.parseInt(parmes[5]) + Integer.parseInt(parmes[6]);

			if (sum != 0) {
				sendMessageHandle("GET,1");
			} else {
				list.add(new DeviceListItem("没有数据可以同步！", bg_Order));
				mAdapter.notifyDataSetChanged();
				bg_Order++;

				list.add(new DeviceListItem("操作已经完成,感谢使用！", bg_Order));
				mAdapter.notifyDataSetChanged();
				bg_Order++;

				MyApplication.isBluetooth_Can_Close = true;
			}

			// 发送时间包 方便手环同步时间
			SimpleDateFormat sDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			String date = sDateFormat.format(new java.util.Date());
			// The time packet is sent in both branches; because it is queued after any "GET,1",
			// the send thread writes it second.
			sendMessageHandle("SET,1," + date + "|8");
		} else if (str.startsWith("GET,1")) {

			// substring(6) drops the "GET,1," prefix; the rest is comma-separated records whose
			// first character picks the type: 0 sport, 1 sleep, 2 sit, anything else ignored.
			String reDate = str.substring(6);
			String[] reDates = reDate.split(",");

			for (int i = 0; i < reDates.length; i++) {
				if (reDates[i].startsWith("0")) {
					updateYundong(reDates[i]);
				} else if (reDates[i].startsWith("1")) {
					upadteSleep(reDates[i]);
				} else if (reDates[i].startsWith("2")) {
					upadteSit(reDates[i]);
				}
			}

			// Reported after the loop whatever each record's insert or upload outcome was.
			list.add(new DeviceListItem("数据同步成功,感谢使用！", bg_Order));
			mAdapter.notifyDataSetChanged();
			bg_Order++;
		}

	}

	@SuppressLint({ "SimpleDateFormat", "HandlerLeak" })
	private Handler linkDetectedHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message codes: 0 first listen hint, 1 data chunk from ReadThread, 2 no connection, 3
			// three accept timeouts, 4 tips screen returned, 5 to 7 upload responses with the row
			// id in arg1.
			switch (msg.what) {
			case 0:
				list.add(new DeviceListItem("如果收到系统蓝牙相关请求,请点击允许！", bg_Order));
				mAdapter.notifyDataSetChanged();
				bg_Order++;
				break;
			case 1:
				// The first chunk of any kind triggers "GET,0"; later chunks skip this block.
				if (isFristGetDate) {
					sendMessageHandle("GET,0");

					list.add(new DeviceListItem("数据同步中！", bg_Order));
					bg_Order++;
					mAdapter.notifyDataSetChanged();
					isFristGetDate = false;
				}

				// Each chunk from one read is parsed as it stands; chunks are not joined here.
				String str = (String) msg.obj;
				if (str.startsWith("GET")) {
					paseBluetoothDate(str);
				}
				break;
			case 2:
				// isEnd becomes true in onStop, so the tips screen is not opened once the fragment
				// has stopped.
				if (!isEnd) {
					Intent intent = new Intent(mContext,
							BluetoothTipsActivity.class);
					// Request code 1 is the one onActivityResult checks.
					startActivityForResult(intent, 1);
				}
				break;
			case 3:
				list.add(new DeviceListItem("没有相关设备连接,蓝牙同步不成功！", bg_Order));
				bg_Order++;
				mAdapter.notifyDataSetChanged();

				MyApplication.isBluetooth_Can_Close = true;
				break;
			case 4:
				list.add(new DeviceListItem("用户取消同步操作,蓝牙同步不成功！", bg_Order));
				bg_Order++;
				mAdapter.notifyDataSetChanged();

				MyApplication.isBluetooth_Can_Close = true;
				break;
			case 5:
				// 接收运动服务器的返回数据
				String result_run = (String) msg.obj;
				updloadResultIsOk(result_run, "sport", msg.arg1);
				break;
			case 6:
				// 接收睡眠服务器的返回数据
				String result_sleep = (String) msg.obj;
				updloadResultIsOk(result_sleep, "sleep", msg.arg1);
				break;
			case 7:
				// 接收坐姿服务器的返回数据
				String result_sit = (String) msg.obj;
				updloadResultIsOk(result_sit, "sit", msg.arg1);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Cleared by the first data chunk so "GET,0" is sent once per instance.
	 */
	private boolean isFristGetDate = true;
	/**
	 * Keeps hint message 0 to a single post even when the listen loop retries.
	 */
	boolean isFirstLinkDetected = true;

	/**
	 * 服务器端(被连接端的服务器)
	 */
	private class ServerThread extends Thread {
		/**
		 * Waits 6 seconds so the disable issued in the dialog can finish, enables the adapter,
		 * waits 2 more seconds, then tries up to 10 times to open a listening socket.
		 */
		public void run() {
			// 取消扫描设备
			mBtAdapter.cancelDiscovery();
			try {
				Thread.sleep(6000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			mBtAdapter.enable();
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			// Set only after the third failed accept, and used to decide whether a failed listen
			// should still post message 2.
			boolean accept_fail = false;
			for (int i = 0; i < 10; i++) {
				try {
					// 监听串口服务
					mserverSocket = mBtAdapter
							.listenUsingRfcommWithServiceRecord(
									PROTOCOL_SCHEME_RFCOMM,
									UUID.fromString(UUID_STRING));

					if (isFirstLinkDetected) {
						Message msg = new Message();
						msg.what = 0;
						linkDetectedHandler.sendMessage(msg);
						isFirstLinkDetected = false;
					}
					// 最多等待三次,每次25秒
					int accept_fail_num = 0;
					// Up to three accepts of 25 seconds each, so at most about 75 seconds of
					// waiting; the third failure posts message 3.
					for (accept_fail_num = 0; accept_fail_num < 3; accept_fail_num++) {
						try {
							socket = mserverSocket.accept(25000);
							break;
						} catch (IOException e) {
							if (accept_fail_num == 2) {
								accept_fail = true;
								// 没有相关设备连接 或者蓝牙关闭
								Message msg = new Message();
								msg.what = 3;
								linkDetectedHandler.sendMessage(msg);
							}
							continue;
						}
					}

					// Set before ReadThread starts so its loop runs; it is set even when no socket
					// was accepted.
					isWorking = true;
					// After three failed accepts socket is still null, so message 2 follows
					// message 3 and the tips screen may open.
					if (socket != null) {// 连接成功
						mreadThread = new ReadThread();
						mreadThread.start();
					} else {
						// 没有收到连接
						Message msg = new Message();
						msg.what = 2;
						linkDetectedHandler.sendMessage(msg);
					}
					// Leaves the 10-attempt loop after the first successful listen, whatever the
					// accept outcome.
					break;
				} catch (IOException e) {
					try {
						sleep(200);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					// A failed listen waits 200 ms and retries; message 2 is posted only when the
					// tenth attempt fails.
					if (i != 9 || accept_fail)
						continue;

					// 没有收到连接
					Message msg = new Message();
					msg.what = 2;
					linkDetectedHandler.sendMessage(msg);
				}
			}
			System.out.println("ServerThread退出");
		}
	};

	/**
	 * 更新Android上的运动数据
	 * 
	 * @param record
	 *            手环传输过来数据的解析包
	 */

	private void updateYundong(String record) {
		preferences.getString("height", "170");
		// Defaults of weight 50 and step length 66 apply when the profile values are missing.
		String weight = preferences.getString("weight", "50");
		String feet_walk = preferences.getString("feet_walk", "66");
		preferences.getString("feet_run", "80");

		// The split uses "[|]" because a bare "|" is regex alternation; fields are [0] type, [1]
		// date time, [2] times, [3] step count.
		String[] yundongNumber = record.split("[|]");

		// Integer math: step length 66 and 5000 steps give 330000 / 1000 = 330, and weight 50
		// gives countCal = 50 * 330 * 1.036 = 17094.0.
		int countZouMile = Integer.parseInt(feet_walk)
				* Integer.parseInt(yundongNumber[3]) / 1000;

		double countCal = Integer.parseInt(weight) * countZouMile
				* 1.036;

		ContentValues values = new ContentValues();
		// A null mMid also enters this branch, since "".equals(null) is false.
		if (!"".equals(mMid)){

			values.put("mid", mMid);
			values.put("dateTime", yundongNumber[1]);
			values.put("type", yundongNumber[0]);
			values.put("times", yundongNumber[2]);
			values.put("step", yundongNumber[3]);
			// The row stores mile and calorie multiplied by 1000 (330000 and 17094000.0 in the
			// example), while the URL below sends the unscaled values.
			values.put("mile", countZouMile * 1000);
			values.put("calorie", countCal * 1000);
			values.put("app_w", 0);

			// Uploading happens only when insert did not return -1; the returned id travels with
			// the response so that exact row is marked.
			final long l = dBTool.insert("sport", values);
			if (l != -1) {

				// Spaces in the date time become %20 because the query string is built by hand; no
				// other character is escaped.
				String url = run_url + "&step=" + yundongNumber[3] + "&cal="
						+ countCal + "&times=" + yundongNumber[2] + "&mile="
						+ countZouMile + "&bin_time="
						+ yundongNumber[1].replace(" ", "%20") + "&style=0"
						+ "&type=0";

				// The log line replaces the pwd value with *** before printing.
				System.out.println("运动上传:" + url.replaceAll("pwd=[^&]*", "pwd=***"));

				// 调用接口 上传云服务器
				final HttpGet hGet = new HttpGet(url);

				// One thread per record; only a 200 response reaches the handler, so on any other
				// status or an exception the row keeps its stored upload state and nothing retries
				// here.
				new Thread() {
					@Override
					public void run() {
						super.run();
						try {
							// 开始请求服务器
							HttpClient hClient = new DefaultHttpClient();
							HttpResponse hResponse = hClient.execute(hGet);
							if (HttpStatus.SC_OK == hResponse.getStatusLine()
									.getStatusCode()) {
								String result = EntityUtils.toString(
										hResponse.getEntity(), "utf-8");

								Message msg = new Message();
								msg.what = 5;
								msg.obj = result;
								msg.arg1 = (int) l;
								linkDetectedHandler.sendMessage(msg);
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
		} else{
			// 没有用户标识时以1作为mid
			values.put("mid", 1);
			values.put("dateTime", yundongNumber[1]);
			values.put("type", yundongNumber[0]);
			values.put("times", yundongNumber[2]);
			values.put("step", yundongNumber[3]);
			// In this branch mile and calorie are stored unscaled and nothing is uploaded.
			values.put("mile", countZouMile);
			values.put("calorie", countCal);
			values.put("app_w", 0);
			dBTool.insert("sport", values);
		}
	}

	/**
	 * 更新Android上的睡眠数据
	 * 
	 * @param str
	 *            手环传输过来数据的解析包
	 */

	private void upadteSleep(String str) {
		// Sleep fields are [1] date time, [2] times and [3] a value stored in column shock and
		// sent as value; nothing is stored when mMid is empty.
		String[] sleepNumber = str.split("[|]");

		ContentValues values = new ContentValues();
		if (!"".equals(mMid)){
			values.put("mid", mMid);
			values.put("dateTime", sleepNumber[1]);
			values.put("shock", sleepNumber[3]);
			values.put("times", sleepNumber[2]);
			// As with sport rows, the insert id is carried as arg1 so message 6 can mark this row
			// uploaded.
			final long l = dBTool.insert("sleep", values);
			if (l != -1) {
				String url = sleep_url + "&datetime="
						+ sleepNumber[1].replace(" ", "%20") + "&times="
						+ sleepNumber[2] + "&value=" + sleepNumber[3];

				System.out.println("睡眠上传:" + url.replaceAll("pwd=[^&]*", "pwd=***"));

				// 调用接口 上传云服务器
				final HttpGet hGet = new HttpGet(url);

				new Thread() {
					@Override
					public void run() {
						super.run();
						try {
							// 开始请求服务器
							HttpClient hClient = new DefaultHttpClient();
							HttpResponse hResponse = hClient.execute(hGet);
							if (HttpStatus.SC_OK == hResponse.getStatusLine()
									.getStatusCode()) {
								String result = EntityUtils.toString(
										hResponse.getEntity(), "utf-8");

								Message msg = new Message();
								msg.what = 6;
								msg.obj = result;
								msg.arg1 = (int) l;
								linkDetectedHandler.sendMessage(msg);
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
		}
	}

	/**
	 * 更新Android上的sit数据
	 * 
	 * @param record
	 *            手环传输过来数据的解析包
	 */

	private void upadteSit(String record) {
		// Same field layout as sleep records, written to the sit table and answered through
		// message 7.
		String[] sitNumber = record.split("[|]");

		ContentValues values = new ContentValues();
		if (!"".equals(mMid)){
			values.put("mid", mMid);
			values.put("dateTime", sitNumber[1]);
			values.put("shock", sitNumber[3]);
			values.put("times", sitNumber[2]);

			final long l = dBTool.insert("sit", values);

			if (l != -1) {
				String url = sit_url + "&datetime="
						+ sitNumber[1].replace(" ", "%20") + "&times="
						+ sitNumber[2] + "&value=" + sitNumber[3];

				// 调用接口 上传云服务器
				final HttpGet hGet = new HttpGet(url);

				new Thread() {
					@Override
					public void run() {
						super.run();
						try {
							// 开始请求服务器
							HttpClient hClient = new DefaultHttpClient();
							HttpResponse hResponse = hClient.execute(hGet);
							if (HttpStatus.SC_OK == hResponse.getStatusLine()
									.getStatusCode()) {
								String result = EntityUtils.toString(
										hResponse.getEntity(), "utf-8");

								Message msg = new Message();
								msg.what = 7;
								msg.obj = result;
								msg.arg1 = (int) l;
								linkDetectedHandler.sendMessage(msg);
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
		}
	}

	/**
	 * Fetched lazily by the send queue on first write, then reused; shutdownClient closes and
	 * nulls it.
	 */
	OutputStream os = null;
	InputStream mmInStream = null;
	/**
	 * Loop flag for ReadThread: ServerThread sets it true and shutdownClient sets it false.
	 */
	boolean isWorking = false;

	/**
	 * 从远程设备读取数据
	 */
	private class ReadThread extends Thread {
		@Override
		public void run() {
			int num = 0;
			InputStream mmInStream = null;

			try {
				mmInStream = socket.getInputStream();
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			// 忙等待 读取数据
			while (isWorking) {
				try {
					// 有数据时按可读字节数读取
					int bytes = mmInStream.available();
					if (bytes > 0) {
						byte[] mmBuffer = new byte[bytes];
						num = mmInStream.read(mmBuffer);

						if (num > 0) {
							System.out.println("读到的数据:" + new String(mmBuffer));
							Message msg = new Message();
							// Bytes are decoded with the platform default charset; what 1 routes
							// the text to the handler's data case.
							msg.obj = new String(mmBuffer);
							msg.what = 1;
							linkDetectedHandler.sendMessage(msg);
						}
					} else {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				} catch (IOException e) {
					// Any read error closes the stream and ends the thread.
					try {
						mmInStream.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					break;
				}
			}
		}
	}

	// 发送线程: 按顺序发送, 不阻塞界面
	private Handler sendHandler;

	// 发送数据
	private void sendMessageHandle(final String msg) {
		// A single HandlerThread is created on first use, so posted sends run one at a time in
		// posting order.
		if (sendHandler == null) {
			HandlerThread sendThread = new HandlerThread("BluetoothSend");
			sendThread.start();
			sendHandler = new Handler(sendThread.getLooper());
		}
		sendHandler.post(new Runnable() {
			public void run() {
				// 延时2秒钟在发送
				try {
					// Each send waits 2 seconds before writing, so "GET,1" and a "SET,1" posted
					// together go out about 2 and 4 seconds later.
					Thread.sleep(2000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}

				if (socket == null) {
					return;
				}

				try {
					if (os == null) {
						os = socket.getOutputStream();
					}
					// The string is written as-is in the default charset, with no terminator
					// added.
					os.write(msg.getBytes());
					os.flush();

					System.out.println("写数据：" + msg);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 关闭连接及相关线程
	 */
	private void shutdownClient() {

		new Thread() {
			public void run() {
				// Runs on a new thread; clearing isWorking stops ReadThread at its next loop
				// check, and the 500 ms wait gives it time to do so before streams and sockets
				// close.
				isWorking = false;
				isOpen = false;
				try {
					sleep(500);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}

				if (mreadThread != null) {
					mreadThread.interrupt();
					mreadThread = null;
				}

				if (startServerThread != null) {
					startServerThread.interrupt();
					startServerThread = null;
				}
				if (os != null) {
					try {
						os.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				os = null;
				if (mmInStream != null) {
					try {
						mmInStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				mmInStream = null;

				if (socket != null) {
					try {
						socket.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				socket = null;
				if (mserverSocket != null) {
					try {
						mserverSocket.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				mserverSocket = null;
				if (sendHandler != null) {
					// Quitting the looper ends the send thread; sends still queued are not run.
					sendHandler.getLooper().quit();
				}
			};
		}.start();
	}

	@SuppressLint("SimpleDateFormat")
	private boolean updloadResultIsOk(String response, String sqlName, int id) {
		boolean b = false;
		if (!"".equals(response)) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				if ("0".equals(jsonObject.getString("result"))) {
					// 更新本地数据库 字段为上传成功
					ContentValues values = new ContentValues();
					SimpleDateFormat sDateFormat = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					String date = sDateFormat.format(new java.util.Date());

					// Marks the row as uploaded and stamps the upload time.
					values.put("upload_ok", 1);
					values.put("time_upload", date);

					b = dBTool.update(id, sqlName, "id", values);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
		}
		System.out.println("更新数据库" + sqlName + "结果：" + b);
		return b;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isOpen = false;
		// isEnd stops a pending message 2 from opening the tips screen; shutdownClient then closes
		// everything asynchronously.
		isEnd = true;
		shutdownClient();// 关闭线程。。。socket
		// 禁用蓝牙
		if (bluetoothStart == 1)
			mBtAdapter.disable();

		if (mBtAdapter != null) {
			// 取消设备扫描
			mBtAdapter.cancelDiscovery();
		}
	}

	boolean isEnd = false;

	@Override
	public void onStop() {
		super.onStop();
		// Not reset in onStart, so after one stop this instance never opens the tips screen again.
		isEnd = true;
	}
}

/*
 * Pulls sport data from a band into the app when the sync button is pressed, after checking that
 * an installed companion package meets a minimum version code. The package-to-code map comes from
 * the local device table, or from the server when that table is empty. onResume sets mIs2502,
 * which picks one of two paths. One path writes an "OK" command through a content provider, waits
 * five seconds and reads the reply. The other writes "OK" into a local sqlite table, waits, reads
 * a reply and then the data. Both paths report through handler codes 0 to 6, which drive the
 * loading dialog and the toasts.
 */
package com.fenvatra.sports.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fenvatra.sports.R;
import com.fenvatra.sports.app.MyApplication;
import com.fenvatra.sports.app.URLConst;
import com.fenvatra.sports.bt.MyDatabaseHelper;
import com.fenvatra.sports.bt.ToFunDoDataEntity;
import com.fenvatra.sports.db.DBTool;
import com.fenvatra.sports.provider.SportDatas;
import com.fenvatra.sports.util.Bluetooth2502Util;
import com.fenvatra.sports.util.BluetoothUtil;
import com.fenvatra.sports.util.LoadingDialog;
import com.fenvatra.sports.util.TipsToast;
import com.fenvatra.sports.util.Tools;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class SnyBtDateActivity extends BaseActivity implements View.OnClickListener {

	private Context mContext;
	private Button snyBtDate;
	private LinearLayout back;
	private TextView title;
	private BluetoothUtil bluetoothUtil=null;
	private Bluetooth2502Util bluetooth2502Util=null;
	private BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
	private LoadingDialog loadingDialog;
	/**
	 * Result of isAvilible: 0 means usable, 1 means the installed version is too low, 2 means no
	 * listed package is installed.
	 */
	private int mIsIllan = 2;
	/**
	 * Picks the sync path in onClick; stays true until onResume recomputes it.
	 */
	private boolean mIs2502=true;
	private ContentResolver contentResolver;
	/**
	 * Maps package name to its minimum version code, kept as text and parsed in isAvilible.
	 */
	private HashMap<String, String> pacakages_Codes = null;
	private DBTool dBTool = null;
	/**
	 * Never reset to false here, so after one non-empty read, later onResume calls no longer fetch
	 * the list from the server.
	 */
	boolean isHaveData = false;
	/**
	 * Set in onDestroy so that handler messages still arriving are dropped.
	 */
	private boolean mDestroyed = false;
	/**
	 * Static, so each onCreate replaces the helper shared by every instance; only the non-2502
	 * path writes through it.
	 */
	static MyDatabaseHelper dbHelper = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_snybtdate_layout);
		mContext = this;
		dBTool = new DBTool(mContext);
		dBTool.open();
		dbHelper = new MyDatabaseHelper(mContext, "fundodata.db3", 1);
		bluetoothUtil = new BluetoothUtil(this);
		contentResolver = MyApplication.getInstance().getContentResolver();
		initView();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		getPacakages_Codes();
		// Recomputed on every resume, so the path follows whatever Tools.checkValidProvider
		// reports for these names at that moment.
		mIs2502 = Tools.checkValidProvider("com.mtk.btnotification", "com.mtk.app.fundo.MyIs2502Activity", mContext);
	}
	
	/**
	 * Rebuilds the map from the device table, reading column 2 as the package and column 1 as the
	 * code; a duplicate package keeps the last row's code. The server is asked only when no row
	 * has ever been read.
	 */
	@SuppressWarnings("deprecation")
	private void getPacakages_Codes() {
		Cursor cursor = dBTool.get("select * from device");
		pacakages_Codes = new HashMap<String, String>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			isHaveData = true;
			// 包名
			pacakages_Codes.put(cursor.getString(2), cursor.getString(1));
			cursor.moveToNext();
		}
		cursor.close();
		if (!isHaveData) {
			getPacakagesByServer();
		}
	}

	private void getPacakagesByServer() {
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Method.GET, URLConst.GET_DEIVER_PAGKGE, null,
				new Response.Listener<JSONObject>() {
					@SuppressWarnings("deprecation")
					@Override
					public void onResponse(JSONObject response) {
						System.out.println("蓝牙通知包名response=" + response);
						try {
							// Only result "0" with a non-empty datas array changes anything. The
							// device table is cleared first, so the server list replaces the local
							// one, and each row also stores the reply's sync value as its version.
							// A JSON error is swallowed and keeps only the rows inserted before
							// it.
							if (response.getString("result").equals("0")) {
								JSONArray jsonArray = response.getJSONArray("datas");
								if (jsonArray.length() > 0) {
									// One ContentValues is reused; each put overwrites the same
									// three keys, so every insert carries only the current entry.
									ContentValues args = new ContentValues();
									dBTool.delete("device");
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject jsonObject = jsonArray.getJSONObject(i);
										pacakages_Codes.put(
												jsonObject.getString("package"),
												jsonObject.getString("code"));
										args.put("code",
												jsonObject.getString("code"));
										args.put("package",
												jsonObject.getString("package"));
										args.put("version",
												response.getString("sync"));
										dBTool.insert("device", args);
									}
								}
							}
						} catch (Exception e) {
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						System.out.println("sorry,Error");
					}
				});
		// The tag lets onDestroy cancel this request through cancelAll(this).
		jsonObjectRequest.setTag(this);
		MyApplication.requestQueue.add(jsonObjectRequest);
	}
	
	private void initView() {
		
		snyBtDate = (Button) findViewById(R.id.btn_syn_date);
		snyBtDate.setOnClickListener(this);
		
		back = (LinearLayout) findViewById(R.id.title_back);
		title = (TextView) findViewById(R.id.title_txt);
		
		title.setText(getString(R.string.shebei_sny));
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				SnyBtDateActivity.this.finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_syn_date:
			
			// The check uses the map loaded in onResume; if the server reply has not arrived yet,
			// the map is empty and the result is 2.
			mIsIllan = isAvilible();
			switch (mIsIllan) {
			case 0:
				if (!mBtAdapter.isEnabled()) {
					TipsToast.makeText_2(mContext,
							getString(R.string.shebei_no_open),
							0).show();
				} else {
					// Only one dialog is kept, but a second click during a sync still starts
					// another task.
					if (loadingDialog == null) {
						loadingDialog = new LoadingDialog(mContext,
								getString(R.string.userdata_synchronize));
						loadingDialog.show();
					}
					if (mIs2502) {
						if (bluetooth2502Util==null) {
							bluetooth2502Util = new Bluetooth2502Util(mContext);
							Log.e("分动获取到数据", "is2502");
						}
						// Sends the command on the UI thread, sleeps 5 s off it to give the other
						// side time to answer, then reads the reply back on the UI thread.
						new AsyncTask<Void, Void, Void>() {
							protected void onPreExecute() {
								super.onPreExecute();
								Log.e("分动获取到数据", "is2502");
								ContentResolver contentResolver = getContentResolver();
								ContentValues values = new ContentValues();
								values.put("cmd", "OK");
								try {
									contentResolver.insert(
											SportDatas.Data.COMMANDS_CONTEXT_URI,
											values);
								} catch (Exception e) {
								}
							};

							@Override
							protected Void doInBackground(Void... params) {
								try {
									Thread.sleep(5000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								return null;
							}

							protected void onPostExecute(Void result) {
								super.onPostExecute(result);
								try {
									// Joins column 1 of every row, so a reply split over rows
									// arrives as one string. No rows or a null cursor gives "",
									// which opdea2502Data treats as an error. The rows are deleted
									// after parsing, so the next sync starts empty. Any exception
									// sends code 2.
									Cursor cursor = contentResolver.query(
											SportDatas.Data.SPORTS_CONTEXT_URI, null, null, null, null);
									String conString = "";
									if (cursor != null) {
										while (cursor.moveToNext()) {
											conString += cursor.getString(1);
										}
										cursor.close();
									}
									Log.e("分动获取到数据", conString);
									// Dismissed before parsing; opdea2502Data may then show a new
									// dialog through code 6.
									if (loadingDialog != null) {
										loadingDialog.dismiss();
										loadingDialog = null;
									}
									opdea2502Data(conString);
									contentResolver.delete(
											SportDatas.Data.SPORTS_CONTEXT_URI, null,
											null);
								} catch (Exception e) {
									handler.sendEmptyMessage(2);
								}
							};
						}.execute();
					} else {
						new AsyncTask<Void, Void, Void>() {
							 protected void onPreExecute() {
								super.onPreExecute();
								Log.e("分动获取到数据", "no2502");
								// Replaces any row in the local sports table with the single OK
								// command, then waits 4 s before getBTOrderdata looks for a reply.
								insertData(dbHelper.getReadableDatabase(),"OK");
								System.out.println("发送命令");
							}
							@Override
							protected Void doInBackground(Void... params) {
								try {
									Thread.sleep(4000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								return null;
							}

							protected void onPostExecute(Void result) {
								super.onPostExecute(result);
								getBTOrderdata();
							}
						}.execute();
					}
				}
				break;
			case 1:
				TipsToast.makeText_2(mContext,
						getString(R.string.shebei_is_version_low),
						0).show();
				break;
			case 2:
				TipsToast.makeText_2(mContext,
						getString(R.string.shebei_is_not_find),
						0).show();
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	private static void insertData(SQLiteDatabase db, String word) {
		// Clearing first leaves exactly one command row in the table.
		db.execSQL("delete from sports");
		db.execSQL("insert into sports values(null , ? )", new String[] { word });
	}
	
	/**
	 * 去获取命令
	 */
	
	private void getBTOrderdata() {
		// Each reply row is deleted as soon as it is read, so it is handled only once. "OK" sends
		// code 0, which starts the data read; any other text sends 2. Several rows send several
		// codes. An empty result sends 1 (timeout), and a null cursor sends nothing, which leaves
		// the dialog showing.
		Cursor c1 = contentResolver.query(
				ToFunDoDataEntity.FunDoData.DICT_CONTENT_URI1, null,
				null, null, null);
		if (c1!=null) {
			if (c1.getCount()!=0) {
				for (c1.moveToFirst();!c1.isAfterLast();c1.moveToNext()) {
					String id = c1.getString(0);
					String log = c1.getString(1);
					contentResolver
							.delete(ToFunDoDataEntity.FunDoData.DICT_CONTENT_URI1,
									"_id =?",
									new String[] {id });
					System.out.println("收到命令:" + log);
					if ("OK".equals(log)) {
						handler.sendEmptyMessage(0);
					} else {
						handler.sendEmptyMessage(2);
					}
				}
			}else {
				handler.sendEmptyMessage(1);//接口是否成功没有接收到数据
			}
			c1.close();
		}
	}
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (mDestroyed) {
				return;
			}
			switch (msg.what) {
			case 0:
				final AsyncTask<Void, Void, Void> newSysc = new AsyncTask<Void, Void, Void>() {
					protected void onPreExecute() {
						super.onPreExecute();
					};

					@Override
					protected Void doInBackground(Void... params) {
						try {
							Thread.sleep(4000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						return null;
					}

					protected void onPostExecute(Void result) {
						super.onPostExecute(result);
						getNewBTdata();
					}
				};
				newSysc.execute();
				break;
			case 1:
				if (loadingDialog!=null) {
					loadingDialog.dismiss();
					loadingDialog=null;
				}
				TipsToast.makeText_2(mContext, getString(R.string.shebei_is_timeout), Toast.LENGTH_SHORT).show();
				break;
			case 2:
				if (loadingDialog!=null) {
					loadingDialog.dismiss();
					loadingDialog=null;
				}
				TipsToast.makeText_2(mContext, getString(R.string.shebei_is_exception), Toast.LENGTH_SHORT).show();
				break;
			case 3:
				if (loadingDialog!=null) {
					loadingDialog.dismiss();
					loadingDialog=null;
				}
				TipsToast.makeText_2(mContext, getString(R.string.now_is_null_syn), Toast.LENGTH_SHORT).show();
				break;
			case 4:
				if (loadingDialog!=null) {
					loadingDialog.dismiss();
					loadingDialog=null;
				}
				Intent sIntent = new Intent("com.fenvatra.sports.update");
				sendBroadcast(sIntent);
				TipsToast.makeText_2(mContext, getString(R.string.userdata_synfinsh), Toast.LENGTH_SHORT).show();
				break;
			case 5:
				if (loadingDialog!=null) {
					loadingDialog.dismiss();
					loadingDialog=null;
				}
				TipsToast.makeText_2(mContext, getString(R.string.userdata_synerror), Toast.LENGTH_SHORT).show();
				break;
			case 6:
				// Case 6 has no break and falls into default, which does nothing.
				if (loadingDialog == null) {
					loadingDialog = new LoadingDialog(mContext,
							getString(R.string.TeamSetActivity_text4));
					loadingDialog.show();
				}
			default:
				break;
			}
		};
	};

	private void getNewBTdata() {
		// Reads the data rows and deletes each one by _id before bluetoothUtil parses it. An empty
		// result sends 3. Each row sends 4 or 5, so with two rows the first code dismisses the
		// dialog and both toasts appear.
		Cursor c = contentResolver.query(
				ToFunDoDataEntity.FunDoData.DICT_CONTENT_URI, null, null, null,
				null);
		if (c!=null) {
			if (c.getCount() == 0) {
				handler.sendEmptyMessage(3);
			}
			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
				String id = c.getString(0);
				String phoneno = c.getString(1);
				contentResolver.delete(ToFunDoDataEntity.FunDoData.DICT_CONTENT_URI,
						"_id =?",
						new String[] {id });
				System.out.println("读到的数据："+phoneno);
				if (bluetoothUtil.paseBluetoothDate(phoneno)) {
					handler.sendEmptyMessage(4);
				} else {
					handler.sendEmptyMessage(5);
				}
			}
			c.close();
		}
	}
	
	private int isAvilible() {
		// The first installed package in HashMap order decides. For example, a required code of
		// "20" with an installed versionCode of 18 returns 1, and 20 or more returns 0. Packages
		// that are not installed are skipped; if none is installed, or the map is empty, the
		// result is 2. A code that is not an integer throws NumberFormatException, which this
		// method does not catch.
		int isVersionLow = 1;
		if (pacakages_Codes != null && pacakages_Codes.size() > 0) {
			Set<String> keys = pacakages_Codes.keySet();
			for (String packageName : keys) {
				System.out.println("pacakages_Codes:[" + keys.size() + "//"
						+ packageName + "," + pacakages_Codes.get(packageName)
						+ "]");
				try {
					int versionCode = getPackageManager().getPackageInfo(
							packageName, 0).versionCode;
					if (versionCode < Integer
							.parseInt(pacakages_Codes.get(packageName))) {
						return isVersionLow = 1;
					} else {
						return isVersionLow = 0;
					}
				} catch (PackageManager.NameNotFoundException e) {
				}
			}
		}
		return isVersionLow = 2;
	}
	
	private void opdea2502Data(String bluetoothDate) {
		// An empty string means no reply (2), and "no" means there is nothing to sync (3).
		// Otherwise code 6 is queued before parsing, but parsing runs right here, so the dialog
		// from 6 appears only afterwards and is dismissed at once by the 4 or 5 queued behind it.
		if ("".equals(bluetoothDate)) {
			handler.sendEmptyMessage(2);
		} else {
			if ("no".equals(bluetoothDate)) {
				handler.sendEmptyMessage(3);
			} else {
				handler.sendEmptyMessage(6);
				if (bluetooth2502Util.paseBluetoothDate(bluetoothDate)) {
					handler.sendEmptyMessage(4);
				} else {
					handler.sendEmptyMessage(5);
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The flag and removeCallbacksAndMessages keep queued codes away from the UI. AsyncTasks
		// still running can post again, and the flag drops those too.
		mDestroyed = true;
		handler.removeCallbacksAndMessages(null);
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		MyApplication.requestQueue.cancelAll(this);
	}
	
}

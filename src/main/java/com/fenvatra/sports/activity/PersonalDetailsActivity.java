/*
 * Shows the signed-in user's profile and lets the user rename themselves, replace the avatar, open
 * the password and personal-settings screens, or sign out. getUserData reads the cached values
 * from the "userinfo" preferences, then fetches the avatar and the user-info JSON in the
 * background and sends message 291 to handler, which fills the views. Replacing the avatar runs as
 * a chain of calls: a chooser dialog leads to the gallery or the camera, then onActivityResult,
 * then the system crop, then setPicToView, which saves a JPEG and uploads it on a PostImageThread
 * that reports to PostHandler. The fields result, photo, filename, timeString and progressDialog
 * are shared across these callbacks and threads, so their order of writes matters.
 */
package com.fenvatra.sports.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatra.sports.R;
import com.fenvatra.sports.app.URLConst;
import com.fenvatra.sports.util.MyHttpRequest;
import com.fenvatra.sports.util.TipsToast;
import com.fenvatra.sports.view.MyCircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every view registered in init, so a single onClick switch
 * dispatches all of this screen's actions.
 */
public class PersonalDetailsActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * These request codes tell the three startActivityForResult callers apart in onActivityResult,
	 * so they must stay distinct.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int RESIZE_REQUEST_CODE = 2;
	private LinearLayout back;
	private TextView title;
	private TextView change_username,  usersex,
			userFeetWalk, userFeetRun, userbirthday, userweight, userheight,
			userDaytarget, userWeektarget, userMonthtarget,userscore,mUserId;
	private MyCircleImageView userFace;
	private SharedPreferences preferences;
	private SharedPreferences.Editor mSpEditor;
	/**
	 * The initial values are overwritten by getUserData's onPreExecute before anything is shown;
	 * result holds the latest HTTP response body and is written by both getUserData and changeSex.
	 */
	private String result, weight = "60", height = "170", birthday = "1990",score="0",
			face = "", name = "", sex = "", feet_walk = "66", feet_run = "80",
			weektarget = "14000", monthtarget = "60000", daytarget = "2000",mid;
	/**
	 * Written by the upload thread: it first holds the HTTP status, then ends as 1 for success or
	 * 0 for failure, and that final value becomes the message code for PostHandler.
	 */
	private int responsecode = 0;
	/**
	 * getFaceBitmap is filled in the background and shown by handler; photo is the cropped bitmap,
	 * shown only after a successful upload and recycled in onDestroy.
	 */
	private Bitmap getFaceBitmap,photo;
	/**
	 * A single dialog reference is shared by every loading path; each path nulls it after
	 * dismissing, so later null checks skip an already closed dialog.
	 */
	private ProgressDialog progressDialog;
	private String openid,pwd;
	private Handler handler;
	/**
	 * timeString names the camera output file and must be identical when the capture starts and
	 * when onActivityResult rebuilds the path; filename is the cropped JPEG's path handed to the
	 * uploader.
	 */
	private String mUrl,timeString,cutnameString;
	private String filename;
	private Button changePwd; 
	private int mIndex = 0;

	/**
	 * Created as a field on the main thread, so it handles messages there; msg.what is the value
	 * returned by submit_Data.
	 */
	@SuppressLint("HandlerLeak")
	Handler PostHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			switch (msg.what) {
			// On success the cropped bitmap is put into the avatar view only now, so a failed
			// upload leaves the old face showing.
			case 1:
				TipsToast.makeText_2(PersonalDetailsActivity.this,
						getString(R.string.TeamSetActivity_text5),
						Toast.LENGTH_SHORT).show();
				userFace.setImageBitmap(photo);
				break;
			case 0:
				TipsToast.makeText_2(PersonalDetailsActivity.this,
						getString(R.string.TeamSetActivity_text6),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity can be recreated while the camera app is in front; restoring timeString
		// keeps the CAMERA_REQUEST_CODE branch pointing at the file the camera wrote.
		if (savedInstanceState != null) {
			timeString = savedInstanceState.getString("timeString");
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_personaldetails);
		// Shown before init starts the first fetch and dismissed when message 291 arrives.
		progressDialog = ProgressDialog.show(PersonalDetailsActivity.this, "",
				getResources().getString(R.string.geting_text), true, true);
		activity = this;
		init();
		// Assigned after init has started the AsyncTask; this still works because onPostExecute is
		// posted to the main thread and cannot run until onCreate returns.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// 291 is the only code handled; it copies the fields set in getUserData into the
				// views and closes the loading dialog.
				if (msg.what == 291) {
					userweight.setText(weight
							+ getResources().getString(R.string.kg));
					userheight.setText(height
							+ getResources().getString(R.string.cm));
					userbirthday.setText(birthday
							+ getString(R.string.year1));
					userscore.setText(getResources().getString(
							R.string.user_score)
							+ score);
					change_username.setText(name);
					userFeetWalk.setText(feet_walk
							+ getResources().getString(R.string.cm));
					userFeetRun.setText(feet_run
							+ getResources().getString(R.string.cm));
					userFace.setImageBitmap(getFaceBitmap);
					userWeektarget
							.setText(weektarget + getString(R.string.yundong_text13));
					userMonthtarget
							.setText(monthtarget + getString(R.string.yundong_text13));
					userDaytarget
							.setText(daytarget + getString(R.string.yundong_text13));
					Log.e("sss", sex);
					// A sex value of "0" shows the girl icon; any other value, including an
					// unexpected one, shows the boy icon.
					if (sex.equals("0")) {
						usersex.setBackgroundResource(R.drawable.icon_girl);
					} else {
						usersex.setBackgroundResource(R.drawable.icon_boy);
					}
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
				}
			}
		};

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("timeString", timeString);
	}

	/**
	 * Reloads the profile each time the screen returns to the front, so values written to the
	 * preferences by other screens appear; on first start both init and onResume trigger a fetch.
	 */
	protected void onResume() {
		super.onResume();
		getUserData();
	}

	/**
	 * A static registry used by exit(); it keeps references to the activities until they are
	 * pruned.
	 */
	private static List<Activity> mList = new LinkedList<Activity>();
	public static Activity activity;

	/**
	 * Drops activities that are already destroyed before adding the new one, so the list does not
	 * grow with dead entries; isDestroyed needs API level 17 or higher.
	 */
	public static void addActivity(Activity activity) {
		for (Iterator<Activity> it = mList.iterator(); it.hasNext();) {
			if (it.next().isDestroyed()) {
				it.remove();
			}
		}
		mList.add(activity);
	}

	/**
	 * Finishes every registered activity; an exception ends the loop, so any activities after the
	 * failing one stay open.
	 */
	public static void exit() {
		try {
			for (Activity activity : mList) {
				if (activity != null)
					activity.finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("CommitPrefEdits")
	private void init() {
		back = (LinearLayout) findViewById(R.id.title_back);
		title = (TextView) findViewById(R.id.title_txt);
		title.setText(R.string.activity_user_text);
		back.setOnClickListener(this);
		
		findViewById(R.id.set_person).setOnClickListener(this);

		// set face
		userFace = (MyCircleImageView) findViewById(R.id.change_face);
		userFace.setOnClickListener(this);

		// set name
		change_username = (TextView) findViewById(R.id.change_username);
		change_username.setOnClickListener(this);

		userscore =(TextView) findViewById(R.id.userscore);
		mUserId=(TextView)findViewById(R.id.show_id);
		usersex = (TextView) findViewById(R.id.usersex);

		userweight = (TextView) findViewById(R.id.userweight);
		userheight = (TextView) findViewById(R.id.userheight);
		userFeetRun = (TextView) findViewById(R.id.userfeet_run_dail);
	
		userFeetWalk = (TextView) findViewById(R.id.userfeet_walk_dail);
		userDaytarget = (TextView) findViewById(R.id.user_daytarget_dail);
		userWeektarget = (TextView) findViewById(R.id.user_weektarget_dail);
		userMonthtarget = (TextView) findViewById(R.id.user_monthtarget_dail);
	
		userbirthday = (TextView) findViewById(R.id.userbirthday);
		changePwd = (Button)findViewById(R.id.change_pwd);
		changePwd.setOnClickListener(this);
		findViewById(R.id.exit_user).setOnClickListener(this);
		// An empty openId means the account signs in with mid and pwd; these three values are read
		// once here and are not reloaded on resume.
		preferences = this.getSharedPreferences("userinfo", MODE_PRIVATE);
		mSpEditor = preferences.edit();
		openid = preferences.getString("openId", "");
		pwd = preferences.getString("pwd","");
		mid = preferences.getString("mid","");
		getUserData();
		// Only accounts without an openId get the change-password button.
		if(!("").equals(openid)){
			changePwd.setVisibility(View.GONE);
		}else{
			changePwd.setVisibility(View.VISIBLE);
		}
	}

	

	/**
	 * Runs one fetch: preference reads on the main thread, network work in the background, and the
	 * parse plus the UI message back on the main thread.
	 */
	private void getUserData() {
		new AsyncTask<Void, Void, Void>() {
			protected void onPreExecute() {
				super.onPreExecute();
				System.out.println("===================");
				name = preferences.getString("username", "unknown");
				// 显示用户UID（登出后 mid 为空串，按 0 处理）
				String storedMid = preferences.getString("mid", "0");
				if ("".equals(storedMid)) {
					storedMid = "0";
				}
				int id = Integer.valueOf(storedMid).intValue()+12593;
				mUserId.setText("UID:"+id);
				
				height = preferences.getString("height", "0");
				weight = preferences.getString("weight", "0");
				birthday = preferences.getString("birth", "1993");
				face = preferences.getString("face", "__default");
				sex = preferences.getString("sex", "0");
				feet_walk = preferences.getString("feet_walk", "0");
				feet_run = preferences.getString("feet_run", "0");
				daytarget = preferences.getString("tian_mb", "0");
				weektarget = preferences.getString("zhou_mb", "0");
				monthtarget = preferences.getString("yue_mb", "0");

				// When mid is empty, mUrl keeps whatever value it already had.
				if(!"".equals(mid)){
					mUrl = URLConst.USERINFO + "&mid=" +mid
							+ "&uid=" + mid;
				}
				
			}

			@Override
			protected Void doInBackground(Void... arg0) {
				// A missing "face" key defaults to "__default", so the image request is skipped
				// only when an empty string is stored.
				if (!("").equals(face)) {
					getFaceBitmap = MyHttpRequest
							.getFaceImage(URLConst.IMAGE_URI + face);
				}
				// start get http result;
				result = MyHttpRequest.sendGet(mUrl);
		
				return null;
			}

			// If the response is not JSON or has no "score", the exception is caught and score
			// keeps its previous value ("0" at first); message 291 is sent either way, so the
			// views refresh and the dialog closes.
			protected void onPostExecute(Void result1) {
				super.onPostExecute(result1);
				try {
					JSONObject obj = new JSONObject(result);
					score = obj.getString("score");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Message msg = new Message();
				msg.what = 291;
				handler.sendMessage(msg);

			}
		}.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.change_pwd:
			startActivity(new Intent(this,ChangePwdActivity.class));
			mIndex = 1;
			finish();
			break;
		// Sign-out clears only the credentials (mid, pwd, openId) and writes them synchronously
		// before stopping the service and broadcasting; the profile values stay cached.
		case R.id.exit_user:
			//清空用户信息
			mSpEditor.putString("mid", "");
			mSpEditor.putString("pwd", "");
			mSpEditor.putString("openId", "");
			mSpEditor.commit();
			this.stopService(new Intent("com.fenvatra.sports.service.ReportAddressService").setPackage(getPackageName()));
			this.sendBroadcast(new Intent("com.fenvatra.sports.loginout"));
			finish();
			break;
		// set face
		case R.id.change_face:
			// Both credentials empty means nobody is signed in, so the avatar cannot be changed.
			if (("").equals(openid)&&("").equals(pwd)) {
				TipsToast.makeText_2(getApplicationContext(),
						getString(R.string.please_login), Toast.LENGTH_LONG)
						.show();
			} else {

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.pleace_secelt) + ":");
				String[] items = {
						getString(R.string.TeamSetActivity_text1),
						getString(R.string.TeamSetActivity_text2) };
				builder.setItems(items, new DialogInterface.OnClickListener() {
					@SuppressLint("SimpleDateFormat")
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						// Gallery route: any openable image is picked, and its content URI goes
						// straight to the crop step.
						case 0:
							Intent intentFromGallery = new Intent();
							intentFromGallery.addCategory(Intent.CATEGORY_OPENABLE);
							intentFromGallery.setType("image/*"); 
							intentFromGallery
									.setAction(Intent.ACTION_GET_CONTENT);
							startActivityForResult(intentFromGallery,
									IMAGE_REQUEST_CODE);

							break;
						// Camera route: timeString becomes "IMG_" followed by a 14-digit
						// timestamp, the folder is created first, and EXTRA_OUTPUT makes the
						// camera write the full image to that file instead of returning it.
						case 1:
							if (isSdcardExisting()) {
								Date date =new Date(System.currentTimeMillis());
								SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMddHHmmss");
								timeString = dateFormat.format(date);
								createSDCardDir();
								Intent intentFromCapture = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								intentFromCapture.putExtra(
										MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(new File(Environment
												.getExternalStorageDirectory()
												+ "/DCIM/Camera",timeString+".jpg")));
								startActivityForResult(intentFromCapture,
										CAMERA_REQUEST_CODE);
							} else {
								TipsToast
										.makeText_2(
												getApplicationContext(),
												getString(R.string.TeamSetActivity_text3),
												Toast.LENGTH_LONG).show();
							}
							break;
						}
					}
				});
				builder.setNegativeButton(R.string.cancel, null);
				// The dialog can be closed only by choosing an item or pressing Cancel.
				builder.setCancelable(false);
				builder.create().show();
			}
			break;

		case R.id.set_person:
			Intent intent = new Intent(this, SexActivity.class);
			startActivity(intent);
			break;

		// set name
		case R.id.change_username:
			if (("").equals(openid)&&("").equals(pwd)) {
				TipsToast.makeText_2(getApplicationContext(),
						getString(R.string.please_login), Toast.LENGTH_LONG)
						.show();
			} else {
				// The editor starts with the current name, and the filter caps input at 16
				// characters.
				final EditText nameET = new EditText(this);
				nameET.setText(change_username.getText().toString());
				nameET.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
						16) });
				nameET.setHighlightColor(R.string.keyworlds_not_long);

				new AlertDialog.Builder(PersonalDetailsActivity.this)
						.setView(nameET)
						.setTitle(
								getString(R.string.PersonalDetailsActivity_text1))
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										String nameString = nameET.getText()
												.toString();
										// An empty name is rejected before any request is sent.
										if (nameString.equals("")) {
											TipsToast
													.makeText_2(
															getApplicationContext(),
															getString(R.string.context_not_null),
															Toast.LENGTH_LONG)
													.show();
										} else {
											nameString = nameString.replaceAll(
													" ", "%20");
											// The URL carries mid and pwd for password accounts or
											// openid otherwise; in both cases the raw text of the
											// field is posted as the "name" parameter.
											if (openid.equals("")) {
												String url = URLConst.CHANGEUSER_DATA
														+ "&mid="
														+ mid
														+ "&pwd="
														+ pwd
														+ "&sex="
														+ sex
														+ "&birth=&&weight=&&height=&&feet_walk=&&feet_run=&";
												changeSex(url, nameET.getText()
														.toString());
											} else {
												String url = URLConst.CHANGEUSER_DATA
														+ "&openid="
														+ openid
														+ "&sex="
														+ sex
														+ "&birth=&&weight=&&height=&&feet_walk=&&feet_run=&";
												Log.e("nnnn", url);
												changeSex(url, nameET.getText()
														.toString());
											}
										}
									}
								}).show().setCanceledOnTouchOutside(false);
			}

			break;

		}

	}

	/**
	 * Posts the given name to url and, on success, updates the label and the cached username; it
	 * does nothing when both credentials are empty and only shows a toast when there is no
	 * network.
	 */
	private void changeSex(final String url, final String nameString) {
		if (!("").equals(openid)||!("").equals(pwd)) {
			if (MyHttpRequest.isNetworkConnected(this)) {
				final List<NameValuePair> parms = new ArrayList<NameValuePair>();
				new AsyncTask<Void, Void, Void>() {
					protected void onPreExecute() {
						super.onPreExecute();

						progressDialog = ProgressDialog.show(
								PersonalDetailsActivity.this, "",
								(getResources()
										.getText(R.string.userdata_synchronize)),
								true, true);
						// The parameter list is filled on the main thread in onPreExecute, which
						// finishes before doInBackground reads it.
						parms.add(new BasicNameValuePair("name",
								nameString));
					}

					@Override
					protected Void doInBackground(Void... arg0) {
						// start get http result;
						result = MyHttpRequest.sendPost(url, parms);
						return null;
					}

					protected void onPostExecute(Void result1) {
						super.onPostExecute(result1);
						Log.e("result", result.toString());
						// An empty body shows a sync error; otherwise a JSON "result" of "0" means
						// success, and any other code or a parse failure shows request_error.
						if ("".equals(result.toString())) {

							TipsToast.makeText_2(
									PersonalDetailsActivity.this,
									getResources().getString(
											R.string.userdata_synerror),
									Toast.LENGTH_LONG).show();
						} else {
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(result);
								String code = jsonObject
										.getString("result");
								if ("0".equals(code)) {
									TipsToast.makeText_2(
											PersonalDetailsActivity.this,
											getResources().getString(
													R.string.change_succeed),
											Toast.LENGTH_LONG).show();
									// The label and the "username" preference change only after
									// the server confirms, so getUserData later reloads the new
									// name.
									change_username.setText(nameString);
									mSpEditor.putString("username",
											nameString);
									mSpEditor.commit();
								} else {
									TipsToast.makeText_2(
											PersonalDetailsActivity.this,
											getResources().getString(
													R.string.request_error),
											Toast.LENGTH_LONG).show();
								}
							} catch (Resources.NotFoundException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
								TipsToast.makeText_2(
										PersonalDetailsActivity.this,
										getResources().getString(
												R.string.request_error),
										Toast.LENGTH_LONG).show();
							}
						}
						// Runs after every branch, so the sync dialog never stays open.
						if (progressDialog != null) {
							progressDialog.dismiss();
							progressDialog = null;
						}
					}
				}.execute();
			} else {
				TipsToast.makeText_2(PersonalDetailsActivity.this,
						getResources().getString(R.string.network_errors),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Determine if SdCard exists or not
	 * 
	 * @return
	 */
	public static boolean isSdcardExisting() {
		// True only when external storage is mounted read-write.
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	
			
	
		
		// Cancelled or failed results are ignored; both the gallery and the camera results feed
		// the crop step, and only the crop result reaches setPicToView.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				startPhotoZoom(intent.getData());
				break;
			case CAMERA_REQUEST_CODE:

				// Rebuilds the same path that the camera intent was given, using the saved
				// timeString.
				File temp = new File(Environment.getExternalStorageDirectory()
						.getPath() + "/DCIM/Camera/" + timeString + ".jpg");
				startPhotoZoom(Uri.fromFile(temp));

				break;
			case RESIZE_REQUEST_CODE:
				if (intent != null) {
					setPicToView(intent);
				}
				break;
			}
		}
	}

	/**
	 * call the system cropping for each picture
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// Asks the system crop activity for a square 200x200 crop; with return-data set to true
		// the bitmap comes back in the "data" extra that setPicToView reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY is the ratio of the width to the height
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY is the cropped image width and height
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESIZE_REQUEST_CODE);
	}

	/**
	 * save the cropped bitmap data and upload it
	 * 
	 * @param picdata
	 */
	private void setPicToView(Intent picdata) {
		// With no extras nothing happens; otherwise the bitmap is saved to disk before the upload
		// starts, because the uploader sends the file at filename, not the bitmap.
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			photo = extras.getParcelable("data");
			savaBitmap(photo);
			progressDialog = ProgressDialog.show(PersonalDetailsActivity.this,
					"", (getString(R.string.TeamSetActivity_text4)), true, true);
			String uploadUrl ;
			// Password accounts authenticate the upload with mid and pwd, and other accounts with
			// openid.
			if( ("").equals(openid)){
				uploadUrl = URLConst.CHANGE_USERFACE + "&mid=" +mid+"&pwd="+pwd;
			}else{
				uploadUrl = URLConst.CHANGE_USERFACE + "&openid=" + openid;
			}
			Thread PostThread = new Thread(new PostImageThread(filename,
					uploadUrl));
			PostThread.start();

		}
	}

	/**
	 * save the bitmap
	 * 
	 */
	@SuppressLint("SimpleDateFormat")
	public void savaBitmap(Bitmap bm) {
		// Writes the bitmap as a quality-100 JPEG to the external storage root, named "IMG_" plus
		// a 14-digit timestamp; filename is set before the file is created, so if creating it
		// fails the method returns with filename already changed.
		Date date =new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMddHHmmss");
		cutnameString = dateFormat.format(date);
		filename = Environment.getExternalStorageDirectory().getPath() + "/"
				+ cutnameString + ".jpg";
		File f = new File(filename);
		FileOutputStream fOut = null;
		try {
			f.createNewFile();
			fOut = new FileOutputStream(f);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		bm.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		try {
			fOut.flush();
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 在外部存储中创建 DCIM/Camera 文件夹，供拍照使用。
	 */
	public static void createSDCardDir() {

		// Creates DCIM/Camera only when storage is mounted and the folder is missing; mkdirs also
		// creates any missing parents.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {

			File sdcardDir = Environment.getExternalStorageDirectory();

			String path = sdcardDir.getPath() + "/DCIM/Camera";
			File path1 = new File(path);
			if (!path1.exists()) {

				path1.mkdirs();
			}
		}

	}

	/**
	 * Runs the upload off the main thread and returns its result through PostHandler, which closes
	 * the dialog and shows the outcome.
	 */
	class PostImageThread implements Runnable {
		private String picpath, url;

		public PostImageThread(String picpath, String url) {
			this.url = url;
			this.picpath = picpath;
		}

		@Override
		public void run() {
			int resultformServer = submit_Data(picpath, url);
			Message msg = PostHandler.obtainMessage();
			msg.what = resultformServer;
			PostHandler.sendMessage(msg);
		}

		public int submit_Data(String picpath, String url) {

			// The list holds only the "Images" entry, so the loop below adds a single file part;
			// the StringBody branch would handle any other names.
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			// Add data
			params.add(new BasicNameValuePair("Images", picpath));
			responsecode = 0;

			HttpClient httpClient = new DefaultHttpClient();
			HttpContext localContext = new BasicHttpContext();
			HttpPost httpPost = new HttpPost(url);
			try {
				MultipartEntity entity = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE);
				for (int index = 0; index < params.size(); index++) {
					if (params.get(index).getName()
							.equalsIgnoreCase("Images")) {
						// If the key equals to "Images", we use FileBody to
						// transfer the data

						entity.addPart(params.get(index).getName(), new FileBody(new File(params.get(index).getValue())));

					} else {
						// Normal string data

						entity.addPart((params.get(index).getName()),new StringBody(params.get(index).getValue(), Charset.forName("UTF-8")));
					}
				}
				httpPost.setEntity(entity);
				HttpResponse response = httpClient.execute(httpPost,
						localContext);

				// Only HTTP 200 with a JSON "result" of "0" counts as success; any other status,
				// body or exception leaves 0.
				responsecode = response.getStatusLine().getStatusCode();
				if (responsecode == 200) {
					HttpEntity resEntity = response.getEntity();

					String Response = EntityUtils.toString(resEntity);
					Log.d("Response:", Response);
					JSONObject obj = new JSONObject(Response);
					// The server's new "face" value is cached, so the next getUserData loads the
					// image from IMAGE_URI plus that value.
					if(obj.getString("result").equals("0")){
						responsecode = 1;
						mSpEditor.putString("face", obj.getString("face"));
						mSpEditor.commit();
					}else{
						responsecode = 0;
					}
				} else {
					responsecode = 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
				responsecode = 0;
			} finally {
				// Always shuts the client down, even after a failure, since a new client is
				// created for each upload.
				httpClient.getConnectionManager().shutdown();
			}
			return responsecode;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity, and the event is still passed on to the superclass.
		if (keyCode == event.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();		
		// Writes any pending preference edits, then recycles the cropped bitmap; after recycle it
		// can no longer be drawn, so the field is cleared.
		mSpEditor.commit();
		if(photo!=null){
			photo.recycle();
			photo=null;
		}
	}
	
}

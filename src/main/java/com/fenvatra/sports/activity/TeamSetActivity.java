/*
 * Lets the user edit a team's name, introduction, area and logo, and sends each change to a
 * server. init fills the fields from the launching Intent and reads the member id from the
 * "userinfo" preferences. Saving validates and URL-encodes the text, then an AsyncTask sends a GET
 * and finishes the activity when the JSON "result" is "0". A logo change chains activity results:
 * gallery or camera, then a 1:1 crop to 200x200, then setPicToView saves the bitmap as a JPEG and
 * uploads it on a worker thread. That thread posts 1 or 0 to PostHandler, which dismisses the
 * shared progress dialog and shows the new logo only on success.
 */
package com.fenvatra.sports.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatra.sports.R;
import com.fenvatra.sports.app.URLConst;
import com.fenvatra.sports.util.MyHttpRequest;
import com.fenvatra.sports.util.TipsToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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
 * 设置俱乐部信息
 */
public class TeamSetActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout back;
	private TextView back_title;
	private ImageView mTeamLogo;
	private EditText mSetTeamName;
	private EditText mSetTeamIntroduce;
	private EditText mSetTeamArea;
	
	/**
	 * onActivityResult tells the gallery, camera and crop results apart by these codes, so the
	 * three values must stay distinct.
	 */
	private final int IMAGE_REQUEST_CODE = 0; 
	private final int CAMERA_REQUEST_CODE = 1; 
	private final int RESIZE_REQUEST_CODE = 2;
	/**
	 * Base name of the camera photo. It is saved in onSaveInstanceState so that, if the activity
	 * is recreated while the camera app runs, onActivityResult can still rebuild the path
	 * DCIM/Camera/<timeString>.jpg.
	 */
	private String timeString;
	/**
	 * Holds the logo from the Intent, then the cropped bitmap. The cropped image is shown only
	 * after the upload succeeds.
	 */
	private Bitmap photo;
	private String cutnameString;
	/**
	 * Absolute path written by savaBitmap and handed to PostImageThread, so savaBitmap must run
	 * before the thread is built.
	 */
	private String filename;
	/**
	 * Shared by the logo upload and the save request. It is assigned only when mMid is non-empty.
	 */
	private String mUrl;
	private String mMid;
	private String mTid;
	/**
	 * Written by doInBackground on the worker thread and parsed later in onPostExecute on the UI
	 * thread.
	 */
	private String mResults;
	private String TeamName;
	private String TeamIntroduction;
	private String TeamArea;
	private SharedPreferences msPreferences;
	/**
	 * One dialog serves both the upload and the save. Each completion path and onDestroy dismisses
	 * it and sets it to null, so a later check sees no stale dialog.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Holds the HTTP status, then is overwritten with 1 or 0 once a 200 response is parsed.
	 */
	private int responsecode = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera file name before any result arrives, because onActivityResult needs
		// it after recreation.
		if (savedInstanceState != null) {
			timeString = savedInstanceState.getString("timeString");
		}
		setContentView(R.layout.activity_teamset);
		initView();
		init();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("timeString", timeString);
	}

	/**
	 * URLEncoder turns spaces into "+", so they are replaced with %20: "Red Lions" gives
	 * "Red%20Lions". A literal "+" is already encoded as %2B, so the replace only touches spaces.
	 * The fallback only replaces spaces.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			return value.replaceAll(" ", "%20");
		}
	}

	/**
	 * 获得控件
	 */
	private void initView() {
		back = (LinearLayout) findViewById(R.id.title_back);
		back_title = (TextView) findViewById(R.id.title_txt);
		back_title.setText(R.string.set_team);
		back.setOnClickListener(this);
		mTeamLogo = (ImageView) findViewById(R.id.set_team_face);
		findViewById(R.id.set_team_head_btn).setOnClickListener(this);
		mSetTeamName = (EditText) findViewById(R.id.set_team_name);
		mSetTeamIntroduce = (EditText) findViewById(R.id.set_team_introduce);
		mSetTeamArea = (EditText) findViewById(R.id.set_team_area);
		findViewById(R.id.set_team_save).setOnClickListener(this);
		
	}

	/**
	 * 获取从上一页传过来的俱乐部信息
	 */
	private void init() {
		// mMid is the empty string when no "mid" is stored. Every URL builder checks for that
		// value.
		msPreferences = getSharedPreferences("userinfo", MODE_PRIVATE);
		mMid = msPreferences.getString("mid", "");
		
		Intent mIntent = getIntent();
		mTid = mIntent.getStringExtra("tid");
		// The logo arrives as a Bitmap extra from the previous screen.
		photo = (Bitmap) mIntent.getParcelableExtra("teamface");
		TeamName = mIntent.getStringExtra("teamname");
		TeamIntroduction = mIntent.getStringExtra("teamintroduce");
		TeamArea = mIntent.getStringExtra("teamarea");
		
		mSetTeamName.setText(TeamName);
		mTeamLogo.setImageBitmap(photo);
		mSetTeamIntroduce.setText(TeamIntroduction);
		mSetTeamArea.setText(TeamArea);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.set_team_head_btn:
			// The chooser has two items: index 0 opens the gallery and index 1 opens the camera.
			// setCancelable(false) leaves Cancel as the only way to close it without choosing.
			AlertDialog.Builder builder = new AlertDialog.Builder(
					TeamSetActivity.this);
			builder.setItems(new String[] {
					getString(R.string.TeamSetActivity_text1),
					getString(R.string.TeamSetActivity_text2)},
					new DialogInterface.OnClickListener() {

						@SuppressLint("SimpleDateFormat")
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								Intent intentFromGallery = new Intent();
								intentFromGallery
										.setType("image/*"); // 设置文件类型
								intentFromGallery
										.setAction(Intent.ACTION_GET_CONTENT);
								intentFromGallery
										.addCategory(Intent.CATEGORY_OPENABLE);
								startActivityForResult(intentFromGallery,
										IMAGE_REQUEST_CODE);
								break;
							case 1:
								if (PersonalDetailsActivity.isSdcardExisting()) {

									// The name has second resolution, so two captures started
									// within the same second get the same name.
									SimpleDateFormat mDateFormat = new SimpleDateFormat(
											"'IMG'_yyyyMMddHHmmss");// 重命名下名字格式型
									Date date = new Date(System
											.currentTimeMillis());// 拿当前时间保证名字不重复
									timeString = mDateFormat.format(date);

									PersonalDetailsActivity.createSDCardDir();
									Intent intentFromCapture = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									// EXTRA_OUTPUT makes the camera write the full image to this
									// file. onActivityResult rebuilds the same path from
									// timeString.
									intentFromCapture.putExtra(
											MediaStore.EXTRA_OUTPUT,
											Uri.fromFile(new File(Environment
													.getExternalStorageDirectory()
													+ "/DCIM/Camera",
													timeString + ".jpg")));

									startActivityForResult(intentFromCapture,
											CAMERA_REQUEST_CODE);
								} else {
									TipsToast.makeText_2(
											TeamSetActivity.this.getApplicationContext(),
											getString(R.string.TeamSetActivity_text3),
											Toast.LENGTH_SHORT).show();

								}
								break;
							}
						}
					});
			builder.setNegativeButton(getString(R.string.cancel), null);
			builder.setCancelable(false);
			builder.create().show();
			break;
		case R.id.set_team_save:
			setNameAndIntroduce();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, capture or crop returns here without changing anything.
		if (resultCode != RESULT_OK) { 
			return;
		}
		switch (requestCode) {
		case IMAGE_REQUEST_CODE:
			// The gallery returns a content URI, which goes straight to the crop step.
			startPhotoZoom(data.getData());
			break;
		case CAMERA_REQUEST_CODE:
			File temp = new File(Environment.getExternalStorageDirectory()
					.getPath() + "/DCIM/Camera/" + timeString + ".jpg");
			startPhotoZoom(Uri.fromFile(temp));
			break;
		case RESIZE_REQUEST_CODE:
			// The crop result carries the bitmap in its extras because startPhotoZoom sets
			// return-data.
			if (data != null) {
				setPicToView(data);
			}
			break;
		}
	}

	private void startPhotoZoom(Uri uri) {
		// 截图
		Intent intent = new Intent("com.android.camera.action.CROP");
		// The crop request asks for a 1:1 aspect, a 200x200 output and the bitmap returned in the
		// result extras rather than written to a file.
		intent.setDataAndType(uri, "image/*");
		// 下面这个crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX,outputY 是裁剪图片宽高
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESIZE_REQUEST_CODE);
	}

	/**
	 * The order is fixed: save to disk first, then show the dialog, then start the upload, because
	 * the thread reads the file at filename.
	 */
	private void setPicToView(Intent picdata) {
		
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			photo = extras.getParcelable("data");
				savaBitmap(photo);
				// The last argument makes the dialog cancelable by the user. The upload thread
				// keeps running either way.
				mProgressDialog = ProgressDialog.show(TeamSetActivity.this, "",
						getString(R.string.TeamSetActivity_text4), true, true);
				if (!"".equals(mMid)) {
					mUrl = URLConst.CHANGE_TEAMFACE + "&mid=" + mMid + "&tid="
							+ mTid;
				}
				// A plain thread cannot touch views, so the outcome comes back through
				// PostHandler.
				Thread PostThread = new Thread(new PostImageThread(filename,
						mUrl));
				PostThread.start();
		}
	}

	@SuppressLint({ "SimpleDateFormat", "SdCardPath" })
	private void savaBitmap(Bitmap bitmap) {
		SimpleDateFormat mDateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMddHHmmss");// 重命名下名字格式型
		Date date = new Date(System.currentTimeMillis());// 拿当前时间保证名字不重复
		cutnameString = mDateFormat.format(date);
		// Unlike the camera photo, the cropped file goes to the external storage root as
		// IMG_<time>.jpg.
		filename = Environment.getExternalStorageDirectory().getPath() + "/"
				+ cutnameString + ".jpg";
		File file = new File(filename);
		FileOutputStream fOut = null;
		try {
			// createNewFile returns false if the file already exists. The stream then overwrites
			// it.
			file.createNewFile();
			fOut = new FileOutputStream(file);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// A quality of 100 keeps the full JPEG quality. fOut is open here, since a failure to open
		// it returns above.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut); 
		try {
			fOut.flush();
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置俱乐部名称、简介和地区的异步通信
	 */
	private void setNameAndIntroduce() {
		// Name and area are required, while the introduction may be empty.
		if (!"".equals(mSetTeamName.getText().toString()) && !"".equals(mSetTeamArea.getText().toString())) {
			// The limits are 32 characters for the name and 160 for the introduction. A
			// 33-character name is rejected whatever the introduction's length, and vice versa.
			if (32 < mSetTeamName.length() | 160 < mSetTeamIntroduce.length()){
				TipsToast.makeText_2(TeamSetActivity.this, getString(R.string.team_not_long), Toast.LENGTH_SHORT).show();
			}else{
				{
					String teamName = mSetTeamName.getText().toString();
					String introduction = mSetTeamIntroduce.getText().toString();
					String teamArea = mSetTeamArea.getText().toString();
					// Values are URL-encoded as UTF-8, with spaces encoded as %20.
					teamName = encodeParam(teamName);
					teamArea = encodeParam(teamArea);
					// An empty note becomes "&", which gives "...&note=&&area=..." in the URL
					// rather than "...&note=&area=...".
					if("".equals(introduction)){
						introduction = "&";
					}else{
						introduction = encodeParam(introduction);
					}
					if (!"".equals(mMid)) {
						// The parameters are appended with "&" directly after the text of
						// URLConst.SET_TEAM.
						mUrl = URLConst.SET_TEAM + "&mid=" + mMid
								+ "&tid=" + mTid + "&name=" + teamName + "&note="
								+ introduction + "&area=" + teamArea;
					}
					// Without a connection, only a toast is shown and no dialog or request is
					// started.
					if (MyHttpRequest.isNetworkConnected(TeamSetActivity.this)) {
						
						mProgressDialog = ProgressDialog.show(TeamSetActivity.this, "",
								getResources().getString(R.string.userdata_synchronize), true,
								true);
						new AsyncTask<Void, Void, Void>() {
			
							@Override
							protected Void doInBackground(Void... params) {
								// The response text is stored in the field so onPostExecute can
								// parse it on the UI thread.
								mResults = MyHttpRequest.sendGet(mUrl);
								return null;
							}
			
							@Override
							protected void onPostExecute(Void result) {
									try {
										// A body that is not JSON, or has no "result" key, throws
										// JSONException and shows the same request_error toast as
										// a non-zero result.
										JSONObject jsonObject = new JSONObject(mResults);
										String results = jsonObject.getString("result");
										if ("0".equals(results)) {
											TipsToast.makeText_2(TeamSetActivity.this, getString(R.string.set_succcess), Toast.LENGTH_SHORT).show();
											// Finishing here returns to the previous screen only
											// on the "0" result. The fields stay editable after a
											// failure.
											TeamSetActivity.this.finish();
										} else {
											TipsToast.makeText_2(TeamSetActivity.this, getString(R.string.request_error), Toast.LENGTH_SHORT).show();
										}
									} catch (JSONException e) {
										TipsToast.makeText_2(TeamSetActivity.this, getString(R.string.request_error), Toast.LENGTH_SHORT).show();
										e.printStackTrace();
									}
								// The dialog is dismissed after either branch of the parse, so it
								// closes on both success and failure.
								if (null != mProgressDialog) {
									mProgressDialog.dismiss();
									mProgressDialog = null;
								}
								super.onPostExecute(result);
							}
			
						}.execute();
			
					} else {
						TipsToast.makeText_2(TeamSetActivity.this, getString(R.string.network_errors),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		} else {
			TipsToast.makeText_2(TeamSetActivity.this, getString(R.string.team_name_not_null),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 上传图片的postThread
	 */
	class PostImageThread implements Runnable {
		/**
		 * The URL and file path are captured at construction, so later changes to mUrl or filename
		 * do not affect a running upload.
		 */
		private String url = null;

		private String picpath;

		public PostImageThread(String picpath, String url) {

			this.url = url;
			this.picpath = picpath;

		}

		@Override
		public void run() {
			// 调用submit_Data上传

			int resultformServer = submit_Data(picpath, url);

			// msg.what carries 1 for success or 0 for failure. Any other HTTP status also passes
			// straight through.
			Message msg = PostHandler.obtainMessage();
			msg.what = resultformServer;
			// 得到的信息通过Handler来展示
			PostHandler.sendMessage(msg);

		}

		// 提交上传数据，以multipart方式上传文件，文件参数名为Images
		public int submit_Data(String Filepath, String posturl) {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// The single pair named Images holds the local path. The loop turns it into a
			// FileBody, so the file's bytes, not its path, are sent as the Images part.
			nameValuePairs.add(new BasicNameValuePair("Images", Filepath));
			HttpClient httpClient = new DefaultHttpClient();
			HttpContext localContext = new BasicHttpContext();
			HttpPost httpPost = new HttpPost(posturl);
			try {
				// BROWSER_COMPATIBLE mode builds the multipart body the way HttpMime's
				// browser-compatible mode formats it.
				MultipartEntity multipartContent = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE);
				for (int index = 0; index < nameValuePairs.size(); index++) {
					if (nameValuePairs.get(index).getName()
							.equalsIgnoreCase("Images")) {
						// 根据判断，如果为图片文件则使用FileBody对象// 图片文件参数
						multipartContent.addPart(nameValuePairs.get(index)
								.getName(), new FileBody(new File(
								nameValuePairs.get(index).getValue())));
					} else {
						// 如果不是图片文件则使用StringBody对象非// 图片文件参数
						multipartContent.addPart(
								nameValuePairs.get(index).getName(),
								new StringBody(nameValuePairs.get(index)
										.getValue(), Charset.forName("UTF-8")));
					}
				}
				httpPost.setEntity(multipartContent);
				HttpResponse localHttpResponse = httpClient.execute(httpPost,
						localContext);

				// 取得HTTP response
				responsecode = localHttpResponse.getStatusLine()
						.getStatusCode();
				// 若状态码为200 ok
				if (responsecode == 200) {
					// 取出回应字串
					HttpEntity entity = localHttpResponse.getEntity();
					String Response_String = EntityUtils.toString(entity);

					JSONObject jsonObj = new JSONObject(Response_String);
					String result = jsonObj.getString("result");

					// 0为成功

					if (result.equals("0")){
						// Success is mapped to 1 to match case 1 in PostHandler, and any other
						// result string becomes 0.
						responsecode = 1;
					} else{
						responsecode = 0;
					}
					
				}

				return responsecode;

			} catch (Exception e) {
				e.printStackTrace();
				// On an exception, 0 is returned so PostHandler reports the upload as failed.
				responsecode = 0;
				return responsecode;
			} finally {
				// The finally block also runs after both return statements, so the client's
				// connections are released on every path.
				httpClient.getConnectionManager().shutdown();
			}
		}
	}
	
	/**
	 * Built as a field while the activity is constructed on the main thread, so handleMessage runs
	 * on the UI thread and may touch views.
	 */
	Handler PostHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (null != mProgressDialog) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			switch (msg.what) {
			case 0:
				TipsToast.makeText_2(TeamSetActivity.this, getString(R.string.TeamSetActivity_text6), Toast.LENGTH_SHORT).show();
				
				break;
			case 1:
				TipsToast.makeText_2(TeamSetActivity.this, getString(R.string.TeamSetActivity_text5), Toast.LENGTH_SHORT).show();
				// The logo view is updated only after the server confirms, so a failed upload
				// leaves the old image on screen.
				mTeamLogo.setImageBitmap(photo);
				break;
			}
		}
	};
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing the dialog here keeps it from outliving the activity when the activity is
		// destroyed while a request is still running.
		if (null != mProgressDialog) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	
	}
}

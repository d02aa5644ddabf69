/*
 * Shows a paged grid of photos for one activity and lets the user add a photo from the gallery or
 * the camera. Pages come from a Volley GET built from the stored mid, the activity id and a page
 * number, and are appended to mBeans, the list the grid adapter also reads, so each footer pull
 * grows the grid. A picked or captured image is read fully into memory, decoded, shrunk by
 * Tools.comp, written as a JPEG and posted as multipart from a background thread. That thread
 * reports a result code to PostHandler, which runs on the main thread and appends the uploaded
 * entry. The camera file path is kept across activity recreation through the saved instance state.
 */
package com.fenvatra.sports.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fenvatra.sports.R;
import com.fenvatra.sports.adapter.ActivityImagesAdapt;
import com.fenvatra.sports.app.MyApplication;
import com.fenvatra.sports.app.URLConst;
import com.fenvatra.sports.entity.UserBean;
import com.fenvatra.sports.util.LoadingDialog;
import com.fenvatra.sports.util.MyHttpRequest;
import com.fenvatra.sports.util.TipsToast;
import com.fenvatra.sports.util.Tools;
import com.fenvatra.sports.view.PullToFootRefreshView;
import com.fenvatra.sports.view.PullToFootRefreshView.OnFooterRefreshListener;
import com.fenvatra.sports.view.PullToFootRefreshView.OnHeaderRefreshListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动相册页面
 */
@SuppressLint("InflateParams")
public class ActivityImages extends BaseActivity implements OnClickListener,
		OnHeaderRefreshListener, OnFooterRefreshListener {
	private Context mContext;
	private TextView mNoData;// 没有内容
	private PullToFootRefreshView mFootRefreshView;
	private Activity mActivity;
	private LinearLayout mBack;
	private TextView mTitle;
	private LoadingDialog mDialog;
	private SharedPreferences mPreferences;
	private String mActivityId;
	private ImageView mAddImages;// 添加图片
	private LinearLayout mImageLayout;
	private GridView mActivityImageGrid;
	/**
	 * Backing list shared with mImagesAdapt and passed to the viewer screen; responses and uploads
	 * only ever append to it.
	 */
	private ArrayList<UserBean> mBeans;
	private UserBean mBean;
	private ActivityImagesAdapt mImagesAdapt;
	private String mGetImagesUrl;// 获取活动图片网址
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int RESIZE_REQUEST_CODE = 2;
	private File mPath;
	/**
	 * Folder where camera shots are written; after a successful upload a shot is renamed here to
	 * the image name the server returns.
	 */
	private String pathString = Tools.FILEPATH + "activityimage"
			+ File.separator;
	private Bitmap photo;
	private byte[] mByte;
	private String cutnameString;
	private String filename;
	private File mFile;
	private ContentResolver mContentResolver;
	private String timeString;
	/**
	 * Written by the upload thread: it first holds the HTTP status, then becomes 1 on server
	 * success or 0 on failure; a non-200 status such as 500 is returned unchanged, so PostHandler
	 * matches no case and only dismisses the progress dialog.
	 */
	private int responsecode = 0;
	private ProgressDialog progressDialog;
	private String mUrl;
	private String mMid;
	/**
	 * Last page requested; footer pulls raise it and failed loads lower it again so the same page
	 * is retried.
	 */
	private int mPage = 1;
	/**
	 * Set to 2 only by a footer pull, which makes getData finish the footer spinner.
	 */
	private int Refresh = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activityimages);
		mContext = ActivityImages.this;
		mActivity = ActivityImages.this;
		// The activity can be recreated while the camera app is in front; restoring the path lets
		// the camera branch of onActivityResult find the file.
		if (savedInstanceState != null
				&& savedInstanceState.getString("cameraFile") != null) {
			mFile = new File(savedInstanceState.getString("cameraFile"));
		}

		init();

	}

	// 初始化
	private void init() {
		// 存放图片的路径
		mPath = new File(pathString);
		if (!mPath.exists()) {
			mPath.mkdirs();
		}
		mContentResolver = getContentResolver();
		mBack = (LinearLayout) findViewById(R.id.title_back);
		mBack.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.title_txt);
		mTitle.setText(R.string.activity_image_head);
		mNoData = (TextView) findViewById(R.id.no_activity_image);
		mImageLayout = (LinearLayout) findViewById(R.id.image_switch);
		mImageLayout.setVisibility(View.VISIBLE);
		mAddImages = (ImageView) findViewById(R.id.create_activity);
		mAddImages.setVisibility(View.VISIBLE);
		mAddImages.setOnClickListener(this);
		mFootRefreshView = (PullToFootRefreshView) findViewById(R.id.activityimages_pull_refresh_view);
		mFootRefreshView.setOnHeaderRefreshListener(this);
		mFootRefreshView.setOnFooterRefreshListener(this);

		mActivityImageGrid = (GridView) findViewById(R.id.activity_images_grid);
		mBeans = new ArrayList<UserBean>();
		mImagesAdapt = new ActivityImagesAdapt(mBeans, mContext);
		mActivityImageGrid.setAdapter(mImagesAdapt);
		// 图片列表item被点击
		mActivityImageGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent mIntent = new Intent(mContext, LookActivityImages.class);
				mIntent.putExtra("potion", position);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("images", mBeans);
				mIntent.putExtras(mBundle);
				startActivity(mIntent);
			}

		});
		// 获取url.拼接数据
		mActivityId = getIntent().getStringExtra("activityid");
		mPreferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		mMid = mPreferences.getString("mid", "");
		// The URL ends in "page=" so getData only appends the number, e.g. page 2 gives
		// "...&page=2".
		mGetImagesUrl = URLConst.ACTIVITY_PHOTOS + "mid=" + mMid + "&aid="
				+ mActivityId + "&page=";
		mPage = 1;
		getData(mPage);
	}

	// 获取数据
	private void getData(int Page) {
		// Offline, no request is sent and the page counter is stepped back, so the footer pull
		// that raised it has no lasting effect.
		if (MyHttpRequest.isNetworkConnected(mContext)) {
			mUrl = mGetImagesUrl + Page;
			Log.e("获取活动图片URL", mUrl);
			// A new loading dialog per call; both listeners dismiss it and clear the field.
			mDialog = new LoadingDialog(mContext, getString(R.string.geting_text));
			mDialog.show();
			JsonObjectRequest myRequest = new JsonObjectRequest(
					Request.Method.GET, mUrl, null,
					new Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							if (mDialog != null) {
								mDialog.dismiss();
								mDialog = null;
							}
							try {
								String result = response.getString("result");
								// Only result "0" is handled; any other value just leaves the grid
								// unchanged.
								if ("0".equals(result)) {
									JSONArray mArray = response.getJSONArray("datas");
									int len = mArray.length();
									if (len > 0) {
										mNoData.setVisibility(View.GONE);
										mFootRefreshView.setVisibility(View.VISIBLE);
										// Each item's id and image are stored as id and face and
										// appended, so later pages extend the grid rather than
										// replacing it.
										for (int i = 0; i < len; i++) {
											JSONObject mObject = mArray.getJSONObject(i);
											mBean = new UserBean();
											mBean.setId(mObject.getString("id"));
											mBean.setFace(mObject
													.getString("image"));
											mBeans.add(mBean);
										}

										mImagesAdapt.notifyDataSetChanged();
									} else {
										// An empty first page means the activity has no photos and
										// shows the empty view; an empty later page only shows the
										// all-loaded toast.
										if(1==Page){
											mNoData.setVisibility(View.VISIBLE);
											mFootRefreshView.setVisibility(View.GONE);
										}else{
											TipsToast.makeText_2(mContext, getString(R.string.is_get_all), 0)
											.show();
										}
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Log.e("活动图片异常了", e.getMessage());
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if (mDialog != null) {
								mDialog.dismiss();
								mDialog = null;
							}
							MyApplication.requestQueue.cancelAll(this);
							// Rolls the counter back, e.g. a footer pull sets mPage to 3, the
							// request fails, mPage returns to 2 and the next pull asks for page 3
							// again.
							mPage = Page - 1;
							TipsToast.makeText_2(mContext,
									getString(R.string.net_timeout), 0).show();
						}
					});
			// Tagging the request with the activity lets onDestroy cancel it through
			// cancelAll(this).
			myRequest.setTag(this);
			MyApplication.requestQueue.add(myRequest);
		} else {
			mPage = Page - 1;
			TipsToast.makeText_2(mContext, getString(R.string.network_errors), 0)
					.show();
		}
		// This runs right after the request is queued, not when it answers, so the footer spinner
		// closes before the page arrives.
		if(2==Refresh){
			mFootRefreshView.onFooterRefreshComplete();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.create_activity:// 添加图片
			// The chooser is only offered when online, since every choice ends in an upload.
			if (MyHttpRequest.isNetworkConnected(mContext)) {
				// The shared dialog layout is trimmed to two choices, gallery and camera, plus
				// cancel.
				AlertDialog.Builder dialog = new AlertDialog.Builder(mContext,
						AlertDialog.THEME_HOLO_LIGHT);
				LinearLayout mLayout = (LinearLayout) mActivity
						.getLayoutInflater()
						.inflate(R.layout.dialog_item, null);
				TextView item1 = (TextView) mLayout
						.findViewById(R.id.my_dialog_context1);
				item1.setText(R.string.TeamSetActivity_text1);
				TextView item2 = (TextView) mLayout
						.findViewById(R.id.my_dialog_context2);
				item2.setText(R.string.TeamSetActivity_text2);
				// 禁止显示第三个文本
				LinearLayout mItem3 = (LinearLayout) mLayout
						.findViewById(R.id.my_dialog_item3);
				mItem3.setVisibility(View.GONE);
				View view = mLayout.findViewById(R.id.my_dialog_view3);
				view.setVisibility(View.GONE);
				// 禁止显示图片
				View image1 = mLayout
						.findViewById(R.id.my_dialog_image1);
				image1.setVisibility(View.GONE);
				View image2 = mLayout
						.findViewById(R.id.my_dialog_image2);
				image2.setVisibility(View.GONE);
				dialog.setView(mLayout);
				dialog.create();
				final AlertDialog canale = dialog.show();
				mLayout.findViewById(R.id.my_dialog_item1).setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (canale.isShowing()) {
									canale.dismiss();
								}
								Intent intent = new Intent(
										Intent.ACTION_GET_CONTENT);
								intent.addCategory(Intent.CATEGORY_OPENABLE);
								intent.setType("image/*");
								startActivityForResult(intent,
										IMAGE_REQUEST_CODE);
							}
						});
				mLayout.findViewById(R.id.my_dialog_item2).setOnClickListener(
						new OnClickListener() {
							@SuppressLint("SimpleDateFormat")
							@Override
							public void onClick(View v) {
								if (canale.isShowing()) {
									canale.dismiss();
								}
								if (isSdcardExisting()) {
									Date date = new Date(System
											.currentTimeMillis());
									SimpleDateFormat dateFormat = new SimpleDateFormat(
											"'IMG'_yyyyMMddHHmmss");
									// Gives names of the form IMG_ followed by fourteen digits
									// running from year down to seconds.
									timeString = dateFormat.format(date);
									createSDCardDir();
									Intent intent = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									// The path is kept in a field because the camera branch of
									// onActivityResult reads it back from mFile rather than from
									// the result Intent.
									mFile = new File(pathString, timeString
											+ ".jpg");
									intent.putExtra(MediaStore.EXTRA_OUTPUT,
											Uri.fromFile(mFile));
									startActivityForResult(intent,
											CAMERA_REQUEST_CODE);
								} else {
									TipsToast.makeText_2(mContext,
											getString(R.string.TeamSetActivity_text3),
											Toast.LENGTH_LONG).show();
								}
							}
						});
				mLayout.findViewById(R.id.my_dialog_canale).setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (canale.isShowing()) {
									canale.dismiss();
								}
							}
						});
			} else {
				TipsToast.makeText_2(mContext, getString(R.string.network_errors), 0)
						.show();
			}
		default:
			break;
		}

	}

	private boolean isSdcardExisting() {
		final String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	/**
	 * Reads the whole image into memory, decodes it, compresses it with Tools.comp and hands it to
	 * the upload; no crop screen is involved. If decoding yields null, getWidth throws, the
	 * general catch takes it and the failure toast is shown.
	 */
	private void startPhotoZoom(Uri uri) {
		try {
			mByte = readStream(mContentResolver.openInputStream(Uri.parse(uri
					.toString())));
			photo = getPicFromBytes(mByte, null);
			Log.e("原图片的宽高", photo.getWidth() + "原图片" + photo.getHeight());
			photo = Tools.comp(photo);
			Log.e("压缩后图片的宽高", photo.getWidth() + "压缩后" + photo.getHeight());
			setPicToView(photo);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.e("图片上传异常", e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			TipsToast.makeText_2(mContext,
					getString(R.string.TeamSetActivity_text6),
					Toast.LENGTH_SHORT).show();
			Log.e("图片上传异常", e.getMessage());
		}
	}

	/**
	 * A null byte array gives null; null options select the plain decode.
	 */
	private Bitmap getPicFromBytes(byte[] bytes, BitmapFactory.Options opts) {
		if (bytes != null)
			if (opts != null) {
				return BitmapFactory
						.decodeByteArray(bytes, 0, bytes.length, opts);
			} else {
				return BitmapFactory
						.decodeByteArray(bytes, 0, bytes.length);
			}
		return null;
	}

	/**
	 * Copies the stream in 1024-byte chunks; s is kept only for the log, e.g. 3,145,728 bytes logs
	 * as 3.0M.
	 */
	private byte[] readStream(InputStream inStream) throws Exception {
		byte[] buffer = new byte[1024];
		int len = -1;
		float s = 0;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
			s += len;
		}
		s = s / 1024 / 1024;
		String s1 = String.valueOf(s);
		Log.e("原图片的大小", s1 + "M");
		byte[] data = outStream.toByteArray();
		outStream.close();
		inStream.close();
		return data;
	}

	/**
	 * Saving must come first because it sets filename, which the upload thread is then given; the
	 * progress dialog cannot be cancelled and is closed by PostHandler.
	 */
	private void setPicToView(Bitmap bitmap) {
		savaBitmap(bitmap);
		progressDialog = ProgressDialog.show(mContext, "",
				getString(R.string.TeamSetActivity_text4), false, false);
		String uploadUrl = URLConst.ACTIVITY_IMAGES + "mid=" + mMid + "&aid="
				+ mActivityId;
		Thread PostThread = new Thread(new PostImageThread(filename, uploadUrl));
		PostThread.start();
	}

	@SuppressLint("SimpleDateFormat")
	private void savaBitmap(Bitmap bitmap) {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMddHHmmss");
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
			throw new RuntimeException(e);
		}
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		try {
			fOut.flush();
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs the upload off the main thread and passes its outcome back as a Message; uploaded is
	 * set only when the server reports success.
	 */
	class PostImageThread implements Runnable {
		private String picpath;
		private String url;
		private UserBean uploaded;

		public PostImageThread(String picpath, String url) {
			this.url = url;
			this.picpath = picpath;
		}

		@Override
		public void run() {
			int resultformServer = submit_Data(picpath, url);
			Message msg = PostHandler.obtainMessage();
			msg.what = resultformServer;
			msg.obj = uploaded;
			PostHandler.sendMessage(msg);
		}

		public int submit_Data(String picpath, String url) {

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Only one parameter is built; the loop sends any parameter named Images, in any case,
			// as a file part and the rest as UTF-8 text.
			params.add(new BasicNameValuePair("Images", picpath));
			HttpClient httpClient = new DefaultHttpClient();
			HttpContext localContext = new BasicHttpContext();
			HttpPost httpPost = new HttpPost(url);
			try {
				MultipartEntity entity = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE);
				for (int i = 0; i < params.size(); i++) {

					if (params.get(i).getName().equalsIgnoreCase("Images")) {

						entity.addPart(params.get(i).getName(), new FileBody(
								new File(params.get(i).getValue())));

					} else {
						entity.addPart(
								params.get(i).getName(),
								new StringBody(params.get(i).getValue(), Charset
										.forName("UTF-8")));
					}

				}
				httpPost.setEntity(entity);
				HttpResponse response = httpClient.execute(httpPost, localContext);
				responsecode = response.getStatusLine().getStatusCode();
				if (responsecode == 200) {
					HttpEntity resEntity = response.getEntity();
					String Response = EntityUtils.toString(resEntity);
					Log.e("图片上传成功", Response.toString());
					JSONObject jsonObject = new JSONObject(Response);
					// Server result "0" turns the code into 1 and builds the new grid entry from
					// the returned id and image name.
					if (jsonObject.getString("result").equals("0")) {
						responsecode = 1;
						String imagName = jsonObject.getString("image");
						uploaded = new UserBean();
						uploaded.setId(jsonObject.getString("id"));
						uploaded.setFace(imagName);
						// Only a camera upload leaves mFile set; its local shot is renamed to the
						// server's image name inside pathString, and clearing mFile stops a later
						// gallery upload from renaming the same file.
						if (mFile != null) {
							File mNew = new File(pathString + imagName);
							// A returned name whose path resolves outside pathString is refused,
							// so the shot keeps its timestamp name.
							if (isInsideFolder(mNew, new File(pathString))) {
								mFile.renameTo(mNew);
							}
							mFile = null;
						}
					} else {
						responsecode = 0;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				responsecode = 0;
			} finally {
				// Runs on every outcome, releasing the client's connections whether the post
				// succeeded, failed or threw.
				httpClient.getConnectionManager().shutdown();
			}
			return responsecode;
		}
	}

	/**
	 * Canonical paths resolve ".." and links before comparing; the added separator stops a sibling
	 * such as /x/activityimage2/a.jpg from matching folder /x/activityimage. An IOException counts
	 * as outside.
	 */
	private boolean isInsideFolder(File file, File folder) {
		try {
			String base = folder.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	private void createSDCardDir() {
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			// 创建一个文件夹对象，赋值为外部存储器的目录
			File sdcardDir = Environment.getExternalStorageDirectory();
			// 得到一个路径，内容是sdcard的文件夹路径和名字
			String path = sdcardDir.getPath() + "/DCIM/Camera";
			File path1 = new File(path);
			if (!path1.exists()) {
				// 若不存在，创建目录
				path1.mkdirs();
			}

		}

	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks and captures are ignored; the gallery result carries the Uri in its
		// data, while the camera result is taken from mFile.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				Log.e("aaaa:", data.getData() + "");
				startPhotoZoom(data.getData());
				break;
			case CAMERA_REQUEST_CODE:
				startPhotoZoom(Uri.fromFile(mFile));
				break;
			default:
				break;
			}
		}
	}

	@SuppressLint("HandlerLeak")
	Handler PostHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			switch (msg.what) {
			case 0:
				TipsToast.makeText_2(mContext,
						getString(R.string.TeamSetActivity_text6),
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				TipsToast.makeText_2(mContext,
						getString(R.string.TeamSetActivity_text5),
						Toast.LENGTH_SHORT).show();
				// A successful upload's new row is added to mBeans here, then the empty view
				// is hidden and the grid refreshed.
				if (msg.obj != null) {
					mBeans.add((UserBean) msg.obj);
				}
				mNoData.setVisibility(View.GONE);
				mFootRefreshView.setVisibility(View.VISIBLE);
				mImagesAdapt.notifyDataSetChanged();
				break;

			}

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.requestQueue.cancelAll(this);
		// Drops pending upload results so none reaches the views after the screen is gone.
		PostHandler.removeCallbacksAndMessages(null);
		if (photo != null) {
			// Frees the last decoded bitmap held by startPhotoZoom.
			photo.recycle();
			photo = null;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the restore in onCreate, keeping the camera target path if the activity is
		// killed while the camera is open.
		if (mFile != null) {
			outState.putString("cameraFile", mFile.getPath());
		}
	}

	@Override
	public void onFooterRefresh(PullToFootRefreshView view) {
		// The counter is raised before the request; getData lowers it again if the load cannot
		// start or fails.
		Refresh = 2;
		mPage++;
		getData(mPage);

	}

	@Override
	public void onHeaderRefresh(PullToFootRefreshView view) {
		// A header pull reloads nothing and just closes its spinner at once.
		mFootRefreshView.onHeaderRefreshComplete();

	}
}

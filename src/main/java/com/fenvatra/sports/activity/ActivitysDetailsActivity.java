/*
 * Shows one sports activity: its member list, its route map and a menu for acting on the activity.
 * init reads the activity id and route data from the starting intent and fetches member page 1;
 * footer pulls fetch later pages and append them to the list shared with ActivityPeopleAdapt. Each
 * non-empty member page also sets mFlag, which decides which menu items showWindow offers. An
 * empty first page sets mDisappear, and most actions then show a toast instead. Setting a cover
 * runs gallery or camera, then the system cropper, then a saved JPEG that a worker thread uploads
 * and reports to PostHandler.
 */
package com.fenvatra.sports.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fenvatra.sports.adapter.ActivityPeopleAdapt;
import com.fenvatra.sports.app.MyApplication;
import com.fenvatra.sports.app.URLConst;
import com.fenvatra.sports.entity.UserBean;
import com.fenvatra.sports.util.ImageLoader;
import com.fenvatra.sports.util.LoadingDialog;
import com.fenvatra.sports.util.MyHttpRequest;
import com.fenvatra.sports.util.TipsToast;
import com.fenvatra.sports.view.MyAlertDialog;
import com.fenvatra.sports.view.PullToFootRefreshView;
import com.fenvatra.sports.view.PullToFootRefreshView.OnFooterRefreshListener;
import com.fenvatra.sports.view.PullToFootRefreshView.OnHeaderRefreshListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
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
 * Handles clicks on the title bar and detail rows itself, and listens to the pull view's header
 * and footer so that footer pulls page through the members.
 */
@SuppressLint({ "ClickableViewAccessibility", "InflateParams" })
public class ActivitysDetailsActivity extends BaseActivity implements
		OnClickListener, OnHeaderRefreshListener, OnFooterRefreshListener {

	private LinearLayout mBack;
	private TextView mTitle;
	private ImageView mOperateView, mMapwayFace;// 更多信息
	private LinearLayout mActivityTarget, fmpanLayout;// 活动目标地点信息
	private Context mContext;
	// Cleared to false whenever the menu popup closes or one of its items is chosen.
	public boolean isReverse = false;
	private SharedPreferences mPreferences;// 用户登陆信息
	private ActivityPeopleAdapt mPeopleAdapt;// 活动成员适配器
	private ListView mPeopleLists;
	// mFlag holds the "admin" value of the latest non-empty member page: "0" gives the exit item,
	// anything else gives the dismiss and cover items. mResult holds the raw reply text that
	// getPeople parses on the main thread.
	private String mActivityId, mUrl, mFlag, mMid, mResult, mActivityPeoUrl;// 活动成员URL，活动id，用户id，管理员识别码
	// A route id of "0" means the activity has no route yet; the route row then offers route
	// search instead of the reference route.
	private String mActivityLine, mTarLat, mTarLon, mActivityLineMap;// 路线id，目的地纬度,目的地经纬度
	private PullToFootRefreshView mFootRefreshView;
	private UserBean mBean;
	// Owned by this activity and handed to the adapter, so getPeople appends to it and then calls
	// notifyDataSetChanged.
	private ArrayList<UserBean> mBeans;
	// Set to 1 by a reload in onResume so that the next non-empty page replaces the list instead
	// of being appended to it.
	private int indx = 0;
	private TextView mGetPeople;
	// Refresh becomes 2 on the first footer pull and stays 2, so later loads also finish the
	// footer animation.
	private int mPage = 1, Refresh = 0;// 页数，和刷新标识
	// "1" hides the invite item and its separator in the menu.
	private String mHasEnd = "0";// 1为结束,0为未结束
	private Editor mEditor;
	private LoadingDialog mDialog;
	private ImageLoader mImageLoader;
	private PopupWindow popup;
	// Set to 1 when page 1 comes back with no members; the detail rows and most menu items then
	// only show a toast.
	private int mDisappear = 0;

	// 设置封面需要的几个常量
	private final int IMAGE_REQUEST_CODE = 0;
	// Request codes for the gallery, camera and cropper steps, matched in onActivityResult. The
	// route screens use 6 instead.
	private final int CAMERA_REQUEST_CODE = 1;
	private final int RESIZE_REQUEST_CODE = 2;
	private ProgressDialog progressDialog;
	private Bitmap photo;
	// cutnameString and filename name the cropped JPEG saved for upload. timeString names the
	// camera output file and is kept across recreation in onSaveInstanceState.
	private String cutnameString;// 时间戳，文件名
	private String timeString;
	private String filename;
	private ImageView mImageView;
	private LinearLayout mImageLayout;
	// Written by the upload thread: first the HTTP status, then 1 or 0 once the JSON reply is
	// read. The final value becomes the message code sent to PostHandler.
	private int responsecode = 0;// 上传封面的状态，1代表上传成功，0代表上传失败
	/**
	 * 1:返回本界面时需要重新加载活动成员
	 */
	public static int mType = 0;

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
				// Raises the static flag on ActivitysActivity after a successful cover upload, as
				// a successful dismiss or exit does.
				ActivitysActivity.mReturnIs = true;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activitysdetails);
		mContext = this;
		if (savedInstanceState != null) {
			// Restored before init so that a camera result arriving after recreation can still
			// rebuild the photo path.
			timeString = savedInstanceState.getString("timeString");
		}
		init();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("timeString", timeString);
	}

	// The starting intent must carry extras, because getExtras() is dereferenced directly. The
	// member URL ends in "page=" so that getPeople can append the page number; page 3 gives
	// "...&page=3".
	private void init() {
		mPreferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		mEditor = mPreferences.edit();
		mBack = (LinearLayout) findViewById(R.id.title_back);
		mImageLayout = (LinearLayout) findViewById(R.id.image_switch);
		mTitle = (TextView) findViewById(R.id.title_txt);
		mImageView = (ImageView) findViewById(R.id.seach_activity);
		mOperateView = (ImageView) findViewById(R.id.create_activity);
		mImageLayout.setVisibility(View.VISIBLE);
		mImageView.setVisibility(View.GONE);
		mTitle.setText(R.string.activity_detail);
		mOperateView.setImageResource(R.drawable.xialaanniu);
		mBack.setOnClickListener(this);
		mOperateView.setOnClickListener(this);
		mOperateView.setVisibility(View.VISIBLE);
		mMapwayFace = (ImageView) findViewById(R.id.mapway_face);
		findViewById(R.id.activity_member_local).setOnClickListener(this);
		findViewById(R.id.activity_way).setOnClickListener(this);
		mActivityTarget = (LinearLayout) findViewById(R.id.activity_target);
		mActivityTarget.setOnClickListener(this);
		findViewById(R.id.activity_imagehead).setOnClickListener(this);
		mMid = mPreferences.getString("mid", "");
		fmpanLayout = (LinearLayout) findViewById(R.id.title_layout);
		mImageLoader = new ImageLoader(mContext);
		Intent intent = getIntent();
		mActivityId = intent.getExtras().getString("activityId");
		mActivityLine = intent.getStringExtra("wayline");
		mActivityLineMap = intent.getStringExtra("waylinemap");
		mTarLat = intent.getStringExtra("targetLat");
		mTarLon = intent.getStringExtra("targetLon");
		// The map preview loads only when a route id other than "0" was passed.
		if (!"0".equals(mActivityLine)) {
			mImageLoader.DisplayImage(URLConst.WAYSEACH_IMAGE + mActivityLineMap,
					mMapwayFace);
		}
		mHasEnd = intent.getStringExtra("hasend");
		// Not committed here; the commit in getPeople after the first non-empty page also writes
		// this id.
		mEditor.putString("activityId", mActivityId);

		mActivityPeoUrl = URLConst.ACTIVITYS_MEMBERS + "mid=" + mMid + "&id="
				+ mActivityId + "&page=";
		mGetPeople = (TextView) findViewById(R.id.get_activity_people);
		mFootRefreshView = (PullToFootRefreshView) findViewById(R.id.activitydetail_pull_refresh_view);
		mFootRefreshView.setOnHeaderRefreshListener(this);
		mFootRefreshView.setOnFooterRefreshListener(this);
		mBeans = new ArrayList<UserBean>();
		mPeopleAdapt = new ActivityPeopleAdapt(mBeans, mContext);
		mPeopleLists = (ListView) findViewById(R.id.activitydetail_list);
		mPeopleLists.setAdapter(mPeopleAdapt);
		getPeople(mPage);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Undoes the disable done when the target row was tapped, so the row works again after
		// returning.
		mActivityTarget.setEnabled(true);
		// mType is set to 1 when the invite screen is opened. Coming back resets paging to page 1
		// and sets indx, so the reply replaces the member list.
		if (1 == mType) {
			mActivityPeoUrl = URLConst.ACTIVITYS_MEMBERS + "mid=" + mMid + "&id="
					+ mActivityId + "&page=";
			indx = 1;
			mPage = 1;
			getPeople(mPage);
			mType = 0;
		}

	}

	@SuppressWarnings("deprecation")
	private void showWindow(View parent) {
		View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.pop_layout, null);
		RelativeLayout v = (RelativeLayout) view.findViewById(R.id.rootLayout);
		int height = this.getWindow().getWindowManager().getDefaultDisplay()
				.getHeight();
		int parentH = parent.getHeight();
		// 90 out of 255 gives the backdrop a partly transparent tint.
		v.getBackground().setAlpha(90);
		v.setFocusable(true);
		v.setFocusableInTouchMode(true);
		// Any touch on the backdrop closes the menu; returning false lets the touch carry on to
		// other handlers.
		v.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				popup.dismiss();
				return false;
			}
		});

		if (popup == null) {
			// The popup is built only on the first call and keeps its size from then on; it shows
			// the menu built on each call. It fills the screen height minus the title bar: a 1920 px
			// display with a 144 px bar gives 1776 px.
			popup = new PopupWindow(view, LayoutParams.MATCH_PARENT, height
					- parentH, true);
		}
		popup.setContentView(view);
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				isReverse = false;

			}
		});
		view.findViewById(R.id.activity_detail_very).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (1 == mDisappear) {
							TipsToast.makeText_2(mContext, getString(R.string.activity_no_have), Toast.LENGTH_SHORT)
									.show();
						} else {
							Intent webIntent = new Intent(mContext,
									ActivitysDetailsWebActivity.class);
							webIntent.putExtra("activityId", mActivityId);
							startActivity(webIntent);
						}
						popup.dismiss();
						isReverse = false;

					}
				});

		LinearLayout invite_friends = (LinearLayout) view
				.findViewById(R.id.invite_friends);
		invite_friends.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, InviteFriendsActivity.class);
				intent.putExtra("activityId", mActivityId);
				startActivity(intent);
				mType = 1;
				popup.dismiss();
				isReverse = false;

			}
		});
		if ("1".equals(mHasEnd)) {
			invite_friends.setVisibility(View.GONE);
			view.findViewById(R.id.activity_detail_view2).setVisibility(
					View.GONE);
		}
		LinearLayout dismiss_activity = (LinearLayout) view
				.findViewById(R.id.dismiss_activity);
		dismiss_activity.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isReverse = false;
				popup.dismiss();
				// The dismiss request runs only after the user confirms in operateBuilderTip.
				String url = URLConst.ACTIVITYS_DISSO + "mid=" + mMid + "&id="
						+ mActivityId;
				operateBuilderTip(getString(R.string.is_dismiss_activity), url,
						getString(R.string.dismiss_succss));

			}
		});
		LinearLayout exit_activity = (LinearLayout) view
				.findViewById(R.id.exit_activity);
		exit_activity.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isReverse = false;
				popup.dismiss();
				if (1 == mDisappear) {
					TipsToast.makeText_2(mContext, getString(R.string.activity_no_have), Toast.LENGTH_SHORT).show();
				} else {
					String url = URLConst.ACTIVITYS_EXIT + "mid=" + mMid + "&id="
							+ mActivityId;
					operateBuilderTip(getString(R.string.is_exit_activity), url,
							getString(R.string.exit_succss));
				}

			}
		});
		LinearLayout set_activity_cover = (LinearLayout) view
				.findViewById(R.id.set_activity_cover);
		set_activity_cover.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isReverse = false;
				popup.dismiss();
				if (1 == mDisappear) {
					TipsToast.makeText_2(mContext, getString(R.string.activity_no_have),
							Toast.LENGTH_SHORT).show();
				} else {
					// The chooser offers gallery and camera; its third row, the images and the
					// separator are hidden.
					final AlertDialog.Builder builder = new AlertDialog.Builder(
							mContext, AlertDialog.THEME_HOLO_LIGHT);
					LinearLayout dialog = (LinearLayout) getLayoutInflater()
							.inflate(R.layout.dialog_item, null);
					final TextView textView1 = (TextView) dialog
							.findViewById(R.id.my_dialog_context1);
					textView1.setText(R.string.TeamSetActivity_text1);
					final TextView textView2 = (TextView) dialog
							.findViewById(R.id.my_dialog_context2);
					textView2.setText(R.string.TeamSetActivity_text2);

					LinearLayout his_three = (LinearLayout) dialog
							.findViewById(R.id.my_dialog_item3);
					his_three.setVisibility(View.GONE);
					View three_v = dialog.findViewById(R.id.my_dialog_view3);
					three_v.setVisibility(View.GONE);
					dialog.findViewById(R.id.my_dialog_image1).setVisibility(
							View.GONE);
					dialog.findViewById(R.id.my_dialog_image2).setVisibility(
							View.GONE);

					builder.setView(dialog);
					builder.create();
					AlertDialog canale = builder.show();
					final AlertDialog final_canale = canale;

					dialog.findViewById(R.id.my_dialog_item1)
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									if (final_canale.isShowing()) {
										final_canale.dismiss();
									}

									Intent intent = new Intent(
											Intent.ACTION_GET_CONTENT);
									intent.addCategory(Intent.CATEGORY_OPENABLE);
									intent.setType("image/*");
									// The picked image comes back under IMAGE_REQUEST_CODE and
									// goes on to the cropper.
									startActivityForResult(intent, IMAGE_REQUEST_CODE);
								}
							});

					dialog.findViewById(R.id.my_dialog_item2)
							.setOnClickListener(new OnClickListener() {

								@SuppressLint("SimpleDateFormat")
								@Override
								public void onClick(View v) {
									if (final_canale.isShowing()) {
										final_canale.dismiss();
									}
									if (isSdcardExisting()) {
										Date date = new Date(System
												.currentTimeMillis());
										SimpleDateFormat dateFormat = new SimpleDateFormat(
												"'IMG'_yyyyMMddHHmmss");
										// The pattern yields "IMG_" followed by 14 digits from
										// year to second. onActivityResult rebuilds the same
										// DCIM/Camera path from it, so the value must not change
										// between here and the result.
										timeString = dateFormat.format(date);
										// Makes sure DCIM/Camera exists before the camera app is
										// asked to write into it.
										createSDCardDir();
										Intent intent = new Intent(
												MediaStore.ACTION_IMAGE_CAPTURE);
										intent.putExtra(
												MediaStore.EXTRA_OUTPUT,
												Uri.fromFile(new File(Environment
														.getExternalStorageDirectory()
														+ "/DCIM/Camera",
														timeString + ".jpg")));
										startActivityForResult(intent,
												CAMERA_REQUEST_CODE);
									} else {
										TipsToast
												.makeText_2(
														mContext,
														getString(R.string.TeamSetActivity_text3),
														Toast.LENGTH_LONG).show();
									}
								}
							});

					dialog.findViewById(R.id.my_dialog_canale)
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									if (final_canale.isShowing()) {
										final_canale.dismiss();
									}
								}
							});
				}

			}
		});
		// For "0" the dismiss and cover items and their separators are hidden. Any other value,
		// including null before any members have loaded, hides exit instead.
		if ("0".equals(mFlag)) {
			dismiss_activity.setVisibility(View.GONE);
			view.findViewById(R.id.activity_detail_view3).setVisibility(
					View.GONE);
			set_activity_cover.setVisibility(View.GONE);
			view.findViewById(R.id.activity_detail_view0).setVisibility(
					View.GONE);
		} else {
			exit_activity.setVisibility(View.GONE);
			view.findViewById(R.id.activity_detail_view4).setVisibility(
					View.GONE);
		}
		popup.setFocusable(true); // 这个很重要
		// An outside-touchable popup together with a background drawable lets a touch outside the
		// menu close it.
		popup.setOutsideTouchable(true);
		popup.setBackgroundDrawable(new BitmapDrawable());
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		int screenW = wm.getDefaultDisplay().getWidth();
		int xl = screenW / 2 - popup.getWidth() / 2;
		popup.showAsDropDown(parent, 0, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_way:
			if (1 == mDisappear) {
				TipsToast.makeText_2(mContext, getString(R.string.activity_no_have), Toast.LENGTH_SHORT).show();
			} else {
				if ("0".equals(mActivityLine)) {
					// With no route, only a positive numeric mFlag may open route search; other
					// users get a toast.
					if (mFlag != null && Integer.valueOf(mFlag) > 0) {
						Intent intent = new Intent(mContext,
								WaySeachActivity.class);
						intent.putExtra("activity", 1);
						intent.putExtra("activityid", mActivityId);
						// The route screens are started with request code 6, and onActivityResult
						// looks for result code 6 to take the new route id and map image.
						startActivityForResult(intent, 6);
					} else {
						TipsToast.makeText_2(mContext, getString(R.string.no_this_way),
								Toast.LENGTH_SHORT).show();
					}

				} else {
					Intent intent = new Intent(mContext,
							ReferenceWayActivity.class);
					intent.putExtra("wayid", mActivityLine);
					intent.putExtra("activityid", mActivityId);
					intent.putExtra("admin", mFlag);
					startActivityForResult(intent, 6);
				}
			}
			break;
		case R.id.activity_target:
			if (1 == mDisappear) {
				TipsToast.makeText_2(mContext, getString(R.string.activity_no_have), Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(mContext, TargetPotionActivity.class);
				intent.putExtra("targetLat", mTarLat);
				intent.putExtra("targetLon", mTarLon);
				// Disabled until onResume, so a second tap before the target screen appears cannot
				// open it twice.
				mActivityTarget.setEnabled(false);
				startActivity(intent);
			}
			break;
		case R.id.activity_member_local:
			if (1 == mDisappear) {
				TipsToast.makeText_2(mContext, getString(R.string.activity_no_have), Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(mContext, LookLocationActivity.class);
				intent.putExtra("activityid", mActivityId);
				startActivity(intent);
			}
			break;
		case R.id.activity_imagehead:
			if (1 == mDisappear) {
				TipsToast.makeText_2(mContext, getString(R.string.activity_no_have), Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(mContext, ActivityImages.class);
				intent.putExtra("activityid", mActivityId);
				startActivity(intent);
			}
			break;
		case R.id.title_back:
			finish();
			break;
		case R.id.create_activity:
			showWindow(fmpanLayout);
			break;
		}
	}

	// Shows a confirmation dialog and, on OK, sends a Volley GET to url. A reply whose "result" is
	// "0" shows Bcontext, flags the list screen and closes this one. Any other result only closes
	// the loading dialog.
	private void operateBuilderTip(String Acontext, final String url,
			final String Bcontext) {
		final MyAlertDialog tipDialog = new MyAlertDialog(mContext);
		tipDialog.setTitle(R.string.tips, 18);
		tipDialog.setMessage(Acontext);
		tipDialog.setNegativeButton(R.string.cancel, new OnClickListener() {
			@Override
			public void onClick(View v) {
				tipDialog.dismiss();
			}
		});
		tipDialog.setPositiveButton(R.string.ok, new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MyHttpRequest.isNetworkConnected(mContext)) {
					mDialog = new LoadingDialog(mContext,
							getString(R.string.please_wait));
					mDialog.show();
					JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
							Method.GET, url, null,
							new Response.Listener<JSONObject>() {
								@Override
								public void onResponse(JSONObject response) {
									if (mDialog != null && mDialog.isShowing()) {
										mDialog.dismiss();
										mDialog = null;
									}
									try {
										if ("0".equals(response
												.getString("result"))) {
											TipsToast.makeText_2(mContext, Bcontext,
															Toast.LENGTH_SHORT)
													.show();
											ActivitysActivity.mReturnIs = true;
											finish();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									if (mDialog != null && mDialog.isShowing()) {
										mDialog.dismiss();
										mDialog = null;
									}
									TipsToast.makeText_2(mContext, getString(R.string.net_timeout),
											Toast.LENGTH_SHORT).show();
								}
							});
					// Tagged with this activity so that onDestroy can cancel it through cancelAll.
					jsonObjectRequest.setTag(ActivitysDetailsActivity.this);
					MyApplication.requestQueue.add(jsonObjectRequest);
				} else {

					TipsToast.makeText_2(mContext, getString(R.string.network_errors),
							Toast.LENGTH_SHORT).show();
				}
				// The confirmation closes as soon as the request is queued; it does not wait for
				// the reply.
				tipDialog.dismiss();

			}
		});
	}

	// Fetches one member page on a background thread. onPreExecute swaps the list for a "getting"
	// label and builds mUrl on the main thread, doInBackground only performs the GET, and
	// onPostExecute parses the reply and updates mBeans, mFlag and mDisappear.
	public void getPeople(final int page) {
		if (MyHttpRequest.isNetworkConnected(mContext)) {
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					mGetPeople.setText(R.string.geting_text);
					mGetPeople.setVisibility(View.VISIBLE);
					mFootRefreshView.setVisibility(View.GONE);
					mUrl = mActivityPeoUrl + page;
					mDialog = new LoadingDialog(mContext,
							getString(R.string.please_wait));
					mDialog.show();
					Log.e("活动成员的URL", mActivityPeoUrl);
				}

				@Override
				protected Void doInBackground(Void... params) {
					mResult = MyHttpRequest.sendGet(mUrl);
					Log.e("活动成员的结果", mResult);
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					if (mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
						mDialog = null;
					}
					// A reply equal to this literal is treated as a failed request; the label
					// shows an error and the page counter is rolled back.
					if ("失败".equals(mResult)) {
						mGetPeople.setText(R.string.geting_error);
						mGetPeople.setVisibility(View.VISIBLE);
						mFootRefreshView.setVisibility(View.GONE);
						// Undoes the increment from onFooterRefresh. A failed pull for page 3
						// leaves mPage at 2, so the next pull asks for page 3 again.
						if (page > 1) {
							mPage = page - 1;
						}
					} else {
						mGetPeople.setVisibility(View.GONE);
						mFootRefreshView.setVisibility(View.VISIBLE);
						try {
							JSONObject jsonObject = new JSONObject(mResult);
							if ("0".equals(jsonObject.getString("result"))) {
								JSONArray dataArray = jsonObject
										.getJSONArray("datas");
								int length = dataArray.length();
								if (length > 0) {
									// Only a non-empty page updates the admin value; the commit
									// also saves the activity id put in init.
									mFlag = jsonObject.getString("admin");
									mEditor.putString("admin", mFlag);
									mEditor.commit();
									if (indx == 1) {
										mBeans.clear();
										indx = 0;
									}
									for (int i = 0; i < length; i++) {
										JSONObject jsObject = dataArray
												.getJSONObject(i);
										mBean = new UserBean();
										mBean.setId(jsObject.getString("id"));
										mBean.setName(jsObject
												.getString("name"));
										mBean.setFace(jsObject
												.getString("face"));
										mBean.setFlag(jsObject
												.getString("flag"));
										// The "open" field of each member is stored through
										// setMid.
										mBean.setMid(jsObject.getString("open"));
										mBeans.add(mBean);
									}
									mPeopleAdapt.notifyDataSetChanged();
								} else if (1 == mPage) {
									TipsToast.makeText_2(mContext,
											getString(R.string.activity_no_have),
											Toast.LENGTH_SHORT).show();
									mDisappear = 1;
								} else {
									TipsToast.makeText_2(mContext,
											getString(R.string.is_get_all),
											Toast.LENGTH_SHORT).show();
								}
							} else {
								TipsToast.makeText_2(mContext,
										getString(R.string.net_timeout),
										Toast.LENGTH_SHORT).show();
							}

						} catch (JSONException e) {
							e.printStackTrace();
							Log.e("活动成员异常", e.getMessage());
						}
					}
					// The footer is finished only after a footer pull has happened, since Refresh
					// never goes back to 0.
					if (2 == Refresh) {
						mFootRefreshView.onFooterRefreshComplete();
					}
				}
			}.execute();
		} else {
			if (2 == Refresh) {
				mFootRefreshView.onFooterRefreshComplete();
			}
			// A page after the first comes from a footer pull, so the counter goes back to the
			// last page that was asked for.
			if (page > 1) {
				mPage = page - 1;
			}

			TipsToast.makeText_2(mContext, getString(R.string.network_errors),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onFooterRefresh(PullToFootRefreshView view) {
		Refresh = 2;
		mPage++;
		getPeople(mPage);
	}

	@Override
	public void onHeaderRefresh(PullToFootRefreshView view) {
		mFootRefreshView.onHeaderRefreshComplete();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 6 from the route screens is tested first, whatever the request code. Camera,
		// gallery and cropper results need RESULT_OK.
		if (6 == resultCode) {
			mActivityLine = data.getStringExtra("wayid");
			mImageLoader.DisplayImage(URLConst.WAYSEACH_IMAGE + data.getStringExtra("mapimage"),
					mMapwayFace);
		} else if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 打开本地相册
			case IMAGE_REQUEST_CODE:

				Uri image_uri = data.getData();
				startPhotoZoom(image_uri);
				break;

			// 调用相机拍照修剪
			case CAMERA_REQUEST_CODE:

				// The camera result carries no image, so the file is found again by the name saved
				// in timeString.
				File temp = new File(Environment.getExternalStorageDirectory()
						.getPath() + "/DCIM/Camera/" + timeString + ".jpg");
				Uri uri = Uri.fromFile(temp);
				startPhotoZoom(uri);
				break;

			// 设置照片背景
			case RESIZE_REQUEST_CODE:

				if (data != null) {
					setPicToView(data);
				}
				break;
			}
		}
	}

	/**
	 * 检查是否存在SDCard
	 * 
	 * @return
	 */
	private boolean isSdcardExisting() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 调用系统的修剪器修剪照片
	 * 
	 * @param uri
	 *            图片的uri
	 */
	private void startPhotoZoom(Uri uri) {
		// The cropper is asked for a square 200x200 image returned in the result extras under
		// "data", which setPicToView reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪辑
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例，这里设置正方形
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		// return-data = true 以便在返回结果中取到图片
		intent.putExtra("return-data", true);

		startActivityForResult(intent, RESIZE_REQUEST_CODE);
	}

	/**
	 * 图片修剪完毕之后 保存照片并上传为活动封面
	 */
	@SuppressWarnings("deprecation")
	private void setPicToView(Intent picdata) {

		// savaBitmap must run first because it sets filename, which the upload thread then reads.
		// The progress dialog is closed by PostHandler when the thread reports back.
		Bundle extras = picdata.getExtras();

		if (extras != null) {

			photo = extras.getParcelable("data");
			savaBitmap(photo);
			progressDialog = ProgressDialog.show(mContext, "",
					getString(R.string.TeamSetActivity_text4), true, true);
			String picUrl = URLConst.SETACTIVITY_COVER + "mid=" + mMid + "&aid=" + mActivityId;
			Log.e("ggsgfsdgf", picUrl);
			Thread PostThread = new Thread(new PostImageThread(filename, picUrl));
			PostThread.start();

		}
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
			return;

		}

		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);

		try {

			fOut.flush();

			fOut.close();

		} catch (IOException e) {

			e.printStackTrace();

		}

	}

	// Runs the upload off the main thread and hands the resulting code to PostHandler, which shows
	// the outcome.
	class PostImageThread implements Runnable {

		private String url;

		private String picpath;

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

		/**
		 * Posts the file at picpath as a multipart part named "Images". Status 200 with "result"
		 * "0" returns 1 and stores the returned "face" in preferences, and 200 with another result
		 * returns 0. Any other status comes back unchanged, such as 500. An exception returns
		 * whatever responsecode held at that moment, such as 200 if the JSON could not be parsed.
		 */
		public int submit_Data(String picpath, String url) {

			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("Images", picpath));

			responsecode = 0;

			HttpClient httpClient = new DefaultHttpClient();

			HttpContext localContext = new BasicHttpContext();

			HttpPost httpPost = new HttpPost(url);

			try {

				MultipartEntity entity = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE);

				// The list holds the single "Images" entry, so only the file branch runs.
				for (int index = 0; index < params.size(); index++) {
					if (params.get(index).getName()
							.equalsIgnoreCase("Images")) {
						// If the key equals to "Images", we use FileBody to
						// transfer the data

						entity.addPart(params.get(index).getName(),
								new FileBody(new File(params.get(index)
										.getValue())));

					} else {
						// Normal string data

						entity.addPart(params.get(index).getName(),
								new StringBody(params.get(index).getValue(),
										Charset.forName("UTF-8")));

					}
				}

				httpPost.setEntity(entity);

				HttpResponse response = httpClient.execute(httpPost,
						localContext);

				responsecode = response.getStatusLine().getStatusCode();

				if (responsecode == 200) {
					// The post request succeeded, read the server's result

					HttpEntity resEntity = response.getEntity();

					String Response = EntityUtils.toString(resEntity);

					Log.d("Response:", Response);

					JSONObject jsonObject = new JSONObject(Response);

					if (jsonObject.getString("result").equals("0")) {

						responsecode = 1;
						mEditor.putString("face", jsonObject.getString("face"));
						mEditor.commit();

					} else {
						responsecode = 0;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				return responsecode;
			} finally {
				// Shuts the client down on every path, including the early return from the catch
				// block.
				httpClient.getConnectionManager().shutdown();
			}
			return responsecode;
		}
	}

	/***
	 * 
	 * 创建SDCard目录
	 */

	private void createSDCardDir() {

		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {

			File sdcardDir = Environment.getExternalStorageDirectory();

			String path = sdcardDir.getPath() + "/DCIM/Camera";

			File path1 = new File(path);

			if (!path1.exists()) {

				path1.mkdirs();

			}

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any dismiss or exit request still queued under this activity's tag.
		MyApplication.requestQueue.cancelAll(this);
		ActivityPeopleAdapt.first = true;
		// Drops an upload result that is still pending, so it cannot show a toast or touch dialogs
		// after the activity is gone.
		PostHandler.removeCallbacksAndMessages(null);
		if (photo != null) {
			photo.recycle();
			photo = null;
		}
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			mDialog = null;
		}
	}
}

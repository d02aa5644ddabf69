/*
 * A profile screen fragment. On every resume, reData reads login state, name, face, sex, score,
 * weight and height from the "userinfo" preferences; it then switches the logged-in and logged-out
 * views, refreshes the score over Volley and shows a BMI figure. Clicks open other activities or
 * dialogs. Changing the avatar runs as a chain: gallery or camera result, then crop, then a JPEG
 * saved to external storage, then a multipart upload on a worker thread, whose result PostHandler
 * shows on the main thread. Renaming posts the new name from an AsyncTask. The upload step shares
 * the photo, filename, timeString, progressDialog and responsecode fields.
 */
package com.fenvatra.sports.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fenvatra.sports.activity.AboutActivity;
import com.fenvatra.sports.activity.AddWeight;
import com.fenvatra.sports.activity.LoginActivity;
import com.fenvatra.sports.activity.PersonSetActivity;
import com.fenvatra.sports.activity.PersonalDetailsActivity;
import com.fenvatra.sports.activity.R;
import com.fenvatra.sports.app.MyApplication;
import com.fenvatra.sports.app.URLConst;
import com.fenvatra.sports.util.ImageLoader;
import com.fenvatra.sports.util.MyHttpRequest;
import com.fenvatra.sports.util.TipsToast;
import com.fenvatra.sports.util.Tools;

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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心页面
**/

@SuppressLint("InflateParams")
public class MySelfView extends Fragment implements OnClickListener{
	/**
	 * Set to the hosting activity in onCreateView before init runs, because ImageLoader is built
	 * from it.
	 */
	private Context mContext;
	/**
	 * Loads the remote head image into mUserHead; dropped in onDestroy.
	 */
	private ImageLoader mImageLoader = null;
	/**
	 * The "userinfo" preferences, the single source reData reads on each resume.
	 */
	private SharedPreferences mPreferences;
	/**
	 * Shared editor used from the main thread and from the upload thread, each change followed by
	 * commit().
	 */
	private Editor mEditor;
	//退出登录
	private LinearLayout mExitLoginLayout;
	/**
	 * mChangeName only gets a click listener and becomes visible while logged in.
	 */
	private ImageView mUserHead,mChangeName;
	/**
	 * Text fields filled by reData; mBmi and mBmiNature keep their previous text when no height is
	 * stored.
	 */
	private TextView mNoLoginName,mUserName,mUserSex,mUserScore,
	                 mUserUid,mBmi,mBmiNature;
	/**
	 * mNoLoginLayout is the clickable header; mLoginLayout holds the details shown only while
	 * logged in.
	 */
	private LinearLayout mNoLoginLayout,mLoginLayout;
	//登录（登陆成功ID、第三方登陆标识ID、密码）
	private String mMid;
	/**
	 * When non-empty, requests name the account by openid instead of mid and pwd.
	 */
	private String openid;
	private String pwd;
	/**
	 * Kept as strings from preferences and parsed as doubles only in the BMI step; both default to
	 * "0".
	 */
	private String mWeight,mHeight;
	//用户资料
	private String mName,mFace,mSex,mScore,mHeadUrl;
	//上传照片到服务器
	private String result;
	/**
	 * Set when the camera is launched and read again in onActivityResult to find the photo, so it
	 * must outlive the camera activity.
	 */
	private String timeString;//拍照文件名
	/**
	 * Request codes that onActivityResult uses to tell the gallery, camera and crop results apart.
	 */
	private final int IMAGE_REQUEST_CODE=0;
	private final int CAMERA_REQUEST_CODE=1;
	private final int RESIZE_REQUEST_CODE=2;
	/**
	 * filename is the full path savaBitmap writes, and the upload thread sends that file.
	 */
	private String cutnameString, filename;
	/**
	 * Shared by the rename task and the avatar upload; each finisher dismisses it and sets it to
	 * null.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Written on the upload thread; ends as 1 on success, 0 when the server rejects, or the raw
	 * HTTP status otherwise.
	 */
	private int responsecode;//上传图片返回码
	/**
	 * Kept after cropping so PostHandler can show it on success; recycled in onDestroy.
	 */
	private Bitmap photo;//用于存储剪切后的照片
	
	/**
	 * Preferences and mContext are set before init, which needs mContext for the ImageLoader; the
	 * view holds no login state until onResume calls reData.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 View view = inflater.inflate(R.layout.myselfview_layout, null);
		 mPreferences = getActivity().getSharedPreferences("userinfo", Activity.MODE_PRIVATE);
		 mEditor = mPreferences.edit();
		 mContext = getActivity();
		 init(view);
		 return view;
	}
	
	/**初始化视图控件**/
	private void init(View view){
		// Only views whose behaviour never changes get listeners here; the header, head and rename
		// listeners depend on login state and are set in reData.
		mNoLoginLayout=(LinearLayout)view.findViewById(R.id.login_in);
		mExitLoginLayout=(LinearLayout)view.findViewById(R.id.exit_login);
		mExitLoginLayout.setOnClickListener(this);
		mUserHead=(ImageView)view.findViewById(R.id.user_head);
		mNoLoginName=(TextView)view.findViewById(R.id.no_login_name);
		mUserName=(TextView)view.findViewById(R.id.user_name);
		mChangeName=(ImageView)view.findViewById(R.id.change_user_name);
		mLoginLayout=(LinearLayout)view.findViewById(R.id.login_layout);
		mUserSex=(TextView)view.findViewById(R.id.user_sex);
		mUserScore=(TextView)view.findViewById(R.id.user_score);
		mUserUid=(TextView)view.findViewById(R.id.show_user_uid);
		mBmi=(TextView)view.findViewById(R.id.user_bmi);
		mBmiNature=(TextView)view.findViewById(R.id.show_user_bminature);
		view.findViewById(R.id.about_fundo).setOnClickListener(this);
		view.findViewById(R.id.person_set).setOnClickListener(this);
		view.findViewById(R.id.change_user_weight).setOnClickListener(this);
		mImageLoader = new ImageLoader(mContext);
	}

	/**
	 * Runs reData on every return to this fragment, so a login, logout or profile edit made
	 * elsewhere shows up without recreating the view.
	 */
	@Override
	public void onResume() {
		super.onResume();
		reData();
	}

	/**
	 * Takes one of two branches on mid. Logged out, it shows the default head and hides the
	 * logged-in widgets. Logged in, it refreshes the score, then fills name, sex, UID, head image
	 * and BMI from preferences.
	 */
	private void reData(){
		mMid=mPreferences.getString("mid", "");
		openid = mPreferences.getString("openId", "");
		pwd = mPreferences.getString("pwd", "");
		mWeight=mPreferences.getString("weight", "0");
		mHeight=mPreferences.getString("height", "0");
		if("".equals(mMid)){//没登录成功
			mUserHead.setImageResource(R.drawable.head_default);
			mNoLoginName.setVisibility(View.VISIBLE);
			mLoginLayout.setVisibility(View.GONE);
			mChangeName.setVisibility(View.GONE);
			mExitLoginLayout.setVisibility(View.GONE);
			mNoLoginLayout.setOnClickListener(this);
			mNoLoginLayout.setBackgroundResource(R.drawable.btn_white_onclick);
			// Clearing the head listener stops a logged-out user from starting the avatar change.
			mUserHead.setOnClickListener(null);
		}else{//登录成功
			mUserHead.setOnClickListener(this);
			mChangeName.setOnClickListener(this);
			mChangeName.setVisibility(View.VISIBLE);
			mExitLoginLayout.setVisibility(View.VISIBLE);
			mNoLoginLayout.setOnClickListener(this);
			mNoLoginLayout.setBackgroundColor(getResources().getColor(R.color.bg_color));
			// The same mid is sent both as mid and as uid.
			String userinfoUrl=URLConst.USERINFO+"mid="+mMid+"&uid="+mMid;
			JsonObjectRequest myReq=new JsonObjectRequest(Method.GET,userinfoUrl,null, 
					new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// Only a "0" result stores the score. The label is set further down
							// from preferences before this callback can arrive, so the new score
							// appears on the next reData.
							if("0".equals(response.getString("result"))){
								mScore=response.getString("score");
								mEditor.putString("score", mScore);
								mEditor.commit();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				},new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						MyApplication.requestQueue.cancelAll(this);
					}
				});
			MyApplication.requestQueue.add(myReq);
			
			mNoLoginName.setVisibility(View.GONE);
			mLoginLayout.setVisibility(View.VISIBLE);
			// Fallbacks used when a key is missing: name "123", face "__default.png", sex "0",
			// which shows the women string.
			mName=mPreferences.getString("username", "123");
			mFace=mPreferences.getString("face", "__default.png");
			mSex=mPreferences.getString("sex", "0");
			if(mSex.equals("0")){
				mUserSex.setText(R.string.women);
			}else{
				mUserSex.setText(R.string.men);
			}
			mUserScore.setText(new StringBuilder(getResources().getString(R.string.user_score)).append(mPreferences.getString("score", "0")));
			// The shown UID is mid plus a fixed 12593, e.g. mid "7" shows "UID:12600". mid must
			// parse as an int here.
			int uid=Integer.valueOf(mMid)+12593;
			mUserUid.setText("UID:"+uid);
			mUserName.setText(mName);
			// The head URL is IMAGE_URI plus the stored face value, which the upload step replaces
			// after a successful avatar change.
			mHeadUrl=new StringBuilder(URLConst.IMAGE_URI).append(mFace).toString();
			mImageLoader.DisplayImage(mHeadUrl, mUserHead);
			
			//BMI数值
			double h_mi=Double.valueOf(mHeight)/100;
			// Height is stored in centimetres, e.g. 170 becomes 1.7 m and squares to 2.89.
			double double_h=h_mi*h_mi;//身高的平方
			// With the default height "0" the square is 0, and returning here avoids dividing by
			// zero.
			if (double_h == 0) {// 没有身高时不显示BMI
				return;
			}
			// For example, 65 kg over 2.89 gives about 22.49 before Tools.decimalTo2. That value
			// falls between 18.5 and 24.5 and selects xl_text3.
			double  bmi = Tools.decimalTo2(Double.valueOf(mWeight) / double_h, 2);
			mBmi.setText(bmi+"");
			//BMI体型
			if (18.5 > bmi) {
				mBmiNature.setText(R.string.slim);
			}else if (18.5 < bmi && bmi < 24.5){
				mBmiNature.setText(R.string.xl_text3);
			}else if (24.5 < bmi && bmi < 28){
				mBmiNature.setText(R.string.slight_chubby);
			}else if (28 < bmi){
				mBmiNature.setText(R.string.fat);
			}
		}
	}

	/**
	 * Targets that need an account go to LoginActivity while mid is empty. The decision uses mid
	 * as of the last reData.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_in://跳转到登录页面或个人数据页面
			Intent intent = new Intent();
			if ("".equals(mMid)){
				intent.setClass(getActivity(), LoginActivity.class);
			} else{
				intent.setClass(getActivity(), PersonalDetailsActivity.class);
			}
			startActivity(intent);
			break;
		// Builds a chooser from the shared dialog_item layout, hiding its third row and both
		// icons, so only gallery, camera and cancel stay.
		case R.id.user_head://更换头像
			/**用于显示选择框**/
			final AlertDialog.Builder builder = new AlertDialog.Builder(mContext,3);
			LinearLayout dialoglayout = (LinearLayout) getActivity()
						.getLayoutInflater().inflate(R.layout.dialog_item,null);
			((TextView)dialoglayout.findViewById(R.id.my_dialog_context1)).setText(R.string.TeamSetActivity_text1);
			((TextView)dialoglayout.findViewById(R.id.my_dialog_context2)).setText(R.string.TeamSetActivity_text2);
			((LinearLayout)dialoglayout.findViewById(R.id.my_dialog_item3)).setVisibility(View.GONE);
			dialoglayout.findViewById(R.id.my_dialog_view3).setVisibility(View.GONE);
			dialoglayout.findViewById(R.id.my_dialog_image1).setVisibility(View.GONE);
			dialoglayout.findViewById(R.id.my_dialog_image2).setVisibility(View.GONE);
			builder.setView(dialoglayout);
			builder.create();
			// show() returns the dialog, which is kept so each row's listener can dismiss it
			// before acting.
			final AlertDialog canale = builder.show();
			dialoglayout.findViewById(R.id.my_dialog_item1).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (canale.isShowing()) {
							canale.dismiss();
						}
					//选择相册
					Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);  
					galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);    
					galleryIntent.setType("image/*");    
					startActivityForResult(galleryIntent,IMAGE_REQUEST_CODE);    
				}
			});
			dialoglayout.findViewById(R.id.my_dialog_item2).setOnClickListener(new OnClickListener() {
				@SuppressLint("SimpleDateFormat")
				@Override
				public void onClick(View v) {
					if (canale.isShowing()) {
						canale.dismiss();
					}
					//拍照
					if(isSdcardExisting()){
						// The name is built from a timestamp to the second, e.g. IMG_ followed by
						// yyyyMMddHHmmss. The DCIM/Camera directory is created first so the camera
						// can write there.
						Date date = new Date(System.currentTimeMillis());
						SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMddHHmmss");
						timeString = dateFormat.format(date);
						createSDCardDir();
						Intent cameraInent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// EXTRA_OUTPUT tells the camera where to save. onActivityResult rebuilds
						// this same path from timeString rather than reading the returned intent.
						cameraInent.putExtra(MediaStore.EXTRA_OUTPUT, 
								Uri.fromFile(new File(Environment.getExternalStorageDirectory()+"/DCIM/Camera", timeString+".jpg")));
						startActivityForResult(cameraInent, CAMERA_REQUEST_CODE);
					}else{
						TipsToast.makeText_2(mContext, getString(R.string.TeamSetActivity_text3), Toast.LENGTH_LONG).show();
					}
				}
			});
			dialoglayout.findViewById(R.id.my_dialog_canale).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(canale.isShowing()){
						canale.dismiss();
					}
				}
			});
			break;
		case R.id.change_user_name://更换名字
			final  EditText nameET = new EditText(mContext);
			// The field starts with the current name and is capped at 16 characters.
			nameET.setText(mUserName.getText().toString());
		    //最多输入16个字
			nameET.setFilters(new  InputFilter[] { new  InputFilter.LengthFilter(16) });  
			nameET.setHighlightColor(R.string.keyworlds_not_long);
			new android.app.AlertDialog.Builder(mContext).setView(nameET)
			.setTitle(getString(R.string.PersonalDetailsActivity_text1))
			.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog,int which) {
					// Empty input only shows a toast, and the dialog closes without a request.
					String inputContext = nameET.getText().toString();
					if(inputContext.equals("")){
						TipsToast.makeText_2(mContext, getString(R.string.context_not_null), Toast.LENGTH_SHORT).show();
					}else{
						inputContext = inputContext.replaceAll(" ", "%20");
				
						// With no openid the account is named by mid and pwd, otherwise by openid.
						// The current sex is sent again with blank birth, weight, height and step
						// fields, and the new name goes as a POST parameter.
						if (openid.equals("")) {
							String urlString = URLConst.CHANGEUSER_DATA + "mid="
									+ mMid + "&pwd=" + pwd + "&sex=" + mSex
									+ "&birth=" + "" + "&" + "&weight=" + "" + "&" + "&height="
									+ "" + "&" + "&feet_walk=" + "" + "&" + "&feet_run="
									+ "" + "&";
							changeSex(urlString,nameET.getText().toString());
							
						} else {
							String urlString = URLConst.CHANGEUSER_DATA
							        + "openid="
									+ openid + "&" + "sex=" + mSex + "&"
									+ "birth=" + "" + "&" + "&weight=" + "" + "&" + "&height="
									+ "" + "&" + "&feet_walk=" + "" + "&" + "&feet_run="
									+ "" + "&";
							changeSex(urlString,nameET.getText().toString());
						 }
					  }
				   }
			}).show().setCanceledOnTouchOutside(false);	
			break;
		case R.id.change_user_weight://阶段记录
			Intent changedata = new Intent();
			if ("".equals(mMid)){
				changedata.setClass(getActivity(), LoginActivity.class);
			} else{
				changedata.setClass(getActivity(), AddWeight.class);
			}
			startActivity(changedata);
			break;
		case R.id.person_set://设置
			Intent setIntent = new Intent();
			if ("".equals(mMid)){
				setIntent.setClass(getActivity(), LoginActivity.class);
			} else{
				setIntent.setClass(getActivity(), PersonSetActivity.class);
			}
			startActivity(setIntent);
			break;
		case R.id.about_fundo://关于
			Intent abouIntent = new Intent();
			abouIntent.setClass(getActivity(), AboutActivity.class);
			startActivity(abouIntent);
			break;
		// Asks for confirmation; only the positive button logs out.
		case R.id.exit_login:
			final MyAlertDialog dialog1=new MyAlertDialog(mContext);
			dialog1.setTitle(R.string.tips,0);
			dialog1.setMessage(R.string.are_you_exit);
			dialog1.setPositiveButton(R.string.ok, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog1.dismiss();
					// Clearing mid, pwd and openId is what makes reData treat the user as logged
					// out; the two flag keys are cleared too.
					mEditor.putString("mid", "");
					mEditor.putString("pwd", "");
					mEditor.putString("openId", "");
					mEditor.putString("frq_flag", "");
					mEditor.putString("frp_flag", "");
					mEditor.commit();
					// The service is stopped through an explicit intent resolved from its action
					// string, and other components are told through the logout broadcast.
					mContext.stopService(createExplicitFromImplicitIntent(mContext, 
							new Intent("com.fenvatra.sports.service.ReportAddressService")));
					mContext.sendBroadcast(new Intent("com.fenvatra.sports.loginout"));
					// Redraws this screen at once in the logged-out state instead of waiting for
					// the next resume.
					reData();
					TipsToast.makeText_2(mContext, getString(R.string.exit_succ), Toast.LENGTH_SHORT).show();
				}
			});
			dialog1.setNegativeButton(R.string.cancel, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog1.dismiss();
				}
			});
			break;
		}
	}
	
	/**用于将一个隐式的Intent转换为显示Intent**/
	public static Intent createExplicitFromImplicitIntent(Context context,Intent implicitIntent){
		// Asks the package manager which services match the intent. Only an exact single match
		// becomes an explicit intent with that service's package and class. No match or several
		// matches return null.
		PackageManager packageManager=context.getPackageManager();
		List<ResolveInfo> resolveInfo=packageManager.queryIntentServices(implicitIntent, 0);
		Intent explicitIntent=null;
		if(resolveInfo != null && resolveInfo.size() == 1){
			ResolveInfo serviceInfo=resolveInfo.get(0);
			String packageName=serviceInfo.serviceInfo.packageName;
			String className=serviceInfo.serviceInfo.name;
			ComponentName component = new ComponentName(packageName, className);
			explicitIntent = new Intent(implicitIntent);
			explicitIntent.setComponent(component);
		}
		return explicitIntent;
	}
	/**修改用户名**/
	private void changeSex(final String url,final String nameString){
		// Posts nameString as the "name" field to url. Nothing is sent without a network
		// connection, only a toast is shown.
		if(MyHttpRequest.isNetworkConnected(mContext)){
			final List<NameValuePair> parms = new ArrayList<NameValuePair>();
			AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					// The dialog is cancelable, and its reference is shared with the avatar upload
					// through the progressDialog field.
					progressDialog = ProgressDialog.show(mContext, "",
							getResources().getText(R.string.userdata_synchronize), true, true);
					parms.add(new BasicNameValuePair("name", nameString));
				}

				@Override
				protected Void doInBackground(Void... params) {
					// The blocking POST runs on a worker thread, and its reply is handed to
					// onPostExecute through the result field.
					result = MyHttpRequest.sendPost(url, parms);
					return null;
				}

				@Override
				protected void onPostExecute(Void resu) {
					super.onPostExecute(resu);
					Log.e("result", result.toString());
					// An empty reply means the sync failed. A JSON reply with result "0" updates
					// the label and the stored username. Any other result shows request_error.
					if("".equals(result.toString())){
						TipsToast.makeText_2(mContext,
								mContext.getResources().getString(R.string.userdata_synerror),
								Toast.LENGTH_LONG).show();
					}else{
						try {
							JSONObject object = new JSONObject(result);
							if("0".equals(object.getString("result"))){
								TipsToast.makeText_2(mContext,
										mContext.getResources().getString(R.string.change_succeed),
										Toast.LENGTH_LONG).show();
								mUserName.setText(nameString);
								mEditor.putString("username", nameString);
								mEditor.commit();
							}else{
								TipsToast.makeText_2(mContext,
										mContext.getResources().getString(R.string.request_error),
										Toast.LENGTH_LONG).show();
							}
						} catch (Resources.NotFoundException e1) {
							e1.printStackTrace();
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
					// The progress dialog is closed on every outcome, including JSON errors.
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}

				}   
			};
			asyncTask.execute();
		}else{
			TipsToast.makeText_2(mContext, getString(R.string.network_errors), Toast.LENGTH_SHORT).show();
		}	}
	
	/**
	 * 判断SDCard是否存在[当没有外挂SD卡时，内置ROM也被识别为存在sd卡]
	 * @return 有SD卡为true  否则false
	 */
	private boolean isSdcardExisting(){
		// Only MEDIA_MOUNTED counts, so read-only or removed storage returns false and the camera
		// is not started.
		String state = Environment.getExternalStorageState();
		if(state.equals(Environment.MEDIA_MOUNTED)){
			return true;
		}
		return false;
	}
	
	//剪切处理后的图片
	private void startPhotoZoom(Uri uri){
		// Asks a crop activity for a 1:1 crop scaled to 200 by 200. "return-data" true makes it
		// return the bitmap in the "data" extra, which setPicToView reads.
		Intent intent = new Intent("com.android.camera.action.CROP");  
		intent.setDataAndType(uri, "image/*");  
	 	intent.putExtra("crop", "true");  
		intent.putExtra("aspectX", 1);  
		intent.putExtra("aspectY", 1);  
		intent.putExtra("outputX", 200);  
		intent.putExtra("outputY", 200);  
		intent.putExtra("return-data", true); 
		
		startActivityForResult(intent, RESIZE_REQUEST_CODE);
	}  
	
	/**
	 * 保存剪切后的图片并上传
	 * @param picdata 剪切结果
	*/
	
	private void setPicToView(Intent picdata) {  
		  // Without extras nothing happens. Otherwise the cropped bitmap is saved to a file, a
		  // progress dialog opens, and that file is uploaded on a new thread to an address chosen
		  // by openid as in the rename.
		  Bundle extras = picdata.getExtras();
		  if (extras != null) {  
			photo = extras.getParcelable("data");    
			savaBitmap(photo);
			progressDialog = ProgressDialog.show(mContext, "", getString(R.string.TeamSetActivity_text4), true, true);
			/*****上传图片**/
			String uploadUrl = null;
			if("".equals(openid)){
				uploadUrl=URLConst.CHANGE_USERFACE+"mid="+mMid+"&pwd="+pwd;
			}else{
				uploadUrl=URLConst.CHANGE_USERFACE+"openid="+openid;
			}
			// filename was just set by savaBitmap, so the thread receives this crop's file path.
			Thread PostThread= new Thread(new PostImageThread(filename,uploadUrl));
			PostThread.start();
		  }  
	}  
	
	/**
	 * Writes the bitmap as JPEG at quality 100 to IMG_ plus a timestamp at the root of external
	 * storage. filename is set before the file is opened; if opening fails the method returns
	 * without writing.
	 */
	@SuppressLint("SimpleDateFormat")
	private void savaBitmap(Bitmap bitmap) {
		Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMddHHmmss");
        cutnameString = dateFormat.format(date);
		filename = Environment.getExternalStorageDirectory().getPath()+"/"+cutnameString+".jpg";
		File f = new File(filename);  
		FileOutputStream fOut = null;  
		try {
			f.createNewFile();
			fOut = new FileOutputStream(f);
		}catch (Exception e){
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
	
	//SD卡存在时创建相机照片目录
	private void createSDCardDir(){
		// Does nothing when external storage is not mounted; mkdirs also creates missing parents.
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			File sdcardDir = Environment.getExternalStorageDirectory();
            String path = sdcardDir.getPath()+"/DCIM/Camera";
            File path1 = new File(path);
            if (!path1.exists()){
            	path1.mkdirs();
            }
		}
	}
	
	/**
	 * Cancelled or failed results are ignored. Gallery and camera results both go to the crop
	 * step; the crop result goes on to saving and upload.
	 */
	@SuppressLint("SimpleDateFormat")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data); 
		if (resultCode == Activity.RESULT_OK){
			switch (requestCode){
			case IMAGE_REQUEST_CODE://获取本地图片进行处理
				startPhotoZoom(data.getData());
				break;
			case CAMERA_REQUEST_CODE://拍摄之后进行处理
				// Rebuilt from timeString, so this path matches the EXTRA_OUTPUT file given when
				// the camera was launched.
				File temp = new File(Environment.getExternalStorageDirectory().getPath()+"/DCIM/Camera/"+timeString+".jpg");
				startPhotoZoom(Uri.fromFile(temp));
				break;
			case RESIZE_REQUEST_CODE://显示用户上传的头像
				if (data != null){  
					setPicToView(data); 
				}
				break;
			}
		}
	}
	
	/**
	 * Dropping queued PostHandler messages keeps a late upload result from reaching this fragment;
	 * the cropped bitmap is recycled here.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		MyApplication.requestQueue.cancelAll(this);
		PostHandler.removeCallbacksAndMessages(null);
		if(mImageLoader != null){
			mImageLoader = null;
		}
		if(photo != null){
			photo.recycle();
			photo=null;
		}
		
	}
	
    /*上传照片到服务器*******************/
	@SuppressLint("HandlerLeak")
	Handler PostHandler = new Handler(){
		// Runs on the main thread with the upload result in msg.what. The dialog is closed first,
		// even if the fragment is no longer added.
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			// Once the fragment is detached, getString and the views are not used.
			if (!isAdded()) {// 页面已关闭
				return;
			}
			// 1 shows success and the new bitmap, 0 shows failure. Other values, such as a non-200
			// HTTP status, match no case and show nothing.
			switch (msg.what) {
				case 0:
					TipsToast.makeText_2(mContext, getString(R.string.TeamSetActivity_text6), Toast.LENGTH_SHORT).show();
					break;
				case 1:
					TipsToast.makeText_2(mContext, getString(R.string.TeamSetActivity_text5), Toast.LENGTH_SHORT).show();
					mUserHead.setImageBitmap(photo);
					break;
			}				
		}
	};
	
	/**
	 * Runnable for the worker thread: it uploads one file and posts the outcome code to
	 * PostHandler.
	 */
	class PostImageThread implements Runnable{
		private String url=null;
		private String picpath=null;

		public PostImageThread(String picpath,String url){
			this.url=url;
			this.picpath=picpath;
		}
		public void run(){
			int resultformServer= submit_Data(picpath,url);
			Message msg = PostHandler.obtainMessage();
			msg.what=resultformServer;
			PostHandler.sendMessage(msg);
		}

		/**
		 * Sends the file at picpath as the multipart part "Images". Only a 200 reply whose JSON
		 * result is "0" gives 1 and stores the server's new face name. That name makes the next
		 * reData load the new head URL.
		 */
		public int submit_Data(String picpath,String url) {
			List<NameValuePair> params=new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("Images",picpath));			
			HttpClient httpClient = new DefaultHttpClient();
			HttpContext localContext = new BasicHttpContext();
			HttpPost httpPost = new HttpPost(url);
			try {
				MultipartEntity entity = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE);
				// The list holds only the "Images" entry, so the FileBody branch is the one taken;
				// other names would go as UTF-8 strings.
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
						entity.addPart(
								params.get(index).getName(),
								new StringBody(params.get(index).getValue(), Charset.forName("UTF-8")));
					}
				}
				httpPost.setEntity(entity);
				HttpResponse response = httpClient.execute(httpPost,
						localContext);
				responsecode = response.getStatusLine().getStatusCode();
				if(responsecode == 200){
					HttpEntity resEntity = response.getEntity();   
					String Response = EntityUtils.toString(resEntity);
					Log.d("Response:",Response);
					JSONObject jsonObject=new JSONObject(Response);
					if(jsonObject.getString("result").equals("0")){
						responsecode=1;
						mEditor.putString("face", jsonObject.getString("face"));
						mEditor.commit();
					}else {
						responsecode=0;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return responsecode;
		}
	}
}

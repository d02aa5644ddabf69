/*
 * Signs a user in by email and password or through QQ or WeChat authorization, then stores the
 * server's profile in the "userinfo" preferences. The email path hashes the password and sends a
 * GET from a worker thread. The QQ and WeChat paths authorize through ShareSDK, copy the returned
 * open id and token, and send the login URL with an empty user and password, QQ through
 * getQqSinaRequest and WeChat through WeChatLogin. Each path that parses a reply hands it, with a
 * prebuilt profile-upload URL, to loginSucceedSetdate, which merges server and local profile
 * values and then broadcasts login success, uploads and broadcasts, or opens SexActivity. mFail,
 * mFirstFail, onPause and onResume together show a delayed tip when the screen resumes while a
 * third-party authorization is still pending.
 */
package com.fenvatra.sports.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.fenvatra.sports.app.URLConst;
import com.fenvatra.sports.util.MD5;
import com.fenvatra.sports.util.MyHttpRequest;
import com.fenvatra.sports.util.TipsToast;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener; onClick dispatches every button registered in init by
 * its view id.
 */
public class LoginActivity extends BaseActivity implements
		View.OnClickListener{

	private LinearLayout back;
	private TextView title;
	private EditText mUserEmail; //用户邮箱
	private EditText mUserpwd;   //用户密码	
	/**
	 * Holds the ShareSDK platform chosen last: QQ in the tvQq branch and Wechat in the
	 * weixin_login branch.
	 */
	private Platform mWechat;
	/**
	 * Raw body of the latest login reply, written by worker threads or the AsyncTask and parsed
	 * afterwards; an empty string counts as no reply.
	 */
	private String result="";	
	private ProgressDialog progressDialog; //扫圈
	private SharedPreferences preferences;
	private SharedPreferences.Editor preferenceEditor;
	/**
	 * Local profile values cached from the userinfo preferences in init, defaulting to "1975-1-1"
	 * for birth and "0" for the rest; they feed the upload URLs and some are overwritten in
	 * loginSucceedSetdate by nonzero server values.
	 */
	private String loaclBirth;
	private String loaclFeetRun;
	private String loaclFeetWalk;
	private String loaclHeight;
	private String loaclWeight;
	private String loaclDayTarget;
	private String loaclWeekTarget;
	private String loaclMonthTarget;
	/**
	 * Static, so the nickname set by a QQ or WeChat authorization stays readable through the class
	 * after this activity finishes.
	 */
	public static String username;
	public final String WEIXINAPP_ID = "WEIXIN_APP_ID";
	private String user;
	private String pwd;
	/**
	 * Device id from TelephonyManager, sent as imei in every login URL.
	 */
	private String imei;
	private String accessToken;
	private String openId;
	/**
	 * Login kind sent as type and saved under "type": "0" for email, "1" for QQ, "2" for WeChat.
	 */
	private String mType;
	private String loginUri;
	/**
	 * Set to 0 when a QQ or WeChat authorization starts and back to 1 by each of its listener
	 * callbacks; loginFailTipThead reads it.
	 */
	private int mFail = 1;

	@SuppressLint("HandlerLeak")
	Handler mHandler= new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				TipsToast.makeText_2(LoginActivity.this,getString(R.string.weixin_is_notfind), Toast.LENGTH_LONG).show();
				break;
			case 1:
				TipsToast.makeText_2(LoginActivity.this,getResources().getString(R.string.longin_sssdd), Toast.LENGTH_LONG).show();
				break;
			}
		};
		
	};
	/**
	 * Set by every onPause, so each resume after the first starts the delayed failure check; only
	 * that check clears it, and only when it shows its tip.
	 */
	boolean mFirstFail = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Initialized before any ShareSDK.getPlatform call in onClick.
		ShareSDK.initSDK(this);
		setContentView(R.layout.activity_login);
		imei = ((TelephonyManager)getSystemService(TELEPHONY_SERVICE)).getDeviceId();
		init();
	}

	private void init() {
		
		 mUserEmail=(EditText) findViewById(R.id.user_email);
		 mUserpwd=(EditText) findViewById(R.id.user_pwd);
		 findViewById(R.id.tvQq).setOnClickListener(this);
		 findViewById(R.id.tvWeibo).setOnClickListener(this);
		 findViewById(R.id.weixin_login).setOnClickListener(this);
		
		back = (LinearLayout) findViewById(R.id.title_back);		 
		title = (TextView) findViewById(R.id.title_txt); 
		title.setText(R.string.login_layout_login);
		back.setOnClickListener(this);
		findViewById(R.id.not_user_register_now).setOnClickListener(this);
		findViewById(R.id.now_login).setOnClickListener(this);
		findViewById(R.id.forget_pwd).setOnClickListener(this);	
		//获取本地用户资料
		preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
		// One editor is shared by every path; values put on it are written only when a later
		// commit runs.
		preferenceEditor=preferences.edit();
		// With these defaults an unfilled profile reads as "0", which loginSucceedSetdate treats
		// as missing.
		loaclBirth=preferences.getString("birth", "1975-1-1");
		loaclFeetRun=preferences.getString("feet_run", "0");
		loaclFeetWalk=preferences.getString("feet_walk", "0");		
		loaclHeight=preferences.getString("height", "0");
		loaclWeight=preferences.getString("weight","0");
		loaclDayTarget=preferences.getString("tian_mb", "0");
		loaclWeekTarget=preferences.getString("zhou_mb", "0");
		loaclMonthTarget=preferences.getString("yue_mb", "0");
		
	}

protected void onResume() {
	
	// loginFailTipThead waits 1.5 s before reading mFail, giving a pending QQ or WeChat callback
	// time to set it back to 1.
	if(mFirstFail) {
		new loginFailTipThead().start();
	}
	
	super.onResume();
}
	
	protected void onPause() {
		mFirstFail =true;
		super.onPause();
	}

	@SuppressLint("HandlerLeak")
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.forget_pwd:
			startActivity(new Intent(this, ForgetPwdActivity.class));
			break;

		case R.id.title_back:
			finish();
			break;

			case R.id.not_user_register_now:
				// Finishing here removes the login screen so back from registration does not
				// return to it.
				startActivity(new Intent(this, RegisterActivity.class));
				finish();
				break;
			case R.id.now_login:
				String emailTemp=mUserEmail.getText().toString();
				String pwdTemp=mUserpwd.getText().toString();
				mType="0";
				// Connectivity is checked first, then that both fields are non-empty; each failed
				// check shows its own toast and no request is sent.
				if(MyHttpRequest.isNetworkConnected(this)){		
					if(!emailTemp.equals("")&&!pwdTemp.equals("")){
						 //初始化数据
						 accessToken="";
						 // Cleared so an open id or token left from an earlier QQ or WeChat
						 // attempt is not sent with an email login.
						 openId="";
					     user=emailTemp;
					     pwd=MD5.getMd5Value(pwdTemp);//用户密码  
					     // The URL carries the account, the hashed password, the device id, the
					     // empty third-party fields and type "0".
					     loginUri=URLConst.USER_LOGIN+"user="+user+"&pwd="+pwd+"&imei="+imei+"&openid="+openId+"&acces_tokn="+accessToken+"&type="+mType;					
						  
						 // Cancelable with the back key, but setCanceledOnTouchOutside(false)
						 // keeps taps outside from closing it.
						 progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.logining), true, true);
						 progressDialog.setCanceledOnTouchOutside(false);	

						final HttpGet hGet = new HttpGet(loginUri);
						new Thread() {
							@Override
							public void run() {
								super.run();
								// Prepares a Looper so this worker thread can create the TipsToast
								// messages below; Looper.loop at the end then processes that queue
								// and does not return, since nothing here quits it.
								Looper.prepare();
								try
								{
									HttpClient client = new DefaultHttpClient();
									// Connect and read timeouts are both 160000 ms, that is 160
									// seconds each.
									client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 160000);
									client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 160000);
									HttpResponse hResponse = client.execute(hGet);
									int code = hResponse.getStatusLine().getStatusCode();
									if (HttpStatus.SC_OK == code)
									{
										result = EntityUtils.toString(hResponse.getEntity(),"utf-8");
										// An empty 200 body shows request_error; a body that is
										// not JSON or lacks result is only logged.
										if(!result.equals(""))
										{
										try {
								
											JSONObject jsonObject = new JSONObject(result);
											// Server codes: "0" success, "2" unknown account, "1"
											// or "3" wrong password; any other code shows no
											// message and only closes the dialog below.
											String ret = jsonObject.getString("result");
											Log.e("ret", ret);
											if("0".equals(ret))
											{
												
												// Built now from the reply's mid and sex plus the
												// cached local values; birth gets "-1-1" appended,
												// so a stored year such as 1988 is sent as 1988-1-1.
												String urlString = URLConst.CHANGEUSER_DATA
														+ "&mid="+ jsonObject.getString("mid")
														+ "&pwd="+ pwd
														+ "&name=&sex="
														+ jsonObject.getString("sex")
														+ "&birth="
														+ loaclBirth
														+ "-1-1"
														+ "&weight="+ loaclWeight
														+ "&height="+ loaclHeight
														+ "&feet_walk="+ loaclFeetWalk
														+ "&feet_run="+ loaclFeetRun
														+ "&week="+ loaclWeekTarget
														+ "&month="+ loaclMonthTarget
														+ "&day="+ loaclDayTarget;
												// An empty openId marks the saved login as
												// email-based; these puts are written by the commit
												// after loginSucceedSetdate, which also commits on
												// its own.
												preferenceEditor.putString("openId", "");
												preferenceEditor.putString("mid", jsonObject.getString("mid"));
												//登陆成功处理信息		
												loginSucceedSetdate(jsonObject, urlString);
												TipsToast.makeText_2(LoginActivity.this, getResources().getString(R.string.login_success), Toast.LENGTH_LONG).show();
												// The hash, not the typed password, is saved under
												// pwd.
												preferenceEditor.putString("pwd", pwd);
												preferenceEditor.commit();								
												finish();
									
											}else if("2".equals(ret)){//帐号不存在
												 TipsToast.makeText_2(LoginActivity.this, getResources().getString(R.string.user_isnull), Toast.LENGTH_LONG).show();
											}else if("3".equals(ret)||"1".equals(ret)){//密码不对
												TipsToast.makeText_2(LoginActivity.this, getResources().getString(R.string.pwd_error), Toast.LENGTH_LONG).show();
												}
										} catch (JSONException e) {
											Log.e("异常", "dddddddddddd");
										}
										}else{
											TipsToast.makeText_2(LoginActivity.this, getResources().getString(R.string.request_error), Toast.LENGTH_LONG).show();
										}

									// Reached after any 200 reply, success or not, so the dialog
									// closes in each of those cases.
									if (progressDialog != null && progressDialog.isShowing()) 
									{
										progressDialog.dismiss();
										progressDialog = null;
									}
								} else {
									TipsToast.makeText_2(LoginActivity.this, getResources().getString(R.string.request_long), Toast.LENGTH_LONG).show();		
								}
							} catch (Exception e) {
								if (progressDialog != null && progressDialog.isShowing()) 
								{
									progressDialog.dismiss();
									progressDialog = null;
								}
							}
							Looper.loop();
							}
						}.start();
					}else{
						TipsToast.makeText_2(this, getResources().getString(R.string.must_not_null), Toast.LENGTH_LONG).show();	
					}
				}else{
					TipsToast.makeText_2(this, getResources().getString(R.string.network_errors), Toast.LENGTH_LONG).show();		
				}
				break;

		
		case R.id.tvQq:
			// If the activity pauses and resumes before any QQ callback sets mFail back to 1,
			// loginFailTipThead shows auth_error.
			mFail =0;
			mType="1";
			//qq官方登录
			mWechat = ShareSDK.getPlatform(this, QQ.NAME);
			progressDialog = ProgressDialog.show(this, "",getString(R.string.logining), true, true);
    	    progressDialog.setCanceledOnTouchOutside(false);
			// Every callback sets mFail to 1; onError and onCancel show a toast and close the
			// dialog, while onComplete leaves it open for getQqSinaRequest to close.
			mWechat.setPlatformActionListener(new PlatformActionListener() {
            	
                public void onError(Platform platform, int action, Throwable t) {
            		mFail=1;
            		Log.e("onError", "onError");
            		TipsToast.makeText_2(LoginActivity.this, getResources().getString(R.string.longin_sssdd), Toast.LENGTH_LONG).show();
            		if(progressDialog!=null&&progressDialog.isShowing()){
        				progressDialog.dismiss();
        				progressDialog=null;
        			}
                }
                
                public void onComplete(Platform platform, int action,
                        HashMap<String, Object> res) {
		                mFail=1;
                		Log.e("授权成功：", platform.getDb().getUserName());
                		
                		if(platform != null)
                		{
                			//打印数据
                			Log.e("头像", platform.getDb().getUserIcon()+"kong");
                			Log.e("openId", platform.getDb().getUserId());
	                		Log.e("网名", platform.getDb().getUserName());
	                		// Copied out of platform.getDb() before removeAccount is called on the
	                		// platform; getQqSinaRequest reads openId and accessToken from these
	                		// fields.
	                		openId=platform.getDb().getUserId();
	                		accessToken=platform.getDb().getToken();
	                		username=platform.getDb().getUserName();
	                		mWechat.removeAccount();
	                		//去登陆
	                		getQqSinaRequest();
		                }
                	
                }
                
                public void onCancel(Platform platform, int action) {
		                mFail=1;
                		Log.e("onCancel", "onCancel");
                		TipsToast.makeText_2(LoginActivity.this, getResources().getString(R.string.longin_cccc), Toast.LENGTH_LONG).show();
                		if(progressDialog!=null&&progressDialog.isShowing()){
            				progressDialog.dismiss();
            				progressDialog=null;
            			}
                }
            });

         // Starts authorization; the outcome arrives only through the listener set above.
         mWechat.authorize();
         break;

		case R.id.weixin_login:
			mFail =0;
			mType="2";
			mWechat = ShareSDK.getPlatform(this, Wechat.NAME);
			progressDialog = ProgressDialog.show(this, "",getString(R.string.logining), true, true);
     	    progressDialog.setCanceledOnTouchOutside(false);
			// Works like the QQ listener, except errors are reported through mHandler and success
			// calls WeChatLogin.
			mWechat.setPlatformActionListener(new PlatformActionListener() {
            	
                public void onError(Platform platform, int action, Throwable t) {
                			mFail = 1;
                			Log.e("微信登录异常onError", t.toString());
                			// Compares the error's text with the name of the client-missing
                			// exception class to choose message 0; any other error sends message
                			// 1.
                			if(t.toString().equals("cn.sharesdk.wechat.utils.WechatClientNotExistException")){
                				mHandler.sendEmptyMessage(0);
                			}else{
                				mHandler.sendEmptyMessage(1);
                			}
            				if(progressDialog!=null&&progressDialog.isShowing()){
            					progressDialog.dismiss();
            					progressDialog=null;
            				}
                }
                
                @Override
                public void onComplete(Platform platform, int action,
                        HashMap<String, Object> res) {
		                mFail=1;
                		Log.e("微信授权成功：", platform.getDb().getUserName());
                		
                		if(platform != null)
                		{
                			//打印数据
                			Log.e("头像", platform.getDb().getUserIcon()+"kong");
                			Log.e("openId", platform.getDb().getUserId());
	                		Log.e("网名", platform.getDb().getUserName());
	                		openId=platform.getDb().getUserId();
	                		accessToken=platform.getDb().getToken();
	                		username=platform.getDb().getUserName();	 	
	                		mWechat.removeAccount();
	                		//微信登录请求
	                		WeChatLogin();
		                }
                	
                }
                
                @Override
                public void onCancel(Platform platform, int action) {
                		mFail=1;
                		Log.e("onCancel", "onCancel");
                		TipsToast.makeText_2(LoginActivity.this, getResources().getString(R.string.longin_cccc), Toast.LENGTH_LONG).show();
        				if(progressDialog!=null&&progressDialog.isShowing()){
        					progressDialog.dismiss();
        					progressDialog=null;
        				}
                	
                }
            });
              
                mWechat.authorize();       
         break;
		}
	}
	/**
	 * Sends the third-party login in doInBackground and handles the reply in onPostExecute on the
	 * main thread; the URL has empty user and pwd plus openId, accessToken and type "2".
	 */
	private void WeChatLogin() {
		
		AsyncTask<Void, Void, Void> mLoginTask = new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			@Override
			protected Void doInBackground(Void... params) {
				loginUri=URLConst.USER_LOGIN+"user="+""+"&pwd="+""+"&imei="+imei+"&openid="+openId+"&acces_tokn="+accessToken+"&type="+mType;
				result = MyHttpRequest.sendGet(loginUri);
				Log.e("ssssss", result.toString());
				return null;
			}

			@Override
			protected void onPostExecute(Void re) {
				super.onPostExecute(re);
				// An empty reply stops here. The result code is only logged, not tested; a reply
				// without mid or sex throws JSONException, which is only logged.
				if(!"".equals(result.toString())){

					try {
						
						JSONObject jsonObject = new JSONObject(result);
						Log.e("vvvvv", jsonObject.getString("result"));
						Log.e("result", result);
						
						// An empty pwd with a stored open id marks the saved login as third-party.
						preferenceEditor.putString("pwd", "");
						preferenceEditor.putString("openId", openId);
						preferenceEditor.putString("mid", jsonObject.getString("mid"));
						
						// Unlike the email URL, this one identifies the user by openid instead of
						// mid and pwd; birth gets the same "-1-1" suffix.
						String urlString = URLConst.CHANGEUSER_DATA
					         	+ "openid="+ openId
						  	    + "&name=&sex="
								+ jsonObject.getString("sex")
								+ "&birth="
								+ loaclBirth
								+ "-1-1"
								+ "&weight="
								+ loaclWeight
								+ "&height="
								+ loaclHeight
								+ "&feet_walk="
								+ loaclFeetWalk
								+ "&feet_run="
								+ loaclFeetRun
								+ "&week="
								+ loaclWeekTarget
								+ "&month="
								+ loaclMonthTarget
								+ "&day="
								+ loaclDayTarget;
						// Committed before loginSucceedSetdate, so openId and mid stay stored even
						// if that method throws.
						preferenceEditor.commit();
						loginSucceedSetdate(jsonObject,urlString);
						finish();
					} catch (JSONException e) {
						e.printStackTrace();
						Log.e("异常", e.getMessage());
					}
				}
			}
		};

		mLoginTask.execute();
	}
	/**
	 * QQ登录和sina登录访问服务器信息：
	 */
	private void getQqSinaRequest() {
		
		// Same third-party URL as WeChatLogin, with type "1" set by the QQ branch.
		loginUri=URLConst.USER_LOGIN+"user="+""+"&pwd="+""+"&imei="+imei+"&openid="+openId+"&acces_tokn="+accessToken+"&type="+mType;
		
		final HttpGet hGet = new HttpGet(loginUri);
		// Runs the request on a new thread with the same 160 s timeouts as the email path; each
		// failure branch below closes the dialog.
		new Thread() {
			@Override
			public void run() {
				super.run();
				Looper.prepare();
				try {
					HttpClient client = new DefaultHttpClient();
					client.getParams().setParameter(
							CoreConnectionPNames.CONNECTION_TIMEOUT, 160000);
					client.getParams().setParameter(
							CoreConnectionPNames.SO_TIMEOUT, 160000);
					HttpResponse hResponse = client.execute(hGet);
					int code = hResponse.getStatusLine().getStatusCode();
					if (HttpStatus.SC_OK == code) {
						result = EntityUtils.toString(hResponse.getEntity(),
								"utf-8");
						// Closed as soon as a 200 body arrives, before parsing; later branches
						// dismiss only if it is still showing.
						if (progressDialog != null
								&& progressDialog.isShowing()) {
							progressDialog.dismiss();
							progressDialog = null;
						}
						if (!result.equals("")) {
							try {

								JSONObject jsonObject = new JSONObject(result);
								Log.e("vvvvv", jsonObject.getString("result"));
								Log.e("result", result);
								
								preferenceEditor.putString("pwd", "");
								preferenceEditor.putString("openId", openId);
								preferenceEditor.putString("mid", jsonObject.getString("mid"));
								
								String urlString = URLConst.CHANGEUSER_DATA
								+ "&openid="+ openId
								+ "&name=&sex="
								+ jsonObject.getString("sex")
								+ "&birth="
								+ loaclBirth
								+ "-1-1"
								+ "&weight="
								+ loaclWeight
								+ "&height="
								+ loaclHeight
								+ "&feet_walk="
								+ loaclFeetWalk
								+ "&feet_run="
								+ loaclFeetRun
								+ "&week="
								+ loaclWeekTarget
								+ "&month="
								+ loaclMonthTarget
								+ "&day="
								+ loaclDayTarget;		
								preferenceEditor.commit();
								loginSucceedSetdate(jsonObject,urlString);
								finish();
							} catch (JSONException e) {
								e.printStackTrace();
								if (progressDialog != null
										&& progressDialog.isShowing()) {
									progressDialog.dismiss();
									progressDialog = null;
								}
								Log.e("xxx1", e.getMessage());
							}

						} else {
							TipsToast.makeText_2(LoginActivity.this, getResources()
									.getString(R.string.request_error), 1)
									.show();
							if (progressDialog != null
									&& progressDialog.isShowing()) {
								progressDialog.dismiss();
								progressDialog = null;
							}
						}

					} else {
						// A non-200 status shows request_error and waits one second before closing
						// the dialog.
						try {
							TipsToast.makeText_2(LoginActivity.this, getResources()
									.getString(R.string.request_error), 1)
									.show();
							sleep(1000);

						} catch (InterruptedException e) {
							e.printStackTrace();
							Log.e("xxx2", e.getMessage());
						}
						if (progressDialog != null
								&& progressDialog.isShowing()) {
							progressDialog.dismiss();
							progressDialog = null;
						}
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					Log.e("xxx3", e.getMessage());
				} catch (ParseException e) {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					Log.e("xxx4", e.getMessage());
					e.printStackTrace();
				} catch (IOException e) {
					TipsToast.makeText_2(LoginActivity.this, getString(R.string.request_error), Toast.LENGTH_LONG).show();
					e.printStackTrace();
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					Log.e("xxx5", e.getMessage());
				}

			}
		}.start();
	
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(mHandler != null)
		{
			// Passing null drops every pending message, so no queued WeChat error toast runs after
			// the activity is destroyed.
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
		// Dismissed so its window is not left attached to the destroyed activity.
		if(progressDialog != null && progressDialog.isShowing())
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	/**
	 * Merges a successful login reply into the preferences and decides what follows. If all seven
	 * profile values in the reply are non-"0", they replace the local ones and the loginok
	 * broadcast is sent. Otherwise each non-"0" server value overwrites its local copy; then
	 * SexActivity opens if any of the seven is still "0", or else urlString is sent on a new
	 * thread and the broadcast follows. Example: reply weight "60", height "0", local height
	 * "170", rest nonzero: weight becomes 60, height stays 170, the upload runs. Any missing key
	 * makes getString throw JSONException.
	 */
	private void loginSucceedSetdate(final JSONObject jsonObject,final String urlString) throws JSONException{
		//完善用户资料
		if(!jsonObject.getString("weight").equals("0")&&!jsonObject.getString("height").equals("0")&&!jsonObject.getString("feet_walk").equals("0")&&!jsonObject.getString("feet_run").equals("0")&&
				!"0".equals(jsonObject.getString("run_week"))&&!"0".equals(jsonObject.getString("run_month"))&&!"0".equals(jsonObject.getString("run_day")))
		{
			Log.e("hhh", "else了");
			preferenceEditor.putString("weight", jsonObject.getString("weight"));
			preferenceEditor.putString("height", jsonObject.getString("height"));
			preferenceEditor.putString("feet_walk", jsonObject.getString("feet_walk"));
			preferenceEditor.putString("feet_run", jsonObject.getString("feet_run"));	
			preferenceEditor.putString("zhou_mb", jsonObject.getString("run_week"));
			preferenceEditor.putString("yue_mb", jsonObject.getString("run_month"));
			preferenceEditor.putString("tian_mb", jsonObject.getString("run_day"));
			preferenceEditor.commit();
			Log.e("MainActivity", "发送登录OK的广播！");
			Intent intent=new Intent();
			// Receivers of this action learn that a login finished with a complete profile.
			intent.setAction("com.fenvatra.sports.loginok");
			sendBroadcast(intent);
		}else{
			//更新本地资料
			if(!jsonObject.getString("weight").equals("0"))
			{
				// Each nonzero server value is stored and also copied into its loacl field.
				preferenceEditor.putString("weight", jsonObject.getString("weight"));
				loaclWeight=jsonObject.getString("weight");
			}
			 if(!jsonObject.getString("height").equals("0"))
			 {
				preferenceEditor.putString("height", jsonObject.getString("height"));
				 loaclHeight=jsonObject.getString("height");
			}
			if(!jsonObject.getString("feet_walk").equals("0"))
			{
				preferenceEditor.putString("feet_walk", jsonObject.getString("feet_walk"));
				loaclFeetWalk=jsonObject.getString("feet_walk");
			}
			if(!jsonObject.getString("feet_run").equals("0"))
			{
				preferenceEditor.putString("feet_run", jsonObject.getString("feet_run"));	
				loaclFeetRun=jsonObject.getString("feet_run");
			}		
			if(!"0".equals(jsonObject.getString("run_week")))
			{
				preferenceEditor.putString("zhou_mb", jsonObject.getString("run_week"));
				 loaclWeekTarget=jsonObject.getString("run_week");
			}
			if(!"0".equals(jsonObject.getString("run_month")))
			{
				preferenceEditor.putString("yue_mb", jsonObject.getString("run_month"));
			    loaclMonthTarget=jsonObject.getString("run_month");
			}
			if(!"0".equals(jsonObject.getString("run_day")))
			{
				preferenceEditor.putString("tian_mb", jsonObject.getString("run_day"));
				loaclDayTarget=jsonObject.getString("run_day");
			}
			// Committed before the check below, which reads the merged values back from
			// preferences.
			preferenceEditor.commit();
			//上传本地资料
			if(preferences.getString("weight","0").equals("0")||preferences.getString("height", "0").equals("0")||preferences.getString("feet_walk", "0").equals("0")||
					preferences.getString("feet_run", "0").equals("0")||"0".equals(preferences.getString("zhou_mb", "0"))||"0".equals(preferences.getString("yue_mb","0"))||"0".equals(preferences.getString("tian_mb", "0")))
			{
				
				// Any of the seven values still "0" after the merge opens SexActivity instead of
				// uploading.
				Intent intent=new Intent(this, SexActivity.class);
				startActivity(intent);
			}else{
				
				final String url=urlString;
				new Thread(){
							@Override
							public void run() {
								super.run();
								Looper.prepare();
								try {
									String getResult = MyHttpRequest.sendGet(url);
										JSONObject jsonObject = new JSONObject(
												getResult);
										String ret = jsonObject
												.getString("result");
										// Sync reply result "0" shows userdata_synfinsh and
										// anything else userdata_synerror; an unreadable reply is
										// only logged.
										if (ret.equals("0")) {
											TipsToast.makeText_2(
													LoginActivity.this,
													getString(R.string.userdata_synfinsh),
													0).show();
										} else {
											TipsToast.makeText_2(
													LoginActivity.this,
													getString(R.string.userdata_synerror),
													0).show();
										}
								
								} catch (Resources.NotFoundException e) {
									e.printStackTrace();
									Log.e("同步异常了1", e.getMessage());
									
								} catch (JSONException e) {		
									e.printStackTrace();
									Log.e("同步异常了2", e.getMessage());
								}
							
						}
				}.start();
				
				// Broadcast right away, without waiting for the sync thread to finish.
				Log.e("MainActivity", "发送登录OK的广播！");
				Intent intent=new Intent();
				intent.setAction("com.fenvatra.sports.loginok");
				sendBroadcast(intent);
			}
		}
		//版本检测
		new Thread(){
			  public void run() {
				super.run();
				Looper.prepare();
				try {
						int newCode=Integer.parseInt(jsonObject.getString("version_code"));
						//检测是否新版本
						if(newCode>CheckForUpdatesActivity.getVerCode(LoginActivity.this))
						{
							TipsToast.makeText_2(LoginActivity.this, getResources().getString(R.string.have_new_code), Toast.LENGTH_LONG).show();
						}
					}catch (Exception e) {
						if (progressDialog != null && progressDialog.isShowing()){
							progressDialog.dismiss();
							progressDialog = null;
						}
						Log.e("xxxxx", e.getMessage());
					}
					Looper.loop();
				};
		};
		
		preferenceEditor.putString("face", jsonObject.getString("face"));
		Log.e("登录face", jsonObject.getString("face")+"xx");
	    preferenceEditor.putString("username", jsonObject.getString("name"));
		preferenceEditor.putString("sex", jsonObject.getString("sex"));
		preferenceEditor.putString("score", jsonObject.getString("score"));//积分	
		preferenceEditor.putString("fans", jsonObject.getString("fans"));	
		preferenceEditor.putString("follow", jsonObject.getString("follow"));	
		preferenceEditor.putString("sit", jsonObject.getString("sit"));	
		// These counters are parsed to int; a non-numeric value throws NumberFormatException,
		// which the declared JSONException does not cover.
		preferenceEditor.putInt("friend_request", Integer.parseInt(jsonObject.getString("friend_request")));	
		preferenceEditor.putInt("activity", Integer.parseInt(jsonObject.getString("activity")));	
		preferenceEditor.putInt("message", Integer.parseInt(jsonObject.getString("message")));
		preferenceEditor.putInt("pos_time", Integer.parseInt(jsonObject.getString("pos_time")));
		// Keeps only the first four characters of birth, e.g. "1988-05-03" becomes "1988";
		// anything shorter than four characters is stored as "1993".
		String birth=jsonObject.getString("birth");
		if(birth!=null&&birth.length()<4){
			preferenceEditor.putString("birth", "1993");
		}else if(birth == null){
			preferenceEditor.putString("birth", "1993");
		}
		else{
			preferenceEditor.putString("birth", birth.substring(0, 4));
		}
		// Records which login kind produced the saved session.
		preferenceEditor.putString("type", mType);
		preferenceEditor.commit();
		// Closes the dialog for callers that reach here with it still open.
		if(progressDialog!=null&&progressDialog.isShowing()){
			progressDialog.dismiss();
			progressDialog=null;
		}
	}
	/**
	 * Sleeps 1.5 s on its own thread with a Looper for the toast, then shows auth_error only if
	 * mFail is still 0, and clears mFirstFail until the next pause.
	 */
	class loginFailTipThead extends Thread {
		public void run() {
			try {
				Looper.prepare();
				this.sleep(1500);
				if(mFail == 0) {
					TipsToast.makeText_2(LoginActivity.this, getString(R.string.auth_error), Toast.LENGTH_SHORT).show();
					mFirstFail = false;
				}	
				
				System.out.println("dcjlkajsdlfja:" + mFail);
				Looper.loop();
			} catch (InterruptedException e) {
				e.printStackTrace();
				System.out.println("aaaaaaaaa:" + e.getMessage());
			}
		}

	}
}

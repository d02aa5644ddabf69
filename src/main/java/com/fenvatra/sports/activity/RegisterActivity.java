/*
 * Registers a new account by email and password. The register button validates the inputs on the
 * UI thread, then a background thread sends an HTTP GET carrying the email and the MD5 of the
 * password. The server's JSON "result" code picks the outcome; on "0" the email, hashed password
 * and returned "mid" are saved to the "userinfo" preferences and the screen closes. The click
 * handler and that thread share the intent, preferences editor and progressDialog fields, and
 * progressDialog also records whether a 200 reply was handled. The other buttons go back, open the
 * agreement screen or switch to login.
 */
package com.fenvatra.sports.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatra.sports.app.URLConst;
import com.fenvatra.sports.util.MD5;
import com.fenvatra.sports.util.MyHttpRequest;
import com.fenvatra.sports.util.TipsToast;

import java.io.IOException;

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

public class RegisterActivity extends BaseActivity implements OnClickListener {

	private LinearLayout back;
	private TextView back_title;

	private EditText mUserEmail;
	private String mEmail;

	private EditText mUserPwd;
	private String mPwd;

	private EditText mAgainUserPwd;
	private String mAgainPwd;

	private SharedPreferences preferences;
	private SharedPreferences.Editor preferenceEditor;

	/**
	 * Created just before the request thread starts and set back to null once a 200 reply is
	 * handled, so a non-null value afterwards means the request failed.
	 */
	private ProgressDialog progressDialog;

	private String result;

	private JSONObject jsonObject;

	/**
	 * One Intent is reused for both navigation buttons; setClass replaces the target each time.
	 */
	private Intent intent;
	
	private CheckBox mAgreement;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);
		init();
	}

	/**
	 * Must run after setContentView, because every findViewById here reads the inflated
	 * activity_register layout; the editor is taken once and written only when registration
	 * succeeds.
	 */
	private void init() {
		intent = new Intent();
		preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
		preferenceEditor = preferences.edit();
		back = (LinearLayout) findViewById(R.id.title_back);
		back_title = (TextView) findViewById(R.id.title_txt);
		back_title.setText(R.string.register_layout_text_1);

		back.setOnClickListener(this);
		findViewById(R.id.Check_the_agreement).setOnClickListener(this);
		findViewById(R.id.isuser_login_now).setOnClickListener(this);
		findViewById(R.id.register_now).setOnClickListener(this);

		mUserEmail = (EditText) findViewById(R.id.register_email);
		mUserPwd = (EditText) findViewById(R.id.register_pwd);
		mAgainUserPwd = (EditText) findViewById(R.id.again_register_pwd);
		
		mAgreement = (CheckBox) findViewById(R.id.is_agree);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.Check_the_agreement:
			intent.setClass(RegisterActivity.this, AgreementActivity.class);
			startActivity(intent);
			break;
		case R.id.isuser_login_now:
			intent.setClass(RegisterActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
			break;
		// The checks run in a fixed order: network, agreement box, blank fields, email pattern,
		// domain suffix, both password lengths, password characters, then equality. Each failure
		// shows one toast and stops, so the user sees only the first problem.
		case R.id.register_now:
			mEmail = mUserEmail.getText().toString();
			mPwd = mUserPwd.getText().toString();
			mAgainPwd = mAgainUserPwd.getText().toString();

			final boolean isCheck = mAgreement.isChecked();
			
			if (MyHttpRequest.isNetworkConnected(RegisterActivity.this) == true) {
				if (isCheck == true) {
					if (mEmail.equals("") || mPwd.equals("") || mAgainPwd.equals("")) {
						TipsToast.makeText_2(RegisterActivity.this,getResources().getString(R.string.must_not_null),Toast.LENGTH_LONG).show();
						return;
					}
					if (mEmail.matches("[a-zA-Z0-9._-]+@([a-zA-Z0-9-]+\\.)+[a-zA-Z]+")) {
						final String newStr = mEmail.substring(mEmail.indexOf("."),mEmail.length());
						Log.e("xxx", newStr + mEmail);
						if (3 > newStr.length() || ".con".equals(newStr)){
							TipsToast.makeText_2(RegisterActivity.this,getResources().getString(R.string.Please_enter_a_valid_email_address),Toast.LENGTH_LONG).show();
							return;
						}						

						mEmail = mEmail.replaceAll(" ", "");
						mEmail = mEmail.replaceAll("\n", "");
						if (5 >= mPwd.length()) {/*判断字符串长度为6~16个字符*/
							TipsToast.makeText_2(RegisterActivity.this,getResources().getString(R.string.Password_Length), Toast.LENGTH_LONG).show();
							return;
						}else if (17 <= mPwd.length()) {
							TipsToast.makeText_2(RegisterActivity.this,getResources().getString(R.string.Password_Length), Toast.LENGTH_LONG).show();
							return;
						}
						
						// The confirmation field gets the same 6 to 16 length test, so a length
						// message comes before any mismatch message.
						if (5 >= mAgainPwd.length()) {/*判断字符串长度为6~16个字符*/
							TipsToast.makeText_2(RegisterActivity.this,getResources().getString(R.string.Password_Length), Toast.LENGTH_LONG).show();
							return;
						}else if (17 <= mAgainPwd.length()) {
							TipsToast.makeText_2(RegisterActivity.this,getResources().getString(R.string.Password_Length), Toast.LENGTH_LONG).show();
							return;
						}   
						
						/*输入的不是英文字符*/
						if (!mPwd.matches("[a-zA-Z0-9]+") || !mAgainPwd.matches("[a-zA-Z0-9]+")) {//密码只能包含字母和数字
							TipsToast.makeText_2(RegisterActivity.this,getResources().getString(R.string.Password_content), Toast.LENGTH_LONG).show();
							return;
						}
						
						// Only matching passwords reach the request; the hash of mPwd is what is
						// sent and stored, never the typed text.
						if (mPwd.equals(mAgainPwd)) {
							String md5Pwd = MD5.getMd5Value(mPwd);
							StringBuilder sb = new StringBuilder();
							// The email is appended without URL encoding; the pattern above admits
							// only letters, digits, '.', '_', '-' and '@'.
							sb.append(URLConst.EMAIL_REGISTER);
							sb.append("email=").append(mEmail);
							sb.append("&pwd=").append(md5Pwd);
							final String url = sb.toString();
							// The dialog is indeterminate and cancelable by the user.
							progressDialog = ProgressDialog.show(
									RegisterActivity.this,
									"",
									getResources().getString(
											R.string.registering), true, true);
							final HttpGet hGet = new HttpGet(url);
							new Thread() {
								public void run() {
									super.run();
									// new Handler() below needs a Looper on this thread, so one is
									// prepared before any work.
									Looper.prepare();
									try {
										HttpClient client = new DefaultHttpClient();
										HttpResponse hResponse = client
												.execute(hGet);
										// Only a 200 status reads the body; any other status
										// leaves progressDialog set, so the block after the try
										// shows request_error.
										if (HttpStatus.SC_OK == hResponse
												.getStatusLine()
												.getStatusCode()) {
											result = EntityUtils.toString(
													hResponse.getEntity(),
													"utf-8");
											String ret = "";
											String mid = "";
											// A JSON error leaves ret empty, so no outcome toast
											// appears, but the dialog is still dismissed below.
											try {
												jsonObject = new JSONObject(
														result);
												ret = jsonObject
														.getString("result");
												mid = jsonObject
														.getString("mid");
											} catch (JSONException e) {
												e.printStackTrace();
											}
											if (!ret.equals("")) {
												if (ret.equals("4")) {// 邮箱地址错误
													TipsToast.makeText_2(RegisterActivity.this,getResources().getString(R.string.email_address_error),Toast.LENGTH_LONG).show();
												} else if (ret.equals("0")) {
													// The email saved is the trimmed one, with the
													// hashed password and the server's mid, all in one
													// commit.
													preferenceEditor.putString(
															"username",
															mEmail);
													
													preferenceEditor.putString(
															"pwd", md5Pwd);// 存入密码
													// (md5值)
													preferenceEditor.putString(
															"mid", mid);
													preferenceEditor.commit();
													TipsToast.makeText_2(RegisterActivity.this, getResources().getString(R.string.registrater_successful), Toast.LENGTH_LONG).show();
													finish();
												}
												if (ret.equals("2")) {// 邮箱已被注册
													TipsToast.makeText_2(RegisterActivity.this,getResources().getString(R.string.Email_has_been_registered),Toast.LENGTH_LONG).show();
												}
											}
											// Clearing the field here keeps the failure check
											// below from also firing after a handled reply.
											if (progressDialog != null) {
												progressDialog.dismiss();
												progressDialog = null;
											}
										}
									} catch (ClientProtocolException e) {
										e.printStackTrace();
									} catch (ParseException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									}
									if (progressDialog != null) {// 请求失败或服务器返回非200
										progressDialog.dismiss();
										progressDialog = null;
										TipsToast.makeText_2(RegisterActivity.this,getResources().getString(R.string.request_error),Toast.LENGTH_LONG).show();
									}
									// 提示显示完(3.5秒)后结束本线程的消息循环
									new Handler().postDelayed(new Runnable() {
										public void run() {
											Looper.myLooper().quit();
										}
									}, 4000);
									// Blocks this thread until the delayed quit runs, keeping its
									// looper alive while the toasts are shown.
									Looper.loop();
								}
							}.start();
						} else {
							TipsToast.makeText_2(RegisterActivity.this,getResources().getString(R.string.password_comparison), Toast.LENGTH_LONG).show();
						}
					}else {
						TipsToast.makeText_2(RegisterActivity.this,getResources().getString(R.string.Please_enter_a_valid_email_address),Toast.LENGTH_LONG).show();
					}
				}else{
					TipsToast.makeText_2(RegisterActivity.this,getResources().getString(R.string.Please_agree_to_agreement),Toast.LENGTH_LONG).show();
				}
			} else {
				TipsToast.makeText_2(RegisterActivity.this,getResources().getString(R.string.network_errors),Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}

}

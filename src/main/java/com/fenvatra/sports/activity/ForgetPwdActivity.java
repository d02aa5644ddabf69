/*
 * Asks the server to reset the password for an entered email address. getServerRequest checks the
 * address against a pattern, then runs the HTTP GET on a new thread that prepares a Looper so
 * toasts can be created there. A "0" reply clears the stored username, pwd and mid and opens
 * LoginActivity. Replies "2" and "3" show messages and leave the user on this screen.
 */
package com.fenvatra.sports.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatra.sports.R;
import com.fenvatra.sports.app.URLConst;
import com.fenvatra.sports.util.TipsToast;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {

	private EditText mResetPwdEmail;
	private String mEmail = "", result;
	private SharedPreferences preferences;
	private SharedPreferences.Editor preferenceEditor;
	private LinearLayout back;
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_forgetpwd);
		init();
	}

	private void init() {
		back = (LinearLayout) findViewById(R.id.title_back);
		title = (TextView) findViewById(R.id.title_txt);
		title.setText(R.string.login_layout_bnt_forgetpass);
		back.setOnClickListener(this);

		findViewById(R.id.reset_pwd_now).setOnClickListener(this);

		mResetPwdEmail = (EditText) findViewById(R.id.reset_email);
		preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
		preferenceEditor = preferences.edit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.reset_pwd_now:
			getServerRequest();
			break;
		}
	}


	private void getServerRequest() {
		mEmail = mResetPwdEmail.getText().toString();
		// Built before validation, but used only once the email passes both checks below.
		String uri = URLConst.RESET_PWD + "email=" + mEmail;

		if (mEmail.equals("")) {
			TipsToast.makeText_2(this,
					getResources().getText(R.string.email_not_null),Toast.LENGTH_LONG).show();
		} else if (!mEmail
				.matches("[a-zA-Z0-9._-]+@([a-zA-Z0-9-]+\\.)+[a-zA-Z]+")) {
			TipsToast.makeText_2(this,
					getResources().getText(R.string.Please_enter_a_valid_email_address),
					Toast.LENGTH_LONG).show();
		} else {
			final HttpGet hGet = new HttpGet(uri);
			new Thread() {
				@Override
				public void run() {
					// Toasts need a Looper on the calling thread; preparing one here lets the
					// results below create toasts from this worker thread.
					Looper.prepare();

					super.run();
					DefaultHttpClient client = new DefaultHttpClient();
					try {
						HttpResponse hResponse = client.execute(hGet);
						// Any status other than 200 is dropped without a message to the user.
						if (200 == hResponse.getStatusLine().getStatusCode()) {
							result = EntityUtils.toString(
									hResponse.getEntity(), "utf-8");
							// An empty body is only logged.
							if (result.equals("")) {
								Log.e("xxxxxxx", "没请求到数据");
							} else {

								try {
									String ret = new JSONObject(result)
											.getString("result");
									// "0" means the reset mail was sent; the saved login data is
									// then cleared before returning to the login screen.
									if (ret.equals("0")) {
										TipsToast.makeText_2(
												ForgetPwdActivity.this,
												ForgetPwdActivity.this.getResources().getText(R.string.reset_password_email),
												Toast.LENGTH_LONG).show();
										preferenceEditor.putString("username",
												"");
										preferenceEditor.putString("pwd", "");
										preferenceEditor.putString("mid", "");
										preferenceEditor.commit();

										startActivity(new Intent(
												ForgetPwdActivity.this,
												LoginActivity.class));
										ForgetPwdActivity.this.finish();
									} else if (ret.equals("2")) {
										TipsToast.makeText_2(
												ForgetPwdActivity.this,
												ForgetPwdActivity.this.getResources().getText(R.string.negation_email),
												Toast.LENGTH_LONG).show();
									} else if (ret.equals("3")) {
										TipsToast.makeText_2(
												ForgetPwdActivity.this,
												ForgetPwdActivity.this.getResources().getText(R.string.network_errors),
												Toast.LENGTH_LONG).show();
									}
									// Logged for every parsed reply, including codes other than 0,
									// 2 and 3, which show no toast.
									Log.e("vvvv", result.toString());
								} catch (Resources.NotFoundException e) {
									e.printStackTrace();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

						}
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (ParseException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Runs this thread's message loop so the toasts created above can be
					// displayed.
					Looper.loop();
				}
			}.start();
		}
	}

}

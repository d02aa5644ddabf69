/*
 * Changes the account password. The current, new and repeated passwords are checked locally
 * against the stored MD5 hash and the format rules. The request is then sent as a GET carrying the
 * member id, the stored hash and the new hash. On success it saves the new hash, clears the stored
 * mid and returns to LoginActivity. The response string travels from the background step to the
 * result step through a shared field.
 */
package com.fenvatra.sports.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatra.sports.app.URLConst;
import com.fenvatra.sports.util.MD5;
import com.fenvatra.sports.util.MyHttpRequest;
import com.fenvatra.sports.util.TipsToast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名称：ChangePwdActivity
 * 类描述：修改密码
 *
 */
public class ChangePwdActivity extends BaseActivity implements View.OnClickListener {

	private TextView back_title;
	private LinearLayout back;
	/**
	 * Written by doInBackground on the worker thread and read in onPostExecute after it completes.
	 */
	private String result;
	private SharedPreferences preferences;
	private String mMid;
	private String mPwd;
	private EditText mNowPwd;
	private EditText mNewPwd;
	private EditText mAgainNewPwd;
	private String mUrl;
	private ProgressDialog progressDialog;
	private SharedPreferences.Editor mSpEditor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_changepwd);
		init();
	}

	/**
	 * 初始化操作
	 */
	private void init() {
		preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
		mSpEditor = preferences.edit();
		mNowPwd = (EditText) findViewById(R.id.now_pwd);
		// The 16-character cap matches the upper bound checked in changePwd.
		mNowPwd.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });
		mNewPwd = (EditText) findViewById(R.id.new_pwd);
		mNewPwd.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });
		mAgainNewPwd = (EditText) findViewById(R.id.again_new_pwd);
		mAgainNewPwd.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });
		back = (LinearLayout) findViewById(R.id.title_back);
		back_title = (TextView) findViewById(R.id.title_txt);
		back_title.setText(R.string.change_password);
		back.setOnClickListener(this);
		findViewById(R.id.change_pwd_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.change_pwd_ok:	//确定按钮
			// Connectivity is checked before any validation, so no error about the password
			// content appears while offline.
			if (MyHttpRequest.isNetworkConnected(this)) {
				changePwd();
			} else {
				TipsToast.makeText_2(ChangePwdActivity.this, getResources().getString(R.string.network_errors), Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

	private void changePwd() {
		String nowPwd=mNowPwd.getText().toString();
		final String NewPwd=mNewPwd.getText().toString();
		String AgainNewPwd=mAgainNewPwd.getText().toString();
		// Both values are reread on every attempt. pwd holds an MD5 hash, and that stored hash is
		// sent as the current password.
		mMid=preferences.getString("mid", "");
		mPwd=preferences.getString("pwd", "");
		
		// Accounts with a stored openId are refused before any password comparison.
		if (!preferences.getString("openId", "").equals("")){
			TipsToast.makeText_2(ChangePwdActivity.this, getResources().getString(R.string.otheruser_notpwd), Toast.LENGTH_LONG).show();
		}else if(!preferences.getString("pwd", "").equals(MD5.getMd5Value(nowPwd))){ //原密码错误判断
			TipsToast.makeText_2(ChangePwdActivity.this, getResources().getString(R.string.pwd_error), Toast.LENGTH_LONG).show();
		}else if (NewPwd.equals(nowPwd)) {									//新密码原密码相同判断
			TipsToast.makeText_2(ChangePwdActivity.this, getResources().getString(R.string.newpwd_nowpwd_same), Toast.LENGTH_LONG).show();
		}else if (!NewPwd.equals(AgainNewPwd)) {
			TipsToast.makeText_2(ChangePwdActivity.this, getResources().getString(R.string.pwd_disagree), Toast.LENGTH_LONG).show();
		}else if (!NewPwd.matches("[a-zA-Z0-9]+") || NewPwd.length()<6 || NewPwd.length()>16 ) {
			TipsToast.makeText_2(ChangePwdActivity.this, getString(R.string.Password_content)+"\n"+getString(R.string.Password_Length), Toast.LENGTH_LONG).show();
		}else{
			new AsyncTask<Void, Void, Void>() {
				
		
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					progressDialog=ProgressDialog.show(ChangePwdActivity.this, "", getResources().getText(R.string.userdata_synchronize));
					// The URL is built on the UI thread before the request starts. Only the new
					// password is hashed here, since mPwd is already a hash.
					mUrl =URLConst.CHANGE_PWD+"&mid="+ mMid+ "&pwd="+ mPwd+ "&npwd="+ MD5.getMd5Value(NewPwd);				
				}
	
				@Override
				protected Void doInBackground(Void... params) {
					// The blocking HTTP call runs off the UI thread.
					result = MyHttpRequest.sendGet(mUrl);
					// the full URL carries password hashes, so only the endpoint is logged
					Log.e("web", URLConst.CHANGE_PWD);
					return null;
				}
	
				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					Log.e("result", ChangePwdActivity.this.result.toString());
					JSONObject jsonObject;
					try {
						// A response equal to the literal 失败 is treated as a network failure and
						// is not parsed as JSON.
						if("失败".equals(ChangePwdActivity.this.result)){
							TipsToast.makeText_2(ChangePwdActivity.this, getResources().getString(R.string.net_errors), Toast.LENGTH_LONG).show();
						}else{
							jsonObject = new JSONObject(ChangePwdActivity.this.result);
							// A "result" value of "0" means success. A missing key throws a
							// JSONException, which is caught below and shown as a network error.
							if(jsonObject.getString("result").equals("0")){
								TipsToast.makeText_2(ChangePwdActivity.this, getResources().getString(R.string.change_succeed), Toast.LENGTH_LONG).show();
								// The new hash replaces the stored one, and mid is cleared, so the
								// user must log in again with the new password.
								mSpEditor.putString("pwd", MD5.getMd5Value(mNewPwd.getText().toString()));
								mSpEditor.putString("mid","");
								mSpEditor.commit();
								startActivity(new Intent(ChangePwdActivity.this,LoginActivity.class));
								ChangePwdActivity.this.finish();
							}else {
								TipsToast.makeText_2(ChangePwdActivity.this, getString(R.string.net_errors), Toast.LENGTH_LONG).show();
							}
						}
					} catch (Resources.NotFoundException e1) {
						e1.printStackTrace();
					} catch (JSONException e1) {
						e1.printStackTrace();
						TipsToast.makeText_2(ChangePwdActivity.this, getString(R.string.net_errors), Toast.LENGTH_LONG).show();
					}
					
					// Runs after every branch, including the caught exceptions, so the progress
					// dialog is always closed.
					if (progressDialog!=null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					
			}
			}.execute();
		}
	}
}

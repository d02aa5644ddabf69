/*
 * Lets the user pick a new body weight from two pickers and sends it to the server. One picker
 * gives a whole part from 25 to 250 and the other a decimal digit from 0 to 9. Picker callbacks
 * store the chosen strings, and pressing ok builds the request URL from them, falling back to 50
 * and 5 for a picker that was never moved. On success the weight is saved in the "userinfo"
 * preferences, an update broadcast is sent and the screen closes.
 */
package com.fenvatra.sports.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fenvatra.sports.app.MyApplication;
import com.fenvatra.sports.app.URLConst;
import com.fenvatra.sports.util.LoadingDialog;
import com.fenvatra.sports.util.MyHttpRequest;
import com.fenvatra.sports.util.TipsToast;
import com.fenvatra.sports.view.PickerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddWeight extends BaseActivity implements View.OnClickListener {
	private LinearLayout black;
	private TextView black_title;
	PickerView minute_pv;
	PickerView second_pv;
	TextView cancel;
	TextView ok;
	LoadingDialog mDialog; //加载对话框
	Context mContext = null; //上下文
	private SharedPreferences preferences; //首选项
	private String mMid; //用户id
	SharedPreferences.Editor mEditor;
	private String updateUrl;
	/**
	 * Empty until the first picker's onSelect fires; updateWeight treats empty as the default
	 * whole part 50.
	 */
	String weight_txt1 = "";
	/**
	 * Empty until the decimal picker fires. Empty means 5, and "0" means the weight is sent with
	 * no decimal part.
	 */
	String weight_txt2 = "";
	/**
	 * Last weight sent; it is written to preferences only when the server answers success.
	 */
	String weight = "";
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addweight_layout);
		mContext = this;
		preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
		mEditor = preferences.edit();
		initView();
	}
	private void initView() {
		minute_pv = (PickerView)findViewById(R.id.minute_pv);
		second_pv = (PickerView)findViewById(R.id.second_pv);
		cancel = (TextView)findViewById(R.id.cancel);
		ok = (TextView)findViewById(R.id.ok);
		cancel.setOnClickListener(this);
		ok.setOnClickListener(this);
		
		black =  (LinearLayout)findViewById(R.id.title_back);
		black_title = (TextView)findViewById(R.id.title_txt);
		black_title.setText(R.string.weight_updata);
		black.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mMid = preferences.getString("mid", "");
		if(!"".equals(mMid)){
			// Only the weight value is appended for each request; updateWeight restores this base
			// afterwards.
			updateUrl = URLConst.UPDATE_WEIGHT+"mid="+mMid+"&weight=";
		}
		// The whole-part list starts at 25, so a list index and its value differ by 25.
		List<String> data = new ArrayList<String>();
		List<String> seconds = new ArrayList<String>();
		for (int i = 25; i <= 250; i++) {
			data.add(i + "");
		}
		for (int j = 0; j < 10; j++) {
			seconds.add(j+"");
		}
		minute_pv.setData(data, 25);
		minute_pv.setOnSelectListener(new PickerView.onSelectListener() {

			@Override
			public void onSelect(String text) {
				weight_txt1 = text;
				System.out.println(text);//要取的值
			}
		});
		second_pv.setData(seconds,5);
		second_pv.setOnSelectListener(new PickerView.onSelectListener() {

			@Override
			public void onSelect(String text) {
				weight_txt2 = text;
				System.out.println(text);//要取的值
			}
		});
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			finish();
			break;
		case R.id.ok:
			updateWeight();
			break;

		default:
			break;
		}
	}
	/**
	 * Picks one of six cases from the two picker strings. For example, "72" and "3" give 72.3,
	 * "72" and "0" give 72, "" and "3" give 50.3, and both empty give 50.5. The result is appended
	 * to the URL and also kept in weight for saving.
	 */
	private void updateWeight() {
		// 基础地址，请求后恢复，避免重复提交时体重值被重复拼接
		String baseUrl = updateUrl;
		String selected1 = weight_txt1;
		String selected2 = weight_txt2;
		if("0".equals(weight_txt2) && !"".equals(weight_txt1)){
			weight = weight_txt1;
			updateUrl += weight_txt1;
			// Both are cleared here and restored after the URL is built, so resubmitting without
			// moving a picker sends the values the pickers show.
			weight_txt1 = "";
			weight_txt2 = "";
		}else if("0".equals(weight_txt2) && "".equals(weight_txt1)){
			weight = "50";
			updateUrl += "50";
			weight_txt1 = "";
			weight_txt2 = "";
		}else if("" .equals(weight_txt1) && !"".equals(weight_txt2)){
			weight = "50."+weight_txt2;
			updateUrl += 50+"."+weight_txt2;
			weight_txt1 = "";
			weight_txt2 = "";
		}else if(!"".equals(weight_txt1) && "".equals(weight_txt2)){
			weight = weight_txt1+"."+"5";
			updateUrl += weight_txt1+"."+"5";
			weight_txt1 = "";
			weight_txt2 = "";
		}else if("".equals(weight_txt1) && "".equals(weight_txt2)){
			weight = "50.5";
			updateUrl += 50+"."+"5";
			weight_txt1 = "";
			weight_txt2 = "";
		}else{
			weight = weight_txt1+"."+weight_txt2;
			updateUrl += weight_txt1+"."+weight_txt2;
			weight_txt1 = "";
			weight_txt2 = "";
		}
		Log.e("updateUrl:", updateUrl);
		String requestUrl = updateUrl;
		updateUrl = baseUrl;
		weight_txt1 = selected1;
		weight_txt2 = selected2;
		// A dialog is created only when none is open, so a second tap while a request is pending
		// does not open another one.
		if(mDialog == null){
			mDialog = new LoadingDialog(mContext, getString(R.string.userdata_synchronize));
			mDialog.show();
		}
		if (MyHttpRequest.isNetworkConnected(mContext)) {
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,requestUrl , null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						if (mDialog != null) {
							mDialog.dismiss();
							mDialog = null;
						}
						System.out.println("添加体重结果response="+response);
						try {
							// Any result other than "0" closes the dialog but leaves the screen
							// open with no message.
							if ("0".equals(response.getString("result"))) {
								mEditor.putString("weight",weight);
								mEditor.commit();
								//发送更新广播
								sendBroadcast(new Intent("com.fenvatra.sports.update"));
								TipsToast.makeText_2(mContext, getString(R.string.change_succeed), Toast.LENGTH_SHORT).show();
								finish();
							}
						} catch (NumberFormatException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						if (mDialog != null) {
							mDialog.dismiss();
							mDialog = null;
						}
						System.out.println("sorry,Error："+arg0);
						TipsToast.makeText_2(mContext, mContext.getResources().getString(R.string.geting_error), Toast.LENGTH_SHORT).show();
					}
				});
			
			jsonObjectRequest.setTag(this);
			MyApplication.requestQueue.add(jsonObjectRequest); //将请求加入全局队列中。
		} else {
			// When offline, the dialog that was just shown is closed again before the network tip
			// appears.
			if (mDialog != null) {
				mDialog.dismiss();
				mDialog = null;
			}
			TipsToast.makeText_2(mContext, mContext.getString(R.string.network_errors), Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the weight request if the screen closes before the server answers.
		MyApplication.requestQueue.cancelAll(this);
	}
}

/*
 * Collects a feedback text and a contact entry and posts them to the feedback endpoint through
 * Volley. onClick checks that both fields are filled before sendMessage builds a POST whose form
 * body comes from getParams and whose URL carries the stored mid. The request is tagged with the
 * activity so onDestroy can cancel it from the shared MyApplication.requestQueue. Results and
 * validation errors all go through showTips, which reuses one static toast.
 */
package com.fenvatra.sports.activity;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fenvatra.sports.R;
import com.fenvatra.sports.app.MyApplication;
import com.fenvatra.sports.app.URLConst;
import com.fenvatra.sports.util.LoadingDialog;
import com.fenvatra.sports.util.TipsToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeekBackActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout black;
	private TextView black_title;	
	private Button sendMessage;
	private LoadingDialog dialog;
	private String mMid;
	private SharedPreferences preferences;
	/**
	 * Static, so a single toast instance is shared by every instance of this screen and reused on
	 * each showTips call.
	 */
	private static TipsToast tipsToast = null;
	private EditText txtContent,txt_qq;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yijian_fankui);
		preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
		initView();
	}

	private void initView() {
		black = (LinearLayout) findViewById(R.id.title_back);
		black_title = (TextView) findViewById(R.id.title_txt);
		black_title.setText(R.string.feedback);
		
		dialog = new LoadingDialog(FeekBackActivity.this,
				getString(R.string.feedback_text3));
		
		txtContent = (EditText) findViewById(R.id.txtContent);
		txt_qq = (EditText) findViewById(R.id.txt_qq);
		sendMessage = (Button) findViewById(R.id.btnSEND);

		black.setOnClickListener(this);
		sendMessage.setOnClickListener(this);

		// Empty when no mid was stored; the request is then sent with an empty mid value.
		mMid = preferences.getString("mid", "");

	}

	private void sendMessage(final String context, final String contact) {
		dialog.show();

		// The mid travels in the URL query, while context and contact travel as POST form
		// parameters supplied by getParams.
		StringRequest myReq = new StringRequest(com.android.volley.Request.Method.POST, URLConst.FEEKBACK_UPLOAD+"mid=" + mMid,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						System.out.println("结果：" + response);
						dialog.dismiss();
						try {
							// Only a "0" result counts as success: the screen closes and the early
							// return skips the failure tip. Unparseable responses fall through to
							// send_fail.
							if ("0".equals(new JSONObject(response)
									.getString("result"))) {
								showTips(R.drawable.tips_smile,
										getString(R.string.feedback_text2));
								finish();
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						showTips(R.drawable.tips_error, getString(R.string.send_fail));
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						dialog.dismiss();
						showTips(R.drawable.tips_error, getString(R.string.send_fail));
					}
				}) {

			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("context", context);
				params.put("contact", contact);
				return params;
			}
		};

		// This tag matches the cancelAll call in onDestroy.
		myReq.setTag(this);
		MyApplication.requestQueue.add(myReq);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			this.finish();
			break;
		case R.id.btnSEND:
			String contextStr = txtContent.getText().toString().trim();
			String number = txt_qq.getText().toString().trim();
			// Both fields are trimmed, so input made only of whitespace counts as empty; the
			// literal text "null" is also rejected.
			if ("".equals(contextStr) || "null".equals(contextStr) || contextStr == null) {
				showTips(R.drawable.tips_error,
						getString(R.string.feedback_text1));
				return;
			}else if ("".equals(number) || "null".equals(number) || number == null) {
				// Moves the user to the missing contact field before the tip appears.
				txt_qq.setFocusable(true);
	            txt_qq.selectAll();
	            
				showTips(R.drawable.tips_error,
						getString(R.string.feedback_text7));
				return;
			}else{
				sendMessage(contextStr, number);
			}
			break;
		}
	}

	private void showTips(int icon, String msg) {
		// The first call creates the toast with the application context; later calls reuse it and
		// only update icon and text, cancelling it first below API 14.
		if (tipsToast != null) {
			if (Build.VERSION.SDK_INT < 14) {
				tipsToast.cancel();
			}
		} else {
			tipsToast = TipsToast.makeText_2(getApplication().getBaseContext(), msg,
					Toast.LENGTH_SHORT);
		}
		tipsToast.show();
		tipsToast.setIcon(icon);
		tipsToast.setText(msg);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending feedback request so its callbacks do not run after the screen is gone.
		MyApplication.requestQueue.cancelAll(this);
	}
}

/*
 * Loads and shows another user's profile from the URL passed in the intent extra "url". init
 * fetches the JSON and the face bitmap on an AsyncTask worker and stores them in the jsonObject
 * and mHead fields. onPostExecute then fills the views on the UI thread and closes the progress
 * dialog. initView must run before init, because onPostExecute writes into the views initView
 * looks up. With no network, no request is made and a toast is shown.
 */
package com.fenvatra.sports.activity;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatra.sports.R;
import com.fenvatra.sports.app.URLConst;
import com.fenvatra.sports.util.MyHttpRequest;
import com.fenvatra.sports.util.TipsToast;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherPeopleDatasActivity extends BaseActivity{
	
	private TextView back_title,mOtherPeopleName,
	mOtherPeopleSex,mOtherPeopleScore,mOtherPeopleWeight,
	mOtherPeopleHeight,mOtherPeopleBirth,mOtherPeopleFlag;
	
	private LinearLayout back;
	
	private ImageView mOtherPeopleHead;

	/**
	 * mResults holds the raw response body that doInBackground parses into jsonObject.
	 */
	private String mUrl,mResults;
	
	private Bitmap mHead;
	
	private ProgressDialog mProgressDialog;
	
	/**
	 * Written on the worker thread and read in onPostExecute, which AsyncTask runs on the main
	 * thread after doInBackground returns.
	 */
	private JSONObject jsonObject;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_otherpeopledatas);
		
		// Views are found first, so they exist before the task's results arrive.
		initView();
		init();
	}
	
	private void initView(){
		back = (LinearLayout) findViewById(R.id.title_back);
		back_title = (TextView) findViewById(R.id.title_txt);
		back_title.setText(R.string.check_teampeople_data);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		mOtherPeopleHead = (ImageView) findViewById(R.id.other_people_deail_face);
		
		mOtherPeopleName = (TextView) findViewById(R.id.other_people_deail_name);
		mOtherPeopleSex = (TextView) findViewById(R.id.other_people_deail_sex);
		mOtherPeopleScore = (TextView) findViewById(R.id.other_people_deail_score);
		mOtherPeopleWeight = (TextView) findViewById(R.id.other_people_deail_weight);
		mOtherPeopleHeight = (TextView) findViewById(R.id.other_people_deail_height);
		mOtherPeopleBirth = (TextView) findViewById(R.id.other_people_deail_birth);
		mOtherPeopleFlag = (TextView) findViewById(R.id.other_people_deail_flag);
	}
	
	private void init(){
		
		mUrl = getIntent().getStringExtra("url");
		
		if (MyHttpRequest.isNetworkConnected(this)) {
			// The dialog is indeterminate and cancelable. Cancelling it only hides it; the task
			// still runs, and the dismiss below then works on the same dialog.
			mProgressDialog = ProgressDialog.show(this, "", getResources()
					.getString(R.string.geting_text), true, true);
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					mResults = MyHttpRequest.sendGet(mUrl);
					
					try {
						// jsonObject is assigned before "face" is read. A body that parses but
						// lacks "face" therefore still reaches onPostExecute, with mHead left
						// null.
						jsonObject = new JSONObject(mResults);
						mHead = MyHttpRequest.getFaceImage(URLConst.IMAGE_URI+jsonObject.getString("face"));
						
					} catch (JSONException e) {
						// doInBackground runs off the main thread, so the error toast is posted to
						// the UI thread.
						runOnUiThread(new Runnable() {
							public void run() {
								TipsToast.makeText_2(OtherPeopleDatasActivity.this, getString(R.string.geting_error), Toast.LENGTH_LONG).show();
							}
						});
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					try {
						// jsonObject stays null when the response could not be parsed
						if(jsonObject != null && "0".equals(jsonObject.getString("result"))){
							mOtherPeopleHead.setImageBitmap(mHead);
							mOtherPeopleName.setText(jsonObject.getString("name"));
							// Sex "0" shows the girl icon, and any other value shows the boy icon.
							if("0".equals(jsonObject.getString("sex"))){
								mOtherPeopleSex.setBackgroundResource(R.drawable.icon_girl);
							}else{
								mOtherPeopleSex.setBackgroundResource(R.drawable.icon_boy);
							}
							mOtherPeopleScore.setText(getString(R.string.user_score)+jsonObject.getString("score"));
							mOtherPeopleWeight.setText(getString(R.string.activity_weight_text)+jsonObject.getString("weight")+getString(R.string.kg));
							mOtherPeopleHeight.setText(getString(R.string.activity_height_text)+jsonObject.getString("height")+getString(R.string.cm));
							// Only the first four characters of "birth" are shown, then year1. For
							// example, "1990-05-01" gives "1990". A shorter one leaves the layout's text.
							if (jsonObject.getString("birth").length() >= 4) {
								mOtherPeopleBirth.setText(getString(R.string.activity_birthday_text)+((jsonObject.getString("birth").substring(0, 4))+getString(R.string.year1)));
							}
							// Flag values "0" to "3" each choose a relation label. Any other value
							// leaves the layout's own text.
							if("0".equals(jsonObject.getString("flag"))){
								mOtherPeopleFlag.setText(getString(R.string.flag)+getString(R.string.no_flag));
							}else if("1".equals(jsonObject.getString("flag"))){
								mOtherPeopleFlag.setText(getString(R.string.flag)+getString(R.string.my_fans));
							}else if("2".equals(jsonObject.getString("flag"))){
								mOtherPeopleFlag.setText(getString(R.string.flag)+getString(R.string.my_follows));
							}else if("3".equals(jsonObject.getString("flag"))){
								mOtherPeopleFlag.setText(getString(R.string.flag)+getString(R.string.have_flag));
							}
						}else{
							TipsToast.makeText_2(OtherPeopleDatasActivity.this, getString(R.string.request_error), Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						// Reached when a key read above is missing from an otherwise successful
						// response.
						TipsToast.makeText_2(OtherPeopleDatasActivity.this, getString(R.string.geting_error), Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
					// 关闭ProgressDialog
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}
					super.onPostExecute(result);
				}

			}.execute();

		} else {
			// Without a connection the task never starts, and the views keep their layout
			// defaults.
			TipsToast.makeText_2(this, getString(R.string.network_errors), Toast.LENGTH_LONG).show();
		}
	}

}

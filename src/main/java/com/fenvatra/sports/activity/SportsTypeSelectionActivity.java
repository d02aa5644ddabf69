/*
 * Lets the user label a recorded GPS track with a sport type, a name and a note, then saves the
 * label to the server and moves on to the share screen. The track's stats and points arrive as
 * Intent extras and are passed on unchanged. Tapping one of nine image buttons sets type and
 * highlights that button. Confirming sends type, name and note as a GET request on a worker
 * thread; the Handler then reads the JSON reply on the main thread and, on success, opens
 * ShareDetailActivity, broadcasts an update and finishes. The progress dialog is shared by the
 * click handler, the upload method and the Handler, and whichever path ends the request closes it.
 */
package com.fenvatra.sports.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatra.sports.R;
import com.fenvatra.sports.app.URLConst;
import com.fenvatra.sports.entity.LatLngBean;
import com.fenvatra.sports.util.MyHttpRequest;
import com.fenvatra.sports.util.NetWorkUtil;
import com.fenvatra.sports.util.TipsToast;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 运动类型选择
 */
public class SportsTypeSelectionActivity extends BaseActivity implements
		View.OnClickListener {
	// 返回键，标题
	private LinearLayout black;
	private TextView black_title;
	private SharedPreferences preferences;
	/**
	 * The nine buttons line up by position with type values 0 to 8 and with the indexes of both
	 * background arrays.
	 */
	private ImageButton img_0, img_1, img_2, img_3, img_4, img_5, img_6, img_7,
			img_8;
	private EditText name, note;
	private Button gpx_ok, gpx_cancel;
	/**
	 * Selected sport type, sent as-is in the update request; it stays 0 if the user confirms
	 * without tapping any type button.
	 */
	int type = 0;
	/**
	 * Highlighted backgrounds, one per button; it and typeBg must keep nine entries in the same
	 * order, because upadteBg indexes both with positions 0 to 8.
	 */
	int[] typeBg_down = { R.drawable.ic_0_down, R.drawable.ic_1_down,
			R.drawable.ic_2_down, R.drawable.ic_3_down, R.drawable.ic_4_down,
			R.drawable.ic_5_down, R.drawable.ic_6_down, R.drawable.ic_7_down,R.drawable.ic_9_down };
	int[] typeBg = { R.drawable.ic_0, R.drawable.ic_1, R.drawable.ic_2,
			R.drawable.ic_3, R.drawable.ic_4, R.drawable.ic_5, R.drawable.ic_6,
			R.drawable.ic_7,R.drawable.ic_9 };
	private String rid;// gps轨迹ID
	private String mMid;// 用户ID
	private String mDataTime;// 查询数据的日期
	
	String gps_update_result = null;
	/** 运动数据 */
	private String step_text;// 步数
	private String lc_text;// 里程
	private String shudu_text;// 速度
	private String kll_text;// 卡
	private String shijian_text;// 时间
	
	private String endTime;// 轨迹结束时间
	/**
	 * Only built when a user id is stored; otherwise it stays null, and updateGpsTrajectory does
	 * not use it because it first checks mMid.
	 */
	private String gps_update_url;
	private Intent mIntent;
	/**
	 * The initial empty list is replaced in getIntentDate by the extra, which is null if the
	 * caller did not supply one.
	 */
	ArrayList<LatLngBean> points_Transfer = new ArrayList<LatLngBean>();// 轨迹数据
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sportstypeselection);
		// Must be loaded before initView, which reads the stored user id from it to build the
		// update URL.
		preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
		mIntent = getIntent();
		initView();
		// 获取数据
		getIntentDate();	
	}
	
	/**
	 * 获取数据
	 */
	private void getIntentDate(){
		// Each getStringExtra gives null for a missing key; these values are not checked here and
		// are forwarded as they are to ShareDetailActivity on success.
		mDataTime = mIntent.getStringExtra("datetime");
		step_text = mIntent.getStringExtra("step");
		lc_text = mIntent.getStringExtra("lc");
		shudu_text = mIntent.getStringExtra("shudu");
		kll_text = mIntent.getStringExtra("kll");
		shijian_text = mIntent.getStringExtra("time");
		endTime = mIntent.getStringExtra("endTime");
		rid = mIntent.getStringExtra("rid");
		points_Transfer = (ArrayList<LatLngBean>) mIntent.getSerializableExtra("points_Transfer");
	}

	private void initView() {
		// An empty string means no logged-in user, so mMid and gps_update_url stay null and saving
		// later shows an error toast.
		String mid = preferences.getString("mid", "");
		if(!"".equals(mid)){
			mMid = mid;
			// 更新轨键线路
			gps_update_url = URLConst.UPADTE_SPORTSTYPE_URL+"mid="+mMid;
		}
		// Both title views are looked up inside the shared title container, not in the whole
		// layout.
		black = (LinearLayout) findViewById(R.id.title).findViewById(
				R.id.title_back);
		black_title = (TextView) findViewById(R.id.title).findViewById(
				R.id.title_txt);
		black_title.setText(getString(R.string.movement_types));
		black.setOnClickListener(this);
		img_0 = (ImageButton) findViewById(R.id.img_0);
		img_1 = (ImageButton) findViewById(R.id.img_1);
		img_2 = (ImageButton) findViewById(R.id.img_2);
		img_3 = (ImageButton) findViewById(R.id.img_3);
		img_4 = (ImageButton) findViewById(R.id.img_4);
		img_5 = (ImageButton) findViewById(R.id.img_5);
		img_6 = (ImageButton) findViewById(R.id.img_6);
		img_7 = (ImageButton) findViewById(R.id.img_7);
		img_8 = (ImageButton) findViewById(R.id.img_8);
		name = (EditText) findViewById(R.id.gpx_name);
		note = (EditText) findViewById(R.id.gpx_note);
		gpx_ok = (Button) findViewById(R.id.gpx_ok);
		gpx_cancel = (Button) findViewById(R.id.gpx_cancel);
		img_0.setOnClickListener(this);
		img_1.setOnClickListener(this);
		img_2.setOnClickListener(this);
		img_3.setOnClickListener(this);
		img_4.setOnClickListener(this);
		img_5.setOnClickListener(this);
		img_6.setOnClickListener(this);
		img_7.setOnClickListener(this);
		img_8.setOnClickListener(this);
		gpx_ok.setOnClickListener(this);
		gpx_cancel.setOnClickListener(this);
	}

	/**
	 * 修改轨迹线路参数（运动类型、名称、备注）
	 * 
	 * @param name
	 * @param note
	 */
	private void updateGpsTrajectory(String name, String note) {
		// Without a user id no request is made; the else branch closes the dialog and shows the
		// error toast.
		if(mMid != null && !"".equals(mMid)){
			// Name and note are user text, so Uri.encode escapes spaces, & and = that would
			// otherwise break the query; e.g. "Morning run" becomes "Morning%20run". type and rid
			// are appended without encoding.
			String uploadUrl = gps_update_url+"&name=" + Uri.encode(name) + "&note=" + Uri.encode(note)
					+ "&type="+type+"&rid=" + rid;
			System.out.println("修改轨迹线路:"+uploadUrl);
			//没有网络情况
			if(!NetWorkUtil.isNetworkConnected(getApplicationContext())){
				// Offline: the request is skipped and the dialog opened in onClick is cancelled
				// here, since the Handler will never run.
				TipsToast.makeText_2(getApplicationContext(), 
						getString(R.string.network_errors), Toast.LENGTH_SHORT).show();
				if (progressDialog != null) {
					progressDialog.cancel();
					progressDialog = null;
				}
			}else{
				// The network call runs off the main thread; its raw reply goes back to the
				// Handler as message 0, which does all UI work.
				new Thread() {
					public void run() {
						String result = null;
						result = MyHttpRequest.sendGet(uploadUrl);
						Message msg = new Message();
						msg.what = 0;
						msg.obj = result;
						handler.sendMessage(msg);
					}
				}.start();
			}
		}else{
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			TipsToast.makeText_2(getApplicationContext(), 
					getString(R.string.shebei_text23), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Created as a field while the Activity is constructed on the main thread, so handleMessage
	 * runs on the UI thread and may touch views and start activities.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				try {
					// The dialog is closed before parsing, so it disappears on the success, error
					// and JSON-failure paths alike.
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					JSONObject json = new JSONObject((String) msg.obj);
					// 返回结果错误
					if (!"0".equals(json.getString("result"))) {
						TipsToast.makeText_2(getApplicationContext(), 
								getString(R.string.shebei_text23), Toast.LENGTH_SHORT).show();
					} else {
						// Forwards the same stats, rid and points received in getIntentDate; the
						// "type" extra here is the fixed string "1", not the sport type chosen on
						// this screen.
						Intent detai = new Intent(getApplicationContext(),
								ShareDetailActivity.class);
						detai.putExtra("step", step_text);
						detai.putExtra("type", "1");
						detai.putExtra("datetime", mDataTime);
						detai.putExtra("time", shijian_text);
						detai.putExtra("lc", lc_text);
						detai.putExtra("kll", kll_text);
						detai.putExtra("shudu", shudu_text);
						detai.putExtra("endTime", endTime);
						detai.putExtra("rid", rid);
						detai.putExtra("points_Transfer", points_Transfer);
						startActivity(detai);
						TipsToast.makeText_2(getApplicationContext(), 
								getString(R.string.shebei_text26), Toast.LENGTH_SHORT).show();
						//通知运动数据界面更新
						sendBroadcast(new Intent(
								"com.fenvatra.sports.update"));
						// Finishing after starting the detail screen removes this screen from the
						// back stack.
						SportsTypeSelectionActivity.this.finish();
					}
				} catch (JSONException e) {
					// Malformed JSON ends in the same error toast as a non-zero result.
					e.printStackTrace();
					TipsToast.makeText_2(getApplicationContext(), 
							getString(R.string.shebei_text23), Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 更新选中背景
	 * 
	 * @param index
	 */
	private void upadteBg(int index) {
		// Exactly one button gets its highlighted background and the other eight get their plain
		// one; an index outside 0 to 8 changes nothing.
		switch (index) {
		case 0:
			img_0.setBackgroundResource(typeBg_down[0]);
			img_1.setBackgroundResource(typeBg[1]);
			img_2.setBackgroundResource(typeBg[2]);
			img_3.setBackgroundResource(typeBg[3]);
			img_4.setBackgroundResource(typeBg[4]);
			img_5.setBackgroundResource(typeBg[5]);
			img_6.setBackgroundResource(typeBg[6]);
			img_7.setBackgroundResource(typeBg[7]);
			img_8.setBackgroundResource(typeBg[8]);
			break;
		case 1:
			img_0.setBackgroundResource(typeBg[0]);
			img_1.setBackgroundResource(typeBg_down[1]);
			img_2.setBackgroundResource(typeBg[2]);
			img_3.setBackgroundResource(typeBg[3]);
			img_4.setBackgroundResource(typeBg[4]);
			img_5.setBackgroundResource(typeBg[5]);
			img_6.setBackgroundResource(typeBg[6]);
			img_7.setBackgroundResource(typeBg[7]);
			img_8.setBackgroundResource(typeBg[8]);
			break;
		case 2:
			img_0.setBackgroundResource(typeBg[0]);
			img_1.setBackgroundResource(typeBg[1]);
			img_2.setBackgroundResource(typeBg_down[2]);
			img_3.setBackgroundResource(typeBg[3]);
			img_4.setBackgroundResource(typeBg[4]);
			img_5.setBackgroundResource(typeBg[5]);
			img_6.setBackgroundResource(typeBg[6]);
			img_7.setBackgroundResource(typeBg[7]);
			img_8.setBackgroundResource(typeBg[8]);
			break;
		case 3:
			img_0.setBackgroundResource(typeBg[0]);
			img_1.setBackgroundResource(typeBg[1]);
			img_2.setBackgroundResource(typeBg[2]);
			img_3.setBackgroundResource(typeBg_down[3]);
			img_4.setBackgroundResource(typeBg[4]);
			img_5.setBackgroundResource(typeBg[5]);
			img_6.setBackgroundResource(typeBg[6]);
			img_7.setBackgroundResource(typeBg[7]);
			img_8.setBackgroundResource(typeBg[8]);
			break;
		case 4:
			img_0.setBackgroundResource(typeBg[0]);
			img_1.setBackgroundResource(typeBg[1]);
			img_2.setBackgroundResource(typeBg[2]);
			img_3.setBackgroundResource(typeBg[3]);
			img_4.setBackgroundResource(typeBg_down[4]);
			img_5.setBackgroundResource(typeBg[5]);
			img_6.setBackgroundResource(typeBg[6]);
			img_7.setBackgroundResource(typeBg[7]);
			img_8.setBackgroundResource(typeBg[8]);
			break;
		case 5:
			img_0.setBackgroundResource(typeBg[0]);
			img_1.setBackgroundResource(typeBg[1]);
			img_2.setBackgroundResource(typeBg[2]);
			img_3.setBackgroundResource(typeBg[3]);
			img_4.setBackgroundResource(typeBg[4]);
			img_5.setBackgroundResource(typeBg_down[5]);
			img_6.setBackgroundResource(typeBg[6]);
			img_7.setBackgroundResource(typeBg[7]);
			img_8.setBackgroundResource(typeBg[8]);
			break;
		case 6:
			img_0.setBackgroundResource(typeBg[0]);
			img_1.setBackgroundResource(typeBg[1]);
			img_2.setBackgroundResource(typeBg[2]);
			img_3.setBackgroundResource(typeBg[3]);
			img_4.setBackgroundResource(typeBg[4]);
			img_5.setBackgroundResource(typeBg[5]);
			img_6.setBackgroundResource(typeBg_down[6]);
			img_7.setBackgroundResource(typeBg[7]);
			img_8.setBackgroundResource(typeBg[8]);
			break;
		case 7:
			img_0.setBackgroundResource(typeBg[0]);
			img_1.setBackgroundResource(typeBg[1]);
			img_2.setBackgroundResource(typeBg[2]);
			img_3.setBackgroundResource(typeBg[3]);
			img_4.setBackgroundResource(typeBg[4]);
			img_5.setBackgroundResource(typeBg[5]);
			img_6.setBackgroundResource(typeBg[6]);
			img_7.setBackgroundResource(typeBg_down[7]);
			img_8.setBackgroundResource(typeBg[8]);
			break;
		case 8:
			img_0.setBackgroundResource(typeBg[0]);
			img_1.setBackgroundResource(typeBg[1]);
			img_2.setBackgroundResource(typeBg[2]);
			img_3.setBackgroundResource(typeBg[3]);
			img_4.setBackgroundResource(typeBg[4]);
			img_5.setBackgroundResource(typeBg[5]);
			img_6.setBackgroundResource(typeBg[6]);
			img_7.setBackgroundResource(typeBg[7]);
			img_8.setBackgroundResource(typeBg_down[8]);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Each type button stores its own index in type and refreshes the highlights; the title
		// back button finishes without saving.
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.img_0:
			type = 0;
			upadteBg(0);
			break;
		case R.id.img_1:
			type = 1;
			upadteBg(1);
			break;
		case R.id.img_2:
			type = 2;
			upadteBg(2);
			break;
		case R.id.img_3:
			type = 3;
			upadteBg(3);
			break;
		case R.id.img_4:
			type = 4;
			upadteBg(4);
			break;
		case R.id.img_5:
			type = 5;
			upadteBg(5);
			break;
		case R.id.img_6:
			type = 6;
			upadteBg(6);
			break;
		case R.id.img_7:
			type = 7;
			upadteBg(7);
			break;
		case R.id.img_8:
			type = 8;
			upadteBg(8);
			break;
		case R.id.gpx_ok:
			// Only a non-blank name starts the save; e.g. "  " trims to "" and shows the
			// gpx_name_no toast. The note may be empty.
			if (name.getText().toString().trim() != null
					&& !"".equals(name.getText().toString().trim())) {
				// The dialog is shown before the request starts, so every exit path in
				// updateGpsTrajectory and the Handler can close it.
				progressDialog = ProgressDialog.show(this, "", getResources()
						.getString(R.string.TeamSetActivity_text4));
			updateGpsTrajectory(name.getText().toString().trim(), note
					.getText().toString().trim());
			} else {
				TipsToast.makeText_2(getApplicationContext(), getString(R.string.gpx_name_no), Toast.LENGTH_LONG).show();
				// On a blank name only the focusable flag is set; the user stays on this screen to
				// type a name.
				name.setFocusable(true);
			}

			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// 返回键被拦截，不做处理
		case KeyEvent.KEYCODE_BACK:
			// The hardware back key is consumed, so this screen can only be left through the title
			// back button or a successful save.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}

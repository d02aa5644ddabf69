/*
 * Shows one user's sitting records for a chosen day, week or month: a total count plus a timeline
 * list, both loaded with Volley GET requests. The text of top_Date is the shared state for the
 * current range. It holds either a label resource ("today", "this week", "this month") or dates
 * written as "yyyy/M/d" or "start-end", and the arrow handlers parse it back to work out the next
 * range. Every range change goes through getDateByDay_fwq, which clears the list, sends the count
 * request and calls getmoremessages for the rows. A generation counter drops list responses from
 * earlier ranges, and onStop cancels every request tagged with this fragment. A drop-down popup
 * launches three other activities.
 */
package com.fenvatra.sports.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fenvatra.sports.activity.HeartActivity;
import com.fenvatra.sports.activity.R;
import com.fenvatra.sports.activity.ShareDetailActivity;
import com.fenvatra.sports.activity.SnyBtDateActivity;
import com.fenvatra.sports.activity.SportsActivity;
import com.fenvatra.sports.adapter.TimeLineAdapt;
import com.fenvatra.sports.app.MyApplication;
import com.fenvatra.sports.app.URLConst;
import com.fenvatra.sports.entity.UserBean;
import com.fenvatra.sports.time.JudgeDate;
import com.fenvatra.sports.time.ScreenInfo;
import com.fenvatra.sports.time.WheelMain;
import com.fenvatra.sports.util.CalendarUtil;
import com.fenvatra.sports.util.MyHttpRequest;
import com.fenvatra.sports.util.TipsToast;
import com.fenvatra.sports.util.Tools;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeSit extends Fragment implements OnClickListener{
	/**
	 * Set to the hosting activity in onCreateView; used to inflate the popup, get the window
	 * service and show error toasts from request callbacks.
	 */
	Context mContext;
	/**
	 * The "userinfo" preferences, read again in resumeDate so each onStart picks up the current
	 * "mid".
	 */
	private SharedPreferences preferences;
	/**
	 * User id from the preferences; an empty value means no login, and the value is appended to
	 * both request URLs.
	 */
	private String mMid;
	/**
	 * Empty-state layout, shown only when a list response has no rows and the adapter's list is
	 * also empty.
	 */
	private LinearLayout mHomeheartNodataartNodata;
	/**
	 * Backing list shared with mLineAdapt; it is cleared on every range change and filled by list
	 * responses.
	 */
	private ArrayList<UserBean> mSitDataLists;
	private MyListView mSitDataList;
	private TimeLineAdapt mLineAdapt;
	/**
	 * Scratch holder for the bean being built inside the response loop of getmoremessages.
	 */
	private UserBean mSitDataBean;
	/**
	 * List URL; getDateByDay_fwq rebuilds it to end with the range and "&page=", and
	 * getmoremessages sends it as it is.
	 */
	private String mGetSitDataUrl;
	    
	private Button btn_pre_month;
	private Button btn_next_month;
	private TextView tian;
	private TextView zhou;
	private TextView yue;
	private ImageView top_date_img;
	private TextView top_Date;
	/**
	 * Count URL base, built only when a mid exists; while it is null or empty, getDateByDay_fwq
	 * shows a not-logged-in toast instead of querying.
	 */
	private String url;
	/**
	 * Current mode (0 day, 1 week, 2 month), set by the three tabs; it picks the branch the arrow
	 * buttons take.
	 */
	private int postion = 0;
	@SuppressLint("SimpleDateFormat")
	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private WheelMain wheelMain;
	TextView total;
	TextView start_get_data;
	ScrollView note_scrollview;
	Button show;
	LinearLayout run_title;
	PopupWindow popup;
	/**
	 * Mirrors whether the popup is showing; the show button sets it from the popup's real state,
	 * and the dismiss listener clears it.
	 */
	boolean isShow = false;
	/**
	 * Raised once per list request; a response whose captured number no longer matches is ignored,
	 * so switching ranges quickly cannot mix rows from two ranges.
	 */
	private int mListGeneration = 0;
	
	/**
	 * Only builds and wires the views here; the first data load waits for onStart so it runs again
	 * each time the fragment becomes visible.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.home_sit, null);
		preferences = MyApplication.getInstance().getSharedPreferences("userinfo", Context.MODE_PRIVATE);	
		mContext = getActivity();
		
		initView(view);
		
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		
		// resumeDate touches views and resources, so it runs only while the fragment is attached.
		if (isAdded()) {
			resumeDate();
		}
	}

	/**
	 * Resets the screen to the day tab and today's data each time it is called; without a mid it
	 * only shows a toast and leaves the URLs as they were.
	 */
	private void resumeDate() {
		preferences = MyApplication.getInstance().getSharedPreferences("userinfo", Context.MODE_PRIVATE);			
		postion = 0;
		tian.setBackgroundResource(R.drawable.title_tab_left_sel);
		zhou.setBackgroundResource(R.drawable.title_tab_middle);
		yue.setBackgroundResource(R.drawable.title_tab_right);
		mMid = preferences.getString("mid", "");
		// Both URLs are built only here, so a user who logs in later gets them on the next
		// onStart.
		if(!"".equals(mMid)){
			url = URLConst.SEACH_SIT_COUNT+"&mid="+mMid;
			mGetSitDataUrl = URLConst.SEACH_SIT_LIST+"&mid="+mMid;

			String date = Tools.date2string(new Date(), "yyyy-MM-dd");
			// Start and end are the same day, so getDateByDay_fwq widens them to the whole day.
			getDateByDay_fwq(date, date, 0);
			postion = 0;
			top_Date.setText(R.string.yundong_text1);
			top_date_img.setVisibility(View.VISIBLE);
		}else{
			TipsToast.makeText_2(MyApplication.getInstance(),getString(R.string.no_login),Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
 
	private void initView(View view) {
		mHomeheartNodataartNodata = (LinearLayout) view.findViewById(R.id.home_noheart_data);	
		mSitDataList = (MyListView) view.findViewById(R.id.home_heartdata_list);
		mSitDataLists = new ArrayList<UserBean>();
		mLineAdapt = new TimeLineAdapt(mSitDataLists, MyApplication.getInstance(),3);
		mSitDataList.setAdapter(mLineAdapt);
		mSitDataList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,long id) {
			}
		}); 
		MyListView m = new MyListView(MyApplication.getInstance());
		m.setListViewHeightBasedOnChildren(mSitDataList);

		// Besides showing the range, this text is read back by the arrow handlers and compared
		// with the label strings, so its format must stay the same wherever it is set.
		top_Date = (TextView) view.findViewById(R.id.select_time).findViewById(R.id.Top_Date);
		top_Date.setText(R.string.yundong_text1);
		top_date_img = (ImageView)view.findViewById(R.id.select_time).findViewById(R.id.Top_Date_Img);
		top_date_img.setOnClickListener(this);  	   
		
		tian = (TextView) view.findViewById(R.id.public_tian);
		zhou = (TextView) view.findViewById(R.id.public_zhou);
		yue = (TextView) view.findViewById(R.id.public_yue);
		tian.setOnClickListener(this);
		zhou.setOnClickListener(this);
		yue.setOnClickListener(this);		
		
		btn_pre_month = (Button) view.findViewById(R.id.calendar_left);
		btn_next_month = (Button) view.findViewById(R.id.calendar_right);

		btn_next_month.setOnClickListener(this);
		btn_pre_month.setOnClickListener(this);
		
		total = (TextView) view.findViewById(R.id.total);
		start_get_data = (TextView) view.findViewById(R.id.start_get_data);
		start_get_data.setOnClickListener(this);
		note_scrollview = (ScrollView) view.findViewById(R.id.note_scrollview);
		note_scrollview.setLongClickable(true);

		show = (Button) view.findViewById(R.id.show);
		run_title = (LinearLayout) view.findViewById(R.id.run_title); 
		
		// Toggles the menu popup; the button's arrow icon shows up while it is open and down once
		// the dismiss listener runs.
		show.setOnClickListener(new OnClickListener() { 
			
			@Override
			public void onClick(View v) {
				if(isShow){
					popup.dismiss(); 					
				}else{
					showWindow(run_title);
					show.setBackgroundResource(R.drawable.title_more_up);
				}
				
				// Reading the state back, instead of flipping the flag, keeps it right even when
				// popup is still null.
				isShow = popup != null && popup.isShowing(); 
			}
		}); 		
	}

	/**
	 * Shows the drop-down menu under parent; the PopupWindow is created only on the first call and
	 * kept in popup.
	 */
	private void showWindow(View parent) {   
		
			View view = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_top, null);
			RelativeLayout v = (RelativeLayout)view.findViewById(R.id.rootLayout);
			
			// i1 is the full display height and i2 the anchor's height; a 1920 px display with a
			// 120 px title bar gives a popup 1800 px tall.
			int i1 = getActivity().getWindow().getWindowManager().getDefaultDisplay().getHeight(); 
			int i2 = parent.getHeight();
			// An alpha of 90 out of 255 makes the backdrop behind the menu items see-through.
			v.getBackground().setAlpha(90);
			v.setFocusable(true);  
			v.setFocusableInTouchMode(true);  
			// Any touch on the backdrop dismisses the popup; returning false leaves the event
			// unconsumed.
			v.setOnTouchListener(new View.OnTouchListener() {  
		          
			    @Override  
			    public boolean onTouch(View v, MotionEvent event) {					   
			        popup.dismiss();  
			        return false;  
			    }  
			}); 
			
			// the popup fills the screen below the title bar
			if(popup == null) popup = new PopupWindow(view, LayoutParams.MATCH_PARENT, i1 - i2, true);
			
			// Resets the flag and the arrow icon on every kind of dismissal: outside touch,
			// backdrop touch or menu choice.
			popup.setOnDismissListener(new OnDismissListener() {
				
				@Override
				public void onDismiss() {			
					isShow = false;
					show.setBackgroundResource(R.drawable.title_more_down);
				}
			});
			// One Intent serves all three menu items; setClass retargets it just before each
			// launch.
			final Intent i = new Intent();
			view.findViewById(R.id.popup_sport).setOnClickListener(new View.OnClickListener() {  
		          
			    @Override  
			    public void onClick(View v) {  		    	
			    	i.setClass(mContext, SportsActivity.class);
			    	startActivity(i); 
			    	popup.dismiss();  
			    }  
			});  
			view.findViewById(R.id.popup_sny).setOnClickListener(new View.OnClickListener() {  
		          
			    @Override  
			    public void onClick(View v) {  		    	
			    	i.setClass(mContext, SnyBtDateActivity.class);
			    	startActivity(i); 
			    	popup.dismiss();  	   
			    }  
			});  
			view.findViewById(R.id.popup_heart).setOnClickListener(new View.OnClickListener() {  
		          
			    @Override  
			    public void onClick(View v) {  		    	
			    	i.setClass(mContext, HeartActivity.class);
			    	startActivity(i); 
			    	popup.dismiss();  
			    }  
			});   
			// Focus, outside touch and a non-null background together let a tap outside the popup
			// close it, since on older Android versions PopupWindow needs a background drawable
			// before outside touches dismiss it.
			popup.setFocusable(true);  
			popup.setOutsideTouchable(true); 
	  
			popup.setBackgroundDrawable(new BitmapDrawable());  
			WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
			int i3 = wm.getDefaultDisplay().getWidth()/2;
			int i4 = popup.getWidth()/2; 
			
			// Anchored under parent, shifted 80 px to the right.
			popup.showAsDropDown(parent, 80, 0); 

			
		
	}

	/**
	 * Opens the share screen for one record, passing the bean's id as "hid", a fixed type of "2",
	 * and its context and datetime.
	 */
	private void toShare(UserBean SitDataMap) {
		Intent shareDetailIntent = new Intent(getActivity(),ShareDetailActivity.class);
		
		shareDetailIntent.putExtra("hid", SitDataMap.id);
		shareDetailIntent.putExtra("type", "2");
		shareDetailIntent.putExtra("date", SitDataMap.getContext());
		shareDetailIntent.putExtra("datetime", SitDataMap.getDatetime());
		
		startActivity(shareDetailIntent);
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Top_Date_Img: 
			showTime();
			break; 
			
		case R.id.calendar_left:
			switch(postion){
			case 0:
				// The month and day are not zero-padded, which matches how the label is written
				// and compared.
				SimpleDateFormat sd = new SimpleDateFormat("yyyy/M/d");     		
		 		String dateString = sd.format(new Date());
		 		String  [] a_2 = dateString.split("/"); 
		 		String   dateSting2 = Tools.getPreDay(Integer.parseInt(a_2[0]), Integer.parseInt(a_2[1]), Integer.parseInt(a_2[2]));
		 		
		 		String top_DateString = top_Date.getText().toString().trim();
		 		// From the "today" label the step starts at today; otherwise the label is split on
		 		// "/" into year, month and day, and the day before is taken from that.
		 		if(getString(R.string.yundong_text1).equals(top_DateString)){
		 			top_Date.setText(dateSting2);
		 			// The label keeps "/" while the query gets "-", the form the server receives
		 			// elsewhere.
		 			getDateByDay_fwq(dateSting2.replace("/", "-"), dateSting2.replace("/", "-"), 0);
		 		}else{
		 			String  [] a1 = top_DateString.split("/");   
		 			String  dateSting3 = Tools.getPreDay(Integer.parseInt(a1[0]), Integer.parseInt(a1[1]), Integer.parseInt(a1[2]));
		 			top_Date.setText(dateSting3);
		 			getDateByDay_fwq(dateSting3.replace("/", "-"), dateSting3.replace("/", "-"), 0);
		 		}
				TipsToast.makeText_2(MyApplication.getInstance(),top_Date.getText().toString().trim(),Toast.LENGTH_SHORT).show();
				break;
			case 1:
					// From the "this week" label, CalendarUtil gives the previous week's Monday
					// and Sunday.
					String monday = CalendarUtil.getPreviousWeekday();
					String sunday = CalendarUtil.getPreviousWeekSunday(); 

					String dateString_week = top_Date.getText().toString().trim();
					if(getString(R.string.this_week).equals(dateString_week)){
						top_Date.setText(monday +"-"+sunday);
						getDateByDay_fwq(monday.replace("/", "-"), sunday.replace("/", "-"), 1);
					}else{
						// The label is a "start-end" range, and splitting on "-" works because the
						// dates inside use "/". The day before the start falls in the previous
						// week, and convertWeekByDate turns it into that week's range.
						String [] c1 = dateString_week.split("-");
						String [] c2 = c1[0].split("/");   
						String   syt = Tools.getPreDay(Integer.parseInt(c2[0]), Integer.parseInt(c2[1]), Integer.parseInt(c2[2]));					    			   
					    String    str = Tools.convertWeekByDate(Tools.string2date(syt, "yyyy/M/d"));
					    
							top_Date.setText(str);
				    		String   [] strr = str.split("-");
				 			getDateByDay_fwq(strr[0].replace("/", "-"), strr[1].replace("/", "-"), 1);
					    }
				TipsToast.makeText_2(MyApplication.getInstance(),top_Date.getText().toString().trim(),Toast.LENGTH_SHORT).show();
				break;
			case 2:
					SimpleDateFormat yue_sd = new SimpleDateFormat("yyyy/M");     		
			 		String yue_sd_dateString = yue_sd.format(new Date());
			 		String  [] yue = yue_sd_dateString.split("/"); 
			 		String   yue_dateSting2 = Tools.getPreMoth(Integer.parseInt(yue[0]), Integer.parseInt(yue[1]));
			 		
			 		// Days in the previous month, wrapping January back to December of the year
			 		// before; month 1 of year Y asks getMaxDay for (Y-1, 12).
			 		int maxYue = Tools.getMaxDay(Integer.parseInt(yue[1]) == 1? Integer.parseInt(yue[0])-1:Integer.parseInt(yue[0]), Integer.parseInt(yue[1]) == 1? 12: Integer.parseInt(yue[1])-1);


					String yue_top_DateString = top_Date.getText().toString().trim();
					if(getString(R.string.this_month).equals(yue_top_DateString)){		     						
				 			// The month label is written as "Y/M/1-Y/M/last", the form the else
				 			// branch parses back.
				 			top_Date.setText(yue_dateSting2 +"/1"+ "-" +yue_dateSting2 +"/"+ maxYue);
				 			getDateByDay_fwq(yue_dateSting2.replace("/", "-") +"-1", yue_dateSting2.replace("/", "-") +"-"+ maxYue,2);
					}else{							
				    		// The range start gives the year and month shown; the same January
				    		// wrap finds the length of the month before.
				    		String [] a2 = yue_top_DateString.split("-");
				    		String [] a3 = a2[0].split("/");
				 			String   yue_dateSting3 = Tools.getPreMoth(Integer.parseInt(a3[0]), Integer.parseInt(a3[1]));
				 					 					 			
				    		int maxYue3 = Tools.getMaxDay(Integer.parseInt(a3[1]) == 1? Integer.parseInt(a3[0])-1:Integer.parseInt(a3[0]), Integer.parseInt(a3[1]) == 1? 12: Integer.parseInt(a3[1])-1);	
				    		
				    		top_Date.setText(yue_dateSting3 +"/1" + "-" + yue_dateSting3 +"/"+ maxYue3);
				    		getDateByDay_fwq(yue_dateSting3.replace("/", "-") +"-1", yue_dateSting3.replace("/", "-") +"-"+ maxYue3,2);
					}
					 
					TipsToast.makeText_2(MyApplication.getInstance(),top_Date.getText().toString().trim(),Toast.LENGTH_SHORT).show();
					break;
			}
			break;
		case R.id.calendar_right:
			switch(postion){
			case 0:
				SimpleDateFormat sd1 = new SimpleDateFormat("yyyy/M/d");     		
		 		String jint  = sd1.format(new Date());

		 		// The "today" label means no later day exists, so this breaks out of the inner
		 		// switch and skips the closing toast.
		 		String top_DateString = top_Date.getText().toString().trim();
		 		if(getString(R.string.yundong_text1).equals(top_DateString)){
		 			 TipsToast.makeText_2(MyApplication.getInstance(),getString(R.string.no_Tomorrow),Toast.LENGTH_LONG).show(); 
		 			 break;
		 		}else{
		 			String  [] a1 = top_DateString.split("/");   
		 			String  dateSting2 = Tools.getNextDay(Integer.parseInt(a1[0]), Integer.parseInt(a1[1]), Integer.parseInt(a1[2]));
		 			// When the next day is today, the label goes back to the "today" string, so
		 			// the next forward tap is blocked.
		 			if(jint.equals(dateSting2)){
		 				top_Date.setText(R.string.yundong_text1);
		 				String date = Tools.date2string(new Date(), "yyyy-MM-dd");
		 				getDateByDay_fwq(date, date, 0); 
		 			}else{
			 			top_Date.setText(dateSting2);
			 			getDateByDay_fwq(dateSting2.replace("/", "-"), dateSting2.replace("/", "-"), 0);
		 			}
		 		}
				TipsToast.makeText_2(MyApplication.getInstance(),top_Date.getText().toString().trim(),Toast.LENGTH_SHORT).show();
				
				break; 
			case 1:
					// A week after the shown one starts the day after its end date;
					// convertWeekByDate gives that week's range.
					String dateString_week = top_Date.getText().toString().trim();
					if(getString(R.string.this_week).equals(dateString_week)){
			 			 TipsToast.makeText_2(MyApplication.getInstance(),getString(R.string.no_Tomorrow),Toast.LENGTH_LONG).show();					
			 			 break;
					}else{
						String [] c1 = dateString_week.split("-");
						String [] c2 = c1[1].split("/");  
						String    syt = Tools.getNextDay(Integer.parseInt(c2[0]), Integer.parseInt(c2[1]), Integer.parseInt(c2[2]));				    			   
					       String    str = Tools.convertWeekByDate(Tools.string2date(syt, "yyyy/M/d"));
					       String	 str1 = CalendarUtil.getMondayOFWeek();
					       String	 str2 = CalendarUtil.getCurrentWeekday(); 
					       String    str3 = str1 +"-" + str2;
					      
					       // The current week runs from Monday to CalendarUtil's current weekday,
					       // the same range the week tab uses; reaching it restores the "this
					       // week" label and its query.
					       if(str.equals(str3)){
					    	   top_Date.setText(R.string.this_week);
					    	   getDateByDay_fwq(str1.replace("/", "-"), str2.replace("/", "-"), 1);
					       }else{
						    		top_Date.setText(str);
						    		String   [] strr = str.split("-");
						 			getDateByDay_fwq(strr[0].replace("/", "-"), strr[1].replace("/", "-"), 1);
								   
					       }
					 }
					TipsToast.makeText_2(MyApplication.getInstance(),top_Date.getText().toString().trim(),Toast.LENGTH_SHORT).show(); 
					break;
			case 2:
					SimpleDateFormat yue_sd1 = new SimpleDateFormat("yyyy/M");     		
			 		String benyue = yue_sd1.format(new Date());
			 		String  [] a2 = benyue.split("/");   				 		
			 		int maxYue = Tools.getMaxDay(Integer.parseInt(a2[1]) == 12? Integer.parseInt(a2[0])+1:Integer.parseInt(a2[0]), Integer.parseInt(a2[1]) == 12? 1: Integer.parseInt(a2[1])+1);
			 		// maxYue7 is the length of the current month, and benyueString is the label
			 		// the current month would have if written out as a range.
			 		int maxYue7 = Tools.getMaxDay(Integer.parseInt(a2[0]), Integer.parseInt(a2[1]));
			 		String benyueString = benyue +"/1"+"-"+benyue +"/"+ maxYue7;
			 		

					String yue_top_DateString = top_Date.getText().toString().trim();
					if(getString(R.string.this_month).equals(yue_top_DateString)){	     						
			 			 TipsToast.makeText_2(MyApplication.getInstance(),getString(R.string.no_Tomorrow),Toast.LENGTH_LONG).show();	 			
			 			 break;
					}else{							
				    		String [] a1 = yue_top_DateString.split("-");
				    		String [] a3 = a1[0].split("/");
				 			String   dateSting2 = Tools.getNextMoth(Integer.parseInt(a3[0]), Integer.parseInt(a3[1]));
				 					 					 			
				    		// Length of the month after the one shown, wrapping December to
				    		// January of the next year; month 12 of year Y asks getMaxDay for
				    		// (Y+1, 1).
				    		int maxYue5 = Tools.getMaxDay(Integer.parseInt(a3[1]) == 12? Integer.parseInt(a3[0])+1:Integer.parseInt(a3[0]), Integer.parseInt(a3[1]) == 12? 1: Integer.parseInt(a3[1])+1);	
				    		String dateString = dateSting2 +"/1"+"-"+dateSting2 +"/"+ maxYue5;
				    		
				    		// Reaching the current month by arrows restores the "this month"
				    		// label, which blocks further forward steps.
				    		if(benyueString.equals(dateString)){
				    			top_Date.setText(R.string.this_month);
				    			 getDateByDay_fwq(benyue.replace("/", "-") +"-1", benyue.replace("/", "-") +"-"+ maxYue7,2);
				    		}else{
					    		top_Date.setText(dateString);
					    		getDateByDay_fwq(dateSting2.replace("/", "-") +"-1", dateSting2.replace("/", "-") +"-"+ maxYue5,2);
				    		}
					}
					TipsToast.makeText_2(MyApplication.getInstance(),top_Date.getText().toString().trim(),Toast.LENGTH_SHORT).show();
					break;
			}
			break;
		case R.id.start_get_data:
			// Opens the same menu popup as the show button and sets its icon the same way.
			showWindow(run_title);
			show.setBackgroundResource(R.drawable.title_more_up); 
			break;
		case R.id.public_tian:
			// Only day mode shows the date-picker icon; the week and month tabs hide it.
			top_date_img.setVisibility(View.VISIBLE);
			top_Date.setText(R.string.yundong_text1);
			TipsToast.makeText_3(MyApplication.getInstance(),R.string.yundong_text1,Toast.LENGTH_SHORT).show();
			postion = 0;
			tian.setBackgroundResource(R.drawable.title_tab_left_sel);
			zhou.setBackgroundResource(R.drawable.title_tab_middle);
			yue.setBackgroundResource(R.drawable.title_tab_right);				
			
			String date1 = Tools.date2string(new Date(), "yyyy-MM-dd");
			getDateByDay_fwq(date1, date1, 0);
			break;
		case R.id.public_zhou:
			top_date_img.setVisibility(View.GONE);
			top_Date.setText(R.string.this_week);
			TipsToast.makeText_3(MyApplication.getInstance(),R.string.this_week,Toast.LENGTH_SHORT).show();
			tian.setBackgroundResource(R.drawable.title_tab_left);
			zhou.setBackgroundResource(R.drawable.title_tab_middle_sel);
			yue.setBackgroundResource(R.drawable.title_tab_right);			
			postion = 1;
			
			// The week is queried from Monday up to the day CalendarUtil gives as the current
			// weekday.
			String benzhou_1 = CalendarUtil.getMondayOFWeek();
			String benzhou_2 = CalendarUtil.getCurrentWeekday();   
			getDateByDay_fwq(benzhou_1.replace("/", "-"), benzhou_2.replace("/", "-"), 1);	
			break;
		case R.id.public_yue:
			top_date_img.setVisibility(View.GONE);
			top_Date.setText(R.string.this_month);
			TipsToast.makeText_3(MyApplication.getInstance(),R.string.this_month,Toast.LENGTH_SHORT).show();
			postion = 2;
			tian.setBackgroundResource(R.drawable.title_tab_left);
			zhou.setBackgroundResource(R.drawable.title_tab_middle);
			yue.setBackgroundResource(R.drawable.title_tab_right_sel);	
			
			// Unpadded "yyyy-M", so the query runs from "Y-M-1" to "Y-M-last" for the current
			// month.
			SimpleDateFormat yue_sd6 = new SimpleDateFormat("yyyy-M");     		
			String benyue1 = yue_sd6.format(new Date());
			String temp [] = benyue1.split("-");
	 		int maxYue1 = Tools.getMaxDay(Integer.parseInt(temp[0]), Integer.parseInt(temp[1]));
			getDateByDay_fwq(benyue1 +"-1", benyue1 +"-"+ maxYue1,2);
			break;
		default:
			break;
		}
	}

	/**
	 * The single entry point for loading a range: it rebuilds the list URL, clears the shown rows,
	 * starts the list load and sends the count request that fills total.
	 */
	private void getDateByDay_fwq(String date1,String date2, int flag) {
		// a single day covers the whole day from midnight to 23:59:59
		if(date1.equals(date2)){
			// "%20" is a URL-encoded space, so a day d is sent as "d 00:00:00" to "d 23:59:59".
			date1 +="%2000:00:00";
			date2 +="%2023:59:59";
		}
		
		// url stays null until resumeDate finds a mid, so this branch is reached only when a user
		// id exists.
		if (!"".equals(url) && url != null) {		
			String url1 = url+"&bin_time="+date1+"&end_time="+date2;
			mGetSitDataUrl = URLConst.SEACH_SIT_LIST+"&mid="+mMid + "&bin_time=" + date1+"&"+"end_time=" + date2 + "&page=";
			// Old rows are removed and the list hidden before any request, so a failed request
			// leaves nothing from the previous range on screen.
			mSitDataLists.clear();
			if (mLineAdapt != null) {
				mLineAdapt.notifyDataSetChanged();
			}  
			mSitDataList.setVisibility(View.GONE);
			System.out.println("久坐URL:"+ url1);
			System.out.println("久坐详细数据:"+ mGetSitDataUrl);
			// The list request checks connectivity itself, so it is sent before, and apart from,
			// the count request below.
			getmoremessages();
			if (MyHttpRequest.isNetworkConnected(MyApplication.getInstance())) {
				JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
						url1, null,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject jsonObject) {
								System.out.println("response=" + jsonObject);
								try {
									 // A "result" of "0" marks success; the count arrives as a
									 // string and is parsed before display.
									 if ("0".equals(jsonObject.getString("result"))) {
										 int count = Integer.parseInt(jsonObject.getString("count"));
										 if(count == 0){
											 total.setText("0"); 
										 }else{
											 total.setText(count + "");
										 }
									 }
									
								} catch (JSONException e) {
									// A response missing "result" or "count" blanks the total.
									total.setText("");
									e.printStackTrace();
								}
							}
						}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						System.out.println("sorry,Error："+error);
						TipsToast.makeText_2(mContext,mContext.getResources().getString(R.string.geting_error),Toast.LENGTH_SHORT).show();
					}
				});
				// The tag lets onStop cancel this request with the list request.
				jsonObjectRequest.setTag(this);
				MyApplication.requestQueue.add(jsonObjectRequest);
			} else {
				TipsToast.makeText_2(MyApplication.getInstance(),MyApplication.getInstance().getString(R.string.network_errors),Toast.LENGTH_SHORT).show();				
			}   	
		}else {
			if (isAdded()) {
				TipsToast.makeText_2(MyApplication.getInstance(),getString(R.string.no_login_no_userdata),Toast.LENGTH_SHORT).show();				
			}
		}
	}
	
	/**
	 * Opens a wheel date picker seeded with today's date; OK loads that single day in day mode.
	 */
	private void showTime() {
				
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		final View timepickerview = inflater.inflate(R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(getActivity());
		wheelMain = new WheelMain(timepickerview, getActivity());
		wheelMain.screenheight = screenInfo.getHeight();
		Calendar calendar = Calendar.getInstance();
		String time = (calendar.get(Calendar.YEAR) + "/"+ (calendar.get(Calendar.MONTH) + 1) + "/"+ calendar.get(Calendar.DAY_OF_MONTH));
		if (JudgeDate.isDate(time, "yyyy/M/d")) {
			try {
				calendar.setTime(dateFormat.parse(time));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// Calendar months are zero-based, so the picker receives 0 for January.
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		wheelMain.initDateTimePicker(year, month, day);
		new AlertDialog.Builder(getActivity()).setTitle(R.string.secelct_time).setView(timepickerview).
		setPositiveButton(getString(R.string.ok),new DialogInterface.OnClickListener() {
					@SuppressLint("SimpleDateFormat") 
					@Override
					public void onClick(DialogInterface dialog,int which) {
						top_Date.setText(wheelMain.getTime());
						
				 		SimpleDateFormat sd = new SimpleDateFormat("yyyy/M/d");     		
				 		String jint = sd.format(new Date());
						// Choosing today writes the "today" label, so the forward arrow's block on
						// today still applies.
						if(jint.equals(wheelMain.getTime())){
							top_Date.setText(R.string.yundong_text1);
						}else{
							top_Date.setText(wheelMain.getTime());
						}
						String dateString = wheelMain.getTime().replace("/", "-");
						// Start and end are equal, so getDateByDay_fwq widens the query to the
						// whole day.
						getDateByDay_fwq(dateString, dateString, 0);
						
					}
				})
				.setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
					}
				}).show();
	}

	
	private void getmoremessages() {
		// The number for this request is captured here and compared when its response arrives.
		final int generation = ++mListGeneration;
		if (MyHttpRequest.isNetworkConnected(MyApplication.getInstance())) {
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
					mGetSitDataUrl, null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonObject) {
							System.out.println("response=" + jsonObject);
							try {
								// Checked before any view change, so a late response from an older
								// range cannot add rows to the new one.
								if (generation != mListGeneration) {
									return;
								}
								if ("0".equals(jsonObject.getString("result"))) {
									JSONArray jsonArray = jsonObject.getJSONArray("datas");
									// Each row stores the server's "times" through setType and its
									// "datetime"; the adapter is told once after the loop.
									if (jsonArray.length() > 0) {
										mSitDataList.setVisibility(View.VISIBLE);
										mHomeheartNodataartNodata.setVisibility(View.GONE);
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject dataObject = jsonArray.getJSONObject(i);
											mSitDataBean = new UserBean();
											mSitDataBean.setType(dataObject.getString("times"));
											mSitDataBean.setDatetime(dataObject.getString("datetime"));
											mSitDataLists.add(mSitDataBean);
										}	
										if (mLineAdapt != null) {
											mLineAdapt.notifyDataSetChanged();
										}								
										
									} else {
										// An empty page with no rows so far shows the empty state;
										// with rows already present it shows the "all fetched"
										// toast and keeps the list visible.
										if (mSitDataLists.size() == 0) {
											mSitDataList.setVisibility(View.GONE);
											mHomeheartNodataartNodata.setVisibility(View.VISIBLE);
										} else {
											if (isAdded()) {
												TipsToast.makeText_2(MyApplication.getInstance(),MyApplication.getInstance().getResources().getString(R.string.is_get_all),Toast.LENGTH_LONG).show();
											}
											mSitDataList.setVisibility(View.VISIBLE);
											mHomeheartNodataartNodata.setVisibility(View.GONE);
										}
									}
								} else {
									if (isAdded()) {
										TipsToast.makeText_2(MyApplication.getInstance(),MyApplication.getInstance().getResources().getString(R.string.request_error),Toast.LENGTH_LONG).show();									}
								}
							} catch (JSONException e) {
								if (isAdded()) {
									TipsToast.makeText_2(MyApplication.getInstance(),MyApplication.getInstance().getString(R.string.request_error),Toast.LENGTH_LONG).show();								}
							}
						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					System.out.println("sorry,Error："+error);
					TipsToast.makeText_2(mContext,mContext.getResources().getString(R.string.geting_error),Toast.LENGTH_SHORT).show();
				}
			});
			jsonObjectRequest.setTag(this);
			MyApplication.requestQueue.add(jsonObjectRequest);
		} else {
			TipsToast.makeText_2(MyApplication.getInstance(),MyApplication.getInstance().getString(R.string.network_errors),Toast.LENGTH_LONG).show();		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cancels every request tagged with this fragment, count and list alike, so their
		// callbacks do not run once the fragment has stopped.
		MyApplication.requestQueue.cancelAll(this);
	}
	
}

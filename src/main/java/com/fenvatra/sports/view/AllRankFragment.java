/*
 * Shows a ranking list of users fetched from the server for the logged-in user. Once the activity
 * exists, the user id is read from the userinfo preferences. With no id only a not-logged-in tip
 * appears; otherwise the list view is set up, a Volley GET to ALL_RANK is sent, and the JSON reply
 * fills a FriendsInfo list shared with RankAdapter. Tapping a row opens FriendsDetails. onDestroy
 * cancels the request and closes the loading dialog.
 */
package com.fenvatra.sports.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fenvatra.sports.activity.FriendsDetails;
import com.fenvatra.sports.activity.R;
import com.fenvatra.sports.adapter.RankAdapter;
import com.fenvatra.sports.app.MyApplication;
import com.fenvatra.sports.app.URLConst;
import com.fenvatra.sports.util.FriendsInfo;
import com.fenvatra.sports.util.LoadingDialog;
import com.fenvatra.sports.util.MyHttpRequest;
import com.fenvatra.sports.util.TipsToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllRankFragment extends Fragment {
     private ListView listview;
     private RankAdapter rankAdapter;
     /**
      * Shared with RankAdapter, which receives this same instance, so clearing and refilling it
      * followed by notifyDataSetChanged updates the list view.
      */
     private List<FriendsInfo> list = new ArrayList<FriendsInfo>();
     private String allrankURL;
     private SharedPreferences preferences;
     private String mid;
     private Context context;
     private LoadingDialog progressDialog;
    // 声明一个静态的创建实例，并在其中初始化Fragment对象的 newInstance() 方法
    public static AllRankFragment newInstance() {  
          // The arguments bundle is empty; nothing is read back from it.
          AllRankFragment f = new AllRankFragment();  
          Bundle args = new Bundle(); 
          f.setArguments(args);  
          return f;  
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
           View contentView = inflater.inflate(R.layout.view_all_rank, container,false);
           return contentView;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	context = getActivity();
        // An empty or missing mid stops here with the not-logged-in tip, and no list or request is
        // set up.
        preferences = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        mid = preferences.getString("mid", "");
    	if (mid.equals("")) {
    		 TipsToast.makeText_2(context,getResources().getString(R.string.no_login), 1000).show();
		}else {
			// init must run first because it assigns listview, which the click listener below
			// uses.
			init();
			loadingList();
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
		    		Intent intent = new Intent(context,FriendsDetails.class);
					intent.setAction("ALLRANK");
					intent.putExtra("position", position);
					FriendsInfo info = list.get(position);
					Bundle bundle = new Bundle();
					// The detail URL carries the user's mid and the tapped entry's id as fid; the
					// position and the serialized FriendsInfo also travel in the Intent.
					String url = URLConst.FRIEND_INFO + "mid="
							+ mid + "&fid=" + list.get(position).getId();
					intent.putExtra("url", url);
					bundle.putSerializable("friendsInfo", info);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			});
		
		}
    }
    private void init() {
        // getView() returns the view built in onCreateView, which exists by the time
        // onActivityCreated runs.
        listview = (ListView)getView().findViewById(R.id.all_rank_listview);
		rankAdapter = new RankAdapter(context, list);
		listview.setAdapter(rankAdapter);
		
}

    
   private void loadingList() {
		  // Without a network no request is made and only the network error tip appears.
		  if (MyHttpRequest.isNetworkConnected(context)) {
			  allrankURL = URLConst.ALL_RANK + "mid=" + mid;
				// 显示环形进度
				progressDialog = new LoadingDialog(context, context.getString(R.string.pull_to_refresh_footer_refreshing_label));
				progressDialog.show();
				JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
						Request.Method.GET, allrankURL, null,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								System.out.println("response=" + response);
								// The loading dialog is closed and cleared in both the success and
								// error callbacks, so onDestroy finds it null afterwards.
								if (progressDialog != null && progressDialog.isShowing()) {
	 								progressDialog.dismiss();
									progressDialog = null;
								}
								try {
									 // A result of "0" means success; any other value shows the
									 // fetch error tip and leaves the list untouched.
									 if (response.getString("result").equals("0")) {
										 JSONArray array = response.getJSONArray("datas");
										 // An empty datas array keeps the previous entries, since
										 // the list is cleared only when new ones arrive.
										 if (array.length()<=0) {
		 								}else{
											 list.clear();
											 for (int i = 0; i < array.length(); i++) {
												JSONObject myJsonObject = array.getJSONObject(i);
												// Every entry needs name, id, level, face and rank;
												// a missing key throws, ending the loop and showing
												// the request error tip without notifyDataSetChanged
												// being called.
												String names = myJsonObject.getString("name");
												String ids = myJsonObject.getString("id");
												String sports_levels = myJsonObject.getString("level");
												// The face value is appended to IMAGE_URI to build
												// the image URL.
												String imageUrl = URLConst.IMAGE_URI+ myJsonObject.getString("face");
												String rankID = myJsonObject.getString("rank");
												FriendsInfo friendsInfo = new FriendsInfo(ids, imageUrl, names, sports_levels);
												friendsInfo.setRank(rankID);
												list.add(friendsInfo);
			  								}  
											 rankAdapter.notifyDataSetChanged(); 
										 }
									} else {
										 TipsToast.makeText_2(context,context.getResources().getString(R.string.geting_error), Toast.LENGTH_LONG).show();
 									}

								} catch (Exception e) {
		 							TipsToast.makeText_2(context,context.getString(R.string.request_error), Toast.LENGTH_LONG).show();
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError arg0) {
								System.out.println("sorry,Error");
								if (progressDialog != null && progressDialog.isShowing()) {
									progressDialog.dismiss();
									progressDialog = null;
								}
								TipsToast.makeText_2(context,context.getResources().getString(R.string.geting_error), Toast.LENGTH_LONG).show();
							}
						});
				// Access the RequestQueue through singleton class.
				jsonObjectRequest.setTag(this);
				MyApplication.requestQueue.add(jsonObjectRequest);
			
    	   }else{
    		   TipsToast.makeText_2(context, context.getString(R.string.network_errors), Toast.LENGTH_LONG).show();

           }
	}
   /**
    * Cancels the tagged request first, then closes a loading dialog that is still showing because
    * no response arrived.
    */
   @Override
	public void onDestroy() {
		super.onDestroy();
		MyApplication.requestQueue.cancelAll(this);
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}

package com.fenvatra.sports.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The city maps of the map SDK's offline-map manager. It shows the current city, the
 * downloaded cities with their progress and state (a row opens to show, download or pause, and
 * remove its city), the hot cities and all cities by province with their sizes (a row starts its
 * download), and the cities found by name in place of these lists.
 */
public class BaiduOfflineMapActivity extends BaseActivity implements OnClickListener, MKOfflineMapListener {

	private MKOfflineMap mOffline;
	private LocationClient mLocationClient;
	private String mLocationCity;
	private MKOLSearchRecord mNationwide;
	private EditText mCity;
	private LinearLayout mLocalList, mSearchList;
	// The downloaded cities whose row is open.
	private Set<Integer> mOpened = new HashSet<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baiduofflinemap);
		((TextView) findViewById(R.id.title_txt)).setText(R.string.offline_map);
		findViewById(R.id.title_back).setOnClickListener(this);
		findViewById(R.id.search_delete).setOnClickListener(this);
		findViewById(R.id.location_city).setOnClickListener(this);
		findViewById(R.id.local_pause).setOnClickListener(this);
		findViewById(R.id.local_download).setOnClickListener(this);
		findViewById(R.id.all_download).setOnClickListener(this);
		mLocalList = (LinearLayout) findViewById(R.id.localmaplist);
		mSearchList = (LinearLayout) findViewById(R.id.searchcitylist);

		mOffline = new MKOfflineMap();
		mOffline.init(this);
		for (MKOLSearchRecord record : mOffline.getHotCityList()) {
			addCity((LinearLayout) findViewById(R.id.hotcitylist), record);
		}
		// The country's base map has a row of its own; each province is followed by its cities.
		LinearLayout all = (LinearLayout) findViewById(R.id.allcitylist);
		for (MKOLSearchRecord record : mOffline.getOfflineCityList()) {
			if (record.cityType == 0) {
				mNationwide = record;
				((TextView) findViewById(R.id.all_size)).setText(size(record.size));
				continue;
			}
			addCity(all, record);
			if (record.childCities != null) {
				for (MKOLSearchRecord city : record.childCities) {
					addCity(all, city);
				}
			}
		}
		refresh();

		mCity = (EditText) findViewById(R.id.city);
		mCity.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				search(s.toString().trim());
			}
		});

		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				mLocationCity = location.getCity();
				((TextView) findViewById(R.id.location_city)).setText(mLocationCity == null
						? getString(R.string.positioning_failure) : getString(R.string.current_city, mLocationCity));
			}
		});
		LocationClientOption option = new LocationClientOption();
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	@Override
	protected void onDestroy() {
		mLocationClient.stop();
		mOffline.destroy();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.search_delete:
			mCity.setText("");
			break;
		case R.id.location_city:
			// The current city is looked up like a typed name.
			if (mLocationCity != null) {
				mCity.setText(mLocationCity);
			}
			break;
		case R.id.local_pause:
			for (MKOLUpdateElement element : downloads()) {
				mOffline.pause(element.cityID);
			}
			refresh();
			break;
		case R.id.local_download:
			for (MKOLUpdateElement element : downloads()) {
				mOffline.start(element.cityID);
			}
			refresh();
			break;
		case R.id.all_download:
			mOffline.start(mNationwide.cityID);
			refresh();
			break;
		}
	}

	@Override
	public void onGetOfflineMapState(int type, int state) {
		if (type == MKOfflineMap.TYPE_DOWNLOAD_UPDATE) {
			refresh();
		}
	}

	/** Sizes in MB, as "52.5M". */
	private static String size(int bytes) {
		return String.format("%.1fM", bytes / 1048576f);
	}

	/** The manager's downloaded cities (it gives null for none). */
	private ArrayList<MKOLUpdateElement> downloads() {
		ArrayList<MKOLUpdateElement> all = mOffline.getAllUpdateInfo();
		return all == null ? new ArrayList<MKOLUpdateElement>() : all;
	}

	/** Adds the row of a city or province to a list: a tap starts its download. */
	private void addCity(LinearLayout list, final MKOLSearchRecord record) {
		View row = getLayoutInflater().inflate(R.layout.baidu_map_offline_record_list, list, false);
		((TextView) row.findViewById(R.id.item_name)).setText(record.cityName);
		((TextView) row.findViewById(R.id.item_size)).setText(record.cityType == 1
				? getString(R.string.total_size, size(record.size)) : size(record.size));
		row.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mOffline.start(record.cityID);
				refresh();
			}
		});
		list.addView(row);
	}

	/** Lists the cities whose name holds the text in place of the other lists; no text brings those back. */
	private void search(String name) {
		boolean searching = name.length() > 0;
		findViewById(R.id.relativeLayout).setVisibility(searching ? View.GONE : View.VISIBLE);
		mSearchList.setVisibility(searching ? View.VISIBLE : View.GONE);
		// The first child is the heading; the rows follow it.
		mSearchList.removeViews(1, mSearchList.getChildCount() - 1);
		ArrayList<MKOLSearchRecord> records = searching ? mOffline.searchCity(name) : null;
		((TextView) mSearchList.getChildAt(0)).setText(records == null ? R.string.not_found_city : R.string.search_results);
		if (records != null) {
			for (MKOLSearchRecord record : records) {
				addCity(mSearchList, record);
			}
		}
	}

	private static int state(MKOLUpdateElement element) {
		switch (element.status) {
		case MKOLUpdateElement.DOWNLOADING:
			return R.string.is_downing;
		case MKOLUpdateElement.WAITING:
			return R.string.wait_to_download;
		case MKOLUpdateElement.SUSPENDED:
			return R.string.pause_to_download;
		default:
			return element.update ? R.string.renewable : R.string.is_new;
		}
	}

	/** Rebuilds the rows of the downloaded cities from the manager; open rows stay open. */
	private void refresh() {
		mLocalList.removeAllViews();
		for (final MKOLUpdateElement element : downloads()) {
			View row = getLayoutInflater().inflate(R.layout.baidu_map_offline_update_list, mLocalList, false);
			final boolean running = element.status == MKOLUpdateElement.DOWNLOADING
					|| element.status == MKOLUpdateElement.WAITING;
			boolean opened = mOpened.contains(element.cityID);
			((TextView) row.findViewById(R.id.item_download)).setText(element.cityName);
			((TextView) row.findViewById(R.id.update)).setText(state(element));
			((TextView) row.findViewById(R.id.ratio)).setText(element.ratio + "%");
			// A paused city's bar is the grey one.
			ProgressBar bar = (ProgressBar) row.findViewById(element.status == MKOLUpdateElement.SUSPENDED
					? R.id.progressbar2 : R.id.progressbar);
			bar.setVisibility(View.VISIBLE);
			bar.setProgress(element.ratio);
			((ImageView) row.findViewById(R.id.indicator)).setImageResource(opened
					? R.drawable.baidu_map_btn_icon_arrow_up : R.drawable.baidu_map_btn_icon_arrow_down);
			row.findViewById(R.id.layout_button).setVisibility(opened ? View.VISIBLE : View.GONE);
			TextView load = (TextView) row.findViewById(R.id.button_load);
			load.setText(running ? R.string.mobile_yundong_text7 : element.update ? R.string.update : R.string.download_start);
			load.setVisibility(element.status == MKOLUpdateElement.FINISHED && !element.update ? View.GONE : View.VISIBLE);
			OnClickListener click = new OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.layout_download_city:
						if (!mOpened.remove(element.cityID)) {
							mOpened.add(element.cityID);
						}
						break;
					case R.id.button_display:
						// The city's centre on the map.
						Intent intent = new Intent(BaiduOfflineMapActivity.this, TargetPotionActivity.class);
						intent.putExtra("targetLat", String.valueOf(element.geoPt.latitude));
						intent.putExtra("targetLon", String.valueOf(element.geoPt.longitude));
						startActivity(intent);
						return;
					case R.id.button_load:
						if (running) {
							mOffline.pause(element.cityID);
						} else if (element.update) {
							mOffline.update(element.cityID);
						} else {
							mOffline.start(element.cityID);
						}
						break;
					case R.id.button_remove:
						mOffline.remove(element.cityID);
						break;
					}
					refresh();
				}
			};
			row.findViewById(R.id.layout_download_city).setOnClickListener(click);
			row.findViewById(R.id.button_display).setOnClickListener(click);
			load.setOnClickListener(click);
			row.findViewById(R.id.button_remove).setOnClickListener(click);
			mLocalList.addView(row);
		}
	}
}

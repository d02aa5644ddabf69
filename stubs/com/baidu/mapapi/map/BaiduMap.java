// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.BaiduMap (the map model): keeps the overlays added,
// the map status (centre, zoom), the my-location layer and the listeners, so runs can read and drive them;
// a snapshot is the map view as drawn, handed over on the main thread.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

/**
 * Here animateMapStatus applies the change at once without animation, and snapshot draws the host
 * view rather than a rendered map; Baidu's BaiduMap keeps the map status, overlays and listeners
 * internal rather than as public fields.
 */
public class BaiduMap {
	private final View mView;
	public final List<Overlay> overlays = new ArrayList<Overlay>();
	public LatLng target;
	public float zoom;
	public boolean myLocationEnabled;
	public MyLocationConfiguration myLocationConfiguration;
	public MyLocationData myLocationData;
	public OnMapClickListener onMapClickListener;
	public OnMapLongClickListener onMapLongClickListener;
	public OnMapDoubleClickListener onMapDoubleClickListener;
	public OnMarkerClickListener onMarkerClickListener;

	BaiduMap(View view) {
		mView = view;
	}

	public interface SnapshotReadyCallback {
		void onSnapshotReady(Bitmap snapshot);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	public interface OnMapDoubleClickListener {
		void onMapDoubleClick(LatLng point);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options instanceof MarkerOptions ? new Marker((MarkerOptions) options) : new Overlay(options);
		overlays.add(overlay);
		return overlay;
	}

	public void clear() {
		overlays.clear();
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update.target != null) {
			target = update.target;
		} else {
			zoom = update.zoom;
		}
	}

	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		myLocationConfiguration = configuration;
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		onMapLongClickListener = listener;
	}

	public void setOnMapDoubleClickListener(OnMapDoubleClickListener listener) {
		onMapDoubleClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public void snapshot(final SnapshotReadyCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Bitmap snapshot = Bitmap.createBitmap(mView.getWidth(), mView.getHeight(), Bitmap.Config.ARGB_8888);
				mView.draw(new Canvas(snapshot));
				callback.onSnapshotReady(snapshot);
			}
		});
	}
}

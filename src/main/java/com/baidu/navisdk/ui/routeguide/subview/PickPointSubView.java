/*
 * Runs the pick-point screen during route guidance. The constructor inflates the layout and a
 * popup into the given container and wires the back and confirm buttons. While the screen is
 * shown, a map observer turns taps and long presses on empty map into a geo point. It shows that
 * point in the popup with a tip chosen by RGCacheStatus.sPickPointType and marks a pick as
 * pending. Confirm hands the popup's point to RoutePointController as a via point (type 1) or end
 * point (type 2), and back runs the FSM back event and restores the guidance views. show and hide
 * switch visibility, observer registration and map mode, and destroy detaches the views and the
 * observer.
 */
package com.baidu.navisdk.ui.routeguide.subview;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.navisdk.R;
import com.baidu.navisdk.comapi.mapcontrol.BNMapController;
import com.baidu.navisdk.comapi.mapcontrol.BNMapObserver;
import com.baidu.navisdk.model.NaviDataEngine;
import com.baidu.navisdk.model.RoutePlanModel;
import com.baidu.navisdk.ui.routeguide.control.MapModeController;
import com.baidu.navisdk.ui.routeguide.control.RouteGuideViewController;
import com.baidu.navisdk.ui.routeguide.control.RoutePointController;
import com.baidu.navisdk.ui.routeguide.fsm.RouteGuideFSM;
import com.baidu.navisdk.ui.routeguide.model.RGCacheStatus;
import com.baidu.navisdk.util.common.LogUtil;
import com.baidu.navisdk.util.jar.JarUtils;
import com.baidu.nplatform.comapi.basestruct.GeoPoint;

public class PickPointSubView extends BaseSubView implements OnClickListener {
	private ImageButton backButton;
	private ImageButton confirmButton;
	private Activity activity;
	private ViewGroup container;
	private View pickView;
	private com.baidu.navisdk.ui.routeguide.subview.widget.PickPointPopup pickPopup;
	/**
	 * Set by the first map tap; it gates commitPendingPick, so confirm does nothing until a point
	 * has been tapped.
	 */
	private boolean pickPending = false;
	private RelativeLayout titleLayout;
	private TextView titleText;

	public PickPointSubView(Activity activity,ViewGroup container,SubViewCallback hideOtherSubViewCallBack){
		this.activity = activity;
		this.subViewCallback = hideOtherSubViewCallBack;
		this.container = container;
        // Inflated with a null parent and then added by hand, so the view belongs to container and
        // destroy must remove it from there.
        pickView = JarUtils.inflate(activity, R.layout.nsdk_layout_rg_selectpt_view, null);
        container.addView(pickView);
        
        pickPopup = new com.baidu.navisdk.ui.routeguide.subview.widget.PickPointPopup(activity);
        pickPopup.setEnabled(false);
        pickPopup.setMapController(BNMapController.getInstance().getMapController());
        container.addView(pickPopup.getView());
        
        // These views are looked up through container rather than pickView, so they are found only
        // because the inflated layout was added to container above.
        titleLayout = (RelativeLayout)container.findViewById(R.id.pickpoint_title_layout);
        titleText  = (TextView)container.findViewById(R.id.pickpoint_title_tv);
        backButton = (ImageButton)container.findViewById(R.id.btn_pickpoint_back);
        backButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackClicked();
			}
		});
        confirmButton = (ImageButton)container.findViewById(R.id.btn_confirm_pickpoint);
        confirmButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				commitPendingPick();
			}
		});
	}
	
	@Override
	protected void show() {
		super.show();
		// The observer is registered once per show and removed again in hide and destroy.
		BNMapController.getInstance().deleteObserver(mapObserver);
		BNMapController.getInstance().addObserver(mapObserver);
		if(pickView != null){
			pickView.setVisibility(View.VISIBLE);
		}
		// The mode set here is switched back to 3 in hide.
		MapModeController.getInstance().setMapMode(4);
	}
	
	@Override
	protected void hide() {
		super.hide();
		if(pickView != null){
			pickView.setVisibility(View.INVISIBLE);
		}
		BNMapController.getInstance().deleteObserver(mapObserver);
		MapModeController.getInstance().setMapMode(3);
	}
	
	public void destroy(){
		if(container != null && pickView != null){
			container.removeView(pickView);
			// Nulled so a later show or hide skips the visibility change instead of touching a
			// detached view.
			pickView = null;
		}
		if(container != null && pickPopup != null){
			// Only the popup's view leaves the container; the popup object itself stays
			// referenced.
			container.removeView(pickPopup.getView());
		}
		BNMapController.getInstance().deleteObserver(mapObserver);
	}
	
	@Override
	public void onClick(View v) {
	}
	
	// 点击地图时选点
	private BNMapObserver mapObserver = new BNMapObserver() {
		
		@Override
		public void onMapStatusChange(String statusKey, Bundle mapStatus) {
		}
		
		@Override
		public void onMapLoadFinish() {
		}
		
		@Override
		public void onMapAnimationFinish() {
		}
		
		@Override
		public void onClickMapBlank(Bundle bundle, boolean isIndoorScene) {
			// The screen position comes from the controller's last touch event, not from the
			// bundle.
			handleSingleClick(BNMapController.getInstance()
					.getTouchPoint());
		}
		
		@Override
		public void onLongClickMapBlank(Point point) {
			// A long press picks exactly like a tap, also using the controller's touch event
			// rather than the given point.
			handleSingleClick(BNMapController.getInstance().getTouchPoint());
		}
		
		@Override
		public void onClickedMapAnimationFinish(GeoPoint geoPoint) {
			LogUtil.e("RouteGuide", "OnClickMapAnimationFinish");
		}
		
		@Override
		public void onVisibleRectChange(Rect rect) {
		}
		
		@Override
		public void onDoubleTouchEventFinish() {
		}
		
		@Override
		public void onGestureFinish() {
		}

        @Override
        public void onLoadOLMapError(Bundle bundle) {
        }

        @Override
        public void onDoubleClickMapBlank(float x, float y) {
        }
    };
    
    public void applyStyle(boolean isDay){
    	// All four views must exist, otherwise nothing is restyled.
    	if(backButton != null && confirmButton != null && titleLayout != null && titleText != null){
    		// Dark text for day and light grey-blue for night; each drawable below switches
    		// between its day and night variant the same way.
    		titleText.setTextColor(isDay ? 0xFF333333 : 0xFFB2BDC1);
    		backButton.setBackgroundDrawable(JarUtils.getResources().getDrawable(isDay ? R.drawable.nsdk_drawable_common_bg_prj_card_selector : R.drawable.nsdk_drawable_common_bg_prj_card_night));
    		backButton.setImageDrawable(JarUtils.getResources().getDrawable(isDay ? R.drawable.nsdk_drawable_common_ic_map_back : R.drawable.nsdk_drawable_common_ic_map_back_night));
    		confirmButton.setBackgroundDrawable(JarUtils.getResources().getDrawable(isDay ? R.drawable.nsdk_drawable_common_bg_prj_card_selector : R.drawable.nsdk_drawable_common_bg_prj_card_night));
    		titleLayout.setBackgroundDrawable(JarUtils.getResources().getDrawable(isDay ? R.drawable.nsdk_drawable_common_bg_prj_card_selector : R.drawable.nsdk_drawable_common_bg_prj_card_night));
    		
    	}
    }
    
    private void handleSingleClick(MotionEvent event) {
		LogUtil.e("RouteGuide", "handleSingleClick START");

		// Touch coordinates are truncated to whole pixels and converted to a map geo point.
		GeoPoint geoPt = BNMapController.getInstance()
				.getGeoPosByScreenPos((int) event.getX(), (int) event.getY());
		
		RoutePlanModel mRoutePlanModel = (RoutePlanModel) NaviDataEngine
				.getInstance().getModel("RoutePlanModel");
		// Records source value 4 on the route plan's point-select node before the popup is shown.
		mRoutePlanModel.getPointSelectNode().setFrom(4);
		// The default tip is kept for any type other than 1 or 2; type 1 switches to the via-point
		// text and type 2 to the end-point text.
		String tip = JarUtils.getResources().getString(R.string.nsdk_string_rg_pick_point);
		if (RGCacheStatus.sPickPointType == 1) {
		     tip =  JarUtils.getResources().getString(R.string.nsdk_string_rg_pick_via_point);
		} else if (RGCacheStatus.sPickPointType == 2) {
			 tip =  JarUtils.getResources().getString(R.string.nsdk_string_rg_pick_end_point);
		}
        if (pickPopup != null) {
            pickPopup .showPopup(geoPt, tip, null, 0, true,
            		null);
        }
        
		// Set even when the popup is null, so confirm still reaches confirmPickPoint, which then
		// does nothing because no popup is showing.
		pickPending = true;
	}
	
	final void confirmPickPoint() {
		LogUtil.e("RouteGuide", "BNPoiSearcherObserver");
		// Only a visible popup carries a point to commit; it is hidden before its point is read.
		if (pickPopup != null && pickPopup.isShowing()) {
			pickPopup.hide();
			GeoPoint geoPoint = pickPopup.getGeoPoint();
			// Type 1 adds the point as a via point and type 2 replaces the end point; any other
			// type only hides the popup.
			switch (RGCacheStatus.sPickPointType) {
			case 1:
				RoutePointController.getInstance().addViaPoint(geoPoint);
				LogUtil.e("RouteGuide","PICK_VIA_POINT");
				break;
			case 2:
				RoutePointController.getInstance().setEndPoint(geoPoint);
				LogUtil.e("RouteGuide", "PICK_END_POINT ");
				break;
			default:
				break;
			}
		}
	}
	
	final void commitPendingPick() {
		// Before the first map tap this is false and the confirm click is ignored.
		if (pickPending) {
			confirmPickPoint();
		}
	}
	
	public void onBackClicked(){
		// The FSM event runs first, then the guidance views are switched back and any open popup
		// is closed.
		RouteGuideFSM.getInstance().run("[返回]按钮点击");
		RouteGuideViewController.getInstance().exitPickPoint();
		RouteGuideViewController.getInstance().restoreControlViews();
		if (pickPopup != null && pickPopup.isShowing()) {
			pickPopup.hide();
		}
	}
	
}

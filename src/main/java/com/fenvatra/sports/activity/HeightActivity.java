/*
 * Lets the user pick a height by scrolling a ruler-like ObservableScrollView, then passes it on
 * with the sex and weight received from the previous screen. The label first shows the stored
 * "height" preference, or 170. Lifting a finger starts the view's scroller task, and its stop
 * listener turns the final vertical offset into a height. The first time the window gains focus,
 * the ruler is moved down 514 pixels. Next sends sex, weight and the shown height to
 * BirthDayActivity; back only closes this screen.
 */
package com.fenvatra.sports.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvatra.sports.R;
import com.fenvatra.sports.view.ObservableScrollView;

/**
 * 身高
 */

public class HeightActivity extends BaseActivity implements View.OnClickListener{
    private String mWeight, mSex;
    ;
    private ImageView mSexHeadView, mSexBoadView;
    private SharedPreferences preferences;
    private View lineView;
    private RelativeLayout.LayoutParams lineLayoutParams;
    private TextView height_value;
    private ObservableScrollView scrollView;
    private boolean isFirstResume = true;
    private Context context;
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_height);
        PersonalDetailsActivity.addActivity(this);
        preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        intent = getIntent();

        mSex = intent.getStringExtra("sex");
        mWeight = intent.getStringExtra("weight");
        mSexHeadView = (ImageView) findViewById(R.id.userinfo_head_1);
        mSexBoadView = (ImageView) findViewById(R.id.userinfo_body_1);
        // Only a sex value of "0" swaps in the alternate head and body images; any other value, or
        // null, keeps the images set by the layout.
        if ("0".equals(mSex)) {
            mSexHeadView.setImageResource(R.drawable.userinfo_userhead_1);
            mSexBoadView.setImageResource(R.drawable.user_userbody_1);
        }

        findViewById(R.id.height_back).setOnClickListener(this);
        findViewById(R.id.height_next).setOnClickListener(this);
        context = this;

        height_value = (TextView) findViewById(R.id.height_value);
        height_value.setText(preferences.getString("height", "170"));
        lineView = findViewById(R.id.height_line1);
        lineLayoutParams = (RelativeLayout.LayoutParams) lineView
                .getLayoutParams();
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inSampleSize = 2;

        scrollView = (ObservableScrollView) findViewById(R.id.height_scrollview);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // Only ACTION_UP starts the scroller task, so the stop callback runs after the
                // user lets go, not on every move.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    scrollView.startScrollerTask();
                }

                // Returning false leaves the event unconsumed, so the scroll view still scrolls
                // and flings itself.
                return false;
            }
        });
        scrollView.setOnScrollStopListner(new ObservableScrollView.OnScrollStopListner() {

            @Override
            public void onScrollChange(int ScrollY) {

                // An offset of 0 is the top of the ruler, which maps straight to 235.
                if (ScrollY == 0) {
                    height_value.setText("235");
                } else {
                    int scrollY = px2dip(context, ScrollY);
                    Log.e("xxxxxx", ScrollY + "\n" + scrollY);
                    // The offset in dp is divided by 5.3 and subtracted from 235, then truncated;
                    // for example 530 px at density 2 gives 265 dp, and 235 - 265 / 5.3 = 185.
                    double score = 235 - scrollY / 5.3;
                    height_value.setText((int) score + "");

                }

            }
        });

    }

    /**
     * Rounds to the nearest dp by adding 0.5 before the int cast; for example 3 px at density 2
     * gives 1.5 + 0.5 = 2.
     */
    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {


        super.onWindowFocusChanged(hasFocus);
        // Focus changes happen each time the window comes back, so the flag keeps the initial
        // 514-pixel scroll to the first one only.
        if (isFirstResume) {
            isFirstResume = false;
            scrollView.scrollBy(0, 514);
        }

    }

    @Override
    public void onClick(View v) {
        intent = new Intent();
        switch (v.getId()) {
            case R.id.height_back:
                this.finish();
                break;
            case R.id.height_next:
                intent.putExtra("sex", mSex) ;
                intent.putExtra("weight", mWeight) ;
                // The height sent is whatever text the label shows, either the stored or default
                // value or the last scroll result.
                intent.putExtra("height",height_value.getText().toString());
                intent.setClass(this, BirthDayActivity.class) ;
                startActivity(intent);
                break;
        }
    }
}

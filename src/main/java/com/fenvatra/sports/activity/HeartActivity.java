/*
 * Reads the signed-in user's rows from the local heart table in one query: the newest reading by
 * dateTime and, through a subquery, the average of every row's avg column. With at least one row,
 * the ring shows the newest value on a 0–200 scale, the text shows both numbers and the heart icon
 * appears. With no rows, a no-data icon is shown and the text is left unchanged.
 */
package com.fenvatra.sports.activity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatra.sports.db.DBTool;
import com.fenvatra.sports.view.CircleProgressBar;

/**
 * The heart-rate screen: the user's latest heart rate from the band (the local heart table) on
 * the ring, with the average of all their readings below.
 */
public class HeartActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_heart);
		((TextView) findViewById(R.id.title_txt)).setText(R.string.text_heart);
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		CircleProgressBar ring = (CircleProgressBar) findViewById(R.id.roundProgressBar);
		TextView values = (TextView) findViewById(R.id.help);
		ImageView icon = (ImageView) findViewById(R.id.preview);
		String mid = getSharedPreferences("userinfo", MODE_PRIVATE).getString("mid", "");
		SQLiteDatabase db = new DBTool.DatabaseHelper(this).getReadableDatabase();
		// mid is bound twice, matching the two placeholders in order: first the subquery's, then
		// the outer where.
		Cursor cursor = db.rawQuery("select avg, (select avg(avg) from heart where mid = ?) from heart"
				+ " where mid = ? order by dateTime desc limit 1", new String[] { mid, mid });
		if (cursor.moveToFirst()) {
			int latest = cursor.getInt(0);
			ring.setMax(200);
			ring.setProgress(latest);
			values.setText(getString(R.string.text_heart) + ": " + latest + "\n"
					+ getString(R.string.average_heart_rate) + ": " + Math.round(cursor.getDouble(1)));
			icon.setImageResource(R.drawable.ic_heart_beart1);
		} else {
			icon.setImageResource(R.drawable.ic_heart_no_data);
		}
		cursor.close();
		db.close();
	}
}

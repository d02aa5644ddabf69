package com.fenvatra.sports;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.fenvatra.sports.activity.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: `mvn -q test -Dtest=Start`. Robolectric launches the manifest's launcher activity with the replacement
 * server running, lets the splash hand over to the first-run screen (target/first-run.png), fills in the body data
 * there as a first-time user does, and prints each activity reached and saves Main's screenshot in target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {
	@Test
	public void start() throws Exception {
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		Activity activity = launch(launch);
		System.out.println("launcher: " + activity.getClass().getName());
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		Activity first = launch(shadowOf(activity).getNextStartedActivity());
		System.out.println("reached: " + first.getClass().getName());
		screenshot(first, "target/first-run.png");
		// the first launch asks for the body data, then opens Main
		((EditText) first.findViewById(R.id.set_user_height)).setText("170");
		((EditText) first.findViewById(R.id.set_user_weight)).setText("60");
		first.findViewById(R.id.set_user_birthday).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		first.findViewById(R.id.set_ok).performClick();
		activity = launch(shadowOf(first).getNextStartedActivity());
		System.out.println("reached: " + activity.getClass().getName());
		screenshot(activity, "target/start.png");
	}

	private static void screenshot(Activity activity, String file) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream(file)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file);
	}

	@SuppressWarnings("unchecked")
	private static Activity launch(Intent intent) throws Exception {
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}

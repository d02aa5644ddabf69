/*
 * Starts screens that no other screen opens in the way their host would: the Bluetooth sync
 * fragment inside a bare FragmentActivity, and the Bluetooth tips and first-run body data
 * activities directly. The sync test plays the band over a shadowed RFCOMM connection. It finds
 * the fragment's private server socket through field(), writes the band's side into the socket and
 * reads back what the app sent with read(). It then checks the local SQLite rows, their upload
 * flags and the server's export. The other two tests press each button and check result codes,
 * started intents, toasts and the userinfo values saved.
 */
package com.fenvatra.sports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;

import com.fenvatra.sports.activity.BluetoothActivity;
import com.fenvatra.sports.activity.BluetoothTipsActivity;
import com.fenvatra.sports.activity.FirstOpenActivity;
import com.fenvatra.sports.activity.MainActivity;
import com.fenvatra.sports.activity.R;
import com.fenvatra.sports.entity.DeviceListItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

/** The screens nothing starts, as their host would start them: BluetoothActivity, BluetoothTipsActivity; and the first-run screen. */
public class OrphansTest extends AppTest {

	/**
	 * Reads a field declared on the object's own class, private ones included, by reflection;
	 * inherited fields are not found. Failures are rethrown unchecked so the method can be used
	 * inside waitFor lambdas.
	 */
	static Object field(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** What the app has written to the band so far. */
	static String read(InputStream fromApp) throws Exception {
		// The buffer is sized to the bytes already pending, so this never waits for more and gives
		// "" when the app has written nothing new.
		byte[] b = new byte[fromApp.available()];
		fromApp.read(b);
		return new String(b, StandardCharsets.UTF_8);
	}

	/**
	 * Gives the message of the list's last adapter item, the newest status line the sync screen
	 * has added.
	 */
	static String lastLine(ListView list) {
		return ((DeviceListItem) list.getAdapter().getItem(list.getAdapter().getCount() - 1)).message;
	}

	@Test
	public void bluetoothSyncOverRfcomm() throws Exception {
		String mid = signIn(newEmail(), "orph01");
		// Sign-in finishes on a background thread; the stored pwd marks it done.
		waitFor(() -> !userinfo().getString("pwd", "").isEmpty());
		userinfo().edit().putString("weight", "60").putString("feet_walk", "70").commit();
		String day = BandSyncTest.DAY;
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// With Bluetooth off the fragment asks to turn it on; the dialog's positive button does
		// so, and the screen then opens its server socket.
		shadowOf(adapter).setEnabled(false);
		ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
		BluetoothActivity sync = new BluetoothActivity();
		host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, sync).commit();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// the band connects to the app's serial-port service
		BandSyncTest.waitLong(() -> field(sync, "mserverSocket") != null);
		assertTrue(adapter.isEnabled());
		// A remote device connects to the app's listening socket; the returned socket's input
		// feeder carries band-to-app bytes and its output sink carries app-to-band bytes.
		BluetoothSocket band = shadowOf((BluetoothServerSocket) field(sync, "mserverSocket"))
				.deviceConnected(adapter.getRemoteDevice("00:11:22:33:44:55"));
		OutputStream toApp = shadowOf(band).getInputStreamFeeder();
		InputStream fromApp = shadowOf(band).getOutputStreamSink();
		StringBuilder asked = new StringBuilder();
		toApp.write("HELLO".getBytes());
		// Each read drains the sink, so answers are accumulated in asked; the app greets the
		// band's HELLO with "GET,0".
		BandSyncTest.waitLong(() -> asked.append(readQuietly(fromApp)).toString().equals("GET,0"));
		toApp.write("GET,0,1,1,2,0,1".getBytes());
		// the answers wait and go out on another thread: the main thread is never held for them
		long busy = 0;
		// Polls for up to 60 s until the app has written GET,0, GET,1 and a SET,1 ending in "|8",
		// idling the main looper on each pass and adding up how long those idles took.
		for (long end = System.currentTimeMillis() + 60000; !asked.append(readQuietly(fromApp)).toString()
				.matches("GET,0GET,1SET,1,.*\\|8");) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			long start = System.nanoTime();
			shadowOf(Looper.getMainLooper()).idle();
			busy += System.nanoTime() - start;
			Thread.sleep(10);
		}
		// Under one second of main-looper work in total over the whole exchange.
		assertTrue(busy < 1000000000L);
		// The answer to GET,1 carries one record each of type 0, 1 and 2; the type 0 record (600
		// s, 1000 steps) becomes the sport row.
		toApp.write(("GET,1,0|" + day + " 07:00:00|600|1000,1|" + day + " 01:00:00|27000|40,2|" + day
				+ " 14:00:00|3600|5").getBytes());
		ListView list = (ListView) sync.getView().findViewById(R.id.list);
		// The escaped text is the success line the screen adds once the data is saved. Worked
		// numbers for the row check below: 70 cm × 1000 steps gives mile 70000; 60 kg × 0.7 km ×
		// 1.036 gives 43.512, stored as 4351200.
		BandSyncTest.waitLong(() -> lastLine(list).startsWith("\u6570\u636e\u540c\u6b65\u6210\u529f"));
		// distance: walking stride (cm) x steps; calories: weight x km x 1.036
		assertEquals(mid + "|1000|600|70000|4351200", BandSyncTest.rows("select mid, step, times, mile, calorie from sport")
				.replace(";", ""));
		// Rows in all three tables are marked uploaded once the server has accepted them.
		waitFor(() -> BandSyncTest.rows("select upload_ok from sport union all select upload_ok from sleep"
				+ " union all select upload_ok from sit").equals("1;1;1;"));
		// The server holds the run with mile 70, the 70000 cm in metres.
		assertTrue(get("export/run.php?mid=" + mid).contains("\"mile\":\"70\""));
		// Kept before teardown because the field is set to null when the screen closes.
		BluetoothServerSocket listening = (BluetoothServerSocket) field(sync, "mserverSocket");
		// Tearing the host down switches Bluetooth back off and closes the socket.
		host.pause().stop().destroy();
		waitFor(() -> !adapter.isEnabled());
		// the listening socket is closed with the screen
		waitFor(() -> field(sync, "mserverSocket") == null);
		try {
			// Accepting on the closed socket fails at once with "Socket closed" rather than
			// waiting out the 10 ms timeout.
			listening.accept(10);
			fail();
		} catch (IOException e) {
			assertEquals("Socket closed", e.getMessage());
		}
	}

	/**
	 * Wraps read's checked exceptions so it can run inside waitFor conditions.
	 */
	static String readQuietly(InputStream in) {
		try {
			return read(in);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void bluetoothTips() {
		// Cancel returns result code 1 and closes the tips; the other button opens the system
		// Bluetooth settings and closes them too.
		Activity tips = Robolectric.buildActivity(BluetoothTipsActivity.class, new Intent()).setup().get();
		tips.findViewById(R.id.tips_cancel).performClick();
		assertEquals(1, shadowOf(tips).getResultCode());
		assertTrue(tips.isFinishing());
		tips = Robolectric.buildActivity(BluetoothTipsActivity.class, new Intent()).setup().get();
		tips.findViewById(R.id.tips_sez).performClick();
		assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(tips).getNextStartedActivity().getAction());
		assertTrue(tips.isFinishing());
	}

	@Test
	public void firstOpenBodyData() {
		Activity a = Robolectric.buildActivity(FirstOpenActivity.class, new Intent()).setup().get();
		((EditText) a.findViewById(R.id.set_user_height)).setText("175");
		((EditText) a.findViewById(R.id.set_user_weight)).setText("70");
		// With no birthday chosen, OK is refused with boths_must_not_null.
		a.findViewById(R.id.set_ok).performClick();
		assertEquals(BandSyncTest.str(R.string.boths_must_not_null), BandSyncTest.toast());

		a.findViewById(R.id.set_user_birthday).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so month 4 shows as "1990-5-1".
		picker.updateDate(1990, 4, 1);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "1990-5-1".equals(((android.widget.TextView) a.findViewById(R.id.set_user_birthday)).getText().toString()));
		((EditText) a.findViewById(R.id.set_user_height)).setText("300");
		// A height of 300 is refused with inptu_error.
		a.findViewById(R.id.set_ok).performClick();
		assertEquals(BandSyncTest.str(R.string.inptu_error), BandSyncTest.toast());

		((EditText) a.findViewById(R.id.set_user_height)).setText("175");
		a.findViewById(R.id.set_ok).performClick();
		// With height 175 entered, walking and running strides of 66 and 80 are stored as well,
		// though none were typed; MainActivity then opens and this screen closes.
		assertEquals("175|70|66|80|1990-5-1", userinfo().getString("height", "") + "|" + userinfo().getString("weight", "")
				+ "|" + userinfo().getString("feet_walk", "") + "|" + userinfo().getString("feet_run", "") + "|"
				+ userinfo().getString("birth", ""));
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}
}

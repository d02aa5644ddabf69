// Stand-in for the app's HTTP server (URLConst.BASE_URL): system calls (sys_info, sys_position,
// sys_sync_package, sys_update, weather, sys_suggest) and the pages (site root, share/explain.php,
// the share pages, export/activity_dtl.php).
package server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.Store.User;

final class Sys {
	private Sys() {
	}

	static void add(StubServer s) {
		Store st = s.store;
		s.on("sys_info", r -> {
			User u = st.user(r.s("mid"));
			return u == null ? Json.code("1") : st.counters(u);
		});
		s.on("sys_position", r -> {
			User u = st.user(r.s("mid"));
			if (u == null) {
				return Json.code("1");
			}
			Social.position(u, r);
			u.dir = r.s("dir");
			u.speed = r.s("speed");
			u.alt = r.s("alt");
			Map<String, Object> m = st.counters(u);
			// a running reporter sleeps pos_time seconds: while nothing is shared it slows to 300
			m.put("pos_time", st.posTime(u) > 0 ? st.posTime(u) : 300);
			return m;
		});
		s.on("sys_sync_package", r -> {
			List<Object> datas = new ArrayList<>();
			for (String[] p : st.packages) {
				datas.add(Json.obj("code", p[0], "package", p[1]));
			}
			return Json.ok("sync", st.sync, "datas", datas);
		});
		s.on("sys_update", r -> Json.obj("code", st.updateCode, "version", st.updateVersion, "url", st.updateUrl,
				"file_size", st.updateSize, "context", st.updateContext));
		s.on("weather", r -> Json.obj("CODE", st.weatherCode, "LOW", st.weatherLow, "HIGH", st.weatherHigh));
		s.on("sys_suggest", r -> {
			if (r.s("context").isEmpty()) {
				return Json.code("1");
			}
			st.feedback.add(new String[] { r.s("mid"), r.s("context"), r.s("contact"), Store.now() });
			return Json.ok();
		});
	}

	/** The pages; null for any other path. */
	static byte[] page(StubServer s, Req r) {
		String body;
		switch (r.path) {
		case "":
			body = "<h1>Sports</h1><p><a href=\"share/explain.php?language=1\">Help</a></p>";
			break;
		case "share/explain.php":
			body = "1".equals(r.s("language"))
					? "<h1>Help</h1><p>Pair the band over Bluetooth; its steps, sleep, sitting and heart rate are"
							+ " synchronised while it is connected.</p><p>The home tabs show each record by day, week or"
							+ " month; a record opens its details, and a GPS run shows its route.</p><p>Friends, teams"
							+ " and activities are found under Find; messages under Me.</p>"
					: "<h1>帮助</h1><p>通过蓝牙连接手环，连接时同步步数、睡眠、久坐和心率。</p><p>首页按日、周、月显示记录；"
							+ "点击记录查看详情，GPS 运动显示路线。</p><p>好友、团队和活动在发现里；消息在我的里。</p>";
			break;
		case "share/sports.php":
		case "share/heartrate.php":
			StringBuilder b = new StringBuilder("<h1>Sports</h1><ul>");
			for (Map.Entry<String, String> e : r.p.entrySet()) {
				b.append("<li>").append(esc(e.getKey())).append(": ").append(esc(e.getValue())).append("</li>");
			}
			body = b.append("</ul>").toString();
			break;
		case "export/activity_dtl.php":
			synchronized (s.store) {
				return Activities.detail(s.store, r);
			}
		default:
			return null;
		}
		return html("Sports", body).getBytes(StandardCharsets.UTF_8);
	}

	static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + esc(title) + "</title></head><body>" + body + "</body></html>";
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}

// Stand-in for the app's HTTP server (URLConst.BASE_URL): activities (events), their members
// (flag 1 leader; open 1 shares position), routes, cover and photos; activity_dtl.php as a page.
package server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.Store.Act;
import server.Store.Rec;
import server.Store.User;

final class Activities {
	private Activities() {
	}

	static void add(StubServer s) {
		Store st = s.store;
		s.on("activity", r -> {
			User u = st.user(r.s("mid"));
			if (u == null) {
				return Json.code("1");
			}
			if (r.i("page") <= 1) {
				u.activity = 0;
			}
			List<Object> datas = new ArrayList<>();
			for (Act a : Store.page(list(st, u, ""), r.s("page"))) {
				Map<String, Object> row = row(a);
				row.put("end_addr", "");
				datas.add(row);
			}
			return Json.ok("time_now", Store.now(), "datas", datas);
		});
		s.on("activity_search", r -> {
			User u = st.user(r.s("mid"));
			if (u == null) {
				return Json.code("1");
			}
			List<Object> datas = new ArrayList<>();
			for (Act a : Store.page(list(st, null, r.s("key")), r.s("page"))) {
				Map<String, Object> row = row(a);
				row.put("join", a.members.containsKey(u.mid) ? 1 : 0);
				datas.add(row);
			}
			return Json.ok("datas", datas);
		});
		s.on("activity_add", r -> {
			User u = st.user(r.s("mid"));
			if (u == null || r.s("name").isEmpty()) {
				return Json.code("1");
			}
			Act a = new Act();
			a.id = st.next();
			a.name = r.s("name");
			a.cont = r.s("cont");
			a.type = "" + r.i("type");
			a.bin = Store.norm(r.s("bin_time"));
			a.end = Store.norm(r.s("end_time"));
			a.lat = Json.num(r.d("end_lat"));
			a.lon = Json.num(r.d("end_lon"));
			a.contact = r.s("contact");
			a.members.put(u.mid, new int[] { 1, 0 });
			st.acts.add(a);
			return Json.ok("id", a.id);
		});
		s.on("activity_members", r -> {
			User u = st.user(r.s("mid"));
			Act a = act(st, r.s("id"));
			if (u == null) {
				return Json.code("1");
			}
			List<Object> datas = new ArrayList<>();
			List<Integer> mids = a == null || a.dissolved ? new ArrayList<>() : new ArrayList<>(a.members.keySet());
			for (int mid : Store.page(mids, r.s("page"))) {
				User m = st.users.get(mid);
				datas.add(Json.obj("id", m.mid, "name", m.name, "face", m.face, "flag", a.members.get(mid)[0], "open",
						a.members.get(mid)[1]));
			}
			return Json.ok("admin", Math.max(flag(st, a, r.s("mid")), 0), "datas", datas);
		});
		s.on("activity_disso", r -> {
			Act a = act(st, r.s("id"));
			if (flag(st, a, r.s("mid")) != 1) {
				return Json.code("4");
			}
			a.dissolved = true;
			return Json.ok();
		});
		s.on("activity_quit", r -> {
			Act a = act(st, r.s("id"));
			if (flag(st, a, r.s("mid")) != 0) {
				return Json.code("4");
			}
			a.members.remove(st.user(r.s("mid")).mid);
			return Json.ok();
		});
		s.on("activity_expel", r -> {
			Act a = act(st, r.s("id"));
			if (flag(st, a, r.s("mid")) != 1 || flag(st, a, r.s("fid")) != 0) {
				return Json.code("4");
			}
			a.members.remove(st.user(r.s("fid")).mid);
			return Json.ok();
		});
		s.on("activity_captain", r -> {
			Act a = act(st, r.s("id"));
			if (flag(st, a, r.s("mid")) != 1 || flag(st, a, r.s("fid")) != 0) {
				return Json.code("4");
			}
			a.members.get(st.user(r.s("mid")).mid)[0] = 0;
			a.members.get(st.user(r.s("fid")).mid)[0] = 1;
			return Json.ok();
		});
		s.on("activity_members_open", r -> {
			Act a = act(st, r.s("aid"));
			if (flag(st, a, r.s("mid")) < 0 || !r.s("state").matches("[01]")) {
				return Json.code("1");
			}
			a.members.get(st.user(r.s("mid")).mid)[1] = Integer.parseInt(r.s("state"));
			return Json.ok();
		});
		s.on("activity_invite", r -> {
			Act a = act(st, r.s("id"));
			if (flag(st, a, r.s("mid")) < 0) {
				return Json.code("1");
			}
			for (String fid : r.s("fid").split(",")) {
				User f = st.user(fid);
				if (f != null && !a.members.containsKey(f.mid)) {
					a.members.put(f.mid, new int[] { 0, 0 });
					f.activity++;
				}
			}
			return Json.ok();
		});
		s.on("activity_pos_all", r -> {
			Act a = act(st, r.s("id"));
			if (flag(st, a, r.s("mid")) < 0) {
				return Json.code("1");
			}
			List<Object> datas = new ArrayList<>();
			for (Map.Entry<Integer, int[]> m : a.members.entrySet()) {
				User f = st.users.get(m.getKey());
				if (m.getValue()[1] == 1) {
					datas.add(Json.obj("clat", f.lat, "clon", f.lon, "name", f.name, "face", f.face));
				}
			}
			return Json.ok("datas", datas);
		});
		s.on("activity_pos_single", r -> {
			Act a = act(st, r.s("aid"));
			User f = st.user(r.s("fid"));
			if (flag(st, a, r.s("mid")) < 0 || flag(st, a, r.s("fid")) < 0) {
				return Json.code("1");
			}
			boolean open = a.members.get(f.mid)[1] == 1;
			return Json.ok("datas", List.of(Json.obj("clat", open ? f.lat : 0.0, "clon", open ? f.lon : 0.0, "name", f.name)));
		});
		s.on("activity_line_set", r -> {
			Act a = act(st, r.s("id"));
			Rec run = null;
			for (Rec x : st.runs) {
				if (("" + x.id).equals(r.s("lid")) && x.v.containsKey("gpx")) {
					run = x;
				}
			}
			if ("1".equals(r.s("type"))) {
				if (run == null) {
					return Json.code("1");
				}
				List<double[]> pts = Health.points(st.files.getOrDefault(Store.GPX + run.v.get("gpx"), new byte[0]));
				double[] start = pts.isEmpty() ? new double[2] : pts.get(0);
				return Json.ok("line_time", run.v.get("times"), "line_cal", run.v.get("cal"), "line_mile", run.v.get("mile"),
						"line_file", run.v.get("gpx"), "line_clat", 0, "line_clon", 0, "line_lat", start[0], "line_lon", start[1]);
			}
			if (flag(st, a, r.s("mid")) != 1 || run == null) {
				return Json.code(run == null ? "1" : "4");
			}
			a.line = "" + run.id;
			a.lineMap = run.v.get("gpx_map");
			return Json.ok();
		});
		s.on("activity_cover_upload", r -> {
			Act a = act(st, r.s("aid"));
			byte[] img = r.files.get("Images");
			if (flag(st, a, r.s("mid")) != 1 || img == null) {
				return Json.code("1");
			}
			a.cover = st.save(Store.COVERS, ".jpg", img);
			// the app keeps this "face" as the user's own avatar
			return Json.ok("face", st.user(r.s("mid")).face);
		});
		s.on("activity_photos", r -> {
			Act a = act(st, r.s("aid"));
			if (a == null) {
				return Json.code("1");
			}
			List<Object> datas = new ArrayList<>();
			for (String[] p : Store.page(a.photos, r.s("page"))) {
				datas.add(Json.obj("id", p[0], "image", p[2]));
			}
			return Json.ok("datas", datas);
		});
		s.on("activity_photo_upload", r -> {
			Act a = act(st, r.s("aid"));
			byte[] img = r.files.get("Images");
			if (flag(st, a, r.s("mid")) < 0 || img == null) {
				return Json.code("1");
			}
			String image = st.save(Store.PHOTOS, ".jpg", img), id = "" + st.next();
			st.files.put(Store.PHOTO_THUMBS + image, img);
			a.photos.add(new String[] { id, r.s("mid"), image });
			return Json.ok("image", image, "id", id);
		});
	}

	static Act act(Store st, String id) {
		for (Act a : st.acts) {
			if (("" + a.id).equals(id.trim())) {
				return a;
			}
		}
		return null;
	}

	/** The member's flag (1 leader, 0 member), -1 when not a member of a live activity. */
	private static int flag(Store st, Act a, String mid) {
		User u = st.user(mid);
		int[] m = a == null || a.dissolved || u == null ? null : a.members.get(u.mid);
		return m == null ? -1 : m[0];
	}

	/** Live activities, newest first: those of member u (when given) whose name, spaces removed as the app removes them from key, holds key. */
	private static List<Act> list(Store st, User u, String key) {
		List<Act> l = new ArrayList<>();
		for (int i = st.acts.size() - 1; i >= 0; i--) {
			Act a = st.acts.get(i);
			if (!a.dissolved && (u == null || a.members.containsKey(u.mid)) && a.name.replace(" ", "").contains(key)) {
				l.add(a);
			}
		}
		return l;
	}

	private static Map<String, Object> row(Act a) {
		return Json.obj("id", a.id, "name", a.name, "type", a.type, "cover", a.cover, "binit", a.bin, "endt", a.end, "cont",
				a.cont, "peop", a.members.size(), "line", a.line, "line_map", a.lineMap, "end_lat", a.lat, "end_lon", a.lon);
	}

	/** activity_dtl.php?id= (or aid=): the activity as a small HTML page. */
	static byte[] detail(Store st, Req r) {
		Act a = act(st, r.s(r.p.containsKey("id") ? "id" : "aid"));
		StringBuilder b = new StringBuilder();
		if (a == null || a.dissolved) {
			b.append("<p>-</p>");
		} else {
			b.append("<h1>").append(Sys.esc(a.name)).append("</h1><p>").append(a.bin).append(" - ").append(a.end)
					.append("</p><p>").append(Sys.esc(a.cont)).append("</p><p>").append(Sys.esc(a.contact)).append("</p><ul>");
			for (int mid : a.members.keySet()) {
				b.append("<li>").append(Sys.esc(st.users.get(mid).name)).append("</li>");
			}
			b.append("</ul>");
		}
		return Sys.html(a == null ? "" : a.name, b.toString()).getBytes(StandardCharsets.UTF_8);
	}
}

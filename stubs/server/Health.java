// Stand-in for the app's HTTP server (URLConst.BASE_URL): health records and routes (run, sleep,
// sit, heart and weight uploads, their counts and lists by date range, deletes, GPX files, route
// search).
package server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.Store.Rec;
import server.Store.User;

final class Health {
	private Health() {
	}

	static void add(StubServer s) {
		Store st = s.store;
		s.on("run_upload", r -> {
			User u = st.auth(r);
			if (u == null) {
				return Json.code("1");
			}
			if ("1".equals(r.s("style"))) {
				for (String rec : r.s("param").split("\\|")) {
					String[] f = rec.split(",");
					if (f.length >= 6) {
						run(st, u, f[5], f[0], f[1], f[2], f[3], f[4]);
					}
				}
				return Json.ok();
			}
			Rec run = run(st, u, r.s("bin_time"), r.s("step"), r.s("cal"), r.s("mile"), r.s("type"), r.s("times"));
			run.v.put("term_type", r.s("term_type"));
			return Json.ok("rid", run.id);
		});
		s.on("sleep_upload", r -> upload(st, r, st.sleeps, "times", "value"));
		s.on("sit_upload", r -> upload(st, r, st.sits, "times", "value"));
		s.on("heart_upload", r -> upload(st, r, st.hearts, "avg", "flag", "type"));
		s.on("weight_upload", r -> {
			User u = st.auth(r);
			if (u == null || r.d("weight") <= 0) {
				return Json.code("1");
			}
			u.weight = Json.num(r.d("weight"));
			put(st, st.weights, u, Store.now(), "weight", u.weight);
			return Json.ok();
		});
		s.on("run_upload_gpx1", r -> {
			User u = st.auth(r);
			Rec run = find(st.runs, r.i("rid"));
			byte[] gpx = r.files.get("Gpx_File");
			if (u == null || run == null || run.mid != u.mid || gpx == null) {
				return Json.code("1");
			}
			run.v.put("gpx", st.save(Store.GPX, ".gpx", gpx));
			run.v.put("gpx_map", st.save(Store.THUMBS, ".png", Store.thumb(points(gpx))));
			if (r.d("mile") > 0) {
				run.v.put("mile", Json.num(r.d("mile")));
			}
			return Json.ok("file", run.v.get("gpx"));
		});
		s.on("run_gpx_modify", r -> {
			User u = st.auth(r);
			Rec run = find(st.runs, r.i("rid"));
			if (u == null || run == null || run.mid != u.mid) {
				return Json.code("1");
			}
			run.v.put("gpx_name", r.s("name"));
			run.v.put("note", r.s("note"));
			run.v.put("type", "" + r.i("type"));
			return Json.ok();
		});
		s.on("run_del", r -> delete(st, st.runs, r, "rid"));
		s.on("health_del", r -> delete(st, st.hearts, r, "hid"));

		s.on("run_count", r -> {
			List<Rec> l = range(st, st.runs, r);
			return l == null ? Json.code("1") : Json.ok("step", (long) sum(l, "step"), "calo", sum(l, "cal"), "mile",
					Math.round(sum(l, "mile")), "count", l.size());
		});
		s.on("run", r -> rows(st, st.runs, r, x -> Json.obj("id", x.id, "calo", x.v.get("cal"), "type", x.v.get("type"),
				"datetime", x.time, "step", x.v.get("step"), "mile", x.v.get("mile"), "times", x.v.get("times"), "gpx",
				x.v.get("gpx"), "lat_of", "0", "lon_of", "0")));
		s.on("sleep_count", r -> {
			List<Rec> l = range(st, st.sleeps, r);
			if (l == null) {
				return Json.code("1");
			}
			Map<String, Object> m = Json.ok();
			String[] names = { "hight", "normal", "low" };
			for (int flag = 0; flag < 3; flag++) {
				List<Rec> f = with(l, "flag", flag);
				m.put(names[flag], f.size());
				m.put(names[flag] + "_time", (long) sum(f, "times"));
			}
			return m;
		});
		s.on("sleep", r -> rows(st, st.sleeps, r, x -> Json.obj("id", x.id, "flag", x.v.get("flag"), "datetime", x.time,
				"times", x.v.get("times"), "shock", x.v.get("value"))));
		s.on("sit_count", r -> {
			List<Rec> l = range(st, st.sits, r);
			return l == null ? Json.code("1") : Json.ok("count", l.size());
		});
		s.on("sit", r -> rows(st, st.sits, r, x -> Json.obj("times", x.v.get("times"), "datetime", x.time)));
		s.on("heart_count", r -> {
			List<Rec> l = range(st, st.hearts, r);
			return l == null ? Json.code("1")
					: Json.ok("hight", with(l, "flag", 1).size(), "normal", with(l, "flag", 0).size(), "low",
							with(l, "flag", 2).size());
		});
		s.on("heart", r -> rows(st, st.hearts, r, x -> Json.obj("id", x.id, "flag", x.v.get("flag"), "datetime", x.time,
				"avg", x.v.get("avg"), "type", x.v.get("type"))));
		s.on("weight_count", r -> {
			List<Rec> l = range(st, st.weights, r);
			if (l == null) {
				return Json.code("1");
			}
			double h = Store.num(st.user(r.s("mid")).height) / 100, w = l.isEmpty() ? 0 : Store.num(l.get(0).v.get("weight"));
			return Json.ok("count", l.size(), "bmi", bmi(w, h), "weight", Json.num(w), "fit_weight", fit(h));
		});
		s.on("weight", r -> {
			User u = st.user(r.s("mid"));
			double h = u == null ? 0 : Store.num(u.height) / 100;
			return rows(st, st.weights, r, x -> {
				double w = Store.num(x.v.get("weight")), before = w;
				long at = Long.MIN_VALUE;
				for (Rec y : st.weights) {
					if (y.mid == x.mid && y.key < x.key && y.key > at) {
						at = y.key;
						before = Store.num(y.v.get("weight"));
					}
				}
				return Json.obj("weight", Json.num(w), "value", Json.num(round(w - before)), "datetime", x.time, "def",
						Json.num(round(w - fit(h))), "bmi", bmi(w, h));
			});
		});

		s.on("run_line_search", r -> {
			User u = st.user(r.s("mid"));
			List<Rec> l = new ArrayList<>();
			for (int i = st.runs.size() - 1; i >= 0; i--) {
				Rec x = st.runs.get(i);
				if (x.v.containsKey("gpx") && x.v.getOrDefault("gpx_name", "").contains(r.s("key"))
						&& (!"1".equals(r.s("myline")) || u != null && x.mid == u.mid)
						&& (r.s("type").isEmpty() || r.s("type").equals(x.v.get("type")))) {
					l.add(x);
				}
			}
			List<Object> datas = new ArrayList<>();
			for (Rec x : Store.page(l, r.s("page"))) {
				datas.add(Json.obj("gpx_map", x.v.get("gpx_map"), "gpx_name", x.v.getOrDefault("gpx_name", ""), "gpx_file",
						x.v.get("gpx"), "datetime", x.time, "mile", x.v.get("mile"), "step", x.v.get("step"), "calorie",
						x.v.get("cal"), "times", x.v.get("times"), "rid", x.id, "lat_of", "0", "lon_of", "0"));
			}
			return Json.ok("datas", datas);
		});
	}

	/** A run, replacing the caller's run of the same start time (bulk uploads re-send rows). */
	private static Rec run(Store st, User u, String time, String step, String cal, String mile, String type, String times) {
		return put(st, st.runs, u, time, "step", "" + (long) Store.num(step), "cal", Json.num(Store.num(cal)), "mile",
				Json.num(Store.num(mile)), "type", "" + (int) Store.num(type), "times", "" + (long) Store.num(times));
	}

	private static Rec put(Store st, List<Rec> list, User u, String time, String... kv) {
		String t = Store.norm(time);
		Rec x = null;
		for (Rec y : list) {
			if (y.mid == u.mid && y.time.equals(t)) {
				x = y;
			}
		}
		if (x == null) {
			x = new Rec();
			x.id = st.next();
			x.mid = u.mid;
			x.time = t;
			x.key = Store.key(t, false);
			list.add(x);
		}
		for (int i = 0; i + 1 < kv.length; i += 2) {
			x.v.put(kv[i], kv[i + 1]);
		}
		return x;
	}

	/** A single sleep, sit or heart record: datetime and the listed values; bulk sleep or sit records in param. */
	private static Map<String, Object> upload(Store st, Req r, List<Rec> list, String... keys) {
		User u = st.auth(r);
		if (u == null) {
			return Json.code("1");
		}
		if (!"1".equals(r.s("style"))) {
			keep(st, r, list, u, keys);
		} else if (list == st.sleeps || list == st.sits) {
			// records of times,value,datetime joined by "|"
			for (String rec : r.s("param").split("\\|")) {
				String[] f = rec.split(",");
				if (f.length >= 3) {
					Req one = new Req("", "", new byte[0]);
					one.p.put("times", f[0]);
					one.p.put("value", f[1]);
					one.p.put("datetime", f[2]);
					keep(st, one, list, u, keys);
				}
			}
		}
		return Json.ok();
	}

	private static void keep(Store st, Req r, List<Rec> list, User u, String... keys) {
		Rec x = put(st, list, u, r.s("datetime"));
		for (String k : keys) {
			x.v.put(k, Json.num(r.d(k)));
		}
		if (list == st.sleeps) {
			// movements per hour: under 10 good (0), under 30 normal (1), else poor (2)
			double rate = r.d("times") > 0 ? r.d("value") * 3600 / r.d("times") : 0;
			x.v.put("flag", rate < 10 ? "0" : rate < 30 ? "1" : "2");
		}
	}

	private static Map<String, Object> delete(Store st, List<Rec> list, Req r, String idKey) {
		User u = st.auth(r);
		Rec x = find(list, r.i(idKey));
		if (u == null || x == null || x.mid != u.mid) {
			return Json.code("1");
		}
		list.remove(x);
		return Json.ok();
	}

	private static Rec find(List<Rec> list, int id) {
		for (Rec x : list) {
			if (x.id == id) {
				return x;
			}
		}
		return null;
	}

	/** The caller's records from bin_time to end_time, newest first; null for an unknown mid. */
	private static List<Rec> range(Store st, List<Rec> list, Req r) {
		User u = st.user(r.s("mid"));
		if (u == null) {
			return null;
		}
		long from = Store.key(r.s("bin_time"), false), to = Store.key(r.s("end_time"), true);
		List<Rec> l = new ArrayList<>();
		for (Rec x : list) {
			if (x.mid == u.mid && x.key >= from && x.key <= to) {
				l.add(x);
			}
		}
		l.sort((a, b) -> Long.compare(b.key, a.key));
		return l;
	}

	private static Map<String, Object> rows(Store st, List<Rec> list, Req r,
			Function<Rec, Map<String, Object>> row) {
		List<Rec> l = range(st, list, r);
		if (l == null) {
			return Json.code("1");
		}
		List<Object> datas = new ArrayList<>();
		for (Rec x : Store.page(l, r.s("page"))) {
			datas.add(row.apply(x));
		}
		return Json.ok("datas", datas);
	}

	private static List<Rec> with(List<Rec> l, String key, int value) {
		List<Rec> f = new ArrayList<>();
		for (Rec x : l) {
			if (Store.num(x.v.get(key)) == value) {
				f.add(x);
			}
		}
		return f;
	}

	private static double sum(List<Rec> l, String key) {
		double s = 0;
		for (Rec x : l) {
			s += Store.num(x.v.get(key));
		}
		return s;
	}

	private static double round(double d) {
		return Math.round(d * 10) / 10.0;
	}

	private static String bmi(double w, double h) {
		return Json.num(h > 0 ? round(w / (h * h)) : 0);
	}

	/** The weight of a BMI of 22. */
	private static double fit(double h) {
		return round(22 * h * h);
	}

	/** The track's points {lat, lon} of a GPX file. */
	static List<double[]> points(byte[] gpx) {
		List<double[]> l = new ArrayList<>();
		Matcher m = Pattern.compile("<trkpt\\s+lat=\"([^\"]*)\"\\s+lon=\"([^\"]*)\"").matcher(new String(gpx, StandardCharsets.UTF_8));
		while (m.find()) {
			l.add(new double[] { Store.num(m.group(1)), Store.num(m.group(2)) });
		}
		return l;
	}
}

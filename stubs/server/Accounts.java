// Stand-in for the app's HTTP server (URLConst.BASE_URL): accounts and profiles (login1, reg_email,
// rpwd_email, user_rpwd, user_modify, user_info, user_face_upload).
package server;

import java.util.Map;

import server.Store.User;

final class Accounts {
	private Accounts() {
	}

	static void add(StubServer s) {
		Store st = s.store;
		s.on("login1", r -> {
			User u;
			if (!r.s("openid").isEmpty()) {
				u = st.byOpenid(r.s("openid"));
				if (u == null) {
					u = create(st);
					u.openid = r.s("openid");
					u.type = r.s("type");
					u.name = "user" + u.mid;
				}
				u.token = r.s("acces_tokn");
			} else {
				u = byEmail(st, r.s("user"));
				if (u == null) {
					return Json.code("2");
				}
				if (!u.pwd.equalsIgnoreCase(r.s("pwd"))) {
					return Json.code("3");
				}
			}
			u.imei = r.s("imei");
			int sit = 0;
			for (Store.Rec x : st.sits) {
				sit += x.mid == u.mid ? 1 : 0;
			}
			Map<String, Object> m = st.counters(u);
			m.remove("sync");
			m.putAll(Json.obj("mid", u.mid, "name", u.name, "sex", u.sex, "birth", u.birth, "weight", u.weight, "height",
					u.height, "feet_walk", u.feetWalk, "feet_run", u.feetRun, "run_day", u.day, "run_week", u.week,
					"run_month", u.month, "face", u.face, "score", st.score(u), "fans", st.count(null, "" + u.mid),
					"follow", st.count("" + u.mid, null), "sit", sit,
					"version_code", st.updateCode));
			return m;
		});
		s.on("reg_email", r -> {
			String email = r.s("email");
			if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
				return Json.code("4");
			}
			if (byEmail(st, email) != null) {
				return Json.code("2");
			}
			User u = create(st);
			u.email = email;
			u.pwd = r.s("pwd");
			u.name = email;
			return Json.ok("mid", u.mid);
		});
		s.on("rpwd_email", r -> Json.code(byEmail(st, r.s("email")) == null ? "2" : "0"));
		s.on("user_rpwd", r -> {
			User u = st.auth(r);
			if (u == null || r.s("npwd").isEmpty()) {
				return Json.code("1");
			}
			u.pwd = r.s("npwd");
			return Json.ok();
		});
		s.on("user_modify", r -> {
			User u = st.auth(r);
			if (u == null) {
				return Json.code("1");
			}
			u.name = or(r.s("name"), u.name);
			u.sex = or(r.s("sex"), u.sex);
			String[] birth = r.s("birth").split("-");
			u.birth = birth.length >= 3 ? birth[0] + "-" + birth[1] + "-" + birth[2] : u.birth;
			u.weight = or(r.s("weight"), u.weight);
			u.height = or(r.s("height"), u.height);
			u.feetWalk = or(r.s("feet_walk"), u.feetWalk);
			u.feetRun = or(r.s("feet_run"), u.feetRun);
			u.week = or(r.s("week"), u.week);
			u.month = or(r.s("month"), u.month);
			u.day = or(r.s("day"), u.day);
			return Json.ok();
		});
		s.on("user_info", r -> {
			User me = st.user(r.s("mid")), u = st.user(r.s("uid"));
			if (u == null) {
				return Json.code("1");
			}
			return Json.ok("score", st.score(u), "face", u.face, "name", u.name, "sex", u.sex, "weight", u.weight,
					"height", u.height, "birth", u.birth, "flag", me == null ? 0 : st.followFlag(me.mid, u.mid));
		});
		s.on("user_face_upload", r -> {
			User u = st.auth(r);
			byte[] img = r.files.get("Images");
			if (u == null || img == null) {
				return Json.code("1");
			}
			u.face = st.save(Store.FACES, ".jpg", img);
			return Json.ok("face", u.face);
		});
	}

	private static User create(Store st) {
		User u = new User();
		u.mid = st.next();
		st.users.put(u.mid, u);
		return u;
	}

	private static User byEmail(Store st, String email) {
		for (User u : st.users.values()) {
			if (!u.email.isEmpty() && u.email.equalsIgnoreCase(email.trim())) {
				return u;
			}
		}
		return null;
	}

	/** An empty value leaves the field unchanged. */
	private static String or(String value, String old) {
		return value.isEmpty() ? old : value;
	}
}

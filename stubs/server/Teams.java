// Stand-in for the app's HTTP server (URLConst.BASE_URL): teams and their members (pv 0 member,
// 1 admin, 77 creator; -1 for a caller who is not a member).
package server;

import java.util.ArrayList;
import java.util.List;

import server.Store.Team;
import server.Store.User;

final class Teams {
	private Teams() {
	}

	static void add(StubServer s) {
		Store st = s.store;
		s.on("team", r -> {
			User u = st.user(r.s("mid"));
			if (u == null) {
				return Json.code("1");
			}
			List<Team> l = new ArrayList<>();
			for (Team t : st.teams) {
				if (t.pv.containsKey(u.mid)) {
					l.add(t);
				}
			}
			List<Object> datas = new ArrayList<>();
			for (Team t : Store.page(l, r.s("page"))) {
				datas.add(Json.obj("name", t.name, "score", score(st, t), "tid", t.tid, "member", t.pv.size(), "area", t.area,
						"logo", t.logo, "rank", rank(st, t), "up", 0, "down", 0));
			}
			return Json.ok("datas", datas);
		});
		s.on("team_add", r -> {
			User u = st.user(r.s("mid"));
			if (u == null || r.s("name").isEmpty()) {
				return Json.code("1");
			}
			for (Team t : st.teams) {
				if (t.creator == u.mid) {
					return Json.code("4");
				}
			}
			Team t = new Team();
			t.tid = st.next();
			t.creator = u.mid;
			t.name = r.s("name");
			t.note = r.s("note");
			t.area = r.s("area");
			t.type = r.s("type");
			t.time = Store.now();
			t.pv.put(u.mid, 77);
			st.teams.add(t);
			return Json.ok();
		});
		s.on("team_search", r -> {
			User u = st.user(r.s("mid"));
			if (u == null) {
				return Json.code("1");
			}
			List<Team> l = new ArrayList<>();
			for (Team t : st.teams) {
				if (t.name.contains(r.s("key"))) {
					l.add(t);
				}
			}
			List<Object> datas = new ArrayList<>();
			for (Team t : Store.page(l, r.s("page"))) {
				datas.add(Json.obj("member", t.pv.size(), "join", t.pv.containsKey(u.mid) ? 1 : 0, "logo", t.logo, "id", t.tid,
						"name", t.name, "score", score(st, t)));
			}
			return Json.ok("datas", datas);
		});
		s.on("team_members_add", r -> {
			User u = st.user(r.s("mid"));
			Team t = team(st, r.s("tid"));
			if (u == null || t == null) {
				return Json.code("1");
			}
			t.pv.putIfAbsent(u.mid, 0);
			return Json.ok();
		});
		s.on("team_info", r -> {
			User u = st.user(r.s("mid"));
			Team t = team(st, r.s("tid"));
			if (u == null || t == null) {
				return Json.code("1");
			}
			User creator = st.users.get(t.creator);
			return Json.ok("logo", t.logo, "name", t.name, "setup_name", creator.name, "datetime", t.time, "note", t.note,
					"pv", t.pv.getOrDefault(u.mid, -1), "member", t.pv.size(), "match", 0, "area", t.area, "rank",
					rank(st, t));
		});
		s.on("team_members", r -> {
			User u = st.user(r.s("mid"));
			Team t = team(st, r.s("tid"));
			if (u == null || t == null) {
				return Json.code("1");
			}
			List<User> l = new ArrayList<>();
			for (int mid : t.pv.keySet()) {
				l.add(st.users.get(mid));
			}
			List<User> ranked = st.ranked(l);
			List<Object> datas = new ArrayList<>();
			for (User m : Store.page(l, r.s("page"))) {
				datas.add(Json.obj("name", m.name, "id", m.mid, "pv", t.pv.get(m.mid), "face", m.face, "rank",
						ranked.indexOf(m) + 1, "score", st.score(m), "sex", m.sex));
			}
			return Json.ok("datas", datas);
		});
		s.on("team_members_kick", r -> {
			Team t = team(st, r.s("tid"));
			int me = pv(st, t, r.s("mid")), them = pv(st, t, r.s("kid"));
			if (me <= 0 || them < 0 || them >= me) {
				return Json.code("4");
			}
			t.pv.remove(st.user(r.s("kid")).mid);
			return Json.ok();
		});
		s.on("team_members_exit", r -> {
			Team t = team(st, r.s("tid"));
			int me = pv(st, t, r.s("mid"));
			if (me < 0 || me == 77) {
				return Json.code("4");
			}
			t.pv.remove(st.user(r.s("mid")).mid);
			return Json.ok();
		});
		s.on("team_members_set_admin", r -> {
			Team t = team(st, r.s("tid"));
			int me = pv(st, t, r.s("mid")), them = pv(st, t, r.s("aid"));
			if (me <= 0 || them < 0 || them == 77 || !r.s("flag").matches("[01]")) {
				return Json.code("4");
			}
			t.pv.put(st.user(r.s("aid")).mid, Integer.parseInt(r.s("flag")));
			return Json.ok();
		});
		s.on("team_modify", r -> {
			Team t = team(st, r.s("tid"));
			if (pv(st, t, r.s("mid")) <= 0) {
				return Json.code("4");
			}
			t.name = r.s("name").isEmpty() ? t.name : r.s("name");
			t.note = r.s("note");
			t.area = r.s("area");
			return Json.ok();
		});
		s.on("team_logo", r -> {
			Team t = team(st, r.s("tid"));
			byte[] img = r.files.get("Images");
			if (pv(st, t, r.s("mid")) <= 0 || img == null) {
				return Json.code(img == null ? "1" : "4");
			}
			t.logo = st.save(Store.TEAM_LOGOS, ".jpg", img);
			return Json.ok();
		});
	}

	private static Team team(Store st, String tid) {
		for (Team t : st.teams) {
			if (("" + t.tid).equals(tid)) {
				return t;
			}
		}
		return null;
	}

	/** The member's pv, -1 when not a member (or no such team). */
	private static int pv(Store st, Team t, String mid) {
		User u = st.user(mid);
		return t == null || u == null ? -1 : t.pv.getOrDefault(u.mid, -1);
	}

	/** The members' scores added up. */
	private static int score(Store st, Team t) {
		int n = 0;
		for (int mid : t.pv.keySet()) {
			n += st.score(st.users.get(mid));
		}
		return n;
	}

	/** 1-based place among all teams by score. */
	private static int rank(Store st, Team t) {
		int place = 1;
		for (Team o : st.teams) {
			place += score(st, o) > score(st, t) ? 1 : 0;
		}
		return place;
	}
}

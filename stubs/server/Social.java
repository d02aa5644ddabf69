// Stand-in for the app's HTTP server (URLConst.BASE_URL): messages, friends, friend requests,
// follows, positions shared with friends, rankings.
package server;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import server.Store.FriendRequest;
import server.Store.Msg;
import server.Store.User;

final class Social {
	private Social() {
	}

	static void add(StubServer s) {
		Store st = s.store;
		s.on("user_msg", r -> {
			User u = st.user(r.s("mid"));
			if (u == null) {
				return Json.code("1");
			}
			List<Msg> mine = new ArrayList<>();
			for (int i = st.msgs.size() - 1; i >= 0; i--) {
				if (st.msgs.get(i).to == u.mid) {
					mine.add(st.msgs.get(i));
				}
			}
			List<Object> datas = new ArrayList<>();
			for (Msg m : Store.page(mine, r.s("page"))) {
				User from = st.users.get(m.from);
				datas.add(Json.obj("id", m.id, "type", m.type, "mid", m.from, "face", from == null ? Store.DEFAULT : from.face,
						"context", m.context, "datetime", m.time, "flag", m.flag));
			}
			return Json.ok("datas", datas);
		});
		s.on("user_msg_read", r -> {
			Msg m = mine(st, r);
			if (m == null) {
				return Json.code("1");
			}
			m.flag = 1;
			return Json.ok();
		});
		s.on("user_msg_del", r -> {
			Msg m = mine(st, r);
			return Json.code(m != null && st.msgs.remove(m) ? "0" : "1");
		});
		s.on("user_msg_send", r -> {
			User u = st.auth(r), to = st.user(r.s("tid"));
			if (u == null || to == null || r.s("msg").isEmpty()) {
				return Json.code("1");
			}
			st.message(u.mid, to.mid, 1, r.s("msg"));
			return Json.ok();
		});

		s.on("friend", r -> {
			User u = st.user(r.s("mid"));
			if (u == null) {
				return Json.code("1");
			}
			Store.Act act = Activities.act(st, r.s("aid"));
			List<Object> datas = new ArrayList<>();
			for (User f : st.friendsOf(u.mid)) {
				datas.add(Json.obj("name", f.name, "id", f.mid, "level", st.level(f), "face", f.face, "frp_flag", f.frp,
						"flag", act != null && act.members.containsKey(f.mid) ? 1 : 0));
			}
			return Json.ok("datas", datas);
		});
		s.on("friend_request", r -> {
			User u = st.user(r.s("mid"));
			List<Object> datas = new ArrayList<>();
			for (FriendRequest q : st.requests) {
				User from = st.users.get(q.from);
				if (u != null && q.to == u.mid) {
					datas.add(Json.obj("id", q.id, "name", from.name, "face", from.face, "level", st.level(from), "note", q.note));
				}
			}
			return Json.obj("result", u == null ? "1" : "0", "count", datas.size(), "datas", datas);
		});
		// friend_do.php?mid=<mid>&id=<request id>&agree=1|0 (FriendRequestActivity)
		s.on("friend_do", r -> {
			User u = st.user(r.s("mid"));
			String id = r.s("id");
			FriendRequest q = null;
			for (FriendRequest x : st.requests) {
				if (u != null && x.to == u.mid && id.equals("" + x.id)) {
					q = x;
				}
			}
			if (q == null) {
				return Json.code("1");
			}
			st.requests.remove(q);
			if ("1".equals(r.s("agree"))) {
				befriend(st, q.from, q.to);
			}
			return st.counters(u);
		});
		s.on("friend_info", r -> {
			User u = st.user(r.s("mid")), f = st.user(r.s("fid"));
			if (u == null || f == null) {
				return Json.obj("result", "1", "return", "1");
			}
			int flag = u == f ? 0 : st.isFriend(u.mid, f.mid) ? 1 : st.pending(u.mid, f.mid) != null ? 2 : 0;
			boolean seen = "1".equals(f.frp) && (flag == 1 || u == f);
			return Json.obj("result", "0", "return", "0", "flag", flag, "name", f.name, "level", st.level(f), "face", f.face,
					"clat", seen ? f.lat : 0.0, "clon", seen ? f.lon : 0.0, "pos_time", seen ? f.posAt : "", "frq_flag", f.frq,
					"frp_flag", f.frp);
		});
		s.on("friend_search", r -> {
			User u = st.user(r.s("mid"));
			if (u == null) {
				return Json.code("1");
			}
			List<User> l = new ArrayList<>();
			for (User f : st.users.values()) {
				if (f != u && f.name.contains(r.s("key"))) {
					l.add(f);
				}
			}
			return Json.ok("datas", people(st, Store.page(l, r.s("page")), null));
		});
		s.on("friend_add", r -> {
			User u = st.user(r.s("mid")), f = st.user(r.s("fid"));
			if (u == null || f == null || u == f) {
				return Json.code("1");
			}
			if (st.isFriend(u.mid, f.mid)) {
				return Json.code("3");
			}
			if (st.pending(u.mid, f.mid) != null) {
				return Json.code("4");
			}
			String note = r.s("note");
			st.message(u.mid, f.mid, 4, u.name + "#" + u.mid + "#" + (note.isEmpty() ? u.name : note));
			if ("1".equals(f.frq)) {
				befriend(st, u.mid, f.mid);
			} else {
				FriendRequest q = new FriendRequest();
				q.id = st.next();
				q.from = u.mid;
				q.to = f.mid;
				q.note = note;
				q.time = Store.now();
				st.requests.add(q);
			}
			return Json.ok();
		});
		s.on("friend_del", r -> {
			User u = st.user(r.s("mid")), f = st.user(r.s("fid"));
			boolean done = u != null && f != null && st.friends.remove(Math.min(u.mid, f.mid) + "-" + Math.max(u.mid, f.mid));
			return Json.code(done ? "0" : "1");
		});
		s.on("friend_map_search", r -> {
			User u = st.user(r.s("mid"));
			if (u == null) {
				return Json.code("1");
			}
			if (r.d("lat") != 0 || r.d("lon") != 0) {
				position(u, r);
			}
			List<User> l = new ArrayList<>();
			for (User f : st.users.values()) {
				if (f != u && "1".equals(f.frp) && (f.lat != 0 || f.lon != 0)) {
					l.add(f);
				}
			}
			l.sort((a, b) -> Double.compare(metres(u, a), metres(u, b)));
			List<Object> datas = new ArrayList<>();
			for (User f : l) {
				datas.add(Json.obj("name", f.name, "id", f.mid, "face", f.face, "dest", Math.round(metres(u, f)), "level",
						st.level(f)));
			}
			return Json.ok("datas", datas);
		});
		s.on("friend_position_send", r -> {
			User u = st.user(r.s("mid")), f = st.user(r.s("fid"));
			if (u == null || f == null) {
				return Json.code("1");
			}
			position(u, r);
			st.message(u.mid, f.mid, 5, u.name + "#" + r.s("lat") + "#" + r.s("lon") + "#" + u.posAt + "#" + u.name);
			return Json.ok();
		});
		s.on("friend_request_set", r -> flag(st, r, true));
		s.on("friend_pos_open", r -> flag(st, r, false));
		s.on("ranking", r -> st.user(r.s("mid")) == null ? Json.code("1")
				: Json.ok("datas", people(st, st.ranked(new ArrayList<>(st.users.values())), "rank")));
		s.on("ranking_friend", r -> {
			User u = st.user(r.s("mid"));
			if (u == null) {
				return Json.code("1");
			}
			List<User> l = st.friendsOf(u.mid);
			l.add(u);
			return Json.ok("datas", people(st, st.ranked(l), "rank"));
		});

		s.on("user_search", r -> {
			User u = st.user(r.s("mid"));
			if (u == null) {
				return Json.code("1");
			}
			List<User> l = new ArrayList<>();
			for (User f : st.users.values()) {
				if (f != u && f.name.contains(r.s("key")) && (!r.s("sex").matches("[01]") || r.s("sex").equals(f.sex))) {
					l.add(f);
				}
			}
			List<Object> datas = new ArrayList<>();
			for (User f : Store.page(l, r.s("page"))) {
				datas.add(Json.obj("sex", f.sex, "mid", f.mid, "face", f.face, "flag", st.followFlag(u.mid, f.mid), "name",
						f.name, "score", st.score(f)));
			}
			return Json.ok("datas", datas);
		});
		s.on("user_follow_add", r -> {
			User u = st.user(r.s("mid")), f = st.user(r.s("fid"));
			if (u == null || f == null || u == f) {
				return Json.code("1");
			}
			return Json.code(st.follows.add(u.mid + ">" + f.mid) ? "0" : "3");
		});
		s.on("user_follow_del", r -> {
			User u = st.user(r.s("mid")), f = st.user(r.s("fid"));
			return Json.code(u != null && f != null && st.follows.remove(u.mid + ">" + f.mid) ? "0" : "1");
		});
	}

	/** The message sid sent to mid. */
	private static Msg mine(Store st, Req r) {
		User u = st.user(r.s("mid"));
		for (Msg m : st.msgs) {
			if (u != null && m.to == u.mid && ("" + m.id).equals(r.s("sid"))) {
				return m;
			}
		}
		return null;
	}

	private static void befriend(Store st, int a, int b) {
		st.friends.add(Math.min(a, b) + "-" + Math.max(a, b));
		for (Iterator<FriendRequest> it = st.requests.iterator(); it.hasNext();) {
			FriendRequest q = it.next();
			if (q.from == a && q.to == b || q.from == b && q.to == a) {
				it.remove();
			}
		}
	}

	/** Rows name, id, level, face (and the 1-based place under rankKey when given). */
	private static List<Object> people(Store st, List<User> l, String rankKey) {
		List<Object> datas = new ArrayList<>();
		for (User f : l) {
			Map<String, Object> row = Json.obj("name", f.name, "id", f.mid, "level", st.level(f), "face", f.face);
			if (rankKey != null) {
				row.put(rankKey, datas.size() + 1);
			}
			datas.add(row);
		}
		return datas;
	}

	private static Map<String, Object> flag(Store st, Req r, boolean approval) {
		User u = st.user(r.s("mid"));
		if (u == null || !r.s("flag").matches("[01]")) {
			return Json.code("1");
		}
		if (approval) {
			u.frq = r.s("flag");
		} else {
			u.frp = r.s("flag");
		}
		return Json.ok();
	}

	static void position(User u, Req r) {
		u.lat = r.d("lat");
		u.lon = r.d("lon");
		u.posAt = Store.now();
	}

	/** Great-circle distance in metres. */
	static double metres(User a, User b) {
		double la1 = Math.toRadians(a.lat), la2 = Math.toRadians(b.lat), dla = la2 - la1,
				dlo = Math.toRadians(b.lon - a.lon);
		double h = Math.sin(dla / 2) * Math.sin(dla / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dlo / 2) * Math.sin(dlo / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}
}

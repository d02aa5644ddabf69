// Stand-in for the app's HTTP server (URLConst.BASE_URL): what its requests store, kept in memory,
// and the values derived from it (counters, score, level, dates). Guarded by the server's lock.
package server;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.imageio.ImageIO;

final class Store {
	static final String FACES = "member/faces/big/", TEAM_LOGOS = "team/cover/thumbs/", GPX = "run/gpx/",
			THUMBS = "run/thumbs/", COVERS = "activity/cover/thumbs/", PHOTOS = "activity/photos/uploads/",
			PHOTO_THUMBS = "activity/photos/thumbs/", DEFAULT = "__default.png";

	static final class User {
		int mid, activity;
		String email = "", pwd = "", openid = "", type = "0", token = "", imei = "", name = "", sex = "1",
				birth = "1993-1-1", weight = "0", height = "0", feetWalk = "0", feetRun = "0", day = "0", week = "0",
				month = "0", face = DEFAULT, frq = "0", frp = "0", posAt = "";
		double lat, lon;
		String dir = "0", speed = "0", alt = "0";
	}

	/** A health record (run, sleep, sit, heart, weight): its time and its values by key. */
	static final class Rec {
		int id, mid;
		String time;
		long key;
		final Map<String, String> v = new LinkedHashMap<>();
	}

	static final class Msg {
		int id, to, from, type, flag;
		String context, time;
	}

	static final class FriendRequest {
		int id, from, to;
		String note, time;
	}

	static final class Team {
		int tid, creator;
		String name, note, area, type, logo = DEFAULT, time;
		/** member mid -> pv (0 member, 1 admin, 77 creator), in joining order */
		final Map<Integer, Integer> pv = new LinkedHashMap<>();
	}

	static final class Act {
		int id;
		String name, cont, type, bin, end, lat, lon, contact, cover = DEFAULT, line = "0", lineMap = "";
		boolean dissolved;
		/** member mid -> {flag (1 leader), open (1 shares position)}, in joining order */
		final Map<Integer, int[]> members = new LinkedHashMap<>();
		/** {id, mid, image} */
		final List<String[]> photos = new ArrayList<>();
	}

	private int seq;
	final Map<Integer, User> users = new LinkedHashMap<>();
	final Map<String, byte[]> files = new LinkedHashMap<>();
	final List<Rec> runs = new ArrayList<>(), sleeps = new ArrayList<>(), sits = new ArrayList<>(),
			hearts = new ArrayList<>(), weights = new ArrayList<>();
	final List<Msg> msgs = new ArrayList<>();
	final List<FriendRequest> requests = new ArrayList<>();
	/** "a-b" with a < b */
	final Set<String> friends = new HashSet<>();
	/** "follower>followee" */
	final Set<String> follows = new HashSet<>();
	final List<Team> teams = new ArrayList<>();
	final List<Act> acts = new ArrayList<>();
	/** {mid, context, contact, datetime} */
	final List<String[]> feedback = new ArrayList<>();

	// Published by whoever runs the server (StubServer.publishPackage/publishUpdate; the app only reads
	// them): device packages {code, package} with their version, the latest release; the weather.
	int sync;
	final List<String[]> packages = new ArrayList<>();
	String updateCode = "0", updateVersion = "", updateUrl = "", updateSize = "1", updateContext = "";
	String weatherCode = "0", weatherLow = "0", weatherHigh = "0";

	Store() {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.LIGHT_GRAY);
		g.fillRect(0, 0, 64, 64);
		g.dispose();
		byte[] blank = png(img);
		for (String f : new String[] { FACES + DEFAULT, FACES + "__default", TEAM_LOGOS + DEFAULT, COVERS + DEFAULT }) {
			files.put(f, blank);
		}
	}

	int next() {
		return ++seq;
	}

	/** Keeps an uploaded file under folder and returns its new name. */
	String save(String folder, String ext, byte[] data) {
		String name = next() + ext;
		files.put(folder + name, data);
		return name;
	}

	User user(String mid) {
		try {
			return users.get(Integer.parseInt(mid.trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	User byOpenid(String openid) {
		for (User u : users.values()) {
			if (!u.openid.isEmpty() && u.openid.equals(openid)) {
				return u;
			}
		}
		return null;
	}

	/** The caller: mid (with pwd when sent, compared case-insensitively) or else openid. */
	User auth(Req r) {
		User u = r.s("mid").isEmpty() ? byOpenid(r.s("openid")) : user(r.s("mid"));
		return u != null && r.p.containsKey("pwd") && !u.pwd.equalsIgnoreCase(r.s("pwd")) ? null : u;
	}

	boolean isFriend(int a, int b) {
		return friends.contains(Math.min(a, b) + "-" + Math.max(a, b));
	}

	List<User> friendsOf(int mid) {
		List<User> l = new ArrayList<>();
		for (User u : users.values()) {
			if (u.mid != mid && isFriend(mid, u.mid)) {
				l.add(u);
			}
		}
		return l;
	}

	FriendRequest pending(int a, int b) {
		for (FriendRequest q : requests) {
			if (q.from == a && q.to == b || q.from == b && q.to == a) {
				return q;
			}
		}
		return null;
	}

	int count(String follower, String followee) {
		int n = 0;
		for (String f : follows) {
			String[] ab = f.split(">");
			n += (follower == null || ab[0].equals(follower)) && (followee == null || ab[1].equals(followee)) ? 1 : 0;
		}
		return n;
	}

	/** 1 the subject is my fan, 2 I follow the subject, 3 both, 0 neither. */
	int followFlag(int me, int subject) {
		return (follows.contains(subject + ">" + me) ? 1 : 0) + (follows.contains(me + ">" + subject) ? 2 : 0);
	}

	/** One point per 100 steps run. */
	int score(User u) {
		double steps = 0;
		for (Rec r : runs) {
			steps += r.mid == u.mid ? num(r.v.get("step")) : 0;
		}
		return (int) (steps / 100);
	}

	int level(User u) {
		return 1 + score(u) / 100;
	}

	/** Users by score, best first. */
	List<User> ranked(List<User> l) {
		List<User> sorted = new ArrayList<>(l);
		sorted.sort((a, b) -> score(b) - score(a));
		return sorted;
	}

	int unread(int mid) {
		int n = 0;
		for (Msg m : msgs) {
			n += m.to == mid && m.flag == 0 ? 1 : 0;
		}
		return n;
	}

	int requestsTo(int mid) {
		int n = 0;
		for (FriendRequest q : requests) {
			n += q.to == mid ? 1 : 0;
		}
		return n;
	}

	/** Report interval in s: 60 while the user shares a position (friends or an activity), else 0. */
	int posTime(User u) {
		boolean open = "1".equals(u.frp);
		for (Act a : acts) {
			int[] m = a.members.get(u.mid);
			open |= !a.dissolved && m != null && m[1] == 1;
		}
		return open ? 60 : 0;
	}

	Map<String, Object> counters(User u) {
		return Json.ok("friend_request", requestsTo(u.mid), "activity", u.activity, "message", unread(u.mid), "pos_time",
				posTime(u), "sync", sync);
	}

	Msg message(int from, int to, int type, String context) {
		Msg m = new Msg();
		m.id = next();
		m.from = from;
		m.to = to;
		m.type = type;
		m.context = context;
		m.time = now();
		msgs.add(m);
		return m;
	}

	/** Page n (10 rows, from 1); an empty page number gives every row. */
	static <T> List<T> page(List<T> all, String page) {
		int n;
		try {
			n = Integer.parseInt(page.trim());
		} catch (NumberFormatException e) {
			return all;
		}
		int from = Math.min(Math.max(n - 1, 0) * 10, all.size());
		return new ArrayList<>(all.subList(from, Math.min(from + 10, all.size())));
	}

	static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}

	static double num(String s) {
		try {
			return s == null ? 0 : Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** y, M, d[, h, m, s] from "2015-3-1", "2015/03/01 8:05:00" and the like; null if not a date. */
	static int[] date(String s) {
		String[] f = s.trim().split("[-/ :T]+");
		if (f.length < 3) {
			return null;
		}
		int[] v = new int[6];
		try {
			for (int i = 0; i < 6 && i < f.length; i++) {
				v[i] = Integer.parseInt(f[i]);
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return v;
	}

	/** A bound for range queries: a bare day ends at 23:59:59; no date leaves the range open. */
	static long key(String s, boolean end) {
		int[] v = date(s);
		if (v == null) {
			return end ? Long.MAX_VALUE : Long.MIN_VALUE;
		}
		boolean bare = s.trim().split("[-/ :T]+").length == 3;
		return key(v[0], v[1], v[2], bare && end ? 23 : v[3], bare && end ? 59 : v[4], bare && end ? 59 : v[5]);
	}

	private static long key(long y, long mo, long d, long h, long mi, long s) {
		return ((((y * 100 + mo) * 100 + d) * 100 + h) * 100 + mi) * 100 + s;
	}

	/** "yyyy-MM-dd HH:mm:ss", or now when s is no date. */
	static String norm(String s) {
		int[] v = date(s);
		return v == null ? now() : String.format("%04d-%02d-%02d %02d:%02d:%02d", v[0], v[1], v[2], v[3], v[4], v[5]);
	}

	static byte[] png(BufferedImage img) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	/** A route thumbnail: the track's points drawn on white. */
	static byte[] thumb(List<double[]> points) {
		BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 200, 200);
		double minLat = 90, maxLat = -90, minLon = 180, maxLon = -180;
		for (double[] p : points) {
			minLat = Math.min(minLat, p[0]);
			maxLat = Math.max(maxLat, p[0]);
			minLon = Math.min(minLon, p[1]);
			maxLon = Math.max(maxLon, p[1]);
		}
		double span = Math.max(Math.max(maxLat - minLat, maxLon - minLon), 1e-9);
		g.setColor(Color.BLUE);
		g.setStroke(new BasicStroke(3));
		for (int i = 1; i < points.size(); i++) {
			double[] a = points.get(i - 1), b = points.get(i);
			g.drawLine((int) (10 + (a[1] - minLon) / span * 180), (int) (190 - (a[0] - minLat) / span * 180),
					(int) (10 + (b[1] - minLon) / span * 180), (int) (190 - (b[0] - minLat) / span * 180));
		}
		g.dispose();
		return png(img);
	}
}

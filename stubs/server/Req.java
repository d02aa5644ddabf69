// Stand-in for the app's HTTP server (URLConst.BASE_URL): one request, its query-string and body
// parameters merged (form-urlencoded or multipart/form-data), uploaded files kept by part name.
package server;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Req {
	final String path;
	final Map<String, String> p = new HashMap<>();
	final Map<String, byte[]> files = new HashMap<>();

	/** target is the raw request target, one char per byte; the body follows the content type. */
	Req(String target, String type, byte[] body) {
		int q = target.indexOf('?');
		path = decode(q < 0 ? target : target.substring(0, q)).replaceFirst("^/+", "");
		if (q >= 0) {
			form(target.substring(q + 1));
		}
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
		if (type.toLowerCase().startsWith("multipart/") && b.find()) {
			multipart(body, b.group(1));
		} else if (body.length > 0) {
			form(new String(body, StandardCharsets.ISO_8859_1));
		}
	}

	String s(String k) {
		String v = p.get(k);
		return v == null ? "" : v.trim();
	}

	/** The value as an int; 0 when absent or not a number ("72.5" gives 72). */
	int i(String k) {
		return (int) d(k);
	}

	double d(String k) {
		try {
			return Double.parseDouble(s(k));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Pairs split on '&' (repeats and empty keys skipped), percent escapes and raw bytes as UTF-8. */
	private void form(String s) {
		for (String pair : s.split("&")) {
			int e = pair.indexOf('=');
			String k = decode(e < 0 ? pair : pair.substring(0, e));
			if (!k.isEmpty()) {
				p.put(k, e < 0 ? "" : decode(pair.substring(e + 1)));
			}
		}
	}

	static String decode(String s) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && i + 2 < s.length() && hex(s.charAt(i + 1)) >= 0 && hex(s.charAt(i + 2)) >= 0) {
				out.write(hex(s.charAt(i + 1)) * 16 + hex(s.charAt(i + 2)));
				i += 2;
			} else if (c == '+') {
				out.write(' ');
			} else if (c < 256) {
				out.write(c);
			} else {
				byte[] u = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
				out.write(u, 0, u.length);
			}
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static int hex(char c) {
		return Character.digit(c, 16);
	}

	private void multipart(byte[] body, String boundary) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, delim, 0);
		while (at >= 0) {
			int start = at + delim.length + 2;
			int next = indexOf(body, delim, start);
			int head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (next < 0 || head < 0 || head > next) {
				return;
			}
			String h = new String(body, start, head - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, head + 4, Math.max(head + 4, next - 2));
			Matcher name = Pattern.compile("(?i)[;\\s]name=\"([^\"]*)\"").matcher(h);
			if (name.find()) {
				if (Pattern.compile("(?i)filename=").matcher(h).find()) {
					files.put(name.group(1), content);
				} else {
					p.put(name.group(1), new String(content, StandardCharsets.UTF_8));
				}
			}
			at = next;
		}
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = Math.max(from, 0); i + b.length <= a.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}

// Stand-in for the app's HTTP server (URLConst.BASE_URL): the tiny JSON writer of its answers.
package server;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {
	private Json() {
	}

	/** An answer: key, value, key, value... Numbers are written as strings ("12", "3.5"). */
	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	static Map<String, Object> ok(Object... kv) {
		Map<String, Object> m = obj(kv);
		Map<String, Object> r = obj("result", "0");
		r.putAll(m);
		return r;
	}

	static Map<String, Object> code(String result) {
		return obj("result", result);
	}

	/** 12.0 as "12", 3.50 as "3.5". */
	static String num(double d) {
		return Double.isNaN(d) || Double.isInfinite(d) ? "0" : BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
	}

	static String write(Object o) {
		StringBuilder sb = new StringBuilder();
		write(sb, o);
		return sb.toString();
	}

	private static void write(StringBuilder sb, Object o) {
		if (o instanceof Map) {
			sb.append('{');
			String sep = "";
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				sb.append(sep);
				str(sb, String.valueOf(e.getKey()));
				sb.append(':');
				write(sb, e.getValue());
				sep = ",";
			}
			sb.append('}');
		} else if (o instanceof List) {
			sb.append('[');
			String sep = "";
			for (Object v : (List<?>) o) {
				sb.append(sep);
				write(sb, v);
				sep = ",";
			}
			sb.append(']');
		} else if (o instanceof Double || o instanceof Float) {
			str(sb, num(((Number) o).doubleValue()));
		} else {
			str(sb, o == null ? "" : String.valueOf(o));
		}
	}

	private static void str(StringBuilder sb, String s) {
		sb.append('"');
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		sb.append('"');
	}
}

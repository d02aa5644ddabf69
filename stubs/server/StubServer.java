// Stand-in for the app's HTTP server (URLConst.BASE_URL): a small working replacement written from
// the app's own calls. Plain HTTP on 127.0.0.1; "export/<name>.php" answers one JSON object computed
// from what earlier requests stored (Store, in memory); uploaded files and the pages are served back.
// The JDK's com.sun.net.httpserver answers 400 to the raw UTF-8 and spaces that the app puts in its
// URLs, so requests are read here from a plain ServerSocket.
package server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

public class StubServer {
	final Store store = new Store();
	private final Map<String, Function<Req, Map<String, Object>>> api = new HashMap<>();
	private final ServerSocket socket;
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "stub-server");
		t.setDaemon(true);
		return t;
	});

	/** Starts on the given port of 127.0.0.1 (0 = a free port). */
	public static StubServer start(int port) {
		try {
			return new StubServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** java -cp target/classes server.StubServer [port] */
	public static void main(String[] args) throws InterruptedException {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("Serving " + s.baseUrl() + " (run the app with -Dsports.base_url=" + s.baseUrl() + ")");
		Thread.currentThread().join();
	}

	private StubServer(int port) throws IOException {
		Accounts.add(this);
		Health.add(this);
		Social.add(this);
		Teams.add(this);
		Activities.add(this);
		Sys.add(this);
		socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		pool.execute(this::accept);
	}

	public int port() {
		return socket.getLocalPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port() + "/";
	}

	public void stop() {
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
		pool.shutdownNow();
	}

	/** The release that sys_update announces (the app offers it when code is above its own). */
	public void publishUpdate(int code, String version, String url, int fileSize, String notes) {
		synchronized (store) {
			store.updateCode = "" + code;
			store.updateVersion = version;
			store.updateUrl = url;
			store.updateSize = "" + fileSize;
			store.updateContext = notes;
		}
	}

	/** An app package whose notifications go to the band under the band's code; sync goes up. */
	public void publishPackage(String code, String pkg) {
		synchronized (store) {
			store.packages.add(new String[] { code, pkg });
			store.sync++;
		}
	}

	/** Registers export/<name>.php. */
	void on(String name, Function<Req, Map<String, Object>> handler) {
		api.put("export/" + name + ".php", handler);
	}

	private void accept() {
		while (!socket.isClosed()) {
			try {
				Socket c = socket.accept();
				pool.execute(() -> serve(c));
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	private void serve(Socket c) {
		try (Socket sock = c) {
			InputStream in = new BufferedInputStream(sock.getInputStream());
			OutputStream out = sock.getOutputStream();
			String line = readLine(in);
			int sp = line.indexOf(' ');
			if (sp < 0) {
				return;
			}
			Map<String, String> headers = new HashMap<>();
			for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
				int k = h.indexOf(':');
				if (k > 0) {
					headers.put(h.substring(0, k).trim().toLowerCase(), h.substring(k + 1).trim());
				}
			}
			if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
				out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				out.flush();
			}
			byte[] body = readBody(in, headers);
			int end = line.lastIndexOf(" HTTP/");
			Req r = new Req(line.substring(sp + 1, end > sp ? end : line.length()).trim(),
					headers.getOrDefault("content-type", ""), body);
			String type = "application/json; charset=utf-8";
			byte[] answer;
			int status = 200;
			Function<Req, Map<String, Object>> h = api.get(r.path);
			if (h != null) {
				synchronized (store) {
					answer = Json.write(h.apply(r)).getBytes(StandardCharsets.UTF_8);
				}
			} else if ((answer = Sys.page(this, r)) != null) {
				type = "text/html; charset=utf-8";
			} else {
				synchronized (store) {
					answer = store.files.get(r.path);
				}
				type = r.path.endsWith(".gpx") ? "application/gpx+xml" : r.path.endsWith(".png") ? "image/png" : "image/jpeg";
				if (answer == null) {
					status = 404;
					type = "text/plain";
					answer = "not found".getBytes(StandardCharsets.ISO_8859_1);
				}
			}
			out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type
					+ "\r\nContent-Length: " + answer.length + "\r\nConnection: close\r\n\r\n")
					.getBytes(StandardCharsets.ISO_8859_1));
			out.write(answer);
			out.flush();
		} catch (IOException e) {
			// a broken connection ends only this exchange
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	/** One line, one char per byte (raw UTF-8 is decoded later with the parameters). */
	private static String readLine(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int b = in.read(); b >= 0 && b != '\n'; b = in.read()) {
			if (b != '\r') {
				sb.append((char) b);
			}
		}
		return sb.toString();
	}

	private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
		if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16); n > 0;
					n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) {
				out.write(in.readNBytes(n));
				readLine(in);
			}
			while (!readLine(in).isEmpty()) {
				// trailers
			}
			return out.toByteArray();
		}
		String len = headers.get("content-length");
		return len == null ? new byte[0] : in.readNBytes(Integer.parseInt(len));
	}
}

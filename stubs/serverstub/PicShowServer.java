// Stands in for the app's server, on 127.0.0.1 (port 80 where it may bind, else a free port). It answers the
// picshow.* commands the WNS client stand-in posts to /wns/<command> (JCE CommInterfaceReq in, CommInterfaceRsp
// out; Commands does the work), takes the upload SDK stand-in's files at /upload, and serves files: what it
// stored (uploads, captions, share pages), rendered avatars (host avatar.example) and caption pattern previews,
// and data/www/<host><path>, where a folder named *.zip or *.apk is sent zipped. On port 443 it stands in for the
// Weibo upload host (status posts), with weibo.p12's certificate, which start() makes the JVM's trust store.
package serverstub;

import ObriVel.UploadPicReq;

import com.google.gson.JsonObject;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.tencent.qqpicshow.task.PicShowApp.CommInterfaceReq;
import com.tencent.qqpicshow.task.PicShowApp.CommInterfaceRsp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class PicShowServer {
	static final String DATA = "stubs/serverstub/data/";
	private static final String KEYS = "stubs/serverstub/weibo.p12";
	/** The commands by name; package-visible so that a test can put its own. */
	static final Map<String, Command> COMMANDS = new ConcurrentHashMap<>();
	/** Each share received: its params and the sender's "uin". */
	public static final List<Map<String, String>> SHARES = new CopyOnWriteArrayList<>();
	/** Files stored here (uploads, captions, share pages) by path. */
	static final Map<String, byte[]> STORED = new ConcurrentHashMap<>();
	/** The uploader's uin by upload URL. */
	static final Map<String, String> UPLOADERS = new ConcurrentHashMap<>();
	private static final Set<String> SIGNED_IN = Set.of("picshow.share", "picshow.save", "picshow.followweibo");
	private static final AtomicInteger seq = new AtomicInteger();
	private static PicShowServer instance;

	/** Where this server is reached, e.g. http://127.0.0.1:80. */
	public final String base;

	interface Command {
		CommInterfaceRsp run(Call c) throws Exception;
	}

	/** Thrown by a command that WNS turns away: the client gets the code as a WNS error. */
	static class Refused extends Exception {
		final int code;

		Refused(int code) {
			this.code = code;
		}
	}

	/** Starts the server once and points the WNS and upload stand-ins at it (wns.server, upload.server). */
	public static synchronized PicShowServer start() {
		if (instance == null) {
			try {
				instance = new PicShowServer();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		System.setProperty("wns.server", instance.base);
		System.setProperty("upload.server", instance.base);
		System.setProperty("javax.net.ssl.trustStore", KEYS);
		System.setProperty("javax.net.ssl.trustStorePassword", "picshow");
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		return instance;
	}

	private PicShowServer() throws IOException {
		System.setProperty("java.awt.headless", "true");
		HttpServer s;
		try {
			s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
		} catch (IOException e) {
			s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		}
		base = "http://127.0.0.1:" + s.getAddress().getPort();
		s.createContext("/", this::handle);
		s.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "PicShowServer");
			t.setDaemon(true);
			return t;
		}));
		Commands.register(base);
		HttpsServer weibo = null;
		try {
			weibo = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (FileInputStream in = new FileInputStream(KEYS)) {
				ks.load(in, "picshow".toCharArray());
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, "picshow".toCharArray());
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			weibo.setHttpsConfigurator(new HttpsConfigurator(ssl));
			weibo.createContext("/", this::handle);
			weibo.setExecutor(s.getExecutor());
		} catch (Exception e) {
			System.err.println("PicShowServer: no Weibo host on 443: " + e);
			weibo = null;
		}
		// Started from a daemon thread, so its dispatcher threads are daemons as well and never hold the JVM.
		HttpServer http = s;
		HttpsServer https = weibo;
		Thread t = new Thread(() -> {
			http.start();
			if (https != null)
				https.start();
		});
		t.setDaemon(true);
		t.start();
		try {
			t.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	static String path(String name) {
		return name + seq.incrementAndGet();
	}

	private void handle(HttpExchange x) throws IOException {
		try {
			String path = x.getRequestURI().getPath();
			byte[] body = x.getRequestBody().readAllBytes();
			if (path.startsWith("/wns/"))
				wns(x, body);
			else if (path.equals("/upload"))
				upload(x, body);
			else if (path.equals("/2/statuses/upload.json"))
				weibo(x, body);
			else
				file(x, path);
		} catch (Exception e) {
			e.printStackTrace();
			send(x, 500, e.toString().getBytes(UTF_8));
		} finally {
			x.close();
		}
	}

	private void wns(HttpExchange x, byte[] body) throws Exception {
		CommInterfaceReq req = new CommInterfaceReq();
		JceInputStream in = new JceInputStream(body);
		in.setServerEncoding("UTF-8");
		req.readFrom(in);
		String uin = x.getRequestHeaders().getFirst("Wns-Uin");
		if (uin == null && SIGNED_IN.contains(req.cmd)) {
			// WNS turns away a command that needs a signed-in account: its "not signed in" code.
			x.getResponseHeaders().set("Wns-Code", "533");
			send(x, 401, new byte[0]);
			return;
		}
		Command c = COMMANDS.get(req.cmd);
		CommInterfaceRsp rsp;
		try {
			rsp = c == null ? Commands.fail(-1, "unknown command " + req.cmd)
					: c.run(new Call(req, uin, x.getRequestHeaders().getFirst("Wns-Qua")));
		} catch (Refused r) {
			x.getResponseHeaders().set("Wns-Code", String.valueOf(r.code));
			send(x, 403, new byte[0]);
			return;
		}
		send(x, 200, rsp.toByteArray());
	}

	private void upload(HttpExchange x, byte[] body) throws IOException {
		JceInputStream in = new JceInputStream(Base64.getDecoder().decode(x.getRequestHeaders().getFirst("X-Upload-Desc")));
		in.setServerEncoding("UTF-8");
		in.readString(0, true);
		UploadPicReq req = (UploadPicReq) in.read(new UploadPicReq(), 1, true);
		String name = path("/upload/") + (req.eFileType == 0 ? ".png" : req.eFileType == 2 ? ".gif" : ".jpg");
		String share = path("/share/") + ".html";
		STORED.put(name, body);
		STORED.put(share, ("<html><body><img src=\"" + name + "\"></body></html>").getBytes(UTF_8));
		UPLOADERS.put(base + name, x.getRequestHeaders().getFirst("X-Upload-Uin"));
		// The reply is UploadPicRsp's layout: iCode (tag 0), sURL (tag 1) and sShareURL (tag 2).
		JceOutputStream out = new JceOutputStream();
		out.write(0, 0);
		out.write(base + name, 1);
		out.write(base + share, 2);
		send(x, 200, out.toByteArray());
	}

	/** A multipart status post: with a token, the picture is stored and the status answered; else Weibo's error. */
	private void weibo(HttpExchange x, byte[] body) throws IOException {
		String type = x.getRequestHeaders().getFirst("Content-Type");
		Map<String, String> post = new LinkedHashMap<>();
		String boundary = "--" + type.replaceFirst(".*boundary=([^;]+).*", "$1");
		for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
			Matcher m = Pattern.compile("name=\"([^\"]+)\"").matcher(part);
			int head = part.indexOf("\r\n\r\n");
			if (head < 0 || !m.find())
				continue;
			byte[] value = part.substring(head + 4, part.length() - 2).getBytes(ISO_8859_1);
			if (m.group(1).equals("pic")) {
				String name = path("/weibo/") + ".jpg";
				STORED.put(name, value);
				post.put("pic", base + name);
			} else
				post.put(m.group(1), new String(value, UTF_8));
		}
		String token = post.get("access_token");
		if (token == null || token.isEmpty() || !post.containsKey("pic")) {
			send(x, 400, "{\"error\":\"invalid_access_token\",\"error_code\":21332}".getBytes(UTF_8));
			return;
		}
		JsonObject status = new JsonObject();
		status.addProperty("text", post.get("status"));
		status.addProperty("original_pic", post.get("pic"));
		send(x, 200, status.toString().getBytes(UTF_8));
	}

	private void file(HttpExchange x, String path) throws IOException {
		String host = x.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
		byte[] b = STORED.get(path);
		if (b == null && host.equals("avatar.example"))
			b = Images.avatar(path);
		if (b == null && path.startsWith("/pattern/"))
			b = Commands.patternPreview(path.substring(9).replace(".png", ""));
		File f = new File(DATA + "www/" + host + path);
		if (b == null && f.isFile())
			b = Files.readAllBytes(f.toPath());
		if (b == null && f.isDirectory() && path.matches(".*\\.(zip|apk)"))
			b = zip(f.toPath());
		if (b == null)
			send(x, 404, new byte[0]);
		else
			send(x, 200, b);
	}

	private static byte[] zip(Path dir) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(out); Stream<Path> files = Files.walk(dir)) {
			for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator) {
				z.putNextEntry(new ZipEntry(dir.relativize(p).toString().replace(File.separatorChar, '/')));
				z.write(Files.readAllBytes(p));
			}
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange x, int status, byte[] b) throws IOException {
		x.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
		if (b.length > 0)
			x.getResponseBody().write(b);
	}
}

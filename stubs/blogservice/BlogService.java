/*
 * Stand-in for the blog service (the site and its app API), for the tests and the start.
 * It is not the real service: a small JDK HTTP server on 127.0.0.1 port 80 that answers for
 * both host names in stubs/hosts. It works on the accounts, blogs and app version in
 * stubs/blogservice.json, copied at start to target/blogservice/data.json, where it also keeps
 * what is posted to it.
 */
package blogservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlogService {

	public static final File SOURCE = new File("stubs/blogservice.json");
	public static final File HOME = new File("target/blogservice");
	public static final File DATA = new File(HOME, "data.json");

	private static HttpServer server;

	/** Starts the service once per JVM, on a fresh copy of its data. */
	public static synchronized void start() throws IOException {
		if (server != null || System.getProperty("blogservice.running") != null) {
			return;
		}
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		} catch (BindException e) {
			System.setProperty("blogservice.running", "elsewhere");
			return;
		}
		HOME.mkdirs();
		Files.copy(SOURCE.toPath(), DATA.toPath(), StandardCopyOption.REPLACE_EXISTING);
		server.createContext("/", BlogService::handle);
		server.start();
		System.setProperty("blogservice.running", "true");
	}

	/** The service's data as it is now. */
	public static synchronized JSONObject data() throws IOException, JSONException {
		return new JSONObject(new String(Files.readAllBytes(DATA.toPath()), StandardCharsets.UTF_8));
	}

	public static synchronized void save(JSONObject data) throws IOException, JSONException {
		Files.write(DATA.toPath(), data.toString(2).getBytes(StandardCharsets.UTF_8));
	}

	private static void handle(HttpExchange exchange) throws IOException {
		try {
			Map<String, String> params = params(exchange);
			String path = exchange.getRequestURI().getPath();
			JSONObject account = account(params.get("login_id"), params.get("login_pw"));
			if (path.equals("/member/login")) {
				memberLogin(exchange, account);
			} else if (path.equals("/member/edit_pass")) {
				editPass(exchange, account);
			} else if (path.equals("/svc/appAPI/ApiGetAddress")) {
				address(exchange, params.get("type"));
			} else if (path.equals("/svc/appAPI/ApiMemberBlogList")) {
				blogList(exchange, params, account);
			} else if (path.equals("/svc/appAPI/ApiMemberBlogDecome")) {
				decome(exchange, params, account);
			} else if (path.equals("/svc/appAPI/ApiMemberBlogPassKeyList")) {
				list(exchange, params, account, "pass_keys", "passKey_list");
			} else if (path.equals("/svc/appAPI/ApiMemberBlogCategory")) {
				list(exchange, params, account, "categories", "category_list");
			} else if (path.equals("/svc/appAPI/ApiMemberBlogAlbumAdd/")) {
				albumAdd(exchange, params, account);
			} else if (path.equals("/svc/appAPI/ApiMemberBlogArticleAdd/")) {
				articleAdd(exchange, params, account);
			} else if (path.equals("/svc/appAPI/ApiPostPhoto")) {
				postPhoto(exchange, params);
			} else if (path.startsWith("/img/")) {
				image(exchange, path.substring("/img/".length()));
			} else if (path.equals("/app/version")) {
				send(exchange, 200, "text/plain", "\n" + data().getString("version") + "\n");
			} else {
				send(exchange, 404, "text/plain", "not found");
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", e.toString());
		} finally {
			exchange.close();
		}
	}

	/** An image that a page shows: a stored upload, else one of the files in stubs/img. */
	private static void image(HttpExchange exchange, String name) throws IOException {
		File file = new File(new File(HOME, "img"), name);
		if (!file.isFile()) {
			file = new File("stubs/img", name);
		}
		if (name.contains("..") || !file.isFile()) {
			send(exchange, 404, "text/plain", "not found");
			return;
		}
		String type = name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif" : "image/jpeg";
		send(exchange, 200, type, Files.readAllBytes(file.toPath()));
	}

	/** The member whose ID and password these are, or null. */
	static JSONObject account(String id, String pw) throws IOException, JSONException {
		JSONObject account = find(data().getJSONArray("accounts"), "login_id", id);
		return account != null && account.getString("login_pw").equals(pw) ? account : null;
	}

	/** The entry of a list whose key has this value, or null. */
	static JSONObject find(JSONArray list, String key, String value) throws JSONException {
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).getString(key).equals(value)) {
				return list.getJSONObject(i);
			}
		}
		return null;
	}

	private static void memberLogin(HttpExchange exchange, JSONObject account) throws IOException {
		if (account == null) {
			send(exchange, 200, "text/html", "<html><body>\n<p>IDまたはパスワードが違います</p>\n"
					+ "<form method=\"post\" action=\"/member/login\"></form>\n</body></html>\n");
		} else {
			exchange.getResponseHeaders().add("Set-Cookie", "session=" + account.optString("login_id") + "; Path=/");
			send(exchange, 200, "text/html", "<html><body>\n<a href=\"/mypage\">マイページ</a>\n</body></html>\n");
		}
	}

	/** The password page of a member; without a good login, the login form. */
	private static void editPass(HttpExchange exchange, JSONObject account) throws IOException {
		if (account == null) {
			memberLogin(exchange, null);
		} else {
			send(exchange, 200, "text/html", "<html><body>\n<h1>パスワード変更</h1>\n<p>" + account.optString("login_id")
					+ "</p>\n<form method=\"post\" action=\"/member/edit_pass\"></form>\n</body></html>\n");
		}
	}

	/** The mail address that the app sends a mail to, with its subject and body, by type. */
	private static void address(HttpExchange exchange, String type) throws IOException, JSONException {
		JSONObject mail = data().getJSONObject("mail_addresses").optJSONObject(type == null ? "" : type);
		JSONObject reply = new JSONObject();
		if (mail == null) {
			reply.put("result_status", 0).put("error_code", "OTZ030002");
		} else {
			reply.put("result_status", 1).put("mail_address", mail.getString("mail_address"))
					.put("subject", mail.getString("subject")).put("body", mail.getString("body"));
		}
		send(exchange, 200, "application/json", reply.toString());
	}

	private static void blogList(HttpExchange exchange, Map<String, String> params, JSONObject account)
			throws IOException, JSONException {
		JSONObject reply = new JSONObject();
		if (params.get("login_id") == null || params.get("login_pw") == null) {
			reply.put("result_status", 0).put("error_code", "OTZ030001");
		} else if (account == null || account.getJSONArray("blogs").length() == 0) {
			reply.put("result_status", 0).put("error_code", "OTZ030002");
		} else {
			JSONArray list = new JSONArray();
			JSONArray blogs = account.getJSONArray("blogs");
			for (int i = 0; i < blogs.length(); i++) {
				JSONObject blog = blogs.getJSONObject(i);
				list.put(new JSONObject().put("blog_id", blog.getString("blog_id"))
						.put("blog_name", blog.getString("blog_name"))
						.put("blog_title", blog.getString("blog_title")));
			}
			reply.put("result_status", 1).put("error_code", "").put("blog_list", list);
		}
		send(exchange, 200, "application/json", reply.toString());
	}

	/**
	 * Photo posting to one of the site's addresses: the login comes encrypted under the shared
	 * key, the pictures as hex. The pictures are kept for the account and address; an empty
	 * answer means failure.
	 */
	private static void postPhoto(HttpExchange exchange, Map<String, String> params) throws Exception {
		String key = data().getString("crypt_key");
		JSONObject account = account(decrypt(params.get("_encr_login_id"), key), decrypt(params.get("_encr_login_pw"), key));
		int count = Integer.parseInt(params.getOrDefault("imgnum", "0"));
		if (account == null || count == 0 || params.get("postaddr") == null) {
			send(exchange, 200, "text/plain", "");
			return;
		}
		JSONArray files = new JSONArray();
		for (int i = 1; i <= count; i++) {
			byte[] picture = hex(params.get("img_" + i));
			String name = "photo_" + System.nanoTime() + (picture[0] == 'G' ? ".gif" : ".jpg");
			File dir = new File(HOME, "img");
			dir.mkdirs();
			Files.write(new File(dir, name).toPath(), picture);
			files.put(name);
		}
		synchronized (BlogService.class) {
			JSONObject data = data();
			JSONObject stored = find(data, account.getString("login_id"));
			if (!stored.has("photos")) {
				stored.put("photos", new JSONArray());
			}
			stored.getJSONArray("photos").put(new JSONObject().put("postaddr", params.get("postaddr"))
					.put("subject", params.getOrDefault("subject", "")).put("body", params.getOrDefault("body", ""))
					.put("files", files));
			save(data);
		}
		send(exchange, 200, "text/plain", "OK " + files.length());
	}

	/** The account of this ID in the given data, for changing it. */
	static JSONObject find(JSONObject data, String id) throws JSONException {
		return find(data.getJSONArray("accounts"), "login_id", id);
	}

	/** Decrypts what the app encrypted with CryptUtils.encrypt under the same key. */
	static String decrypt(String hex, String key) {
		try {
			Cipher cipher = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "Blowfish"));
			return new String(cipher.doFinal(hex(hex)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	static byte[] hex(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return bytes;
	}

	/** The blog of this account with this ID, or null. */
	static JSONObject blog(JSONObject account, String blogId) throws JSONException {
		return find(account.getJSONArray("blogs"), "blog_id", blogId);
	}

	/** The answer of an API call that the login does not pass. */
	private static void refuse(HttpExchange exchange) throws IOException, JSONException {
		send(exchange, 200, "application/json",
				new JSONObject().put("result_status", 0).put("error_code", "OTZ030001").toString());
	}

	/**
	 * The blog that an API call names, or null once the call is answered: refused without a good
	 * login, not found (404) for a blog the member does not have.
	 */
	private static JSONObject requestedBlog(HttpExchange exchange, Map<String, String> params, JSONObject account)
			throws IOException, JSONException {
		if (account == null) {
			refuse(exchange);
			return null;
		}
		JSONObject blog = blog(account, params.get("blog_id"));
		if (blog == null) {
			send(exchange, 404, "text/plain", "no such blog");
		}
		return blog;
	}

	/** One of a blog's lists (its pass keys or its categories) under the API's name for it. */
	private static void list(HttpExchange exchange, Map<String, String> params, JSONObject account, String key,
			String name) throws IOException, JSONException {
		JSONObject blog = requestedBlog(exchange, params, account);
		if (blog == null) {
			return;
		}
		send(exchange, 200, "application/json",
				new JSONObject().put("result_status", 1).put(name, blog.getJSONArray(key)).toString());
	}

	/**
	 * An image uploaded for an article: kept for the blog, and served from its original tag.
	 */
	private static void albumAdd(HttpExchange exchange, Map<String, String> params, JSONObject account)
			throws IOException, JSONException {
		if (account == null || blog(account, params.get("blog_id")) == null || params.get("upfile") == null) {
			refuse(exchange);
			return;
		}
		String upload = params.getOrDefault("upfile.filename", "");
		String name = "album_" + params.get("blog_id") + "_" + System.nanoTime()
				+ (upload.contains(".") ? upload.substring(upload.lastIndexOf('.')) : ".jpg");
		File dir = new File(HOME, "img");
		dir.mkdirs();
		Files.write(new File(dir, name).toPath(), params.get("upfile").getBytes(StandardCharsets.ISO_8859_1));
		String tag = "<img src=\"http://blogservice.example/img/" + name + "\">";
		int id;
		synchronized (BlogService.class) {
			JSONObject data = data();
			JSONObject blog = blog(find(data, account.getString("login_id")), params.get("blog_id"));
			JSONArray album = blog.optJSONArray("album");
			if (album == null) {
				album = new JSONArray();
				blog.put("album", album);
			}
			id = album.length() + 1;
			album.put(new JSONObject().put("img_id", id).put("file", name)
					.put("is_friend_only", params.getOrDefault("is_friend_only", "0")));
			save(data);
		}
		send(exchange, 200, "application/json",
				new JSONObject().put("result_status", 1).put("img_id", id).put("img_original_tag", tag).toString());
	}

	/** A posted article, kept with the blog's articles. */
	private static void articleAdd(HttpExchange exchange, Map<String, String> params, JSONObject account)
			throws IOException, JSONException {
		if (account == null || blog(account, params.get("blog_id")) == null || params.get("title") == null) {
			refuse(exchange);
			return;
		}
		synchronized (BlogService.class) {
			JSONObject data = data();
			JSONObject blog = blog(find(data, account.getString("login_id")), params.get("blog_id"));
			JSONArray articles = blog.optJSONArray("articles");
			if (articles == null) {
				articles = new JSONArray();
				blog.put("articles", articles);
			}
			JSONObject article = new JSONObject();
			for (String field : new String[] {"title", "body", "category_id", "is_friend_only", "key_no"}) {
				article.put(field, params.getOrDefault(field, ""));
			}
			articles.put(article);
			save(data);
		}
		send(exchange, 200, "application/json", new JSONObject().put("result_status", 1).toString());
	}

	/** Decoration images of one kind (type 1, 2 or 3) of a blog. */
	private static void decome(HttpExchange exchange, Map<String, String> params, JSONObject account)
			throws IOException, JSONException {
		JSONObject blog = requestedBlog(exchange, params, account);
		if (blog == null) {
			return;
		}
		JSONArray list = new JSONArray();
		JSONArray images = blog.getJSONObject("decome").optJSONArray(params.get("type"));
		for (int i = 0; images != null && i < images.length(); i++) {
			JSONObject image = images.getJSONObject(i);
			String file = image.getString("file");
			list.put(new JSONObject().put("img_id", image.getInt("img_id"))
					.put("img_url", "http://api.blogservice.example/img/" + file)
					.put("img_original_tag", "<img src=\"http://blogservice.example/img/" + file + "\">"));
		}
		send(exchange, 200, "application/json", new JSONObject().put("result_status", 1).put("img_list", list).toString());
	}

	/**
	 * The query and form parameters of the request, url-encoded in the charset that the request
	 * names, or multipart: a file part's bytes stand as ISO-8859-1 text under its name, and its
	 * file name under name + ".filename".
	 */
	private static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		decode(exchange.getRequestURI().getRawQuery(), StandardCharsets.UTF_8, params);
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		byte[] body = readAll(exchange.getRequestBody());
		if (type == null) {
			return params;
		}
		Charset charset = StandardCharsets.UTF_8;
		Matcher named = Pattern.compile("charset=([^;\\s]+)", Pattern.CASE_INSENSITIVE).matcher(type);
		if (named.find()) {
			charset = Charset.forName(named.group(1));
		}
		if (type.startsWith("application/x-www-form-urlencoded")) {
			decode(new String(body, StandardCharsets.ISO_8859_1), charset, params);
		} else if (type.startsWith("multipart/form-data")) {
			Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
			if (boundary.find()) {
				multipart(new String(body, StandardCharsets.ISO_8859_1), boundary.group(1), params);
			}
		}
		return params;
	}

	private static void decode(String form, Charset charset, Map<String, String> params) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(unescape(name, charset), unescape(value, charset));
		}
	}

	/** Percent-decoding byte by byte, as a multibyte charset's bytes may fall in ASCII. */
	private static String unescape(String text, Charset charset) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '%' && i + 2 < text.length()) {
				bytes.write(Integer.parseInt(text.substring(i + 1, i + 3), 16));
				i += 2;
			} else {
				bytes.write(c == '+' ? ' ' : c);
			}
		}
		return new String(bytes.toByteArray(), charset);
	}

	private static void multipart(String body, String boundary, Map<String, String> params) {
		for (String part : body.split("--" + Pattern.quote(boundary))) {
			int end = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
			if (end < 0 || !name.find() || name.start() > end) {
				continue;
			}
			String value = part.substring(end + 4, part.length() - 2);
			Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, end));
			if (file.find()) {
				params.put(name.group(1) + ".filename", file.group(1));
				params.put(name.group(1), value);
			} else {
				params.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
		send(exchange, status, type + "; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}

package platform;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import platform.Model.Account;
import platform.Model.App;
import platform.Model.Message;
import platform.Model.Record;
import platform.Model.Session;
import platform.Model.Template;
import platform.Model.View;

/**
 * A small stand-in for the cloud-app platform's server, written for the tests and the app's start
 * (they run it in-process). It speaks the protocol of src/main/jni/PROTOCOL.md: POST /api/<name>
 * (multipart form, values URL-encoded twice; answer URL-encoded "<code>\n<payload>"), POST /upload,
 * GET /files/<name>, GET /icons/<appid>.png, GET /pictures/<n>.png and GET /update. Its state
 * starts from stubs/server/platform-data.txt and lives in memory; every answer is computed from it.
 * It sends no text messages: each one is printed to System.out and kept for lastText.
 *
 * Error choices: an unknown account or mobile at login gives 0x20000002, a wrong password
 * 0x20000001; anything malformed or out of order (a body that is not a multipart form, an unknown
 * op, a missing value, an unknown call with a live session, a mobile that is not the bound one,
 * mobileverify 0 when a mobile is bound, 2/5 before the old number was confirmed with 4, 10
 * outside an SMS-login session) gives 0x2000000B.
 */
public class PlatformServer {

	static final int OK = 805306367;
	static final int WRONG_PASSWORD = 0x20000001, UNKNOWN_ACCOUNT = 0x20000002, ACCOUNT_TAKEN = 0x20000003,
			MOBILE_TAKEN = 0x20000004, WRONG_CODE = 0x20000005, NO_CODE = 0x20000006, CODE_EXPIRED = 0x20000007,
			SESSION_EXPIRED = 0x20000008, WRONG_OLD_PASSWORD = 0x20000009, BAD_MOBILE = 0x2000000A,
			BAD_REQUEST = 0x2000000B, NO_APP = 0x2000000C, APP_RUNNING = 0x2000000D, APP_NOT_RUNNING = 0x2000000E,
			BAD_EMAIL = 0x2000000F, PAY_PASSWORD_SET = 0x20000010, ELSEWHERE = 0x20000011, NO_MOBILE = 0x20000012,
			NO_PAY_PASSWORD = 0x20000013;

	static final String DATA = "stubs/server/platform-data.txt";
	static final long CODE_LIFE = 5 * 60 * 1000L, OLD_MOBILE_LIFE = 10 * 60 * 1000L;
	static final int PUSH_WAIT = 4000;

	/** An error answer: the call fails with this code. */
	static final class Fail extends Exception {
		private static final long serialVersionUID = 1L;
		final int code;

		Fail(int code) {
			super(Integer.toHexString(code));
			this.code = code;
		}
	}

	private final HttpServer http;
	private final ExecutorService pool;
	private final String base;
	private final Model m;
	private final Map<String, Session> sessions = new HashMap<String, Session>();
	/** Tokens whose session a newer login of the same account replaced. */
	private final Set<String> replaced = new HashSet<String>();
	/** SMS codes by purpose + "/" + mobile: {code, time sent}. */
	private final Map<String, Object[]> codes = new HashMap<String, Object[]>();
	/** The last text message sent to each mobile. */
	private final Map<String, String> texts = new HashMap<String, String>();
	/** Registrations waiting for their code, by mobile: {account, pwd}. */
	private final Map<String, String[]> registrations = new HashMap<String, String[]>();
	/** Uploaded and generated files served under /files/. */
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final SecureRandom random = new SecureRandom();
	private int uploads;

	/** Starts a server on 127.0.0.1:port (0 = a free port) with the state of the data file. */
	public static PlatformServer start(int port) {
		try {
			return new PlatformServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private PlatformServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		base = "http://127.0.0.1:" + http.getAddress().getPort();
		try {
			m = Model.load(new File(DATA), base);
		} catch (IOException | RuntimeException e) {
			http.stop(0);
			throw e;
		}
		makeUpdateFile();
		pool = Executors.newCachedThreadPool(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "platform-server");
				t.setDaemon(true);
				return t;
			}
		});
		http.setExecutor(pool);
		http.createContext("/api/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				api(ex);
			}
		});
		http.createContext("/upload", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				upload(ex);
			}
		});
		HttpHandler get = new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				get(ex);
			}
		};
		http.createContext("/files/", get);
		http.createContext("/icons/", get);
		http.createContext("/pictures/", get);
		http.createContext("/update", get);
		http.start();
		log("启动 " + base);
	}

	/** The server's address, e.g. "http://127.0.0.1:8360". */
	public String url() {
		return base;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
		log("停止");
	}

	// ---------------------------------------------------------------- test hooks

	/** The last text message "sent" to the mobile, or null. */
	public synchronized String lastText(String mobile) {
		return texts.get(mobile);
	}

	/** A new account, as a registration would make it, with a pay password when payPassword isn't null. */
	public synchronized void addAccount(String account, String mobile, String password, String payPassword) {
		Account a = m.newAccount(account, mobile, Wire.md5(password));
		if (payPassword != null) {
			a.payPwd = Wire.md5(payPassword);
		}
	}

	/** Gives the account a new stopped cloud app (source "0" channel app, "1" package); returns its appid. */
	public synchronized int addApp(String account, String appname, String source) {
		App app = m.newApp(account(account), appname);
		app.source = source;
		app.size = 1048576;
		app.created = now();
		app.updated = app.created;
		app.indate = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 365L * 86400000L));
		Template t = new Template();
		t.text = "收到第{n}次主按钮指令";
		t.fun = "";
		t.rcpath = "";
		app.button.add(t);
		return app.id;
	}

	/** A message from the app to the account, as if the app sent it (types 4 and 5 only push). */
	public synchronized void sendMessage(String account, int appid, int msgtype, String message, String rcpath) {
		Account a = account(account);
		App app = null;
		for (App x : a.apps) {
			if (x.id == appid) {
				app = x;
			}
		}
		if (app == null) {
			throw new IllegalArgumentException("no app " + appid + " of " + account);
		}
		Message msg = new Message();
		msg.appid = appid;
		msg.msgid = m.nextMsgId++;
		msg.type = msgtype;
		msg.text = message;
		msg.rcpath = rcpath;
		msg.date = now();
		deliver(a, msg);
	}

	public synchronized void setLatestVersion(int code, String name) {
		m.versionCode = code;
		m.versionName = name;
		makeUpdateFile();
	}

	/** Logs the account in as another device, replacing its session; the new token, or null if the password is wrong. */
	public synchronized String loginElsewhere(String account, String pwdMd5) {
		try {
			return login(account, pwdMd5, "elsewhere").split("\n")[1];
		} catch (Fail e) {
			return null;
		}
	}

	/** Forgets the account's session, as a restart of the server would (its token gives 0x20000008). */
	public synchronized void expireSession(String account) {
		Session s = account(account).session;
		if (s != null) {
			end(s);
		}
	}

	private Account account(String account) {
		Account a = m.accounts.get(account);
		if (a == null) {
			throw new IllegalArgumentException("no account " + account);
		}
		return a;
	}

	// ---------------------------------------------------------------- HTTP

	private void api(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/api/".length());
		int code = OK;
		String payload = "";
		try {
			if (!ex.getRequestMethod().equals("POST")) {
				throw new Fail(BAD_REQUEST);
			}
			payload = call(name, Wire.form(ex.getRequestHeaders().getFirst("Content-Type"),
					Wire.readAll(ex.getRequestBody())).fields);
		} catch (Fail e) {
			code = e.code;
		} catch (IllegalArgumentException e) {
			code = BAD_REQUEST;
		}
		if (!name.equals("push") || code != OK || !payload.isEmpty()) {
			log(name + " -> " + (code == OK ? "成功" : "0x" + Integer.toHexString(code)));
		}
		answer(ex, code, payload);
	}

	private void upload(HttpExchange ex) throws IOException {
		int code = OK;
		String payload = "";
		try {
			Wire.Form form = Wire.form(ex.getRequestHeaders().getFirst("Content-Type"), Wire.readAll(ex.getRequestBody()));
			synchronized (this) {
				Session s = session(form.fields);
				if (form.file == null || form.file.length == 0) {
					throw new Fail(BAD_REQUEST);
				}
				String ext = form.fileName.contains(".") ? form.fileName.substring(form.fileName.lastIndexOf('.') + 1).toLowerCase() : "";
				String name = "avatar-" + s.account.uid + "-" + (++uploads) + "." + (ext.matches("[a-z0-9]{1,5}") ? ext : "jpg");
				files.put(name, form.file);
				payload = base + "/files/" + name;
			}
		} catch (Fail e) {
			code = e.code;
		} catch (IllegalArgumentException e) {
			code = BAD_REQUEST;
		}
		log("upload -> " + (code == OK ? payload : "0x" + Integer.toHexString(code)));
		answer(ex, code, payload);
	}

	private void answer(HttpExchange ex, int code, String payload) throws IOException {
		Wire.send(ex, 200, "text/plain; charset=UTF-8", URLEncoder.encode(code + "\n" + payload, "UTF-8").getBytes("UTF-8"));
	}

	private void get(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body = null;
		String type = "image/png";
		if (path.equals("/update")) {
			synchronized (this) {
				body = (m.versionCode + "\n" + m.versionName + "\n" + base + "/files/update.apk\n").getBytes("UTF-8");
			}
			type = "text/plain; charset=UTF-8";
		} else if (path.matches("/(icons|pictures)/\\d{1,9}\\.png")) {
			int seed = Integer.parseInt(path.substring(path.lastIndexOf('/') + 1, path.length() - 4));
			body = path.startsWith("/icons/") ? Wire.png(96, 96, seed) : Wire.png(480, 320, seed);
		} else if (path.startsWith("/files/")) {
			String name = path.substring("/files/".length());
			synchronized (this) {
				body = files.get(name);
			}
			type = name.endsWith(".apk") ? "application/vnd.android.package-archive"
					: name.endsWith(".png") ? "image/png" : name.matches(".*\\.jpe?g") ? "image/jpeg" : "application/octet-stream";
		}
		if (body == null || !ex.getRequestMethod().equals("GET")) {
			Wire.send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes("UTF-8"));
		} else {
			Wire.send(ex, 200, type, body);
		}
	}

	// ---------------------------------------------------------------- calls

	private synchronized String call(String name, Map<String, String> f) throws Fail {
		// calls without a session
		if (name.equals("login")) {
			return login(arg(f, "account"), arg(f, "pwd"), f.get("device"));
		} else if (name.equals("loginbysms")) {
			Account a = byMobile(arg(f, "mobile"));
			sendCode("login", a.mobile, "登录");
			return "";
		} else if (name.equals("loginbysmsvalidate")) {
			Account a = byMobile(arg(f, "mobile"));
			useCode("login", a.mobile, arg(f, "code"));
			Session s = open(a, f.get("device"));
			s.bySms = true;
			return a.uid + "\n" + s.token + "\n" + a.pwd;
		} else if (name.equals("mobileregister")) {
			String account = arg(f, "account"), mobile = arg(f, "mobile"), pwd = arg(f, "pwd");
			checkMobile(mobile);
			if (account.isEmpty() || pwd.isEmpty()) {
				throw new Fail(BAD_REQUEST);
			}
			checkFree(account, mobile);
			registrations.put(mobile, new String[] { account, pwd });
			sendCode("register", mobile, "注册账号");
			return "";
		} else if (name.equals("mobileregistervalidate")) {
			String account = arg(f, "account"), mobile = arg(f, "mobile");
			String[] reg = registrations.get(mobile);
			if (reg == null) {
				throw new Fail(NO_CODE);
			} else if (!reg[0].equals(account)) {
				throw new Fail(BAD_REQUEST);
			}
			useCode("register", mobile, arg(f, "code"));
			checkFree(account, mobile);
			registrations.remove(mobile);
			m.newAccount(account, mobile, reg[1]);
			return "";
		}

		Session s = session(f);
		Account a = s.account;
		if (name.equals("logout")) {
			end(s);
			return "";
		} else if (name.equals("push")) {
			return push(s);
		} else if (name.equals("getuserinfo")) {
			return Wire.json(Collections.singletonList(Wire.row("account", a.account, "uid", String.valueOf(a.uid),
					"username", a.name, "mobile", a.mobile, "email", a.email, "emailstatus", a.emailStatus,
					"avatarurl", a.avatar, "balance", balance(a), "isauthor", "0", "income", "0.00",
					"whetherpaypwd", a.payPwd.isEmpty() ? "0" : "1", "address", a.address,
					"VibrationNotify", a.vibrate, "SoundNotify", a.sound)));
		} else if (name.equals("getusercloudinfo")) {
			String[] c = m.cloud.containsKey(a.account) ? m.cloud.get(a.account) : m.cloud.get("*");
			long used = 0;
			int channels = 0, packages = 0;
			for (App app : a.apps) {
				used += app.size;
				if (app.source.equals("0")) {
					channels++;
				} else {
					packages++;
				}
			}
			return Wire.json(Collections.singletonList(Wire.row("cloudtotalsize", c[0], "cloudusesize", String.valueOf(used),
					"channel_total_count", c[1], "memory", c[2], "cpu", c[3], "bandwidth", c[4],
					"channel_used_count", String.valueOf(channels), "location_count", String.valueOf(packages))));
		} else if (name.equals("getmycloudappinfo")) {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (App app : a.apps) {
				rows.add(Wire.row("imgurl", icon(app), "appid", String.valueOf(app.id), "appname", app.name,
						"runstatus", app.running ? "1" : "0", "source", app.source, "no_disturb", app.noDisturb ? "1" : "0"));
			}
			return Wire.json(rows);
		} else if (name.equals("getcloudappdetails")) {
			App app = app(a, f);
			String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			return Wire.json(Collections.singletonList(Wire.row("imgurl", icon(app), "appid", String.valueOf(app.id),
					"appname", app.name, "appver", app.ver, "runstatus", app.running ? "1" : "0", "source", app.source,
					"createdate", app.created, "updatedate", app.updated, "intro", app.intro,
					"filesize", String.valueOf(app.size), "bingfanum", app.bingfa, "loginnum", app.logins,
					"indate", app.indate, "locationstatus", app.indate.compareTo(today) >= 0 ? "1" : "0")));
		} else if (name.equals("getfinanceinfo")) {
			return finance(a, f);
		} else if (name.equals("getunreadmsg")) {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Message msg : a.unread.subList(0, Math.min(100, a.unread.size()))) {
				rows.add(row(msg));
			}
			return Wire.json(rows);
		} else if (name.equals("setreadmsg")) {
			Set<Integer> ids = new HashSet<Integer>();
			for (String id : arg(f, "msgids").split(",")) {
				if (!id.trim().isEmpty()) {
					ids.add(number(id.trim()));
				}
			}
			for (Iterator<Message> it = a.unread.iterator(); it.hasNext();) {
				if (ids.contains(it.next().msgid)) {
					it.remove();
				}
			}
			return "";
		} else if (name.equals("cloudappoperate")) {
			return operate(a, app(a, f), number(arg(f, "op")));
		} else if (name.equals("setcloudappnodisturb")) {
			app(a, f).noDisturb = flag(arg(f, "value"));
			return "";
		} else if (name.equals("setcloudappring")) {
			a.vibrate = flag(arg(f, "vibrate")) ? "1" : "0";
			a.sound = arg(f, "sound");
			return "";
		} else if (name.equals("cloudapploadview")) {
			App app = app(a, f);
			View v = app.views.get(arg(f, "fun"));
			return v == null ? "VIEW_ERR:云应用没有函数" + arg(f, "fun") : app.viewJson(v);
		} else if (name.equals("cloudappsubmitview")) {
			return submit(app(a, f), arg(f, "viewid"), arg(f, "data"));
		} else if (name.equals("mainbutton")) {
			App app = app(a, f);
			if (!app.running) {
				throw new Fail(APP_NOT_RUNNING);
			}
			app.presses++;
			for (Template t : app.button) {
				deliver(a, m.message(app, t, now()));
			}
			return "";
		} else if (name.equals("modifyuserinfo")) {
			String value = arg(f, "value");
			switch (number(arg(f, "type"))) {
			case 0:
				a.avatar = value;
				break;
			case 2:
				if (value.isEmpty()) {
					throw new Fail(BAD_REQUEST);
				}
				a.name = value;
				break;
			case 3:
				a.address = value;
				break;
			default:
				throw new Fail(BAD_REQUEST);
			}
			return "";
		} else if (name.equals("changepassword")) {
			return changePassword(a, number(arg(f, "kind")), arg(f, "old"), arg(f, "new"));
		} else if (name.equals("mobileverify")) {
			return mobileVerify(s, number(arg(f, "op")), arg(f, "mobile"), arg(f, "code"), arg(f, "pwd"));
		} else if (name.equals("emailverify")) {
			String email = arg(f, "email");
			if (!arg(f, "account").equals(a.account)) {
				throw new Fail(BAD_REQUEST);
			}
			if (!email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) {
				throw new Fail(BAD_EMAIL);
			}
			// The stand-in sends no mail: the address counts as verified at once.
			a.email = email;
			a.emailStatus = "1";
			return "";
		}
		throw new Fail(BAD_REQUEST);
	}

	// ---------------------------------------------------------------- sessions and codes

	private String login(String name, String pwd, String device) throws Fail {
		Account a = m.accounts.get(name);
		if (a == null) {
			a = byMobile(name);
		}
		if (!a.pwd.equals(pwd)) {
			throw new Fail(WRONG_PASSWORD);
		}
		return a.uid + "\n" + open(a, device).token;
	}

	/**
	 * A new session for the account. The one it had on another device is replaced (its token gives
	 * 0x20000011); one on the same device just ends (0x20000008).
	 */
	private Session open(Account a, String device) {
		if (a.session != null) {
			if (!String.valueOf(device).equals(a.session.device)) {
				replaced.add(a.session.token);
			}
			end(a.session);
		}
		Session s = new Session();
		s.token = String.format("%032x", new BigInteger(128, random));
		s.account = a;
		s.device = String.valueOf(device);
		sessions.put(s.token, s);
		a.session = s;
		return s;
	}

	private void end(Session s) {
		sessions.remove(s.token);
		if (s.account.session == s) {
			s.account.session = null;
		}
		notifyAll();
	}

	private Session session(Map<String, String> f) throws Fail {
		String token = arg(f, "token");
		if (replaced.contains(token)) {
			throw new Fail(ELSEWHERE);
		}
		Session s = sessions.get(token);
		if (s == null || !arg(f, "uid").equals(String.valueOf(s.account.uid))) {
			throw new Fail(SESSION_EXPIRED);
		}
		return s;
	}

	/** Waits up to 4 s for messages to the session and answers them, one JSON object a line. */
	private String push(Session s) throws Fail {
		long end = System.currentTimeMillis() + PUSH_WAIT;
		while (s.queue.isEmpty() && sessions.get(s.token) == s && System.currentTimeMillis() < end) {
			try {
				wait(Math.max(1, end - System.currentTimeMillis()));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
		}
		if (sessions.get(s.token) != s) {
			throw new Fail(replaced.contains(s.token) ? ELSEWHERE : SESSION_EXPIRED);
		}
		StringBuilder sb = new StringBuilder();
		for (Message msg : s.queue) {
			sb.append(sb.length() == 0 ? "" : "\n").append(Wire.object(msg.type == 5
					? Wire.row("appid", String.valueOf(msg.appid), "msgtype", "5", "message", msg.text) : row(msg)));
		}
		s.queue.clear();
		return sb.toString();
	}

	/** Stores a message for the account (not types 4 and 5) and pushes it to its session. */
	private void deliver(Account a, Message msg) {
		if (msg.type != 4 && msg.type != 5) {
			a.unread.add(msg);
		}
		if (a.session != null) {
			a.session.queue.add(msg);
			notifyAll();
		}
	}

	private Account byMobile(String mobile) throws Fail {
		for (Account a : m.accounts.values()) {
			if (!mobile.isEmpty() && a.mobile.equals(mobile)) {
				return a;
			}
		}
		throw new Fail(UNKNOWN_ACCOUNT);
	}

	private void checkMobile(String mobile) throws Fail {
		if (!mobile.matches("1\\d{10}")) {
			throw new Fail(BAD_MOBILE);
		}
	}

	private void checkFree(String account, String mobile) throws Fail {
		if (account != null && m.accounts.containsKey(account)) {
			throw new Fail(ACCOUNT_TAKEN);
		}
		for (Account a : m.accounts.values()) {
			if (a.mobile.equals(mobile)) {
				throw new Fail(MOBILE_TAKEN);
			}
		}
	}

	/** "Sends" a text message with a new 6-digit code for this purpose and mobile. */
	private void sendCode(String purpose, String mobile, String what) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(purpose + "/" + mobile, new Object[] { code, System.currentTimeMillis() });
		String text = "【简单软件】您正在" + what + ",验证码是" + code + ",5分钟内有效";
		texts.put(mobile, text);
		log("短信 " + mobile + ": " + text);
	}

	/** Checks a code; a good one is used up. */
	private void useCode(String purpose, String mobile, String code) throws Fail {
		String key = purpose + "/" + mobile;
		Object[] c = codes.get(key);
		if (c == null) {
			throw new Fail(NO_CODE);
		}
		if (System.currentTimeMillis() - (Long) c[1] > CODE_LIFE) {
			codes.remove(key);
			throw new Fail(CODE_EXPIRED);
		}
		if (!c[0].equals(code)) {
			throw new Fail(WRONG_CODE);
		}
		codes.remove(key);
	}

	// ---------------------------------------------------------------- account changes

	private String changePassword(Account a, int kind, String old, String pwd) throws Fail {
		if (pwd.isEmpty() || (kind != 0 && kind != 1)) {
			throw new Fail(BAD_REQUEST);
		}
		if (kind == 0) {
			if (!a.pwd.equals(old)) {
				throw new Fail(WRONG_OLD_PASSWORD);
			}
			a.pwd = pwd;
		} else {
			if (old.isEmpty() && !a.payPwd.isEmpty()) {
				throw new Fail(PAY_PASSWORD_SET);
			} else if (!old.isEmpty() && a.payPwd.isEmpty()) {
				throw new Fail(NO_PAY_PASSWORD);
			} else if (!old.equals(a.payPwd)) {
				throw new Fail(WRONG_OLD_PASSWORD);
			}
			a.payPwd = pwd;
		}
		return "";
	}

	/**
	 * 0/3 bind a first mobile; 1/4 confirm the bound one, then 2/5 move to a new one; 6/7 and 8/9
	 * change the login and the pay password by a code to the bound mobile; 10 sets the login
	 * password in a session that logged in by SMS.
	 */
	private String mobileVerify(Session s, int op, String mobile, String code, String pwd) throws Fail {
		Account a = s.account;
		String who = "/" + a.uid;
		switch (op) {
		case 0:
		case 3:
			checkMobile(mobile);
			if (!a.mobile.isEmpty()) {
				throw new Fail(BAD_REQUEST);
			}
			checkFree(null, mobile);
			if (op == 0) {
				sendCode("bind" + who, mobile, "绑定手机");
			} else {
				useCode("bind" + who, mobile, code);
				a.mobile = mobile;
			}
			return "";
		case 2:
		case 5:
			checkMobile(mobile);
			if (a.oldMobileVerifiedUntil < System.currentTimeMillis()) {
				throw new Fail(BAD_REQUEST);
			}
			checkFree(null, mobile);
			if (op == 2) {
				sendCode("new" + who, mobile, "绑定新手机");
			} else {
				useCode("new" + who, mobile, code);
				a.mobile = mobile;
				a.oldMobileVerifiedUntil = 0;
			}
			return "";
		case 10:
			if (!s.bySms || pwd.isEmpty()) {
				throw new Fail(BAD_REQUEST);
			}
			a.pwd = pwd;
			s.bySms = false;
			return "";
		case 1:
		case 4:
		case 6:
		case 7:
		case 8:
		case 9:
			if (a.mobile.isEmpty()) {
				throw new Fail(NO_MOBILE);
			} else if (!a.mobile.equals(mobile)) {
				throw new Fail(BAD_REQUEST);
			}
			String purpose = (op == 1 || op == 4 ? "old" : op <= 7 ? "loginpwd" : "paypwd") + who;
			if (op == 1 || op == 6 || op == 8) {
				sendCode(purpose, mobile, op == 1 ? "更换手机号码" : op == 6 ? "修改登录密码" : "修改支付密码");
				return "";
			}
			if (op != 4 && pwd.isEmpty()) {
				throw new Fail(BAD_REQUEST);
			}
			useCode(purpose, mobile, code);
			if (op == 4) {
				a.oldMobileVerifiedUntil = System.currentTimeMillis() + OLD_MOBILE_LIFE;
			} else if (op == 7) {
				a.pwd = pwd;
			} else {
				a.payPwd = pwd;
			}
			return "";
		default:
			throw new Fail(BAD_REQUEST);
		}
	}

	// ---------------------------------------------------------------- cloud apps

	private App app(Account a, Map<String, String> f) throws Fail {
		int id = number(arg(f, "appid"));
		for (App app : a.apps) {
			if (app.id == id) {
				return app;
			}
		}
		throw new Fail(NO_APP);
	}

	private String icon(App app) {
		return base + "/icons/" + app.id + ".png";
	}

	/** op 1 start, 0 stop, 2 delete; start and stop are pushed as messages of type 5 and 4. */
	private String operate(Account a, App app, int op) throws Fail {
		Template t = new Template();
		t.fun = "";
		t.rcpath = "";
		if (op == 1) {
			if (app.running) {
				throw new Fail(APP_RUNNING);
			}
			app.running = true;
			t.type = 5;
			t.text = "";
			deliver(a, m.message(app, t, now()));
		} else if (op == 0) {
			if (!app.running) {
				throw new Fail(APP_NOT_RUNNING);
			}
			app.running = false;
			t.type = 4;
			t.text = "应用已停止";
			deliver(a, m.message(app, t, now()));
		} else if (op == 2) {
			a.apps.remove(app);
			for (Iterator<Message> it = a.unread.iterator(); it.hasNext();) {
				if (it.next().appid == app.id) {
					it.remove();
				}
			}
		} else {
			throw new Fail(BAD_REQUEST);
		}
		return "";
	}

	/** A submitted view value: checked, kept, and answered with what comes next. */
	private String submit(App app, String viewId, String data) {
		View v = app.viewById(viewId);
		if (v == null) {
			return "VIEW_ERR:没有配置项" + viewId;
		}
		if (v.type.equals("input") && v.style.equals("digtal") && !data.matches("\\d+")) {
			return "VIEW_ERR:请输入数字";
		}
		app.submitted.put(v.id, data);
		String next = v.next.containsKey(data) ? v.next.get(data) : v.next.get("*");
		return next == null ? "" : next;
	}

	// ---------------------------------------------------------------- finance and messages

	private String balance(Account a) {
		BigDecimal sum = BigDecimal.ZERO;
		for (Record r : a.recharges) {
			sum = sum.add(r.money);
		}
		for (Record r : a.consumes) {
			sum = sum.subtract(r.money);
		}
		return sum.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/**
	 * kind 1 recharges, 0 consumes, newest first. anchor 0: the newest size rows; otherwise dir 1
	 * gives the size rows just older than the anchor id and dir 0 the size rows just newer. begin
	 * and end ("yyyy-MM-dd", may be empty) limit the dates.
	 */
	private String finance(Account a, Map<String, String> f) throws Fail {
		int kind = number(arg(f, "kind")), anchor = number(arg(f, "anchor")), size = number(arg(f, "size"));
		int dir = number(arg(f, "dir"));
		String begin = arg(f, "begin"), end = arg(f, "end");
		if ((kind != 0 && kind != 1) || size <= 0) {
			throw new Fail(BAD_REQUEST);
		}
		List<Record> rows = new ArrayList<Record>();
		for (Record r : kind == 1 ? a.recharges : a.consumes) {
			String day = r.date.substring(0, 10);
			if ((begin.isEmpty() || day.compareTo(begin) >= 0) && (end.isEmpty() || day.compareTo(end) <= 0)) {
				rows.add(r);
			}
		}
		List<Record> page = new ArrayList<Record>();
		if (anchor != 0 && dir == 0) {
			for (Record r : rows) {
				if (r.id > anchor && page.size() < size) {
					page.add(0, r);
				}
			}
		} else {
			for (int i = rows.size() - 1; i >= 0 && page.size() < size; i--) {
				if (anchor == 0 || rows.get(i).id < anchor) {
					page.add(rows.get(i));
				}
			}
		}
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Record r : page) {
			// Recharges are money (two decimals); the app counts consumption in whole coins.
			String money = r.money.setScale(kind == 1 ? 2 : 0, RoundingMode.HALF_UP).toPlainString();
			out.add(kind == 1
					? Wire.row("id", String.valueOf(r.id), "uid", String.valueOf(a.uid), "orderno", r.orderno,
							"paymoney", money, "bankname", r.bank, "paydate", r.date)
					: Wire.row("id", String.valueOf(r.id), "uid", String.valueOf(a.uid), "account", a.account,
							"orderno", r.orderno, "type", r.type, "servid", r.servid, "detail", r.detail,
							"paymoney", money, "createdate", r.date));
		}
		return Wire.json(out);
	}

	private static Map<String, String> row(Message msg) {
		return Wire.row("appid", String.valueOf(msg.appid), "msgid", String.valueOf(msg.msgid),
				"msgtype", String.valueOf(msg.type), "message", msg.text, "rcpath", msg.rcpath, "createdate", msg.date);
	}

	private void makeUpdateFile() {
		byte[] apk = new byte[200 * 1024];
		new Random(m.versionCode).nextBytes(apk);
		files.put("update.apk", apk);
	}

	// ---------------------------------------------------------------- small helpers

	private static String arg(Map<String, String> f, String name) {
		String v = f.get(name);
		return v == null ? "" : v;
	}

	private static int number(String s) throws Fail {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			throw new Fail(BAD_REQUEST);
		}
	}

	private static boolean flag(String s) throws Fail {
		if (!s.equals("0") && !s.equals("1")) {
			throw new Fail(BAD_REQUEST);
		}
		return s.equals("1");
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static void log(String text) {
		System.out.println("[platform] " + text);
	}
}

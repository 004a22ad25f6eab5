package platform;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stand-in server's state (accounts, their cloud apps, messages and finance records) and the
 * reader of its data file, whose format is described at the top of platform-data.txt.
 */
final class Model {

	static final class Account {
		int uid;
		String account, mobile, pwd, payPwd = "", name, email = "", emailStatus = "0", avatar = "",
				address = "", vibrate = "1", sound = "default";
		final List<App> apps = new ArrayList<App>();
		/** Unread messages, oldest (lowest msgid) first. */
		final List<Message> unread = new ArrayList<Message>();
		/** Finance rows, oldest (lowest id) first. */
		final List<Record> recharges = new ArrayList<Record>(), consumes = new ArrayList<Record>();
		Session session;
		/** Until when (ms) the bound mobile counts as verified for changing it (mobileverify 4). */
		long oldMobileVerifiedUntil;
	}

	static final class App {
		int id, presses;
		String name, ver = "1.0", source = "0", intro = "", created, updated, indate, bingfa = "0",
				logins = "0";
		long size;
		boolean running, noDisturb;
		/** The config functions by name, each with its view; "_loadconfig" comes first. */
		final Map<String, View> views = new LinkedHashMap<String, View>();
		/** What the app sends when its main button is pressed. */
		final List<Template> button = new ArrayList<Template>();
		/** The last value submitted to each view, by view id. */
		final Map<String, String> submitted = new HashMap<String, String>();

		View viewById(String id) {
			for (View v : views.values()) {
				if (v.id.equals(id)) {
					return v;
				}
			}
			return null;
		}

		/** Fills "{n}" (main-button presses so far) and "{<view id>}" (the value last submitted to it). */
		String fill(String text) {
			Matcher m = Pattern.compile("\\{([A-Za-z0-9_]+)\\}").matcher(text);
			StringBuffer sb = new StringBuffer();
			while (m.find()) {
				String key = m.group(1);
				String value = key.equals("n") ? String.valueOf(presses)
						: viewById(key) == null ? m.group() : submitted.containsKey(key) ? submitted.get(key) : "未设置";
				m.appendReplacement(sb, Matcher.quoteReplacement(value));
			}
			return m.appendTail(sb).toString();
		}

		/** A function's view as the app answers it: a one-object array. */
		String viewJson(View v) {
			String value = v.type.equals("radio") || v.type.equals("checkbox")
					? Wire.strings(Arrays.asList(v.value.split(","))) : fill(v.value);
			return Wire.json(Collections.singletonList(Wire.row("title", fill(v.title), "id", v.id, "type", v.type,
					"value", value, "desc", fill(v.desc), "style", v.style)));
		}
	}

	static final class View {
		String fun, id, type, title, value, desc, style;
		/** Submitted value (or "*" for any) -> next function, "exit" or "" (done). */
		final Map<String, String> next = new LinkedHashMap<String, String>();
	}

	/** A message an app sends: its type, text, and for type 7 the function whose view it asks for. */
	static final class Template {
		int type;
		String text, fun, rcpath;
	}

	static final class Message {
		int appid, msgid, type;
		String text, rcpath, date;
	}

	static final class Record {
		int id;
		String orderno, bank, type, servid, detail, date;
		BigDecimal money;
	}

	static final class Session {
		String token;
		Account account;
		String device;
		boolean bySms;
		final List<Message> queue = new ArrayList<Message>();
	}

	final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	/** Cloud figures by account ("*" for everyone else): total, channels, memory, cpu, bandwidth. */
	final Map<String, String[]> cloud = new HashMap<String, String[]>();
	int versionCode = 1;
	String versionName = "1.0";
	int nextUid = 10001, nextAppId = 1001, nextMsgId = 1, nextRechargeId = 1, nextConsumeId = 1;

	Account newAccount(String account, String mobile, String pwdMd5) {
		Account a = new Account();
		a.uid = nextUid++;
		a.account = account;
		a.mobile = mobile;
		a.pwd = pwdMd5;
		a.name = account;
		accounts.put(account, a);
		return a;
	}

	/** A new message from the app, made from a template; type 7 carries the view it asks about. */
	Message message(App app, Template t, String date) {
		Message msg = new Message();
		msg.appid = app.id;
		msg.msgid = nextMsgId++;
		msg.type = t.type;
		msg.text = t.type == 7 ? app.viewJson(app.views.get(t.fun)) : app.fill(t.text);
		msg.rcpath = app.fill(t.rcpath);
		msg.date = date;
		return msg;
	}

	App newApp(Account a, String name) {
		App app = new App();
		app.id = nextAppId++;
		app.name = name;
		a.apps.add(app);
		return app;
	}

	/** Reads the data file; "{base}" in any value becomes the server's address. */
	static Model load(File file, String base) throws IOException {
		Model m = new Model();
		Account account = null;
		App app = null;
		int n = 0;
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			n++;
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] parts = line.split("\\|");
			String kind = parts[0].trim();
			Map<String, String> f = new HashMap<String, String>();
			for (int i = 1; i < parts.length; i++) {
				String[] kv = parts[i].split("=", 2);
				f.put(kv[0].trim(), kv.length < 2 ? "" : kv[1].trim().replace("\\n", "\n").replace("{base}", base));
			}
			try {
				if (kind.equals("version")) {
					m.versionCode = Integer.parseInt(f.get("code"));
					m.versionName = f.get("name");
				} else if (kind.equals("cloud")) {
					m.cloud.put(f.get("account"), new String[] { f.get("total"), f.get("channels"),
							f.get("memory"), f.get("cpu"), f.get("bandwidth") });
				} else if (kind.equals("account")) {
					account = m.newAccount(f.get("account"), get(f, "mobile", ""), Wire.md5(f.get("pwd")));
					account.name = get(f, "name", account.account);
					account.payPwd = f.containsKey("paypwd") && !f.get("paypwd").isEmpty() ? Wire.md5(f.get("paypwd")) : "";
					account.email = get(f, "email", "");
					account.emailStatus = get(f, "emailstatus", "0");
					account.avatar = get(f, "avatar", "");
					account.address = get(f, "address", "");
					account.vibrate = get(f, "vibrate", "1");
					account.sound = get(f, "sound", "default");
					app = null;
				} else if (kind.equals("app")) {
					app = m.newApp(account, f.get("name"));
					app.ver = f.get("ver");
					app.source = f.get("source");
					app.size = Long.parseLong(f.get("size"));
					app.created = f.get("created");
					app.updated = f.get("updated");
					app.indate = f.get("indate");
					app.bingfa = f.get("bingfa");
					app.logins = f.get("logins");
					app.running = "1".equals(f.get("running"));
					app.noDisturb = "1".equals(f.get("nodisturb"));
					app.intro = f.get("intro");
				} else if (kind.equals("view")) {
					View v = new View();
					v.fun = f.get("fun");
					v.id = f.get("id");
					v.type = f.get("type");
					v.title = get(f, "title", "");
					v.value = get(f, "value", "");
					v.desc = get(f, "desc", "");
					v.style = get(f, "style", "");
					for (String rule : get(f, "next", "").split(";")) {
						if (rule.contains(">")) {
							v.next.put(rule.substring(0, rule.indexOf('>')), rule.substring(rule.indexOf('>') + 1));
						}
					}
					app.views.put(v.fun, v);
				} else if (kind.equals("button") || kind.equals("message")) {
					Template t = new Template();
					t.type = Integer.parseInt(f.get("type"));
					t.text = get(f, "text", "");
					t.fun = get(f, "fun", "");
					t.rcpath = get(f, "rcpath", "");
					if (t.type == 7 && !app.views.containsKey(t.fun)) {
						throw new IllegalArgumentException("no view line for function " + t.fun + " above");
					}
					if (kind.equals("button")) {
						app.button.add(t);
					} else {
						account.unread.add(m.message(app, t, f.get("date")));
					}
				} else if (kind.equals("recharge") || kind.equals("consume")) {
					Account owner = m.accounts.get(f.get("account"));
					Record r = new Record();
					r.date = f.get("date");
					r.money = new BigDecimal(f.get("money"));
					r.bank = get(f, "bank", "");
					r.type = get(f, "type", "1");
					r.detail = get(f, "detail", "");
					r.servid = "0";
					for (App a : owner.apps) {
						if (a.name.equals(f.get("app"))) {
							r.servid = String.valueOf(a.id);
						}
					}
					boolean recharge = kind.equals("recharge");
					r.id = recharge ? m.nextRechargeId++ : m.nextConsumeId++;
					r.orderno = (recharge ? "CZ" : "XF") + r.date.replaceAll("[^0-9]", "") + String.format("%04d", r.id);
					(recharge ? owner.recharges : owner.consumes).add(r);
				} else {
					throw new IllegalArgumentException("unknown kind " + kind);
				}
			} catch (RuntimeException e) {
				throw new IllegalArgumentException(file + ":" + n + ": " + e, e);
			}
		}
		return m;
	}

	private static String get(Map<String, String> f, String key, String dflt) {
		return f.containsKey(key) ? f.get(key) : dflt;
	}
}

/*
 * Stand-in for the game's servers, one HTTP server on 127.0.0.1:80 (stubs/hosts points the
 * app's hosts here). The game server: /version/ver.txt from a folder, auth.php, start_order.php
 * and chkpay.php. The game center's SDK server: account.php and pay.php, with their "method"
 * parameter. Accounts, sessions, balances and orders live in memory and every answer is computed
 * from the request. Billing takes no money: pay, charge and the channels' pay callbacks answer
 * unpaid unless a test, with code of its own, credits an account or sets billing.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StandInServer {
	public static final class Account {
		public final int id;
		public final String name;
		public String pwd;
		public String payPwd = "";
		public String nickName = "";
		public int sex;
		public int photo;
		public String photoUrl = "";
		public String question = "";
		public String answer = "";
		public int balance;
		public String qihooUser;

		public Account(int id, String name, String pwd) {
			this.id = id;
			this.name = name;
			this.pwd = pwd;
		}
	}

	// 最新版本号及最低可用版本号 (AndroidManifest.xml 的 versionCode)
	public int latestVersionCode = 121;
	public int minVersionCode = 121;
	public String upgradeUrl = "http://client.example";
	public boolean billing = false;
	// 活动中心, 按游戏 appId
	public final Map<String, List<String>> activities = new HashMap<String, List<String>>();

	public final Map<String, Account> accounts = new HashMap<String, Account>();
	private final Map<String, Account> sessions = new HashMap<String, Account>();
	private final Map<String, Account> gameTokens = new HashMap<String, Account>();
	private final Map<String, Integer> orders = new HashMap<String, Integer>();
	private final Set<String> paidOrders = new HashSet<String>();
	private final Path gameRoot;
	private final HttpServer server;
	private int nextId = 10001;

	/**
	 * gameRoot holds the game server's files (version/ver.txt).
	 */
	public StandInServer(Path gameRoot) throws IOException {
		this.gameRoot = gameRoot;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 80), 0);
		server.createContext("/", this::handle);
	}

	public StandInServer start() {
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
		String body;
		try {
			synchronized (this) {
				body = answer(path, q);
			}
		} catch (JSONException e) {
			body = null;
		}
		byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return q;
	}

	private String answer(String path, Map<String, String> q) throws IOException, JSONException {
		if (path.equals("/version/ver.txt")) {
			Path file = gameRoot.resolve("version/ver.txt");
			return Files.isRegularFile(file) ? Files.readString(file) : null;
		} else if (path.endsWith("/php/joy7/auth.php")) {
			return auth(q);
		} else if (path.endsWith("/php/joy7/start_order.php")) {
			boolean known = gameTokens.containsKey(q.get("t")) && q.get("orderid") != null;
			if (known) {
				orders.put(q.get("orderid"), Integer.valueOf(q.get("price")));
			}
			return new JSONObject().put("result", known ? 1 : 0).toString();
		} else if (path.endsWith("/php/joy7/chkpay.php")) {
			return new JSONObject().put("flag", paidOrders.contains(q.get("orderId")) ? "1" : "0").toString();
		} else if (path.equals("/account.php")) {
			return account(q.get("method"), q, sessions.get(q.get("token"))).toString();
		} else if (path.equals("/pay.php")) {
			return pay(q.get("method"), q, sessions.get(q.get("token"))).toString();
		}
		return null;
	}

	private static JSONObject ok(JSONObject data) throws JSONException {
		return new JSONObject().put("result", 1).put("data", data);
	}

	private static JSONObject fail(String msg) throws JSONException {
		return new JSONObject().put("result", 0).put("msg", msg);
	}

	// 游戏服务器: 用SDK的会话换游戏令牌; 设过昵称的玩家 fl 为 "true", 得到昵称
	private String auth(Map<String, String> q) throws JSONException {
		Account account = sessions.get(q.get("sessionid"));
		if (account == null || !String.valueOf(account.id).equals(q.get("uin"))) {
			return new JSONObject().put("error", "invalid session").toString();
		}
		JSONObject u = new JSONObject();
		if (account.nickName.length() > 0) {
			u.put("fl", "true").put("n", account.nickName);
		} else {
			String gameToken = UUID.randomUUID().toString();
			gameTokens.put(gameToken, account);
			u.put("fl", "false").put("t", gameToken).put("n", account.name);
		}
		return new JSONObject().put("u", u).toString();
	}

	private JSONObject session(Account account) throws JSONException {
		String token = UUID.randomUUID().toString();
		sessions.put(token, account);
		return new JSONObject().put("token", token).put("userId", account.id).put("userName", account.name)
				.put("nickName", account.nickName).put("sex", account.sex).put("photo", account.photo)
				.put("photoUrl", account.photoUrl);
	}

	private JSONObject account(String method, Map<String, String> q, Account account) throws JSONException {
		String name = q.getOrDefault("userName", "");
		String pwd = q.getOrDefault("pwd", "");
		if ("version".equals(method)) {
			int version = Integer.parseInt(q.getOrDefault("versionCode", "0"));
			return ok(new JSONObject().put("needUpgrade", version < latestVersionCode ? "1" : "0")
					.put("forceUpgrade", version < minVersionCode ? "1" : "0")
					.put("message", version < latestVersionCode ? "发现新版本，请更新" : "").put("url", upgradeUrl));
		} else if ("activities".equals(method)) {
			return ok(new JSONObject().put("activities", new JSONArray(activities.getOrDefault(q.get("appId"), List.of()))));
		} else if ("loginByAuthCode".equals(method) || "accountBind".equals(method)) {
			// 360 的授权码是 "qh-" 加 360 用户名
			String code = q.getOrDefault("code", "");
			// 360 issues an opaque authorization code that a server redeems with 360; this stub
			// instead reads everything after "qh-" as the 360 user name and checks nothing with
			// 360.
			if (!code.startsWith("qh-") || code.length() == 3) {
				return fail("360授权码无效");
			} else if ("accountBind".equals(method)) {
				Account known = accounts.get(name);
				if (known == null || !known.pwd.equals(pwd)) {
					return fail("帐号或密码错误");
				}
				known.qihooUser = code.substring(3);
			}
			Account bound = accounts.values().stream().filter(a -> code.substring(3).equals(a.qihooUser))
					.findFirst().orElse(null);
			return ok(bound == null ? new JSONObject().put("binded", 0) : session(bound).put("binded", 1));
		} else if ("loginWithUcSid".equals(method)) {
			// UC 的会话号是 UC 用户名加 "-" 加随机串; UC 用户首次登录时建帐号
			String sid = q.getOrDefault("sid", "");
			// A UC sid is opaque and is checked with UC's server; here the UC user name is read
			// from the text before the first "-", and a name not seen before gets a new account.
			if (sid.indexOf('-') <= 0) {
				return fail("UC会话无效");
			}
			String ucUser = sid.substring(0, sid.indexOf('-'));
			if (!accounts.containsKey(ucUser)) {
				accounts.put(ucUser, new Account(nextId++, ucUser, UUID.randomUUID().toString()));
			}
			return ok(session(accounts.get(ucUser)));
		} else if ("register".equals(method)) {
			if (name.isEmpty() || pwd.isEmpty()) {
				return fail("请输入帐号和密码");
			} else if (accounts.containsKey(name)) {
				return fail("该帐号已被注册");
			}
			Account created = new Account(nextId++, name, pwd);
			accounts.put(name, created);
			return ok(new JSONObject().put("userId", created.id).put("userName", name));
		} else if ("login".equals(method)) {
			Account known = accounts.get(name);
			if (known == null || !known.pwd.equals(pwd)) {
				return fail("帐号或密码错误");
			}
			return ok(session(known));
		} else if (account == null) {
			return fail("请先登录");
		} else if ("logout".equals(method)) {
			sessions.remove(q.get("token"));
			return ok(new JSONObject());
		} else if ("edit".equals(method)) {
			if (q.getOrDefault("nickName", "").isEmpty()) {
				return fail("昵称不能为空");
			}
			account.nickName = q.get("nickName");
			account.sex = Integer.parseInt(q.getOrDefault("sex", "0"));
			account.photo = Integer.parseInt(q.getOrDefault("photo", "0"));
			account.photoUrl = q.getOrDefault("photoUrl", "");
			return ok(new JSONObject());
		} else if ("changePwd".equals(method)) {
			boolean payPwd = "1".equals(q.get("type"));
			String newPwd = q.getOrDefault("newPwd", "");
			if (!q.getOrDefault("oldPwd", "").equals(payPwd ? account.payPwd : account.pwd) || newPwd.isEmpty()) {
				return fail("原密码错误");
			} else if (payPwd) {
				account.payPwd = newPwd;
			} else {
				account.pwd = newPwd;
			}
			return ok(new JSONObject());
		} else if ("chargePwd".equals(method)) {
			if (!account.pwd.equals(pwd) || q.getOrDefault("payPwd", "").isEmpty()) {
				return fail("密码错误");
			}
			account.payPwd = q.get("payPwd");
			return ok(new JSONObject());
		} else if ("protect".equals(method)) {
			if (q.getOrDefault("question", "").isEmpty() || q.getOrDefault("answer", "").isEmpty()) {
				return fail("请输入密保问题和答案");
			}
			account.question = q.get("question");
			account.answer = q.get("answer");
			return ok(new JSONObject());
		}
		return fail("未知操作");
	}

	private JSONObject pay(String method, Map<String, String> q, Account account) throws JSONException {
		if ("payToAppByQihooCallBack".equals(method)) {
			// 渠道支付结果回调, 360 带 orderId, UC 带 privateData
			String order = q.getOrDefault("orderId", q.get("privateData"));
			boolean accept = billing && "0".equals(q.get("errorCode")) && orders.containsKey(order);
			if (accept) {
				paidOrders.add(order);
			}
			return new JSONObject().put("status", accept ? "accept" : "reject");
		} else if (account == null) {
			return fail("请先登录");
		}
		int price = Integer.parseInt(q.getOrDefault("price", "0"));
		if ("balance".equals(method)) {
			return ok(new JSONObject().put("balance", account.balance));
		} else if ("pay".equals(method)) {
			if (!account.payPwd.isEmpty() && !account.payPwd.equals(q.get("payPwd"))) {
				return fail("支付密码错误");
			} else if (price <= 0 || account.balance < price) {
				return fail("余额不足");
			}
			account.balance -= price;
			paidOrders.add(q.get("orderId"));
			return ok(new JSONObject().put("balance", account.balance));
		} else if ("charge".equals(method)) {
			if (!billing) {
				return fail("充值卡无效或未到帐");
			}
			account.balance += Integer.parseInt(q.getOrDefault("amount", "0"));
			return ok(new JSONObject().put("msg", "充值成功，余额 " + account.balance));
		} else if ("startQihooPay".equals(method)) {
			if (account.qihooUser == null) {
				return fail("未绑定360帐号");
			}
			// The tokens handed to the 360 cashier are this server's own session token, not tokens
			// obtained from 360.
			return ok(new JSONObject().put("accessToken", q.get("token")).put("refreshToken", q.get("token"))
					.put("qhUserId", account.qihooUser).put("qhUserName", account.qihooUser)
					.put("amount", String.valueOf(price * 100)).put("rate", "10")
					.put("productName", q.get("description")).put("productId", q.get("productId"))
					.put("notifyUri", "http://sdk.example/pay.php?method=payToAppByQihooCallBack")
					.put("appUid", account.id).put("ext1", "").put("ext2", "").put("appOrderId", q.get("orderId")));
		} else if ("startUcPay".equals(method)) {
			return ok(new JSONObject().put("privateData", q.get("orderId")).put("amount", String.valueOf(price * 100)));
		} else if ("alipay".equals(method)) {
			return fail("支付宝支付未开通");
		}
		return fail("未知操作");
	}
}

// Stand-in for the app's backend (the server the app names as 203.0.113.10): a small replacement on
// the JDK's HTTP server, keeping its state in memory, seeded from seed.txt beside this class.
// JSON requests are POSTed to /express/service, the XML ones to /express/webservice; uploads are
// served back at /upload/... Runs and tests reach it through http.proxyHost/http.proxyPort, so it
// routes by path whether the request line holds an absolute URI or a plain path.
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Backend implements HttpHandler {
	static final double RANGE = 30000;
	// A query answers the state in the codes that the app reads; the lists keep the state's text.
	static final Map<String, String> STATES = Map.of("已揽件", "collected", "在路上", "sending", "派送中", "delivering",
			"已签收", "signed");
	static final Map<String, String> CHANNELS = Map.of("orders.Jingdong", "jd", "orders.Taobao", "taobao",
			"orders.Yihaodian", "yhd", "orders.Weipinhui", "vip", "orders.Keede", "kd");

	private HttpServer server;
	private ExecutorService pool;
	private final SecureRandom random = new SecureRandom();
	private long seq = 100001, nextUser = 10001;
	private String version = "";
	private final Map<String, String[]> companies = new LinkedHashMap<>();
	private final List<Map<String, Object>> places = new ArrayList<>();
	private final Map<Long, Map<String, Object>> sites = new LinkedHashMap<>(), couriers = new LinkedHashMap<>(),
			users = new LinkedHashMap<>(), contacts = new LinkedHashMap<>(), orders = new LinkedHashMap<>(),
			chats = new LinkedHashMap<>();
	private final Map<String, String[]> codes = new HashMap<>();
	private final Map<String, Map<String, Object>> devices = new HashMap<>(), tracks = new LinkedHashMap<>();
	private final Map<String, Map<String, Map<String, Object>>> subs = new HashMap<>();
	private final Set<String> favourites = new LinkedHashSet<>();
	private final List<Map<String, Object>> comments = new ArrayList<>(), brandTexts = new ArrayList<>(),
			news = new ArrayList<>(), messages = new ArrayList<>(), invitations = new ArrayList<>();
	private final Map<String, String> votes = new HashMap<>(), shortUrls = new LinkedHashMap<>();
	private final Map<String, Integer> cancels = new HashMap<>();
	private final Map<Long, byte[]> avatars = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private final Map<String, String> pages = new HashMap<>();

	public static void main(String[] args) throws IOException {
		Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("backend on 127.0.0.1:" + b.port());
	}

	/** Starts a fresh backend on the loopback port (0 = a free one). */
	public static Backend start(int port) throws IOException {
		Backend b = new Backend();
		b.seed();
		b.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		b.server.createContext("/", b);
		b.pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend");
			t.setDaemon(true);
			return t;
		});
		b.server.setExecutor(b.pool);
		b.server.start();
		return b;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** Stands for the shops' web sites too: a run puts a page at its address (http://host/path?query). */
	public synchronized void page(String url, String html) {
		pages.put(url, html);
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	// ---- transport

	@Override
	public void handle(HttpExchange ex) throws IOException {
		int code = 200;
		String type = "application/json;charset=utf-8";
		byte[] out;
		try {
			String path = ex.getRequestURI().getPath();
			String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Matcher m;
			synchronized (this) {
				if ("POST".equals(ex.getRequestMethod()) && path.endsWith("/express/service")) {
					out = json(dispatch(obj(parse(text)), ex.getRequestHeaders().getFirst("Host")))
							.getBytes(StandardCharsets.UTF_8);
				} else if ("POST".equals(ex.getRequestMethod()) && path.endsWith("/express/webservice")) {
					out = json(xml(text)).getBytes(StandardCharsets.UTF_8);
				} else if ((m = Pattern.compile("/upload/image/touxiang/user_(\\d+)\\.jpg").matcher(path)).matches()) {
					out = avatars.get(Long.parseLong(m.group(1)));
					type = "image/jpeg";
				} else if ((m = Pattern.compile("/upload/files/([^/.]+)(\\.\\w+)?").matcher(path)).matches()) {
					out = files.get(m.group(1));
					type = "application/octet-stream";
				} else if ((m = Pattern.compile("/s/(\\w+)").matcher(path)).matches() && shortUrls.containsKey(m.group(1))) {
					ex.getResponseHeaders().set("Location", shortUrls.get(m.group(1)));
					code = 302;
					out = new byte[0];
				} else if ("GET".equals(ex.getRequestMethod()) && pages.containsKey(ex.getRequestURI().toString())) {
					out = pages.get(ex.getRequestURI().toString()).getBytes(StandardCharsets.UTF_8);
					type = "text/html;charset=utf-8";
				} else {
					out = null;
				}
			}
			if (out == null) {
				code = 404;
				out = "not found".getBytes(StandardCharsets.UTF_8);
				type = "text/plain";
			}
		} catch (Exception e) {
			code = 400;
			out = ("bad request: " + e).getBytes(StandardCharsets.UTF_8);
			type = "text/plain";
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	Map<String, Object> dispatch(Map<String, Object> q, String host) throws IOException {
		String sname = s(q, "sname"), action = s(q, "action");
		if (CHANNELS.containsKey(sname) && action.equals("expressAry2Reg"))
			return importOrders(q, CHANNELS.get(sname));
		switch (sname + "/" + action) {
		case "person.PersonLogin/": return login(q);
		case "person.PersonLogin/commit": return commit(q);
		case "person.PersonLogin/updateUserInfo": return updateUserInfo(q);
		case "person.PersonLogin/logout": return logout(q);
		case "person.PersonRegister/checkPhone": return checkPhone(q);
		case "person.PersonRegister/getVerificationCode": return verificationCode(q);
		case "person.PersonRegister/register": return register(q);
		case "person.PersonCourier/inviteCourier": return invite(q);
		case "version.ExpressApp/": return reply(200, version, "success");
		case "person.PersonContacts/": return listContacts(q, (int) l(q, "page_per", 50), (int) l(q, "page", 1));
		case "person.PersonContacts/find": return listContacts(q, Integer.MAX_VALUE, 1);
		case "person.PersonContacts/add": return addContact(q);
		case "person.PersonContacts/remove": return removeContact(q);
		case "express.ExpressSearch/": return track(q);
		case "express.ExpressSearch/selectByRegister": return subscriptions(q);
		case "express.ExpressSearch/cancelAttention": return cancelAttention(q);
		case "express.ExpressSearch/updateForPush": return updateForPush(q);
		case "express.ExpressSearch/selectLikeExpressNo": return suggest(q);
		case "express.BrandSearch/nearbyV2": return nearby(q, l(q, "type", 0) == 3 ? sites.values() : couriers.values(), "data", false);
		case "express.BrandSearch/nearby": {
			List<Map<String, Object>> all = new ArrayList<>(couriers.values());
			all.addAll(sites.values());
			return nearby(q, all, "result", true);
		}
		case "social.Favorites/saveFavorite": return favourite(q, l(q, "wangDianInfoId", -1), true);
		case "social.Favorites/cancelFavoriteV2": return favourite(q, l(q, "wangdianId", -1), false);
		case "social.Favorites/queryFavoriteV2": return myCouriers(q);
		case "social.Favorites/saveFavoriteByHand": return favouriteByHand(q);
		case "social.Comments/queryComment": return queryComment(q);
		case "social.Comments/queryStar": {
			Map<String, Object> c = couriers.get(l(q, "wangDianInfoId", -1));
			return c == null ? reply(404, null, "no such courier") : reply(200, Math.round(score(c)), "success");
		}
		case "social.Comments/saveComment": return saveComment(q);
		case "social.Comments/queryBrandComment": return brandComments(q);
		case "social.Comments/saveBrandComment": return saveBrandComment(q);
		case "social.UrlConversions/saveUrlConversion": return shortUrl(q, host);
		case "express.ExpressSend/": return createOrder(q);
		case "express.ExpressSend/record": return orderList(q);
		case "express.ExpressSend/details": {
			Map<String, Object> o = order(q, "orderId");
			return o == null ? reply(404, null, "no such order") : reply(200, orderView(o), "success");
		}
		case "express.ExpressSend/press": return press(q);
		case "express.ExpressSend/complete": return complete(q);
		case "express.ExpressSend/cancelOrder": return cancelOrder(q);
		case "person.PersonChatRecord/send": return chat(q);
		case "upload.FileUpload/uploadImage": return uploadImage(q);
		case "upload.FileUpload/uploadFile": return uploadFile(q);
		case "jumei_express/": return jumei(q);
		default: return reply(404, null, "unknown service " + sname + "/" + action);
		}
	}

	// ---- accounts

	Map<String, Object> login(Map<String, Object> q) {
		Map<String, Object> u = userByPhone(s(q, "user_name").replace(" ", "")), body = new LinkedHashMap<>();
		boolean ok = u != null && u.get("hash").equals(hash(s(q, "user_pwd"), (String) u.get("salt")));
		body.put("login_status", ok ? "success" : "fail");
		if (ok) {
			u.put("session", Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong()));
			body.put("session_id", u.get("session"));
			body.put("user_id", u.get("id"));
			body.put("user_nicheng", u.get("nickname"));
			bind(s(q, "channelId"), u.get("id"), s(q, "imei"), l(q, "status", 0) == 0);
		}
		Map<String, Object> r = reply(ok ? 200 : 401, body, ok ? "success" : "wrong account or password");
		r.put("time_stamp", now());
		return r;
	}

	Map<String, Object> commit(Map<String, Object> q) {
		Map<String, Object> u = users.get(l(q, "user_id", -1));
		if (u == null)
			return reply(404, null, "no such user");
		bind(s(q, "channel_id"), u.get("id"), s(q, "imei"), !"0".equals(s(q, "is_open")));
		return reply(200, "true", "success");
	}

	/** Whether the device under channel wants pushes; null for a device never seen. */
	public synchronized Boolean push(String channel) {
		Map<String, Object> d = devices.get(channel);
		return d == null ? null : (Boolean) d.get("push");
	}

	void bind(String channel, Object userId, String imei, boolean push) {
		String key = channel.isEmpty() ? imei : channel;
		if (key.isEmpty())
			return;
		Map<String, Object> d = devices.computeIfAbsent(key, k -> new LinkedHashMap<>());
		if (userId != null)
			d.put("user", userId);
		d.put("push", push);
	}

	Map<String, Object> updateUserInfo(Map<String, Object> q) {
		Map<String, Object> u = users.get(l(q, "userId", -1));
		if (u == null)
			return reply(404, null, "no such user");
		String name = s(q, "nickName").trim();
		if (name.isEmpty() || name.length() > 20)
			return reply(200, "false", "bad nickname");
		u.put("nickname", name);
		return reply(200, "true", "success");
	}

	Map<String, Object> logout(Map<String, Object> q) {
		Map<String, Object> u = users.get(l(q, "user_id", -1));
		if (u == null || u.get("session") == null)
			return reply(404, null, "用户未登录");
		u.remove("session");
		devices.values().removeIf(d -> u.get("id").equals(d.get("user")));
		return reply(200, "true", "success");
	}

	Map<String, Object> checkPhone(Map<String, Object> q) {
		String phone = s(q, "phone_no");
		if (!phone.matches("1\\d{10}"))
			return reply(400, null, "bad phone");
		return userByPhone(phone) != null ? reply(200, "true", "already regist") : reply(200, "false", "not regist");
	}

	Map<String, Object> verificationCode(Map<String, Object> q) {
		String phone = s(q, "phone_no");
		if (!phone.matches("1\\d{10}"))
			return reply(400, null, "bad phone");
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, new String[] { code, String.valueOf(System.currentTimeMillis()) });
		return reply(200, code, "success");
	}

	/** The code of the last SMS sent to phone, as its user reads it; null when none is pending. */
	public synchronized String sms(String phone) {
		String[] code = codes.get(phone);
		return code == null ? null : code[0];
	}

	Map<String, Object> register(Map<String, Object> q) {
		String phone = s(q, "user_name").replace(" ", ""), pass = s(q, "passport");
		boolean forget = "1".equals(s(q, "forget_password"));
		Map<String, Object> u = userByPhone(phone);
		String[] code = codes.get(phone);
		if (!phone.matches("1\\d{10}") || pass.isEmpty())
			return reply(400, null, "bad phone or password");
		if (code == null || System.currentTimeMillis() - Long.parseLong(code[1]) > 30 * 60 * 1000L)
			return reply(200, null, "no verification code");
		if (forget && u == null)
			return reply(200, null, "not regist");
		if (!forget && u != null)
			return reply(200, null, "already regist");
		if (u == null)
			u = addUser(nextUser++, phone, pass, "用户" + phone.substring(7));
		else
			u.put("hash", hash(pass, (String) u.get("salt")));
		codes.remove(phone);
		return reply(200, u.get("id"), "success");
	}

	Map<String, Object> addUser(long id, String phone, String md5, String nickname) {
		Map<String, Object> u = map("id", id, "phone", phone, "nickname", nickname, "salt", Long.toHexString(random.nextLong()));
		u.put("hash", hash(md5, (String) u.get("salt")));
		users.put(id, u);
		nextUser = Math.max(nextUser, id + 1);
		return u;
	}

	Map<String, Object> userByPhone(String phone) {
		for (Map<String, Object> u : users.values())
			if (u.get("phone").equals(phone))
				return u;
		return null;
	}

	Map<String, Object> invite(Map<String, Object> q) {
		Map<String, Object> d = obj(q.get("data"));
		Map<String, Object> c = couriers.containsKey(l(d, "courierId", -1)) ? couriers.get(l(d, "courierId", -1))
				: sites.containsKey(l(d, "courierId", -1)) ? sites.get(l(d, "courierId", -1)) : courierByMobile(s(d, "phoneNo"));
		if (c == null)
			return reply(404, null, "no such courier");
		if ("0".equals(s(c, "is_reg")))
			return reply(400, null, "already registered");
		String who = s(q, "user").isEmpty() ? s(d, "userId") : s(q, "user"), day = now().substring(0, 10);
		for (Map<String, Object> i : invitations)
			if (i.get("courier").equals(c.get("id")) && i.get("user").equals(who) && i.get("day").equals(day))
				return reply(400, null, "already invited today");
		invitations.add(map("courier", c.get("id"), "user", who, "day", day));
		return reply(200, "true", "success");
	}

	// ---- address book

	Map<String, Object> listContacts(Map<String, Object> q, int per, int page) {
		long uid = l(q, "user_id", -1);
		if (!users.containsKey(uid))
			return reply(404, null, "no such user");
		List<Map<String, Object>> mine = new ArrayList<>();
		for (Map<String, Object> c : contacts.values())
			if (c.get("loginid").equals(uid))
				mine.add(c);
		int from = Math.max(0, (page - 1) * Math.max(per, 1));
		return reply(200, mine.subList(Math.min(from, mine.size()), (int) Math.min((long) from + per, mine.size())), "success");
	}

	Map<String, Object> addContact(Map<String, Object> q) {
		long uid = l(q, "user_id", -1);
		Map<String, Object> d = obj(q.get("data")), c = contacts.get(l(d, "id", -1));
		boolean silent = q.containsKey("pr");
		if (!users.containsKey(uid))
			return reply(401, null, "请先登录");
		if (c != null && c.get("loginid").equals(uid)) {
			for (String k : new String[] { "name", "district", "detailaddress", "phone" })
				if (!s(d, k).isEmpty())
					c.put(k, s(d, k));
			return silent ? reply(200, c.get("id"), "updated") : reply(400, c, "updated");
		}
		if (l(d, "id", -1) != -1 && !silent)
			return reply(404, null, "联系人不存在");
		if (s(d, "district").isEmpty() && s(d, "detailaddress").isEmpty())
			return reply(422, null, "地址不能为空");
		// keys in name order, as the app's JSONUtils.toJSON writes a record it then looks for in its cache
		c = map("detailaddress", s(d, "detailaddress"), "district", s(d, "district"), "id", seq++, "loginid", uid,
				"name", s(d, "name"), "phone", s(d, "phone"));
		contacts.put((Long) c.get("id"), c);
		return reply(200, silent ? c.get("id") : c, "success");
	}

	Map<String, Object> removeContact(Map<String, Object> q) {
		long uid = l(q, "user_id", -1);
		if (!users.containsKey(uid))
			return reply(401, null, "请先登录");
		if (s(q, "id").isEmpty()) {
			contacts.values().removeIf(c -> c.get("loginid").equals(uid));
			return reply(200, "true", "success");
		}
		Map<String, Object> c = contacts.get(l(q, "id", -1));
		if (c == null || !c.get("loginid").equals(uid))
			return reply(404, null, "联系人不存在");
		contacts.remove(c.get("id"));
		return reply(200, "true", "success");
	}

	// ---- tracking

	Map<String, Object> track(Map<String, Object> q) throws IOException {
		String com = code(s(q, "com")), no = s(q, "express_no").trim();
		Map<String, Object> t = tracks.get(com + "|" + no);
		if (t == null)
			return reply(404, null, "no record");
		subscribe(keys(s(q, "user"), s(q, "channelId")), t, "", l(q, "status", 0) == 0);
		List<Map<String, Object>> data = new ArrayList<>();
		for (Object e : (List<?>) t.get("events"))
			data.add(0, map("dealDate", ((Map<?, ?>) e).get("time"), "des", ((Map<?, ?>) e).get("des")));
		Map<String, Object> last = data.get(0);
		String status = (String) t.get("status");
		return reply(200, enc(map("lastDealDate", last.get("dealDate"), "status", STATES.getOrDefault(status, status),
				"des", last.get("des"), "data", data)), "success");
	}

	List<String> keys(String user, String channel) {
		List<String> k = new ArrayList<>();
		if (!user.isEmpty())
			k.add("u" + user);
		if (!channel.isEmpty() && !channel.equals("null"))
			k.add("c" + channel);
		return k;
	}

	void subscribe(List<String> keys, Map<String, Object> t, String channel, boolean push) {
		for (String k : keys) {
			Map<String, Object> sub = subs.computeIfAbsent(k, x -> new LinkedHashMap<>())
					.computeIfAbsent(t.get("com") + "|" + t.get("no"), x -> map("track", t, "fromChannel", channel));
			if (!channel.isEmpty())
				sub.put("fromChannel", channel);
			sub.put("push", push);
		}
	}

	Map<String, Object> subscriptions(Map<String, Object> q) {
		List<String> keys = keys(s(q, "user_id"), s(q, "channel_id"));
		if (keys.isEmpty())
			return reply(400, null, "no user or device");
		Map<String, Map<String, Object>> all = new LinkedHashMap<>();
		for (String k : keys)
			for (Map.Entry<String, Map<String, Object>> e : subs.getOrDefault(k, Map.of()).entrySet())
				all.putIfAbsent(e.getKey(), e.getValue());
		List<Map<String, Object>> result = new ArrayList<>();
		for (Map<String, Object> sub : all.values()) {
			Map<?, ?> t = (Map<?, ?>) sub.get("track");
			Map<String, Object> r = trackLine(t);
			r.put("fromChannel", sub.get("fromChannel"));
			result.add(r);
		}
		return reply(200, map("result", result), "success");
	}

	Map<String, Object> trackLine(Map<?, ?> t) {
		List<?> ev = (List<?>) t.get("events");
		Map<?, ?> last = (Map<?, ?>) ev.get(ev.size() - 1);
		return map("deliverNo", t.get("no"), "deliverCode", t.get("com"), "status", t.get("status"), "time", last.get("time"),
				"note", last.get("des"));
	}

	Map<String, Object> cancelAttention(Map<String, Object> q) {
		String key = code(s(q, "com")) + "|" + s(q, "express_no").trim();
		boolean removed = false;
		for (String k : keys(s(q, "user"), s(q, "channelId")))
			removed |= subs.getOrDefault(k, new HashMap<>()).remove(key) != null;
		return removed ? reply(200, "true", "success") : reply(404, null, "not subscribed");
	}

	Map<String, Object> updateForPush(Map<String, Object> q) {
		boolean push = l(q, "status", 0) == 0;
		bind(s(q, "channelId"), s(q, "user").isEmpty() ? null : l(q, "user", -1), s(q, "imei"), push);
		for (String k : keys(s(q, "user"), s(q, "channelId")))
			for (Map<String, Object> sub : subs.getOrDefault(k, Map.of()).values())
				sub.put("push", push);
		return reply(200, "true", "success");
	}

	Map<String, Object> suggest(Map<String, Object> q) throws IOException {
		String prefix = s(q, "expressNo").trim();
		long size = l(q, "pageSize", 10);
		List<Map<String, Object>> result = new ArrayList<>();
		for (Map<String, Object> t : tracks.values())
			if (!prefix.isEmpty() && ((String) t.get("no")).startsWith(prefix) && result.size() < size)
				result.add(map("express_no", t.get("no"), "com", t.get("com"), "status", t.get("status")));
		return reply(200, enc(map("result", result)), "success");
	}

	Map<String, Object> newTrack(String com, String no, String status, String time, String des) {
		Map<String, Object> t = map("com", com, "no", no, "status", status, "events", new ArrayList<>());
		tracks.put(com + "|" + no, t);
		event(t, time, des);
		return t;
	}

	@SuppressWarnings("unchecked")
	void event(Map<String, Object> t, String time, String des) {
		((List<Object>) t.get("events")).add(map("time", time, "des", des));
	}

	// ---- couriers and outlets

	Map<String, Object> nearby(Map<String, Object> q, Collection<Map<String, Object>> from, String key, boolean encode)
			throws IOException {
		double[] at = point(q);
		long uid = l(q, "uid", -1);
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> w : from) {
			double d = at == null ? Double.POSITIVE_INFINITY : distance(at, w);
			if (d <= RANGE)
				list.add(view(w, uid, d, false));
		}
		list.sort((a, b) -> Long.compare((Long) a.get("distance"), (Long) b.get("distance")));
		Map<String, Object> body = map(key, list, "location", at == null ? map() : map("lat", at[0], "lng", at[1]));
		return reply(200, encode ? enc(body) : body, "success");
	}

	Map<String, Object> view(Map<String, Object> w, long uid, double dist, boolean camel) {
		boolean courier = w.containsKey("site");
		Map<String, Object> site = courier ? sites.get(w.get("site")) : w;
		long taken = orders.values().stream().filter(o -> o.get("courierId").equals(w.get("id"))).count();
		Map<String, Object> v = map("id", w.get("id"), "name", w.get("name"), "brand", w.get("brand"), "mobile", w.get("mobile"),
				camel ? "shopName" : "shop_name", site == null ? "" : site.get("shop_name"), "address", w.get("address"),
				camel ? "coordAddress" : "coord_address", w.get("address"), "lat", w.get("lat"), "lng", w.get("lng"),
				"distance", Math.round(dist), "type", courier ? "cm" : "wd", camel ? "isReg" : "is_reg", w.get("is_reg"),
				"introduce", w.get("introduce"), "scope", w.get("scope"), "receiveCount", taken,
				camel ? "serviceTimes" : "service_times", services(w), "score", camel ? (Object) Math.round(score(w)) : score(w),
				camel ? "supportExpress" : "support_express", "0".equals(w.get("is_reg")) ? "1" : "0", "index_shop_id", site == null ? "" : site.get("id"),
				"home_shop_id", site == null ? "" : site.get("id"), "nohome_shop_id", "", "weight", "", "create_at", w.get("create_at"),
				"favorite_id", favourites.contains(uid + "|" + w.get("id")) ? uid + "_" + w.get("id") : "");
		if (!camel)
			v.put("collection_num", favourites.contains(uid + "|" + w.get("id")) ? 1 : 0);
		if (((String) w.get("introduce")).isEmpty())
			v.remove("introduce");
		return v;
	}

	double score(Map<String, Object> w) {
		if (!w.containsKey("site")) {
			double sum = 0;
			int n = 0;
			for (Map<String, Object> c : couriers.values())
				if (c.get("site").equals(w.get("id"))) {
					sum += score(c);
					n++;
				}
			return n == 0 ? 5 : Math.round(sum / n * 10) / 10.0;
		}
		double sum = (Double) w.get("score") * (Long) w.get("ratings");
		long n = (Long) w.get("ratings");
		for (Map<String, Object> c : comments)
			if (c.get("courier").equals(w.get("id"))) {
				sum += (Long) c.get("star");
				n++;
			}
		return n == 0 ? 5 : Math.round(sum / n * 10) / 10.0;
	}

	long services(Map<String, Object> w) {
		long done = orders.values().stream().filter(o -> o.get("courierId").equals(w.get("id")) && o.get("orderStatus").equals(3L))
				.count();
		return (Long) w.getOrDefault("service_times", 0L) + done;
	}

	/** The query's own coordinates, else the seeded place that its address names last (the most specific); null for none. */
	double[] point(Map<String, Object> q) {
		double lat = d(q, "lat"), lng = d(q, "lng");
		if (Math.abs(lat) <= 90 && Math.abs(lng) <= 180 && !(lat == -1 && lng == -1) && !(lat == 0 && lng == 0))
			return new double[] { lat, lng };
		String address = s(q, "address");
		Map<String, Object> best = null;
		int end = 0, len = 0;
		for (Map<String, Object> p : places) {
			String name = (String) p.get("name");
			int i = address.indexOf(name), at = i + name.length();
			if (i >= 0 && (at > end || at == end && name.length() > len)) {
				best = p;
				end = at;
				len = name.length();
			}
		}
		return best == null ? null : new double[] { (Double) best.get("lat"), (Double) best.get("lng") };
	}

	static double distance(double[] at, Map<String, Object> w) {
		double la1 = Math.toRadians(at[0]), la2 = Math.toRadians((Double) w.get("lat"));
		double dla = la2 - la1, dlo = Math.toRadians((Double) w.get("lng") - at[1]);
		double h = Math.pow(Math.sin(dla / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dlo / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	Map<String, Object> courierByMobile(String mobile) {
		for (Map<String, Object> c : couriers.values())
			if (!mobile.isEmpty() && c.get("mobile").equals(mobile))
				return c;
		return null;
	}

	// ---- favourites and comments

	Map<String, Object> favourite(Map<String, Object> q, long courier, boolean add) {
		long uid = l(q, "userId", -1);
		if (!users.containsKey(uid))
			return reply(401, null, "请先登录");
		if (!couriers.containsKey(courier))
			return reply(404, null, "no such courier");
		if (add)
			favourites.add(uid + "|" + courier);
		else
			favourites.remove(uid + "|" + courier);
		return reply(200, "true", "success");
	}

	Map<String, Object> myCouriers(Map<String, Object> q) {
		long uid = l(q, "userId", -1);
		if (!users.containsKey(uid))
			return reply(401, new ArrayList<>(), "请先登录");
		double[] at = { d(q, "lat"), d(q, "lng") };
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> c : couriers.values()) {
			boolean fav = favourites.contains(uid + "|" + c.get("id"));
			boolean sent = orders.values().stream().anyMatch(o -> o.get("userId").equals(uid) && o.get("courierId").equals(c.get("id")));
			if (!fav && !sent)
				continue;
			Map<String, Object> v = view(c, uid, Double.isNaN(at[0]) || Double.isNaN(at[1]) ? 0 : distance(at, c), true);
			v.put("ftype", fav ? (sent ? 3 : 1) : 2);
			list.add(v);
		}
		list.sort((a, b) -> Long.compare((Long) a.get("distance"), (Long) b.get("distance")));
		return reply(200, list, "success");
	}

	Map<String, Object> favouriteByHand(Map<String, Object> q) {
		long uid = l(q, "userId", -1);
		if (!users.containsKey(uid))
			return reply(401, null, "请先登录");
		Map<String, Object> c = courierByMobile(s(q, "mobile").trim());
		if (c == null)
			return reply(200, "false", "courier does not exist");
		favourites.add(uid + "|" + c.get("id"));
		return reply(200, "true", "success");
	}

	Map<String, Object> queryComment(Map<String, Object> q) throws IOException {
		Map<String, Object> c = couriers.get(l(q, "wangDianInfoId", -1));
		if (c == null)
			c = courierByMobile(s(q, "mobile"));
		if (c == null)
			return reply(404, null, "no such courier");
		long size = l(q, "pageSize", 100);
		List<Map<String, Object>> result = new ArrayList<>();
		for (int i = comments.size() - 1; i >= 0 && result.size() < size; i--) {
			Map<String, Object> m = comments.get(i);
			if (m.get("courier").equals(c.get("id")))
				result.add(map("content", m.get("content"), "time", m.get("time"), "username", m.get("username"), "star", m.get("star")));
		}
		return reply(200, enc(map("result", result)), "success");
	}

	Map<String, Object> saveComment(Map<String, Object> q) {
		Map<String, Object> c = couriers.get(l(q, "wangDianInfoId", -1)), u = users.get(l(q, "userId", -1));
		long star = l(q, "star", 0);
		String content = s(q, "content").trim();
		if (c == null)
			return reply(404, null, "no such courier");
		if (u == null)
			return reply(401, null, "请先登录");
		if (star < 1 || star > 5 || content.isEmpty() || content.length() > 200)
			return reply(400, null, "bad star or content");
		comments.add(map("courier", c.get("id"), "username", u.get("nickname"), "star", star, "time", now(), "content", content));
		return reply(200, "true", "success");
	}

	/** A brand's comments and votes, or one of its shops' (shopId; none or 0: the brand's), the comments fifty a page. */
	Map<String, Object> brandComments(Map<String, Object> q) throws IOException {
		String com = code(s(q, "code")) + "|" + l(q, "shopId", 0), user = s(q, "userId");
		long good = votes.entrySet().stream().filter(e -> e.getKey().startsWith(com + "|") && e.getValue().equals("good")).count();
		long bad = votes.entrySet().stream().filter(e -> e.getKey().startsWith(com + "|") && e.getValue().equals("bad")).count();
		List<Map<String, Object>> result = new ArrayList<>();
		for (int i = brandTexts.size() - 1; i >= 0; i--)
			if (brandTexts.get(i).get("code").equals(com))
				result.add(map("content", brandTexts.get(i).get("content"), "createDate", brandTexts.get(i).get("createDate")));
		int from = (int) Math.min(result.size(), Math.max(0, l(q, "page", 1) - 1) * 50);
		return reply(200, enc(map("text_count", result.size(), "good_count", good, "bad_count", bad,
				"can_text", String.valueOf(!user.isEmpty() && !textedToday(com, user)),
				"is_good", String.valueOf(votes.containsKey(com + "|" + user + "|good")),
				"is_bad", String.valueOf(votes.containsKey(com + "|" + user + "|bad")),
				"result", result.subList(from, Math.min(from + 50, result.size())))), "success");
	}

	boolean textedToday(String com, String user) {
		String day = now().substring(0, 10);
		return brandTexts.stream().anyMatch(t -> t.get("code").equals(com) && t.get("user").equals(user)
				&& ((String) t.get("createDate")).startsWith(day));
	}

	Map<String, Object> saveBrandComment(Map<String, Object> q) {
		String com = code(s(q, "code")) + "|" + l(q, "shopId", 0), user = s(q, "userId"), what = s(q, "dosome"),
				key = com + "|" + user + "|" + what.substring(what.indexOf('_') + 1);
		if (user.isEmpty() || s(q, "code").isEmpty())
			return reply(401, null, "请先登录");
		switch (what) {
		case "add_text":
			String content = s(q, "content").trim();
			if (content.isEmpty() || textedToday(com, user))
				return reply(400, null, "一天只能评论一次");
			brandTexts.add(map("code", com, "user", user, "expressNo", s(q, "expressNo"), "content", content, "createDate", now()));
			break;
		case "add_good":
		case "add_bad":
			votes.put(key, what.substring(4));
			break;
		case "cancel_good":
		case "cancel_bad":
			votes.remove(key);
			break;
		default:
			return reply(400, null, "unknown dosome");
		}
		return reply(200, "true", "success");
	}

	Map<String, Object> shortUrl(Map<String, Object> q, String host) {
		String url = s(q, "longUrl");
		if (url.isEmpty())
			return reply(400, null, "no url");
		String code = null;
		for (Map.Entry<String, String> e : shortUrls.entrySet())
			if (e.getValue().equals(url))
				code = e.getKey();
		if (code == null)
			shortUrls.put(code = Long.toString(shortUrls.size() + 1000, 36), url);
		return reply(200, "http://" + (host == null ? "203.0.113.10" : host) + "/s/" + code, "success");
	}

	// ---- parcel-send orders

	Map<String, Object> createOrder(Map<String, Object> q) {
		Map<String, Object> d = obj(q.get("send"));
		long uid = l(q, "user_id", -1);
		Map<String, Object> c = taker(l(d, "courierId", -1));
		if (!users.containsKey(uid))
			return reply(401, null, "请先登录");
		if (cancels.getOrDefault(uid + "|" + now().substring(0, 10), 0) >= 2)
			return reply(403, null, "Cancel too much");
		if (c == null || !"0".equals(s(c, "is_reg")))
			return reply(404, null, "快递员不存在");
		double w = d(d, "weight");
		if (!(w > 0 && w < 100))
			return reply(400, null, "重量有误");
		for (String k : new String[] { "sendUsername", "sendMobile", "sendDistrict", "sendDetailAddr", "receiveUsername",
				"receiveMobile", "receiveDistrict", "receiveDetailAddr" })
			if (s(d, k).trim().isEmpty())
				return reply(400, null, "寄件信息不完整");
		Map<String, Object> o = map("id", seq++, "userId", uid, "courierId", c.get("id"), "brand", c.get("brand"),
				"orderStatus", 1L, "expressNo", "", "createTime", System.currentTimeMillis(), "postName", s(d, "postName"),
				"weight", s(d, "weight"), "remark", s(d, "remark"));
		for (String k : new String[] { "sendUsername", "sendMobile", "sendDistrict", "sendDetailAddr", "receiveUsername",
				"receiveMobile", "receiveDistrict", "receiveDetailAddr" })
			o.put(k, s(d, k).trim());
		orders.put((Long) o.get("id"), o);
		return reply(200, o.get("id"), "SUCCESS");
	}

	Map<String, Object> orderView(Map<String, Object> o) {
		Map<String, Object> v = new LinkedHashMap<>(o), c = taker(o.get("courierId"));
		String[] com = companies.get(c.get("brand"));
		v.put("courierName", c.get("name"));
		v.put("courierCom", com == null ? c.get("brand") : com[3]);
		v.put("courierOrders", services(c));
		return v;
	}

	/** Who takes an order: a courier, or an outlet (sent by its id as courierId). */
	Map<String, Object> taker(Object id) {
		return couriers.containsKey(id) ? couriers.get(id) : sites.get(id);
	}

	Map<String, Object> order(Map<String, Object> q, String key) {
		Map<String, Object> o = orders.get(l(q, key, -1));
		return o != null && o.get("userId").equals(l(q, "user_id", -2)) ? o : null;
	}

	Map<String, Object> orderList(Map<String, Object> q) {
		long uid = l(q, "user_id", -1);
		if (!users.containsKey(uid))
			return reply(401, null, "请先登录");
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> o : orders.values())
			if (o.get("userId").equals(uid))
				list.add(0, orderView(o));
		return reply(200, list, "success");
	}

	/** The stand-in courier takes an order up when hurried: a waiting order (1) becomes 2. */
	Map<String, Object> press(Map<String, Object> q) {
		Map<String, Object> o = order(q, "oid");
		if (o == null)
			return reply(404, null, "no such order");
		long st = (Long) o.get("orderStatus");
		if (st != 1 && st != 2)
			return reply(400, null, "order closed");
		o.put("presses", (Long) o.getOrDefault("presses", 0L) + 1);
		o.put("orderStatus", 2L);
		return reply(200, "true", "success");
	}

	Map<String, Object> complete(Map<String, Object> q) {
		Map<String, Object> o = order(q, "orderId");
		String no = s(q, "expressNo").trim();
		if (o == null)
			return reply(404, null, "no such order");
		long st = (Long) o.get("orderStatus");
		if (st == 1)
			return reply(400, null, "STSTUS Backward");
		if (st != 2)
			return reply(400, null, "STSTUS Advance");
		if (!no.matches("[A-Za-z0-9]{6,30}"))
			return reply(400, null, "运单号有误");
		o.put("orderStatus", 3L);
		o.put("expressNo", no);
		Map<String, Object> c = taker(o.get("courierId")), t = tracks.get(c.get("brand") + "|" + no);
		if (t == null)
			t = newTrack((String) c.get("brand"), no, "已揽件", now(), "快递员 " + c.get("name") + " 已揽件");
		subscribe(keys(s(q, "user_id"), ""), t, "", true);
		return reply(200, "true", "SUCCESS");
	}

	Map<String, Object> cancelOrder(Map<String, Object> q) {
		Map<String, Object> o = order(q, "orderId");
		if (o == null)
			return reply(404, null, "no such order");
		String key = o.get("userId") + "|" + now().substring(0, 10);
		long st = (Long) o.get("orderStatus");
		if (st != 1 && st != 2)
			return reply(400, null, "order closed");
		if (cancels.getOrDefault(key, 0) >= 2)
			return reply(403, null, "Cancel too much");
		o.put("orderStatus", 5L);
		cancels.merge(key, 1, Integer::sum);
		return reply(200, "true", "SUCCESS");
	}

	// ---- chat and uploads

	Map<String, Object> chat(Map<String, Object> q) {
		Map<String, Object> d = obj(q.get("data"));
		if (!users.containsKey(l(q, "user", -1)))
			return reply(401, null, "请先登录");
		String type = s(d, "msgType");
		boolean ok = type.equals("t") ? !s(d, "msgContent").trim().isEmpty() : type.equals("v") && files.containsKey(s(d, "mediaId"));
		if (!ok)
			return reply(200, -1, "bad message");
		Map<String, Object> m = new LinkedHashMap<>(d);
		m.put("id", seq++);
		m.put("fromUserId", l(q, "user", -1));
		m.put("createTime", l(d, "createTime", System.currentTimeMillis()));
		m.remove("notified");
		chats.put((Long) m.get("id"), m);
		return reply(200, m.get("id"), "success");
	}

	Map<String, Object> uploadImage(Map<String, Object> q) {
		long uid = l(q, "userId", -1);
		if (!users.containsKey(uid))
			return reply(401, null, "请先登录");
		byte[] image = b64(s(q, "image"));
		if (image.length < 3 || (image[0] & 0xff) != 0xff || (image[1] & 0xff) != 0xd8)
			return reply(400, null, "not a jpeg");
		avatars.put(uid, image);
		return reply(200, "/upload/image/touxiang/user_" + uid + ".jpg", "success");
	}

	Map<String, Object> uploadFile(Map<String, Object> q) {
		if (!users.containsKey(l(q, "userId", -1)) && !couriers.containsKey(l(q, "userId", -1)))
			return reply(401, null, "请先登录");
		byte[] data = b64(s(q, "compressFile"));
		if (data.length == 0)
			return reply(400, null, "empty file");
		String id = String.valueOf(seq++);
		files.put(id, data);
		return reply(200, id, "success");
	}

	// ---- shop orders

	Map<String, Object> importOrders(Map<String, Object> q, String channel) throws IOException {
		List<?> ary = (List<?>) parse(unzip(s(q, "zary")));
		List<String> keys = keys(s(q, "user"), s(q, "channelId"));
		List<Map<String, Object>> result = new ArrayList<>();
		for (Object e : ary) {
			Map<String, Object> o = obj(e);
			String no = s(o, "express_no").trim(), com = code(s(o, "com").trim());
			if (!no.matches("[A-Za-z0-9]+"))
				continue;
			Map<String, Object> t = find(com, no);
			if (t == null) {
				String at = s(o, "buy_at").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d") ? s(o, "buy_at") : now();
				if (com.isEmpty())
					continue;
				t = newTrack(com, no, "已发货", at, "商家已发货，等待快递揽收");
			}
			subscribe(keys, t, channel, l(q, "status", 0) == 0);
			Map<String, Object> r = trackLine(t);
			r.put("title", s(o, "title").replace('/', '／'));
			result.add(r);
		}
		return reply(200, result, "success");
	}

	Map<String, Object> find(String com, String no) {
		for (Map<String, Object> t : tracks.values())
			if (t.get("no").equals(no) && (com.isEmpty() || t.get("com").equals(com)))
				return t;
		return null;
	}

	/** Reads the waybills of a Jumei order list page: each order names 快递公司：… and 运单号：… */
	Map<String, Object> jumei(Map<String, Object> q) {
		String html;
		try {
			html = unzip(s(q, "zr"));
		} catch (Exception e) {
			return map("code", "404", "data", new ArrayList<>());
		}
		if (s(q, "u").isEmpty() || !html.contains("订单"))
			return map("code", "403", "data", new ArrayList<>());
		String text = html.replaceAll("<[^>]*>", " ").replace("&nbsp;", " ");
		Matcher m = Pattern.compile("(?:快递公司|物流公司)[:：]\\s*(\\S+?)\\s*(?:运单号|快递单号|物流单号)[:：]\\s*([A-Za-z0-9]{6,30})").matcher(text);
		List<Map<String, Object>> data = new ArrayList<>();
		while (m.find()) {
			String com = code(m.group(1)), no = m.group(2);
			Map<String, Object> t = find(com, no);
			if (t == null)
				t = newTrack(com, no, "已发货", now(), "商家已发货，等待快递揽收");
			subscribe(keys(s(q, "u"), ""), t, "jumei", true);
			Map<String, Object> r = trackLine(t);
			r.remove("time");
			data.add(r);
		}
		return map("code", "0", "data", data);
	}

	// ---- XML requests

	Map<String, Object> xml(String text) {
		if (!text.contains("<service_name>") && text.contains("&lt;service_name&gt;"))
			text = unescape(text);
		String service = tag(text, "service_name");
		Map<String, Object> body = new LinkedHashMap<>();
		String status = "200", errmsg = "success";
		switch (service) {
		case "news.getlist": {
			long page = Math.max(1, lp(tag(text, "page"), 1)), number = Math.max(1, lp(tag(text, "number"), 10));
			boolean detail = !"false".equals(tag(text, "detail"));
			List<Map<String, Object>> result = new ArrayList<>();
			for (long i = (page - 1) * number; i < Math.min(page * number, news.size()); i++) {
				Map<String, Object> n = new LinkedHashMap<>(news.get((int) i));
				if (!detail)
					n.remove("description");
				result.add(n);
			}
			body = map("page", page, "max_page", (news.size() + number - 1) / number, "total", news.size(), "result", result);
			break;
		}
		case "liuyan.add": {
			String phone = tag(text, "rec_phone"), addr = tag(text, "addr_detail");
			if (!phone.matches("\\d{11}") || addr.trim().isEmpty()) {
				status = "400";
				errmsg = "联系电话或地址有误";
				break;
			}
			Map<String, Object> m = map("id", seq++, "user_id", tag(text, "user_id"), "content", tag(text, "content"),
					"brand", tag(text, "brand"), "exp_no", tag(text, "exp_no"), "rec_phone", phone, "addr_detail", addr,
					"shop_id", tag(text, "shop_id"), "excep_id", tag(text, "excep_id"), "time", now());
			messages.add(m);
			body = map("result", map("id", m.get("id"), "time", m.get("time")));
			break;
		}
		case "user.favorites.account": {
			Map<String, Object> c = courierByMobile(tag(text, "account_phone"));
			if (c == null) {
				status = "404";
				errmsg = "courier does not exist";
				break;
			}
			Map<String, Object> site = sites.get(c.get("site"));
			body = map("result", map("account_phone", c.get("mobile"), "realname", c.get("name"), "express", c.get("brand"),
					"index_shop_name", site == null ? "" : site.get("shop_name"), "id", c.get("id")));
			break;
		}
		case "shop.info": {
			long id = lp(tag(text, "shop"), -1);
			Map<String, Object> site = sites.get(id);
			if (site == null && couriers.containsKey(id))
				site = sites.get(couriers.get(id).get("site"));
			if (site == null) {
				status = "404";
				errmsg = "no such shop";
				break;
			}
			body = map("result", map("index_shop_name", site.get("shop_name"), "customer_service_phone", site.get("mobile"),
					"address_detail", site.get("address")));
			break;
		}
		default:
			status = "404";
			errmsg = "unknown service " + service;
		}
		return map("response", map("header", map("service_name", service, "status", status, "errmsg", errmsg), "body", body));
	}

	static String tag(String xml, String name) {
		Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
		return m.find() ? unescape(m.group(1)).trim() : "";
	}

	static String unescape(String s) {
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&#39;", "'").replace("&amp;", "&");
	}

	// ---- seed

	void seed() throws IOException {
		InputStream in = Backend.class.getResourceAsStream("seed.txt");
		if (in == null)
			in = new FileInputStream(System.getProperty("backend.seed", "stubs/server/stub/server/seed.txt"));
		String text;
		try (InputStream is = in) {
			text = new String(is.readAllBytes(), StandardCharsets.UTF_8);
		}
		for (String line : text.split("\r?\n")) {
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			String[] f = line.split("\\|", -1);
			switch (f[0]) {
			case "version":
				version = f[1];
				break;
			case "company":
				companies.put(f[1], f);
				break;
			case "place":
				places.add(map("name", f[1], "lat", Double.valueOf(f[2]), "lng", Double.valueOf(f[3])));
				break;
			case "site":
				sites.put(Long.valueOf(f[1]), map("id", Long.valueOf(f[1]), "brand", f[2], "name", f[3], "shop_name", f[3],
						"mobile", f[4], "is_reg", f[5], "address", f[6], "lat", Double.valueOf(f[7]), "lng", Double.valueOf(f[8]),
						"introduce", "", "scope", "", "create_at", ""));
				break;
			case "courier":
				couriers.put(Long.valueOf(f[1]), map("id", Long.valueOf(f[1]), "brand", f[2], "name", f[3], "mobile", f[4],
						"site", Long.valueOf(f[5]), "is_reg", f[6], "address", f[7], "lat", Double.valueOf(f[8]),
						"lng", Double.valueOf(f[9]), "score", Double.valueOf(f[10]), "ratings", Long.valueOf(f[11]),
						"service_times", Long.valueOf(f[12]), "introduce", f[13], "scope", f[14], "create_at", ""));
				break;
			case "user":
				addUser(Long.parseLong(f[1]), f[2], f[3], f[4]);
				break;
			case "comment": {
				Map<String, Object> u = userByPhone(f[2]);
				comments.add(map("courier", Long.valueOf(f[1]), "username", u != null ? u.get("nickname") : f[2].substring(0, 3)
						+ "****" + f[2].substring(7), "star", Long.valueOf(f[3]), "time", f[4], "content", f[5]));
				break;
			}
			case "track":
				tracks.put(f[1] + "|" + f[2], map("com", f[1], "no", f[2], "status", f[3], "events", new ArrayList<>()));
				break;
			case "event":
				event(tracks.get(f[1] + "|" + f[2]), f[3], f[4]);
				break;
			case "news":
				news.add(map("time", f[1], "title", f[2], "description", f[3], "url", f[4]));
				break;
			default:
				throw new IOException("bad seed line: " + line);
			}
		}
	}

	// ---- helpers

	/** A company as the app may name it (short code, pinyin or name) to its short code. */
	String code(String com) {
		for (String[] c : companies.values())
			if (c[1].equals(com) || c[2].equalsIgnoreCase(com) || c[3].equals(com))
				return c[1];
		for (String[] c : companies.values())
			if (com.length() >= 2 && (c[3].contains(com) || com.contains(c[3])))
				return c[1];
		return com;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String hash(String md5, String salt) {
		try {
			byte[] h = MessageDigest.getInstance("SHA-256").digest((salt + md5.toLowerCase()).getBytes(StandardCharsets.UTF_8));
			StringBuilder b = new StringBuilder();
			for (byte x : h)
				b.append(String.format("%02x", x));
			return b.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Base64 as one text, padded only at its end; anything else gives no bytes. */
	static byte[] b64(String s) {
		try {
			return Base64.getDecoder().decode(s.replaceAll("\\s", ""));
		} catch (IllegalArgumentException e) {
			return new byte[0];
		}
	}

	/** Undoes ZipUtil.compress: Base64 of gzip of the UTF-8 text. */
	static String unzip(String s) throws IOException {
		try (InputStream is = new GZIPInputStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode(s)))) {
			return new String(is.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	static String enc(Object body) throws IOException {
		return URLEncoder.encode(json(body), "UTF-8");
	}

	static Map<String, Object> reply(int status, Object body, String errmsg) {
		return map("status", status, "body", body, "errmsg", errmsg);
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> obj(Object v) {
		if (v instanceof Map)
			return (Map<String, Object>) v;
		if (v instanceof String && ((String) v).trim().startsWith("{"))
			return obj(parse((String) v));
		return new LinkedHashMap<>();
	}

	static String s(Map<String, Object> m, String k) {
		Object v = m.get(k);
		if (v == null)
			return "";
		if (v instanceof Double && (Double) v == Math.rint((Double) v) && !((Double) v).isInfinite())
			return String.valueOf(((Double) v).longValue());
		return v.toString();
	}

	static long l(Map<String, Object> m, String k, long def) {
		return lp(s(m, k), def);
	}

	static long lp(String v, long def) {
		try {
			return Long.parseLong(v.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	static double d(Map<String, Object> m, String k) {
		try {
			return Double.parseDouble(s(m, k).trim());
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	/** JSON text read by org.json into plain values: objects LinkedHashMaps, arrays Lists. */
	static Object parse(String text) {
		try {
			return plain(new JSONTokener(text).nextValue());
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	static Object plain(Object v) throws JSONException {
		if (v instanceof JSONObject) {
			Map<String, Object> m = new LinkedHashMap<>();
			for (Iterator<String> k = ((JSONObject) v).keys(); k.hasNext();) {
				String key = k.next();
				m.put(key, plain(((JSONObject) v).get(key)));
			}
			return m;
		}
		if (v instanceof JSONArray) {
			List<Object> a = new ArrayList<>();
			for (int i = 0; i < ((JSONArray) v).length(); i++)
				a.add(plain(((JSONArray) v).get(i)));
			return a;
		}
		return JSONObject.NULL.equals(v) ? null : v;
	}

	/** Plain values as JSON text, quoted and numbered by org.json; maps keep their key order, which JSONObject off Android does not. */
	static String json(Object v) {
		StringJoiner j;
		if (v instanceof Map) {
			j = new StringJoiner(",", "{", "}");
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet())
				j.add(JSONObject.quote(String.valueOf(e.getKey())) + ":" + json(e.getValue()));
		} else if (v instanceof Collection) {
			j = new StringJoiner(",", "[", "]");
			for (Object o : (Collection<?>) v)
				j.add(json(o));
		} else if (v instanceof Number) {
			try {
				return JSONObject.numberToString((Number) v);
			} catch (JSONException e) {
				throw new IllegalArgumentException(e);
			}
		} else {
			return v == null || v instanceof Boolean ? String.valueOf(v) : JSONObject.quote(v.toString());
		}
		return j.toString();
	}
}

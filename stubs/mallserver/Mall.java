/*
 * Stand-in for the mall server the app talks to (not the real server): state and actions. The state is
 * the seed stubs/mall-data.json (a JsonObject of arrays) changed in place by the calls; sessions, SMS
 * codes and uploaded images live beside it. Every method runs under the server's lock on this object.
 */
package mallserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Mall {
	static final int PAGE = 10;
	static final long DAY = 86400;

	/** One request: query and form fields merged, the session id sent, the Set-Cookie to answer. */
	static class Req {
		final Map<String, String> p = new HashMap<String, String>();
		final Map<String, byte[]> files = new HashMap<String, byte[]>();
		final Map<String, String> fileNames = new HashMap<String, String>();
		String sid;
		String setCookie;
	}

	/** userId: logged-in user; partnerId: logged-in merchant account; mobile: phone a code was sent to; verified: phone whose code was checked. */
	static class Session {
		String userId, partnerId, mobile, verified;
	}

	final String base;
	JsonObject st;
	final Map<String, Session> sessions = new HashMap<String, Session>();
	final Map<String, String> codes = new HashMap<String, String>();
	final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private final SecureRandom rnd = new SecureRandom();

	Mall(String base) {
		this.base = base;
	}

	void load(File seed) {
		try (Reader in = new InputStreamReader(new FileInputStream(seed), "UTF-8")) {
			st = new JsonParser().parse(in).getAsJsonObject();
		} catch (IOException e) {
			throw new RuntimeException("cannot read " + seed.getAbsolutePath(), e);
		}
		fixTimes(st, System.currentTimeMillis() / 1000);
		sessions.clear();
		codes.clear();
		uploads.clear();
	}

	/** Seed times written "now-N" / "now+N" become Unix seconds. */
	private static void fixTimes(JsonElement e, long now) {
		if (e.isJsonArray()) {
			for (JsonElement x : e.getAsJsonArray()) {
				fixTimes(x, now);
			}
		} else if (e.isJsonObject()) {
			for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
				JsonElement v = en.getValue();
				if (v.isJsonPrimitive() && v.getAsString().matches("now([+-]\\d+)?")) {
					String off = v.getAsString().substring(3).replace("+", "");
					en.setValue(new JsonPrimitive(String.valueOf(now + (off.isEmpty() ? 0 : Long.parseLong(off)))));
				} else {
					fixTimes(v, now);
				}
			}
		}
	}

	/** The answer to an action, or null for an unknown one (404). */
	JsonObject handle(String a, Req r) {
		switch (a) {
		// account
		case "User/login": return login(r);
		case "Partner/login": return partnerLogin(r);
		case "Partner/logout": return partnerLogout(r);
		case "User/logout": return logout(r);
		case "User/isLogin": {
			JsonObject u = user(r);
			return u == null ? fail(0, "未登录", null) : ok(userInfo(u));
		}
		case "User/checkQq": return checkOpenId("qqopenid", p(r, "qq"));
		case "User/checkWeixin": return checkOpenId("weixin", p(r, "weixin"));
		case "User/fastLoginQq": return fastLoginOpenId(r, "qqopenid", p(r, "qq"));
		case "User/fastLoginWeixin": return fastLoginOpenId(r, "weixin", p(r, "weixin"));
		case "User/fastOrderCode": return fastOrderCode(r);
		case "User/fastLogin": return fastLogin(r);
		case "User/fastOrder": return fastOrder(r);
		case "User/registerMobile": return registerMobile(r);
		case "User/registerQq": return registerOpenId(r, "qqopenid", p(r, "qq"));
		case "User/registerWeixin": return registerOpenId(r, "weixin", p(r, "weixin"));
		case "User/sendModPwdVerifyCode": return modPwdCode(r);
		case "User/modPwd": return modPwd(r);
		case "User/userMoney": {
			JsonObject u = user(r);
			return u == null ? fail(0, "请先登录", null) : ok(userInfo(u));
		}
		case "User/addQq": return bindOpenId(r, "qqopenid", p(r, "qq"));
		case "User/addWeixin": return bindOpenId(r, "weixin", p(r, "weixin"));
		// orders, comments, refunds
		case "User/orderList": return orderList(r);
		case "User/refundOrder": return refundOrder(r);
		case "User/orderDetail": {
			JsonObject o = find("orders", "id", p(r, "id"));
			return o == null ? fail(0, "订单不存在", null) : ok(arr(Collections.singletonList(o)));
		}
		case "User/orderEnter": return orderEnter(r);
		case "User/refund": return refund(r);
		case "User/orderCommentList": return commentOrders(r, false);
		case "User/orderFinishCommentList": return commentOrders(r, true);
		case "User/orderComment": return orderComment(r);
		case "User/commentList": return commentList(r);
		case "User/checkOrderBuy": return checkOrderBuy(r);
		// cart and checkout
		case "Tuan/showShoppingCart": {
			JsonObject u = user(r);
			return u == null ? fail(0, "请先登录", new JsonArray()) : ok(cart(u, num(p(r, "type"), 1)));
		}
		case "Tuan/updateShoppingCart": return updateCart(r);
		case "Tuan/clearCart": return clearCart(r);
		case "Tuan/shoppingCart": return addCart(r);
		case "Tuan/payCart": return payCart(r);
		case "Tuan/expressMax": return expressMax(r);
		case "Tuan/buyCartOther": return ok("");
		// addresses
		case "User/addressList": return ok(arr(where("addresses", "user_id", p(r, "user_id"))));
		case "User/addressAdd": return saveAddress(r, null);
		case "User/addressUpdate": {
			JsonObject ad = find("addresses", "id", p(r, "id"));
			if (ad == null || !s(ad, "user_id").equals(p(r, "user_id"))) {
				return fail(0, "地址不存在", "");
			}
			return saveAddress(r, ad);
		}
		case "User/addressDel": {
			JsonObject ad = find("addresses", "id", p(r, "id"));
			if (ad == null) {
				return fail(0, "地址不存在", "");
			}
			remove("addresses", ad);
			return ok("", "删除成功");
		}
		// shows
		case "User/showList": return showList(r);
		case "User/showWinnerList": {
			List<JsonObject> l = sortNum(where("shows", "winner", p(r, "status")), "create_time", true);
			return ok(data(arr(shows(page(l, r)))));
		}
		case "User/showNewList": return showPage(r, "newshow", all("shows"));
		case "User/showMyAdd": return showPage(r, "myadd", where("shows", "user_id", p(r, "user_id")));
		case "User/showMyComment": return showPage(r, "mycomment", showsBy("show_comments", p(r, "user_id")));
		case "User/showMyLike": return showPage(r, "mylike", showsBy("show_likes", p(r, "user_id")));
		case "User/showLike": return showLike(r);
		case "User/showCommentList": {
			List<JsonObject> l = sortNum(where("show_comments", "show_id", p(r, "show_id")), "comment_time", true);
			return ok(data(arr(page(l, r))));
		}
		case "User/showComment": return showComment(r);
		case "User/showDetail": {
			JsonObject t = find("teams", "id", p(r, "team_id"));
			if (t == null) {
				return fail(0, "商品不存在", null);
			}
			JsonArray ps = new JsonArray();
			ps.add(partnerInfo(find("partners", "id", s(t, "partner_id"))));
			return ok(obj("detail", t, "partner", ps));
		}
		case "User/showAdd": return showAdd(r);
		case "User/getImg": return upload(r);
		// merchants, cities
		case "Tuan/partnerList": return partnerList(r);
		case "Tuan/partnerDetail": return partnerDetail(r);
		case "Tuan/partnerInfo": return partnerInfoCall(r);
		case "Tuan/partnerSearch": return partnerSearch(r);
		case "Tuan/citySearch": {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject c : all("cities")) {
				if (s(c, "name").contains(p(r, "key"))) {
					l.add(c);
				}
			}
			return l.isEmpty() ? fail(0, "不存在此城市", null) : ok(data(arr(l)));
		}
		case "Tuan/nearby": return nearby(r);
		// goods, communities, specialties, crowdfunding
		case "Tuan/typeList": return ok(st.get("categories"));
		case "Tuan/goodsList": return goodsList(r);
		case "Tuan/communityList": return communityList(r);
		case "Tuan/communityGoods": {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject t : where("teams", "community_id", p(r, "id"))) {
				if (inCity(t, p(r, "city_id"))) {
					l.add(t);
				}
			}
			return ok(data(products(page(l, r))));
		}
		case "Tuan/specialtyImg": return ok(st.get("specialty_images"));
		case "Tuan/specialtyList": return specialtyList();
		case "Tuan/dreamGoods": {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject t : where("teams", "dream", "1")) {
				if (lng(s(t, "end_time")) > now()) {
					l.add(t);
				}
			}
			return ok(data(products(page(l, r))));
		}
		case "Tuan/dreamCheck": return dreamCheck(r);
		case "Tuan/dreamDetail": {
			JsonObject t = find("teams", "id", p(r, "team_id"));
			return t == null || !"1".equals(s(t, "dream")) ? fail(0, "商品不存在", null) : ok(product(t));
		}
		case "User/dreamList": {
			int status = num(p(r, "status"), 0);
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject d : where("dreams", "user_id", p(r, "user_id"))) {
				if (status == 0 || s(d, "status").equals(String.valueOf(status))) {
					l.add(d);
				}
			}
			return ok(data(arr(page(sortNum(l, "funding_id", true), r))));
		}
		case "User/dreamOver": {
			JsonObject d = find("dream_overs", "funding_id", p(r, "funding_id"));
			return d == null ? fail(0, "尚未揭晓", null) : ok(d);
		}
		// banners, launch image
		case "Admin/getpartAdd": {
			JsonArray l = new JsonArray();
			for (JsonObject b : where("banners", "type", p(r, "type"))) {
				l.add(obj("img", s(b, "img"), "link", s(b, "link")));
			}
			return ok(l);
		}
		case "Admin/getpartImage": return ok(st.get("tiles"));
		case "Admin/getAppLaunchImage": return ok(st.get("launch"));
		// coupons
		case "User/getCoupon": return coupons(r);
		case "Partner/verifyCoupon": return verifyCoupon(r);
		case "ajax/coupon.php": return "consume".equals(p(r, "action")) ? consumeCoupon(r) : null;
		// promotions
		case "Ad/goodsList": {
			JsonArray l = new JsonArray();
			for (JsonObject ad : page(all("promotions"), r)) {
				l.add(obj("id", s(ad, "id"), "title", s(ad, "title"), "image", full(s(ad, "image")), "summary", s(ad, "summary")));
			}
			return ok(l);
		}
		case "Ad/goodById": {
			JsonObject ad = find("promotions", "id", p(r, "id"));
			if (ad == null) {
				return fail(0, "活动不存在", null);
			}
			return ok(obj("id", s(ad, "id"), "title", s(ad, "title"), "image_large", full(s(ad, "image_large")),
					"detail_images", full(s(ad, "detail_images")), "detail", s(ad, "detail")));
		}
		default:
			return null;
		}
	}

	// ---------------------------------------------------------------- account

	private JsonObject login(Req r) {
		Session se = session(r, true);
		JsonObject u = null;
		for (JsonObject x : all("users")) {
			if (s(x, "username").equals(p(r, "username")) && !s(x, "password").isEmpty() && s(x, "password").equals(p(r, "password"))) {
				u = x;
			}
		}
		if (u == null) {
			return fail(0, "用户名或密码错误", null);
		}
		se.userId = s(u, "id");
		return ok(userInfo(u));
	}

	private JsonObject partnerLogin(Req r) {
		Session se = session(r, true);
		JsonObject a = find("partner_accounts", "username", p(r, "username"));
		if (a == null || !s(a, "password").equals(p(r, "password"))) {
			return fail(0, "用户名或密码错误", null);
		}
		se.partnerId = s(a, "id");
		return ok(obj("id", s(a, "id"), "username", s(a, "username"), "mobile", s(a, "mobile"), "money", s(a, "money"),
				"qqopenid", "0", "weixin", "0"));
	}

	private JsonObject partnerLogout(Req r) {
		Session se = session(r, false);
		if (se == null || se.partnerId == null) {
			return obj("status", "0");
		}
		se.partnerId = null;
		return obj("status", "1");
	}

	private JsonObject logout(Req r) {
		Session se = session(r, false);
		if (se == null || se.userId == null) {
			return obj("status", 0, "msg", "未登录");
		}
		se.userId = null;
		return obj("status", 1, "msg", "注销成功");
	}

	private JsonObject checkOpenId(String key, String id) {
		if (id.isEmpty() || "0".equals(id)) {
			return fail(0, "参数错误", "");
		}
		return find("users", key, id) != null ? ok("", "已注册") : fail(2, "未注册", "");
	}

	private JsonObject fastLoginOpenId(Req r, String key, String id) {
		Session se = session(r, true);
		JsonObject u = id.isEmpty() || "0".equals(id) ? null : find("users", key, id);
		if (u == null) {
			return fail(0, "该账号未注册", null);
		}
		se.userId = s(u, "id");
		return ok(userInfo(u));
	}

	private JsonObject fastOrderCode(Req r) {
		Session se = session(r, true);
		String mobile = p(r, "mobile");
		if (!mobile.matches("1\\d{10}")) {
			return fail(0, "手机号码格式不正确", "");
		}
		se.mobile = mobile;
		sendCode(mobile);
		return ok("", "验证码已发送");
	}

	private JsonObject fastLogin(Req r) {
		Session se = session(r, true);
		String mobile = p(r, "mobile");
		if (!codeOk(mobile, p(r, "vcode"))) {
			return fail(0, "验证码错误", null);
		}
		se.verified = mobile;
		JsonObject u = find("users", "mobile", mobile);
		if (u == null || !complete(u)) {
			return fail(2, "请完善账号信息", null);
		}
		se.userId = s(u, "id");
		return ok(userInfo(u));
	}

	private JsonObject fastOrder(Req r) {
		Session se = session(r, true);
		if (se.mobile == null || !codeOk(se.mobile, p(r, "vcode"))) {
			return fail(0, "验证码错误", null);
		}
		JsonObject u = find("users", "mobile", se.mobile);
		if (u == null) {
			u = newUser(se.mobile);
		}
		se.verified = se.mobile;
		se.userId = s(u, "id");
		return ok(userInfo(u));
	}

	/** Completes the phone-only account of the session's checked phone (made here when there is none). */
	private JsonObject registerMobile(Req r) {
		Session se = session(r, true);
		if (se.verified == null) {
			return fail(0, "请先验证手机号", null);
		}
		String name = p(r, "name");
		String pwd = p(r, "pwd");
		JsonObject u = find("users", "mobile", se.verified);
		if (name.isEmpty() || pwd.isEmpty()) {
			return fail(0, "请填写用户名和密码", null);
		}
		if (u != null && complete(u)) {
			return fail(0, "该手机号已注册", null);
		}
		if (nameTaken(name, u)) {
			return fail(0, "用户名已存在", null);
		}
		if (u == null) {
			u = newUser(se.verified);
		}
		u.addProperty("username", name);
		u.addProperty("password", pwd);
		u.addProperty("email", p(r, "email"));
		se.userId = s(u, "id");
		return ok(userInfo(u), "注册成功");
	}

	/** registerQq / registerWeixin: a new account (or the phone-only one of that mobile) bound to the open id. */
	private JsonObject registerOpenId(Req r, String key, String openId) {
		Session se = session(r, true);
		String mobile = p(r, "mobile");
		String name = p(r, "name");
		String pwd = p(r, "pwd");
		if (openId.isEmpty() || "0".equals(openId)) {
			return fail(0, "参数错误", null);
		}
		if (!codeOk(mobile, p(r, "vcode"))) {
			return fail(0, "验证码错误", null);
		}
		if (name.isEmpty() || pwd.isEmpty()) {
			return fail(0, "请填写用户名和密码", null);
		}
		if (find("users", key, openId) != null) {
			return fail(0, "该账号已注册", null);
		}
		JsonObject u = find("users", "mobile", mobile);
		if (u != null && complete(u)) {
			return fail(0, "该手机号已注册", null);
		}
		if (nameTaken(name, u)) {
			return fail(0, "用户名已存在", null);
		}
		if (u == null) {
			u = newUser(mobile);
		}
		u.addProperty("username", name);
		u.addProperty("password", pwd);
		u.addProperty("email", p(r, "email"));
		u.addProperty(key, openId);
		if (r.p.containsKey("unionid")) {
			u.addProperty("unionid", p(r, "unionid"));
		}
		se.userId = s(u, "id");
		se.verified = mobile;
		return ok(userInfo(u), "注册成功");
	}

	private JsonObject bindOpenId(Req r, String key, String openId) {
		JsonObject u = user(r);
		if (u == null) {
			return fail(0, "请先登录", "");
		}
		if (openId.isEmpty() || "0".equals(openId)) {
			return fail(0, "参数错误", "");
		}
		JsonObject other = find("users", key, openId);
		if (other != null && other != u) {
			return fail(0, "该账号已绑定其他用户", "");
		}
		u.addProperty(key, openId);
		if (r.p.containsKey("unionid")) {
			u.addProperty("unionid", p(r, "unionid"));
		}
		return ok("", "绑定成功");
	}

	/** Without vcode: send a code (the phone must have an account); with vcode: check it. */
	private JsonObject modPwdCode(Req r) {
		String mobile = p(r, "mobile");
		if (!r.p.containsKey("vcode")) {
			Session se = session(r, true);
			JsonObject u = find("users", "mobile", mobile);
			if (u == null || !complete(u)) {
				return fail(0, "该手机号未注册", "");
			}
			se.mobile = mobile;
			sendCode(mobile);
			return ok("", "验证码已发送");
		}
		Session se = session(r, false);
		if (se == null || !mobile.equals(se.mobile) || !codeOk(mobile, p(r, "vcode"))) {
			return fail(0, "验证码错误", "");
		}
		return ok("", "验证码正确");
	}

	private JsonObject modPwd(Req r) {
		String mobile = p(r, "mobile");
		Session se = session(r, false);
		if (se == null || !mobile.equals(se.mobile) || !codeOk(mobile, p(r, "vcode"))) {
			return fail(0, "验证码错误", "");
		}
		if (p(r, "pwd").isEmpty()) {
			return fail(0, "请填写新密码", "");
		}
		find("users", "mobile", mobile).addProperty("password", p(r, "pwd"));
		return ok("", "密码修改成功");
	}

	private void sendCode(String mobile) {
		String code = String.format("%06d", rnd.nextInt(1000000));
		codes.put(mobile, code);
		// The code is only printed to the server's console, not sent as a text message, so during
		// testing it must be read from this output.
		System.out.println("[mallserver] SMS code for " + mobile + ": " + code);
	}

	private boolean codeOk(String mobile, String vcode) {
		return !vcode.isEmpty() && vcode.equals(codes.get(mobile));
	}

	private static boolean complete(JsonObject u) {
		return !s(u, "password").isEmpty();
	}

	private boolean nameTaken(String name, JsonObject except) {
		JsonObject o = find("users", "username", name);
		return o != null && o != except;
	}

	private JsonObject newUser(String mobile) {
		JsonObject u = obj("id", nextId("users", "id"), "username", mobile, "password", "", "mobile", mobile, "email", "",
				"money", "0", "qqopenid", "0", "weixin", "0", "unionid", "");
		st.getAsJsonArray("users").add(u);
		return u;
	}

	private static JsonObject userInfo(JsonObject u) {
		return obj("id", s(u, "id"), "username", s(u, "username"), "mobile", s(u, "mobile"), "money", s(u, "money"),
				"qqopenid", s(u, "qqopenid").isEmpty() ? "0" : s(u, "qqopenid"),
				"weixin", s(u, "weixin").isEmpty() ? "0" : s(u, "weixin"));
	}

	// ---------------------------------------------------------------- orders

	private JsonObject orderList(Req r) {
		int status = num(p(r, "status"), 0);
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject o : where("orders", "user_id", p(r, "user_id"))) {
			int os = num(s(o, "status"), 0);
			if (status == 0 ? os >= 1 : os == status) {
				l.add(o);
			}
		}
		return ok(data(arr(page(sortNum(l, "pay_time", true), r))));
	}

	private JsonObject refundOrder(Req r) {
		JsonObject u = user(r);
		if (u == null) {
			return fail(0, "请先登录", data(new JsonArray()));
		}
		List<JsonObject> l = sortNum(where("refunds", "user_id", s(u, "id")), "id", true);
		return ok(data(arr(page(l, r))));
	}

	private JsonObject orderEnter(Req r) {
		JsonObject o = find("orders", "id", p(r, "id"));
		if (o == null) {
			return fail(0, "订单不存在", "");
		}
		String status = s(o, "status");
		if (!status.equals("1") && !status.equals("2")) {
			return fail(0, status.equals("3") ? "订单已完成" : "订单未支付", "");
		}
		o.addProperty("status", "3");
		return ok("", "已确认收货");
	}

	private JsonObject refund(Req r) {
		JsonObject o = find("orders", "id", p(r, "id"));
		if (o == null) {
			return fail(0, "订单不存在", "");
		}
		if (!s(o, "status").equals("1") && !s(o, "status").equals("2")) {
			return fail(0, "该订单不能退款", "");
		}
		if (!s(o, "rstate").equals("normal")) {
			return fail(0, "已申请过退款", "");
		}
		JsonObject t = find("teams", "id", s(o, "team_id"));
		if (t != null && "N".equals(s(t, "allowrefund"))) {
			return fail(0, "该商品不支持退款", "");
		}
		o.addProperty("rstate", "askrefund");
		st.getAsJsonArray("refunds").add(obj("id", nextId("refunds", "id"), "order_id", s(o, "id"), "user_id", s(o, "user_id"),
				"product", s(o, "product"), "price", s(o, "price"), "origin", s(o, "origin"), "pay_time", s(o, "pay_time"),
				"rstate", "askrefund", "norefund_reason", null, "image", s(o, "image"), "create_time", String.valueOf(now())));
		return ok("", "退款申请已提交");
	}

	/** Finished orders of a user: waiting for a comment, or already commented. */
	private JsonObject commentOrders(Req r, boolean commented) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject o : where("orders", "user_id", p(r, "user_id"))) {
			if (s(o, "status").equals("3") && !s(o, "comment_time").isEmpty() == commented) {
				l.add(o);
			}
		}
		return ok(data(arr(page(sortNum(l, commented ? "comment_time" : "pay_time", true), r))));
	}

	private JsonObject orderComment(Req r) {
		JsonObject o = find("orders", "id", p(r, "order_id"));
		if (o == null) {
			return fail(0, "订单不存在", "");
		}
		if (!s(o, "status").equals("3")) {
			return fail(2, "订单完成后才能评价", "");
		}
		if (!s(o, "comment_time").isEmpty()) {
			return fail(2, "该订单已评价", "");
		}
		if (p(r, "comment_content").trim().isEmpty()) {
			return fail(2, "请填写评价内容", "");
		}
		int rating = Math.max(1, Math.min(5, num(p(r, "comment_rating"), 5)));
		o.addProperty("comment_time", String.valueOf(now()));
		o.addProperty("comment_content", p(r, "comment_content"));
		o.addProperty("comment_rating", String.valueOf(rating));
		o.add("comment_reply", JsonNull.INSTANCE);
		return ok("", "评价成功");
	}

	private JsonObject commentList(Req r) {
		JsonArray l = new JsonArray();
		for (JsonObject o : page(sortNum(commented("team_id", p(r, "team_id")), "comment_time", true), r)) {
			l.add(obj("username", s(find("users", "id", s(o, "user_id")), "username"), "comment_time", s(o, "comment_time"),
					"comment_content", s(o, "comment_content"), "comment_rating", s(o, "comment_rating")));
		}
		return ok(data(l));
	}

	/** Commented orders whose key has this value. */
	private List<JsonObject> commented(String key, String value) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject o : where("orders", key, value)) {
			if (!s(o, "comment_time").isEmpty()) {
				l.add(o);
			}
		}
		return l;
	}

	private JsonObject checkOrderBuy(Req r) {
		JsonObject o = find("orders", "id", p(r, "order_id"));
		if (o == null) {
			return fail(0, "订单不存在", "");
		}
		if (!s(o, "status").equals("0")) {
			return fail(0, "订单已支付", "");
		}
		JsonObject t = find("teams", "id", s(o, "team_id"));
		if (t == null || lng(s(t, "end_time")) <= now()) {
			return fail(0, "团购已结束", "");
		}
		return ok("", "可以购买");
	}

	// ---------------------------------------------------------------- cart

	/** The user's cart lines of one type, grouped by merchant. */
	private JsonArray cart(JsonObject u, int type) {
		Map<String, JsonObject> groups = new LinkedHashMap<String, JsonObject>();
		Map<String, Double> totals = new HashMap<String, Double>();
		for (JsonObject c : where("cart", "user_id", s(u, "id"))) {
			if (num(s(c, "type"), 0) != type) {
				continue;
			}
			JsonObject t = find("teams", "id", s(c, "team_id"));
			String pid = s(c, "partner_id");
			JsonObject g = groups.get(pid);
			if (g == null) {
				g = partnerInfo(find("partners", "id", pid));
				g.addProperty("name", s(g, "title"));
				g.add("order", new JsonArray());
				groups.put(pid, g);
				totals.put(pid, 0.0);
			}
			double price = dbl(s(t, "team_price"));
			int amount = num(s(c, "amount"), 1);
			g.getAsJsonArray("order").add(obj("id", s(c, "id"), "team_id", s(c, "team_id"), "partner_id", pid,
					"product", s(t, "title"), "amount", String.valueOf(amount), "price", s(t, "team_price"),
					"origin", money(price * amount), "image", s(t, "image"), "type", type, "check", s(c, "check")));
			totals.put(pid, totals.get(pid) + price * amount);
		}
		JsonArray l = new JsonArray();
		for (Map.Entry<String, JsonObject> e : groups.entrySet()) {
			e.getValue().addProperty("total_price", money(totals.get(e.getKey())));
			l.add(e.getValue());
		}
		return l;
	}

	private JsonObject updateCart(Req r) {
		JsonObject u = user(r);
		if (u == null) {
			return fail(0, "请先登录", new JsonArray());
		}
		JsonObject c = find("cart", "id", p(r, "id"));
		if (c == null || !s(c, "user_id").equals(s(u, "id"))) {
			return fail(0, "购物车中没有该商品", new JsonArray());
		}
		int amount = num(p(r, "amount"), -1);
		if (amount < 0) {
			return fail(0, "数量不正确", new JsonArray());
		}
		if (amount == 0) {
			remove("cart", c);
		} else {
			c.addProperty("amount", String.valueOf(amount));
		}
		return ok(cart(u, num(p(r, "type"), num(s(c, "type"), 1))));
	}

	private JsonObject clearCart(Req r) {
		JsonObject u = user(r);
		if (u == null) {
			return fail(0, "请先登录", "");
		}
		for (JsonObject c : where("cart", "user_id", s(u, "id"))) {
			remove("cart", c);
		}
		return ok("", "购物车已清空");
	}

	private JsonObject addCart(Req r) {
		JsonObject u = user(r);
		if (u == null) {
			return fail(0, "请先登录", "");
		}
		JsonObject t = find("teams", "id", p(r, "team_id"));
		if (t == null) {
			return fail(0, "商品不存在", "");
		}
		int amount = num(p(r, "amount"), 0);
		int type = num(p(r, "type"), 0);
		if (amount < 1) {
			return fail(0, "数量不正确", "");
		}
		if (type != (s(t, "delivery").equals("express") ? 2 : 1)) {
			return fail(0, "配送方式不符", "");
		}
		if (lng(s(t, "end_time")) <= now()) {
			return fail(0, "团购已结束", "");
		}
		String pid = p(r, "partner_id").isEmpty() ? s(t, "partner_id") : p(r, "partner_id");
		for (JsonObject c : where("cart", "user_id", s(u, "id"))) {
			if (s(c, "team_id").equals(s(t, "id")) && num(s(c, "type"), 0) == type) {
				c.addProperty("amount", String.valueOf(num(s(c, "amount"), 0) + amount));
				return ok(s(c, "id"), "已加入购物车");
			}
		}
		String id = nextId("cart", "id");
		st.getAsJsonArray("cart").add(obj("id", id, "user_id", s(u, "id"), "partner_id", pid, "team_id", s(t, "id"),
				"amount", String.valueOf(amount), "type", String.valueOf(type), "check", p(r, "check").isEmpty() ? "1" : p(r, "check")));
		return ok(id, "已加入购物车");
	}

	/** Turns the named cart lines into placed, unpaid orders (status "0"); payment is not part of this server. */
	private JsonObject payCart(Req r) {
		JsonObject u = user(r);
		if (u == null) {
			return fail(0, "请先登录", null);
		}
		List<JsonObject> lines = new ArrayList<JsonObject>();
		for (String id : p(r, "order_ids").split("-")) {
			JsonObject c = find("cart", "id", id.trim());
			if (c == null || !s(c, "user_id").equals(s(u, "id")) || lines.contains(c)) {
				return fail(0, "购物车中没有这些商品", null);
			}
			if (s(c, "type").equals("2") && (p(r, "name").isEmpty() || p(r, "tell").isEmpty() || p(r, "address").isEmpty())) {
				return fail(0, "请填写收货信息", null);
			}
			lines.add(c);
		}
		double fare = dbl(p(r, "fare"));
		double total = fare;
		StringBuilder ids = new StringBuilder();
		String time = String.valueOf(now());
		for (JsonObject c : lines) {
			JsonObject t = find("teams", "id", s(c, "team_id"));
			int amount = num(s(c, "amount"), 1);
			double sum = dbl(s(t, "team_price")) * amount;
			total += sum;
			String id = nextId("orders", "id");
			st.getAsJsonArray("orders").add(obj("id", id, "user_id", s(u, "id"), "team_id", s(t, "id"),
					"partner_id", s(c, "partner_id"), "product", s(t, "title"), "status", "0", "quantity", String.valueOf(amount),
					"price", s(t, "team_price"), "origin", money(sum), "pay_time", "0", "create_time", time, "image", s(t, "image"),
					"name", p(r, "name"), "mobile", p(r, "tell"), "address", p(r, "address"), "zipcode", p(r, "zipcode"),
					"fare", ids.length() == 0 ? money(fare) : "0", "expressid", p(r, "expressid"),
					"express_xx", "", "express_no", "", "express_img", "", "rstate", "normal"));
			ids.append(ids.length() == 0 ? "" : "-").append(id);
			remove("cart", c);
		}
		return ok(obj("ids", ids.toString(), "total", money(total)), "下单成功");
	}

	/** The dearest carrier among the deals of the given cart lines ("1-2"). */
	private JsonObject expressMax(Req r) {
		JsonObject best = null;
		for (String id : p(r, "ids").split("-")) {
			JsonObject c = find("cart", "id", id.trim());
			JsonObject t = c == null ? null : find("teams", "id", s(c, "team_id"));
			JsonObject e = t == null ? null : find("expresses", "id", s(t, "express_relate"));
			if (e != null && (best == null || dbl(s(e, "price")) > dbl(s(best, "price")))) {
				best = e;
			}
		}
		return ok(best != null ? best : obj("id", "0", "name", "包邮", "price", "0"));
	}

	// ---------------------------------------------------------------- addresses

	private JsonObject saveAddress(Req r, JsonObject ad) {
		if (find("users", "id", p(r, "user_id")) == null) {
			return fail(0, "请先登录", "");
		}
		if (p(r, "street").isEmpty() || p(r, "name").isEmpty() || p(r, "mobile").isEmpty()) {
			return fail(0, "请填写完整的地址信息", "");
		}
		if (ad == null) {
			ad = obj("id", nextId("addresses", "id"), "user_id", p(r, "user_id"));
			st.getAsJsonArray("addresses").add(ad);
		}
		for (String k : new String[] {"province", "city", "area", "street", "name", "mobile", "zipcode"}) {
			ad.addProperty(k, p(r, k));
		}
		return ok(s(ad, "id"), "保存成功");
	}

	// ---------------------------------------------------------------- shows

	private JsonObject showList(Req r) {
		int status = num(p(r, "status"), 0);
		if (status < 0 || status > 4) {
			return fail(0, "参数错误", null);
		}
		int pg = pageNo(r);
		String[] keys = {"week", "mounth", "season", "year"};
		long[] days = {7, 30, 90, 365};
		JsonObject data = new JsonObject();
		boolean last = true;
		for (int i = 1; i <= 4; i++) {
			if (status != 0 && status != i) {
				continue;
			}
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject s : all("shows")) {
				if (lng(s(s, "create_time")) >= now() - days[i - 1] * DAY) {
					l.add(s);
				}
			}
			l = sortNum(sortNum(shows(l), "create_time", true), "getlike", true);
			data.add(keys[i - 1], arr(page(l, r)));
			last &= pg * PAGE >= l.size();
		}
		return ok(obj("data", data, "exitf", obj("currentPage", pg, "lastPage", last)));
	}

	/** ShowVo {data: {key: [...]}, exitf} of one list, newest first. */
	private JsonObject showPage(Req r, String key, List<JsonObject> l) {
		l = sortNum(l, "create_time", true);
		int pg = pageNo(r);
		return ok(obj("data", obj(key, arr(shows(page(l, r)))), "exitf", obj("currentPage", pg, "lastPage", pg * PAGE >= l.size())));
	}

	/** The shows a user has commented on or liked (table show_comments / show_likes). */
	private List<JsonObject> showsBy(String table, String userId) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject x : where(table, "user_id", userId)) {
			JsonObject s = find("shows", "id", s(x, "show_id"));
			if (s != null && !l.contains(s)) {
				l.add(s);
			}
		}
		return l;
	}

	/** Shows as ShowInfoItem: copies of the records plus getlike. */
	private List<JsonObject> shows(List<JsonObject> l) {
		List<JsonObject> a = new ArrayList<JsonObject>();
		for (JsonObject s : l) {
			JsonObject c = copy(s);
			c.addProperty("getlike", String.valueOf(where("show_likes", "show_id", s(s, "id")).size()));
			a.add(c);
		}
		return a;
	}

	private JsonObject showLike(Req r) {
		JsonObject s = find("shows", "id", p(r, "id"));
		if (s == null) {
			return fail(0, "晒单不存在", null);
		}
		if (find("users", "id", p(r, "user_id")) == null) {
			return fail(0, "请先登录", null);
		}
		for (JsonObject l : where("show_likes", "show_id", s(s, "id"))) {
			if (s(l, "user_id").equals(p(r, "user_id"))) {
				return fail(0, "您已经赞过了", null);
			}
		}
		st.getAsJsonArray("show_likes").add(obj("show_id", s(s, "id"), "user_id", p(r, "user_id")));
		return ok(String.valueOf(where("show_likes", "show_id", s(s, "id")).size()), "点赞成功");
	}

	private JsonObject showComment(Req r) {
		JsonObject u = find("users", "id", p(r, "user_id"));
		if (u == null) {
			return fail(2, "请先登录", "");
		}
		if (find("shows", "id", p(r, "show_id")) == null) {
			return fail(2, "晒单不存在", "");
		}
		if (p(r, "showcontent").trim().isEmpty()) {
			return fail(2, "评论内容不能为空", "");
		}
		st.getAsJsonArray("show_comments").add(obj("id", nextId("show_comments", "id"), "show_id", p(r, "show_id"),
				"user_id", s(u, "id"), "username", s(u, "username"), "showcontent", p(r, "showcontent"),
				"comment_time", String.valueOf(now())));
		return ok("", "评论成功");
	}

	private JsonObject showAdd(Req r) {
		JsonObject u = find("users", "id", p(r, "user_id"));
		if (u == null) {
			return fail(2, "请先登录", null);
		}
		if (p(r, "content").trim().isEmpty()) {
			return fail(2, "请填写晒单内容", null);
		}
		String teamId = p(r, "team_id").isEmpty() ? "0" : p(r, "team_id");
		if (!teamId.equals("0") && find("teams", "id", teamId) == null) {
			return fail(2, "商品不存在", null);
		}
		String id = nextId("shows", "id");
		JsonObject s = obj("id", id, "user_id", s(u, "id"), "user_name", p(r, "user_name").isEmpty() ? s(u, "username") : p(r, "user_name"),
				"team_id", teamId, "product", p(r, "product"), "content", p(r, "content"), "create_time", String.valueOf(now()));
		String[] imgs = p(r, "img").isEmpty() ? new String[0] : p(r, "img").split(",");
		for (int k = 1; k <= 9; k++) {
			s.addProperty("img" + k, k <= imgs.length ? imgs[k - 1].trim() : "");
		}
		s.addProperty("winner", "");
		s.addProperty("winnercontent", "");
		st.getAsJsonArray("shows").add(s);
		return ok(id, "发布成功");
	}

	/** Stores the uploaded part img; answers its path under static/. */
	private JsonObject upload(Req r) {
		byte[] img = r.files.get("img");
		if (img == null || img.length == 0) {
			return fail(0, "没有图片", "");
		}
		String name = r.fileNames.get("img");
		String ext = name != null && name.matches(".*\\.[A-Za-z]{3,4}") ? name.substring(name.lastIndexOf('.')).toLowerCase() : ".jpg";
		String path = "upload/" + (p(r, "id").isEmpty() ? "0" : p(r, "id").replaceAll("[^0-9A-Za-z]", "")) + "_" + (uploads.size() + 1) + ext;
		uploads.put(path, img);
		return ok(path, "上传成功");
	}

	// ---------------------------------------------------------------- merchants

	private JsonObject partnerList(Req r) {
		JsonArray l = new JsonArray();
		for (JsonObject g : all("groups")) {
			for (JsonObject pa : where("partners", "group_id", s(g, "typId"))) {
				if (inCity(pa, p(r, "city_id"))) {
					l.add(g);
					break;
				}
			}
		}
		return ok(obj("group", l));
	}

	private JsonObject partnerDetail(Req r) {
		final double lat = dbl(p(r, "lat"));
		final double lng = dbl(p(r, "lng"));
		String type = p(r, "type");
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject pa : all("partners")) {
			if (inCity(pa, p(r, "city_id")) && (type.isEmpty() || type.equals("0") || type.equals(s(pa, "group_id")))) {
				l.add(seller(pa, lat, lng));
			}
		}
		if (p(r, "orderby").equals("comment")) {
			l = sortNum(l, "comment_grade", true);
		} else if (p(r, "orderby").equals("range") && (lat != 0 || lng != 0)) {
			l = sortNum(l, "juli", false);
		}
		int pg = pageNo(r);
		return ok(obj("exitf", obj("currentPage", pg, "lastPage", pg * PAGE >= l.size()), "data", arr(page(l, r))));
	}

	private JsonObject partnerInfoCall(Req r) {
		JsonObject pa = find("partners", "id", p(r, "partner_id"));
		if (pa == null) {
			return fail(0, "商家不存在", null);
		}
		JsonArray comments = new JsonArray();
		for (JsonObject o : sortNum(commented("partner_id", s(pa, "id")), "comment_time", true)) {
			comments.add(obj("username", s(find("users", "id", s(o, "user_id")), "username"), "comment_content", s(o, "comment_content"),
					"comment_rating", num(s(o, "comment_rating"), 5), "comment_time", s(o, "comment_time")));
		}
		JsonArray data = new JsonArray();
		data.add(seller(pa, 0, 0));
		return ok(obj("exitf", obj("currentPage", 1, "lastPage", true), "data", data,
				"team", arr(where("teams", "partner_id", s(pa, "id"))), "order", comments));
	}

	private JsonObject partnerSearch(Req r) {
		String key = p(r, "key").trim();
		JsonArray l = new JsonArray();
		for (JsonObject pa : all("partners")) {
			if (!key.isEmpty() && (s(pa, "title").contains(key) || s(pa, "username").contains(key) || s(pa, "address").contains(key))) {
				JsonObject d = seller(pa, 0, 0);
				// the full URL the detail screens test for: Interface.IMAGE_APP_HOST + path (base + "//static/")
				d.addProperty("image", base + "//static/" + s(pa, "image"));
				d.addProperty("comment_grade", d.get("comment_grade").getAsString());
				l.add(d);
			}
		}
		return l.size() == 0 ? fail(0, "没有找到相关商家", data(l)) : ok(data(l));
	}

	private JsonObject nearby(Req r) {
		double lat1 = Math.min(dbl(p(r, "lat1")), dbl(p(r, "lat2")));
		double lat2 = Math.max(dbl(p(r, "lat1")), dbl(p(r, "lat2")));
		double lng1 = Math.min(dbl(p(r, "lng1")), dbl(p(r, "lng2")));
		double lng2 = Math.max(dbl(p(r, "lng1")), dbl(p(r, "lng2")));
		String sub = p(r, "sub_id");
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject pa : all("partners")) {
			double la = dbl(s(pa, "lat"));
			double ln = dbl(s(pa, "lng"));
			if (la >= lat1 && la <= lat2 && ln >= lng1 && ln <= lng2
					&& (sub.isEmpty() || sub.equals("0") || sub.equals(s(pa, "group_id")))) {
				l.add(seller(pa, dbl(p(r, "lat")), dbl(p(r, "lng"))));
			}
		}
		return ok(obj("exitf", obj("currentPage", 1, "lastPage", true), "data", arr(sortNum(l, "juli", false))));
	}

	/** SellersInfo: the merchant with comment figures, longlat and (given a position) juli in km. */
	private JsonObject seller(JsonObject pa, double lat, double lng) {
		JsonObject o = copy(pa);
		o.remove("account_id");
		int good = 0, bad = 0, none = 0, sum = 0;
		List<JsonObject> cs = commented("partner_id", s(pa, "id"));
		for (JsonObject c : cs) {
			int rt = num(s(c, "comment_rating"), 5);
			sum += rt;
			if (rt >= 4) {
				good++;
			} else if (rt == 3) {
				none++;
			} else {
				bad++;
			}
		}
		o.addProperty("comment_grade", cs.isEmpty() ? 0 : Math.round(sum * 10.0 / cs.size()) / 10.0);
		o.addProperty("comment_good", String.valueOf(good));
		o.addProperty("comment_bad", String.valueOf(bad));
		o.addProperty("comment_none", String.valueOf(none));
		o.addProperty("longlat", s(pa, "lat") + "," + s(pa, "lng"));
		if (lat != 0 || lng != 0) {
			o.addProperty("juli", String.format("%.2f", km(lat, lng, dbl(s(pa, "lat")), dbl(s(pa, "lng")))));
		}
		return o;
	}

	/** PartnerInfo: {id, username, title, phone, address, image}. */
	private static JsonObject partnerInfo(JsonObject pa) {
		return obj("id", s(pa, "id"), "username", s(pa, "username"), "title", s(pa, "title"), "phone", s(pa, "phone"),
				"address", s(pa, "address"), "image", s(pa, "image"));
	}

	private static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static boolean inCity(JsonObject o, String city) {
		return city.isEmpty() || city.equals("0") || city.equals(s(o, "city_id"));
	}

	// ---------------------------------------------------------------- goods

	/** Deals of a category (a sub-category id, or a top id for all its subs); crowdfunding goods are left out. */
	private JsonObject goodsList(Req r) {
		String type = p(r, "type");
		final double lat = dbl(p(r, "lat"));
		final double lng = dbl(p(r, "lng"));
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject t : all("teams")) {
			if (!s(t, "dream").equals("1") && (type.isEmpty() || type.equals("0") || s(t, "group_id").startsWith(type))) {
				l.add(t);
			}
		}
		if (p(r, "orderby").equals("range") && (lat != 0 || lng != 0)) {
			final Map<JsonObject, Double> dist = new HashMap<JsonObject, Double>();
			for (JsonObject t : l) {
				JsonObject pa = find("partners", "id", s(t, "partner_id"));
				dist.put(t, km(lat, lng, dbl(s(pa, "lat")), dbl(s(pa, "lng"))));
			}
			Collections.sort(l, new Comparator<JsonObject>() {
				@Override
				public int compare(JsonObject a, JsonObject b) {
					return Double.compare(dist.get(a), dist.get(b));
				}
			});
		}
		return ok(data(products(page(l, r))));
	}

	/** ProductInfo: the deal record plus partner (PartnerInfo) and origin. */
	private JsonObject product(JsonObject t) {
		JsonObject o = copy(t);
		o.add("partner", partnerInfo(find("partners", "id", s(t, "partner_id"))));
		o.addProperty("origin", s(t, "team_price"));
		return o;
	}

	private JsonArray products(List<JsonObject> l) {
		JsonArray a = new JsonArray();
		for (JsonObject t : l) {
			a.add(product(t));
		}
		return a;
	}

	private JsonObject communityList(Req r) {
		final double lat = dbl(p(r, "lat"));
		final double lng = dbl(p(r, "lng"));
		String name = p(r, "search_name");
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject c : all("communities")) {
			if (inCity(c, p(r, "city_id")) && s(c, "name").contains(name)) {
				l.add(c);
			}
		}
		if (num(p(r, "orderby"), 1) == 1) {
			l = sortNum(l, "create_time", true);
		} else if (lat != 0 || lng != 0) {
			Collections.sort(l, new Comparator<JsonObject>() {
				@Override
				public int compare(JsonObject a, JsonObject b) {
					return Double.compare(km(lat, lng, dbl(s(a, "lat")), dbl(s(a, "lng"))), km(lat, lng, dbl(s(b, "lat")), dbl(s(b, "lng"))));
				}
			});
		}
		return ok(data(arr(page(l, r))));
	}

	/** The sub-categories of 新疆特产 with their pictures. */
	private JsonObject specialtyList() {
		JsonArray l = new JsonArray();
		for (JsonObject c : all("categories")) {
			if (s(c, "name").equals("新疆特产")) {
				for (JsonElement e : c.getAsJsonArray("subClasss")) {
					JsonObject sub = e.getAsJsonObject();
					JsonObject img = find("specialty_images", "sub_id", s(sub, "id").substring(2));
					l.add(obj("id", s(sub, "id"), "name", s(sub, "name"), "image", img == null ? "" : s(img, "image")));
				}
			}
		}
		return ok(l);
	}

	private JsonObject dreamCheck(Req r) {
		if (user(r) == null) {
			return fail(0, "请先登录", "");
		}
		JsonObject t = find("teams", "id", p(r, "team_id"));
		if (t == null || !s(t, "dream").equals("1")) {
			return fail(0, "商品不存在", "");
		}
		if (lng(s(t, "end_time")) <= now()) {
			return fail(0, "众筹已结束", "");
		}
		int count = num(p(r, "purchase_count"), 0);
		if (count < 1) {
			return fail(0, "数量不正确", "");
		}
		int max = num(s(t, "max_number"), 0);
		if (max > 0 && num(s(t, "now_number"), 0) + count > max) {
			return fail(0, "剩余份数不足", "");
		}
		return ok("", "可以购买");
	}

	// ---------------------------------------------------------------- coupons

	/** state 0 unused, 1 used, 2 expired (vouchers: express "N"); express=1: the express coupons. */
	private JsonObject coupons(Req r) {
		JsonObject u = user(r);
		if (u == null) {
			return fail(0, "请先登录", new JsonArray());
		}
		boolean express = p(r, "express").equals("1");
		int state = num(p(r, "state"), 0);
		JsonArray l = new JsonArray();
		for (JsonObject c : where("coupons", "user_id", s(u, "id"))) {
			boolean used = s(c, "consume").equals("Y");
			boolean expired = !used && lng(s(c, "expire_time")) <= now();
			if (express ? s(c, "express").equals("Y")
					: !s(c, "express").equals("Y") && (state == 1 ? used : state == 2 ? expired : !used && !expired)) {
				l.add(coupon(c));
			}
		}
		return ok(l);
	}

	private JsonObject verifyCoupon(Req r) {
		JsonObject c = find("coupons", "id", p(r, "code").trim());
		String err = couponError(r, c, "券号不存在");
		return err != null ? fail(0, err, null) : ok(coupon(c));
	}

	private JsonObject consumeCoupon(Req r) {
		JsonObject c = find("coupons", "id", p(r, "id"));
		if (c != null && !s(c, "secret").equals(p(r, "secret"))) {
			c = null;
		}
		String err = couponError(r, c, "券号或密码错误");
		if (err != null) {
			return obj("status", 0, "msg", err);
		}
		c.addProperty("consume", "Y");
		c.addProperty("consume_time", String.valueOf(now()));
		return obj("status", 1, "msg", "消费成功");
	}

	/** Why the session's merchant may not use this coupon, or null. */
	private String couponError(Req r, JsonObject c, String unknown) {
		Session se = session(r, false);
		if (se == null || se.partnerId == null) {
			return "请先登录商家账号";
		}
		if (c == null) {
			return unknown;
		}
		JsonObject pa = find("partners", "id", s(c, "partner_id"));
		if (pa == null || !s(pa, "account_id").equals(se.partnerId)) {
			return "不是本商家的券";
		}
		if (s(c, "consume").equals("Y")) {
			return "该券已使用";
		}
		if (lng(s(c, "expire_time")) <= now()) {
			return "该券已过期";
		}
		return null;
	}

	private static JsonObject coupon(JsonObject c) {
		return obj("id", s(c, "id"), "secret", s(c, "secret"), "product", s(c, "product"), "expire_time", s(c, "expire_time"),
				"consume", s(c, "consume"), "express", s(c, "express"));
	}

	// ---------------------------------------------------------------- helpers

	/** The request's session; with make, one is made when missing and the answer sets the cookie. */
	private Session session(Req r, boolean make) {
		Session se = r.sid == null ? null : sessions.get(r.sid);
		if (se == null && make) {
			se = new Session();
			r.sid = Long.toString(rnd.nextLong() & Long.MAX_VALUE, 36) + Long.toString(rnd.nextLong() & Long.MAX_VALUE, 36);
			sessions.put(r.sid, se);
		}
		if (make) {
			r.setCookie = "PHPSESSID=" + r.sid + "; path=/";
		}
		return se;
	}

	private JsonObject user(Req r) {
		Session se = session(r, false);
		return se == null || se.userId == null ? null : find("users", "id", se.userId);
	}

	private String full(String path) {
		return base + "static/" + path;
	}

	private static String p(Req r, String k) {
		String v = r.p.get(k);
		return v == null ? "" : v;
	}

	/** A field as text ("" when absent or null). */
	static String s(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	List<JsonObject> all(String table) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonElement e : st.getAsJsonArray(table)) {
			l.add(e.getAsJsonObject());
		}
		return l;
	}

	List<JsonObject> where(String table, String key, String value) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject o : all(table)) {
			if (s(o, key).equals(value)) {
				l.add(o);
			}
		}
		return l;
	}

	JsonObject find(String table, String key, String value) {
		for (JsonObject o : all(table)) {
			if (s(o, key).equals(value)) {
				return o;
			}
		}
		return null;
	}

	private void remove(String table, JsonObject o) {
		JsonArray a = st.getAsJsonArray(table);
		for (int i = 0; i < a.size(); i++) {
			if (a.get(i) == o) {
				a.remove(i);
				return;
			}
		}
	}

	private String nextId(String table, String key) {
		long max = 0;
		for (JsonObject o : all(table)) {
			max = Math.max(max, lng(s(o, key)));
		}
		return String.valueOf(max + 1);
	}

	private static JsonObject copy(JsonObject o) {
		JsonObject c = new JsonObject();
		for (Map.Entry<String, JsonElement> e : o.entrySet()) {
			c.add(e.getKey(), e.getValue());
		}
		return c;
	}

	/** A JsonObject from key, value pairs (String, Number, Boolean, JsonElement or null). */
	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			o.add((String) kv[i], el(kv[i + 1]));
		}
		return o;
	}

	private static JsonElement el(Object v) {
		if (v == null) {
			return JsonNull.INSTANCE;
		}
		if (v instanceof JsonElement) {
			return (JsonElement) v;
		}
		if (v instanceof Number) {
			return new JsonPrimitive((Number) v);
		}
		if (v instanceof Boolean) {
			return new JsonPrimitive((Boolean) v);
		}
		return new JsonPrimitive(v.toString());
	}

	private static JsonArray arr(List<JsonObject> l) {
		JsonArray a = new JsonArray();
		for (JsonObject o : l) {
			a.add(o);
		}
		return a;
	}

	private static JsonObject data(JsonArray l) {
		return obj("data", l);
	}

	private static JsonObject ok(Object result) {
		return ok(result, "");
	}

	private static JsonObject ok(Object result, String msg) {
		return obj("status", 1, "msg", msg, "result", result);
	}

	private static JsonObject fail(int status, String msg, Object result) {
		return obj("status", status, "msg", msg, "result", result);
	}

	private static int pageNo(Req r) {
		return Math.max(1, num(p(r, "page"), 1));
	}

	/** Page `page` (from 1) of 10 rows. */
	private static List<JsonObject> page(List<JsonObject> l, Req r) {
		int from = (pageNo(r) - 1) * PAGE;
		return from >= l.size() ? new ArrayList<JsonObject>() : l.subList(from, Math.min(l.size(), from + PAGE));
	}

	/** A sorted copy by the numeric value of key (stable). */
	private static List<JsonObject> sortNum(List<JsonObject> l, final String key, final boolean desc) {
		List<JsonObject> c = new ArrayList<JsonObject>(l);
		Collections.sort(c, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				int d = Double.compare(dbl(s(a, key)), dbl(s(b, key)));
				return desc ? -d : d;
			}
		});
		return c;
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static int num(String v, int def) {
		try {
			return Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static long lng(String v) {
		try {
			return Long.parseLong(v.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static double dbl(String v) {
		try {
			return Double.parseDouble(v.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Money as plain text: 70, 19.9, 39.8. */
	private static String money(double v) {
		BigDecimal b = BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
		return b.signum() == 0 ? "0" : b.toPlainString();
	}
}

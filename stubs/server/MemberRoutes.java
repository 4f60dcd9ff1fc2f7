// Server stand-in: health cards, member zones, service packages, prepaid cards, shops, addresses and points.
// The cards a zone offers are in "newcards" (with the zones' ids in "areaids"), the zones in "userareas" (rank 1 and
// their rank-2 children, each with its invite code), member events in "vip_activities". Service packages are in
// "cardmeals" (card "cid", zone "areaid"); a card password of "cardpasses" turns into a prepaid card of "paycards",
// whose spending is in "paycard_orders" (order/charge with channel "tr" pays from it, see charge). The shop's goods
// are in "group_goods" (OrderRoutes checks their "coupons"), the shipping addresses in "addresses" (AccountRoutes
// keeps the list). Points: the user's "integral" is the sum of his records in "integral" (HomeRoutes adds the
// earned ones); the points shop's goods are "integoods", redemptions "inteorders", the ways to earn "intevents".
package server;

import static server.StandInServer.page;
import static server.StandInServer.value;
import static server.StandInServer.wrap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class MemberRoutes {

	static void register(final StandInServer s) {
		final Store db = s.store;

		// J46 the free health card; J47 the member zones and their invite codes.
		s.route("POST", "/user/apply_health", r -> {
			JsonObject user = db.find("users", "uuid", r.field("uid"));
			if (user == null) {
				return StandInServer.error("E0100003", "no such account");
			}
			if ("true".equals(text(user, "vip"))) {
				return StandInServer.error("E01000BC", "已经是vip");
			}
			becomeVip(db, user, "健康卡会员");
			return value(true);
		});
		s.route("GET", "/users/vip_activities", r -> wrap("activity", page(list(db.all("vip_activities")), "updatetime", null)));
		s.route("GET", "/query/userareas/rank1/([^/]*)", r -> wrap("userareas", areas(db, "rank", "1")));
		s.route("GET", "/query/userareas/rank2/([^/]*)/([^/]+)", r -> wrap("userareas", areas(db, "parent", r.group(2))));
		s.route("POST", "/user/userarea/promo", r -> {
			JsonObject user = db.find("users", "uuid", r.field("uid"));
			JsonObject area = db.find("userareas", "_id", r.field("id"));
			if (user == null || area == null || !text(area, "promo").equalsIgnoreCase(r.field("promo"))) {
				return StandInServer.error("E0100084", "邀请码不存在");
			}
			JsonArray areaids = user.has("areaids") ? user.getAsJsonArray("areaids") : new JsonArray();
			if (!areaids.toString().contains("\"" + r.field("id") + "\"")) {
				areaids.add(r.field("id"));
			}
			user.add("areaids", areaids);
			becomeVip(db, user, text(area, "title") + "会员");
			JsonObject answer = new JsonObject();
			answer.addProperty("vip_title", text(user, "vip_title"));
			return answer;
		});
		s.route("GET", "/users/query/area/newcards/([^/]*)/([^/]+)", r -> {
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject card : list(db.all("newcards"))) {
				if (card.has("areaids") && card.getAsJsonArray("areaids").toString().contains("\"" + r.group(2) + "\"")) {
					found.add(card);
				}
			}
			return wrap("newcards", found);
		});

		// J48 the service packages a zone offers for a card.
		s.route("GET", "/users/cardmeal_by_area/([^/]*)/([^/]+)/([^/]+)(?:/(\\d+))?", r ->
				wrap("cardmeals", page(by(db.where("cardmeals", "areaid", r.group(2)), "cid", r.group(3)), "updatetime", r.group(4))));

		// J49 prepaid cards: a card password makes the user's card; its spending.
		s.route("POST", "/users/pay_card_cardpass", r -> {
			JsonObject user = db.find("users", "uuid", r.field("uid"));
			JsonObject card = db.find("newcards", "_id", r.field("cid"));
			JsonObject pass = db.find("cardpasses", "cardno", r.field("cardno"));
			if (user == null || card == null) {
				return StandInServer.error("E01000BB", "产品不存在");
			}
			if (pass == null) {
				return StandInServer.error("E0100084", "卡密不存在");
			}
			if (!text(pass, "status").equals("normal")) {
				return StandInServer.error("E0100077", "卡密已经被使用");
			}
			if (!text(pass, "type").equals(r.field("type")) || !text(card, "type").equals(r.field("type"))) {
				return StandInServer.error("E01000BE", "卡密类型不对");
			}
			long now = System.currentTimeMillis();
			JsonObject paycard = new JsonObject();
			paycard.addProperty("_id", db.newId());
			paycard.addProperty("name", text(card, "name"));
			paycard.addProperty("uid", text(user, "uuid"));
			paycard.addProperty("gid", "");
			paycard.addProperty("type", text(card, "type"));
			paycard.addProperty("estate", "normal");
			paycard.addProperty("value", number(pass, "value"));
			paycard.addProperty("balance", number(pass, "value"));
			paycard.addProperty("cardno", r.field("cardno"));
			paycard.addProperty("expiretime", now + 365L * 24 * 3600 * 1000);
			paycard.addProperty("createtime", now);
			paycard.addProperty("updatetime", now);
			db.add("paycards", paycard);
			pass.addProperty("status", "used");
			db.save("cardpasses");
			becomeVip(db, user, text(card, "name") + "会员");
			return value(true);
		});
		s.route("GET", "/query/paycard_order/([^/]+)/([^/]*)(?:/(\\d+))?", r ->
				wrap("orders", page(by(db.where("paycard_orders", "pid", r.group(1)), "uid", r.group(2)), "updatetime", r.group(3))));

		// J51 the shop: member-discount goods, diabetes-care goods, the mall.
		s.route("GET", "/users/group_goods/discount(?:/(\\d+))?", r -> {
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject good : list(db.all("group_goods"))) {
				if (text(good, "tag").equals("discount") || text(good, "tag").equals("specials")) {
					found.add(good);
				}
			}
			return wrap("group_good", page(found, "updatetime", r.group(1)));
		});
		s.route("GET", "/users/group_goods/diabetes/([^/]+)/([^/]+)/([^/]+)/([^/]+)(?:/(\\d+))?", r -> {
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject good : by(list(db.all("group_goods")), "diabetes", "true")) {
				if (good.getAsJsonArray("tizhi").toString().contains("\"" + r.group(1) + "\"") && any(good, "type", r.group(2))
						&& any(good, "province", r.group(3)) && any(good, "city", r.group(4))) {
					found.add(good);
				}
			}
			return wrap("group_good", page(found, "updatetime", r.group(5)));
		});
		s.route("GET", "/users/query/main/goods(?:/(\\d+))?", r ->
				wrap("group_goods", page(by(list(db.all("group_goods")), "main", "true"), "priority", r.group(1))));

		// J52 the user's default shipping address (AccountRoutes keeps the list), or an empty one.
		s.route("GET", "/users/address/default/([^/]*)", r -> {
			List<JsonObject> found = by(db.where("addresses", "uid", r.group(1)), "isdef", "true");
			return found.isEmpty() ? new JsonObject() : found.get(0);
		});

		// J53 points: the records, the points shop and its redemptions, the ways to earn.
		s.route("GET", "/users/integral/query/([^/]*)(?:/(\\d+))?", r -> wrap("integral", page(db.where("integral", "uid", r.group(1)), "ct", r.group(2))));
		s.route("GET", "/users/integood/query/([^/]*)/show", r -> wrap("integoods", page(by(list(db.all("integoods")), "show", "true"), "ut", null)));
		s.route("GET", "/users/integood/query/([^/]*)/all(?:/(\\d+))?", r -> wrap("integoods", page(list(db.all("integoods")), "ut", r.group(2))));
		s.route("POST", "/users/integood/charge/([^/]*)", r -> {
			JsonObject user = db.find("users", "uuid", r.group(1));
			JsonObject good = db.find("integoods", "_id", r.field("pid"));
			long num = r.field("num").matches("\\d+") ? Long.parseLong(r.field("num")) : 0;
			if (user == null || good == null || num < 1 || number(good, "count") < num) {
				return StandInServer.error("E01000BB", "产品不存在");
			}
			long total = number(good, "score") * num;
			if (number(user, "integral") < total) {
				return StandInServer.error("E010011D", "积分不足");
			}
			long now = System.currentTimeMillis();
			JsonObject record = new JsonObject();
			record.addProperty("_id", db.newId());
			record.addProperty("uid", r.group(1));
			record.addProperty("score", -total);
			record.addProperty("desc", "兑换 " + text(good, "subject"));
			record.addProperty("type", "exchange");
			record.addProperty("ct", now);
			db.add("integral", record);
			user.addProperty("integral", String.valueOf(number(user, "integral") - total));
			db.save("users");
			good.addProperty("count", number(good, "count") - num);
			db.save("integoods");
			JsonObject order = new JsonObject();
			order.addProperty("_id", db.newId());
			order.addProperty("uid", r.group(1));
			order.addProperty("pid", r.field("pid"));
			for (String key : new String[] { "subject", "short", "image", "desc", "tid", "tname" }) {
				order.addProperty(key, text(good, key));
			}
			order.addProperty("score", number(good, "score"));
			order.addProperty("num", num);
			order.addProperty("total", total);
			order.addProperty("status", "new");
			for (String key : new String[] { "name", "phone", "address" }) {
				order.addProperty(key, r.field(key));
			}
			order.addProperty("ct", now);
			order.addProperty("ut", now);
			db.add("inteorders", order);
			return value(true);
		});
		s.route("GET", "/users/inteorder/query/([^/]*)(?:/(\\d+))?", r -> wrap("inteorders", page(db.where("inteorders", "uid", r.group(1)), "ct", r.group(2))));
		s.route("GET", "/users/intevent/show/([^/]*)", r -> wrap("intevents", page(by(list(db.all("intevents")), "show", "true"), "ut", null)));
		s.route("GET", "/users/intevent/query/([^/]*)(?:/(\\d+))?", r -> wrap("intevents", page(list(db.all("intevents")), "ut", r.group(2))));
	}

	/** vip/promo (HealthServiceRoutes): an invite code of "promos" makes the user a member. */
	static Object vipPromo(Store db, StandInServer.Request r) throws IOException {
		JsonObject user = db.find("users", "uuid", r.field("uuid"));
		JsonObject promo = null;
		for (JsonObject p : list(db.all("promos"))) {
			if (!r.field("promo").isEmpty() && text(p, "promo").equalsIgnoreCase(r.field("promo"))) {
				promo = p;
			}
		}
		if (user == null || promo == null) {
			return StandInServer.error("E0100084", "邀请码不存在");
		}
		if ("true".equals(text(user, "vip"))) {
			return StandInServer.error("E01000BC", "已经是vip");
		}
		becomeVip(db, user, text(promo, "vip_title"));
		JsonObject answer = new JsonObject();
		answer.addProperty("vip_title", text(promo, "vip_title"));
		return answer;
	}

	/** users/query_my_paycards (DoctorRoutes): the user's prepaid cards, a card past its time as "expired". */
	static Object paycards(Store db, String uid) throws IOException {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject card : db.where("paycards", "uid", uid)) {
			JsonObject shown = card.deepCopy();
			if ("normal".equals(text(card, "estate")) && number(card, "expiretime") < System.currentTimeMillis()) {
				shown.addProperty("estate", "expired");
			}
			found.add(shown);
		}
		return wrap("paycards", found);
	}

	/**
	 * order/charge for the shop's goods and the service packages (null for any other product): the order, at the
	 * product's price (a member's discount price for discount goods) times the number, with the postage, less a
	 * coupon. Paid with channel "tr" it is paid at once from the user's prepaid card, else the payment service's
	 * charge is handed back and the order stays unpaid.
	 */
	static Object charge(Store db, StandInServer.Request r) throws IOException {
		JsonObject good = null;
		JsonObject product = null;
		for (JsonObject g : list(db.all("group_goods"))) {
			if (text(g.getAsJsonObject("attach").getAsJsonObject("product"), "_id").equals(r.field("product"))) {
				good = g;
				product = g.getAsJsonObject("attach").getAsJsonObject("product");
			}
		}
		for (JsonObject meal : list(db.all("cardmeals"))) {
			if (text(meal.getAsJsonObject("product"), "_id").equals(r.field("product"))) {
				product = meal.getAsJsonObject("product");
			}
		}
		JsonObject user = db.find("users", "uuid", r.field("uid"));
		if (product == null || user == null) {
			return null;
		}
		long pnum = r.field("pnum").matches("\\d+") ? Long.parseLong(r.field("pnum")) : 1;
		long amount = number(product, "amount");
		if (good != null && "discount".equals(text(good, "tag")) && "true".equals(text(user, "vip"))) {
			amount = number(good, "price") * number(good.getAsJsonObject("group"), "discount") / 100;
		}
		amount = amount * pnum + number(product, "postage");
		JsonObject coupon = good == null ? null : coupon(db, text(good, "_id"), r.field("coupon"));
		if (coupon != null) {
			amount -= number(coupon, "value");
		}
		long now = System.currentTimeMillis();
		JsonObject order = new JsonObject();
		order.addProperty("_id", db.newId());
		order.addProperty("uid", r.field("uid"));
		order.addProperty("pid", r.field("product"));
		order.addProperty("gid", r.field("did"));
		JsonObject group = db.find("groups", "uuid", r.field("did"));
		if (group != null) {
			order.add("group", group);
		}
		order.addProperty("category", r.field("type").isEmpty() ? text(product, "category") : r.field("type"));
		order.addProperty("type", text(order, "category"));
		order.addProperty("sub_category", text(product, "sub_category"));
		order.addProperty("subject", text(product, "subject"));
		order.addProperty("channel", r.field("channel"));
		order.addProperty("amount", String.valueOf(amount));
		order.addProperty("totalfee", String.valueOf(amount));
		order.addProperty("postage", text(product, "postage"));
		order.addProperty("pnum", String.valueOf(pnum));
		order.addProperty("status", "new");
		order.addProperty("paystatus", "new");
		order.addProperty("estate", "");
		order.addProperty("createtime", now);
		order.addProperty("updatetime", now);
		for (String key : new String[] { "name", "phone", "address", "coupon", "mark" }) {
			if (r.form.containsKey(key)) {
				order.addProperty(key, r.field(key));
			}
		}
		JsonObject answer = new JsonObject();
		if ("tr".equals(r.field("channel"))) {
			JsonObject paycard = db.find("paycards", "_id", r.field("paycard"));
			if (paycard == null || !text(paycard, "uid").equals(r.field("uid")) || !text(paycard, "estate").equals("normal")) {
				return StandInServer.error("E01000CE", "请购买翡翠卡（至尊卡）");
			}
			if (number(paycard, "expiretime") < now) {
				return StandInServer.error("E01000D3", "卡已过期");
			}
			if (!text(paycard, "gid").isEmpty() && !text(paycard, "gid").equals(r.field("did"))) {
				return StandInServer.error("E01000CB", "请在已指定的会员医馆中购买");
			}
			if (number(paycard, "balance") < amount) {
				return StandInServer.error("E01000D4", "余额不足");
			}
			paycard.addProperty("balance", number(paycard, "balance") - amount);
			paycard.addProperty("updatetime", now);
			db.save("paycards");
			JsonObject spent = new JsonObject();
			spent.addProperty("_id", db.newId());
			spent.addProperty("pid", text(paycard, "_id"));
			spent.addProperty("uid", r.field("uid"));
			spent.addProperty("oid", text(order, "_id"));
			spent.addProperty("amount", amount);
			spent.addProperty("description", text(order, "subject"));
			spent.addProperty("createtime", now);
			spent.addProperty("updatetime", now);
			db.add("paycard_orders", spent);
			order.addProperty("paystatus", "complete");
			order.addProperty("paycard", text(paycard, "_id"));
			order.addProperty("paycard_type", text(paycard, "type"));
		} else {
			JsonObject charge = new JsonObject();
			charge.addProperty("object", "charge");
			charge.addProperty("id", "ch_" + text(order, "_id"));
			charge.addProperty("order_no", text(order, "_id"));
			charge.addProperty("amount", amount);
			charge.addProperty("channel", r.field("channel"));
			answer.addProperty("charge", charge.toString());
		}
		db.add("orders", order);
		answer.addProperty("id", text(order, "_id"));
		return answer;
	}

	private static void becomeVip(Store db, JsonObject user, String title) throws IOException {
		user.addProperty("vip", "true");
		user.addProperty("vip_title", title);
		db.save("users");
	}

	/** The zones whose field holds the value, without their invite codes. */
	private static List<JsonObject> areas(Store db, String field, String value) throws IOException {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject area : db.where("userareas", field, value)) {
			JsonObject shown = area.deepCopy();
			shown.remove("promo");
			found.add(shown);
		}
		return found;
	}

	/** A coupon of the goods that is not used yet, or null. */
	private static JsonObject coupon(Store db, String ggid, String code) throws IOException {
		for (JsonObject coupon : db.where("coupons", "ggid", ggid)) {
			if (!code.isEmpty() && text(coupon, "code").equalsIgnoreCase(code) && !"true".equals(text(coupon, "used"))) {
				return coupon;
			}
		}
		return null;
	}

	private static boolean any(JsonObject record, String field, String value) {
		return value.equals("all") || text(record, field).equals(value);
	}

	private static List<JsonObject> list(JsonArray array) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement e : array) {
			found.add(e.getAsJsonObject());
		}
		return found;
	}

	private static List<JsonObject> by(List<JsonObject> records, String field, String value) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject record : records) {
			if (text(record, field).equals(value)) {
				found.add(record);
			}
		}
		return found;
	}

	/** Like StandInServer.text, but "" for an object or array value too (and so 0 from number). */
	private static String text(JsonObject record, String field) {
		JsonElement value = record == null ? null : record.get(field);
		return value == null || value.isJsonNull() || !value.isJsonPrimitive() ? "" : value.getAsString();
	}

	private static long number(JsonObject record, String field) {
		try {
			return Long.parseLong(text(record, field));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}

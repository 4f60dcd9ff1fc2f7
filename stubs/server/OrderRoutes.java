// Server stand-in: bookings, orders, payment charges, coupons and family-doctor packages.
// Collections: "yuyueslots" (the visit slots of a doctor or a key department; a member clinic's are ClinicRoutes'
// "groupyuyues"), "yuyues" (the user's bookings), "smscodes" (as AccountRoutes keeps them, kind "yuyue"),
// "callslots" (a doctor's phone-consultation days: bit i+1 of "time" is the i-th free half-hour from 9:30),
// "callyuyues" (booked phone consultations), "orders" (every order, also made by DoctorRoutes' order/charge:
// "paystatus" new|complete|cancel and "status" new|inprocess|complete|cancel, as the order screens read them),
// "familypacks" (family-doctor packages; their products, one a unit, are in "products"), "callnos" (calls put through),
// "coupons", "reviews" (shared with DoctorRoutes).
// A booking that costs something is stored unpaid with its charge; the payment service's notice, which no stand-in
// receives here, would mark it paid.
package server;

import static server.StandInServer.array;
import static server.StandInServer.text;
import static server.StandInServer.value;
import static server.StandInServer.wrap;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

class OrderRoutes {

	/** The orders "my orders" lists: the kinds its list and detail screens open. */
	private static final List<String> LISTED = Arrays.asList("question", "gquestion", "call", "gcall", "familydoctor",
			"gfamilydoctor", "clinicshop", "moxibust", "diamond-card", "platinum-card", "maxtor-card");

	static void register(final StandInServer s) {
		final Store db = s.store;

		// J32 book a visit: the slots, the SMS code, the booking.
		s.route("GET", "/query/doctor/yuyue_v2/([^/]*)/([^/]+)", r -> wrap("doctoryuyues", slots(db, r.group(2))));
		s.route("GET", "/query/group/yuyue_v2/vip/([^/]*)/([^/]+)", r -> wrap("groupyuyues", slots(db, r.group(2))));
		s.route("POST", "/v3/sms/yuyuecode", r -> {
			db.remove("smscodes", "phone", r.field("to"));
			JsonObject code = new JsonObject();
			code.addProperty("phone", r.field("to"));
			code.addProperty("kind", "yuyue");
			code.addProperty("code", r.field("code"));
			code.addProperty("createtime", now());
			db.add("smscodes", code);
			return value(true);
		});
		s.route("POST", "/yuyue_v2", r -> {
			JsonObject code = db.find("smscodes", "phone", r.field("phone"));
			if (code == null || !"yuyue".equals(text(code, "kind")) || !text(code, "code").equals(r.field("verify"))) {
				return StandInServer.error("E010003E", "验证码已失效");
			}
			JsonObject slot = r.field("did").isEmpty() || r.field("gid").isEmpty()
					? slot(db.where("yuyueslots", "uuid", r.field("did").isEmpty() ? r.field("gid") : r.field("did")), r)
					: slot(db.where("groupyuyues", "gid", r.field("gid")), r);
			if (slot == null || text(slot, "date").compareTo(new SimpleDateFormat("yyyyMMdd").format(new Date())) < 0
					|| slot.get("number").getAsInt() <= slot.get("yuyuenumber").getAsInt()) {
				return StandInServer.error("E010007A", "此时间段不可预约");
			}
			for (JsonObject booked : db.where("yuyues", "uid", r.field("uid"))) {
				if (text(booked, "did").equals(r.field("did")) && text(booked, "gid").equals(r.field("gid"))
						&& text(booked, "date").equals(r.field("date")) && text(booked, "time").equals(r.field("time"))
						&& !"cancel".equals(text(booked, "status"))) {
					return StandInServer.error("E010003A", "此时间段已预约过");
				}
			}
			int price = slot.get("price").getAsInt();
			JsonObject order = order(db, r, "yuyue", price);
			if (!r.field("paycard").isEmpty()) {
				String refused = payByCard(db, r, order, price);
				if (refused != null) {
					return refused;
				}
			} else if (price == 0) {
				order.addProperty("paystatus", "complete");
			}
			JsonObject booking = new JsonObject();
			booking.addProperty("_id", db.newId());
			for (String key : new String[] { "uid", "did", "gid", "date", "time", "address", "name", "age", "sex", "phone" }) {
				booking.addProperty(key, r.field(key));
			}
			booking.addProperty("price", price);
			booking.addProperty("payid", text(order, "_id"));
			booking.addProperty("status", "new".equals(text(order, "paystatus")) ? "new" : "inprocess");
			booking.addProperty("israte", false);
			booking.addProperty("createtime", now());
			booking.addProperty("updatetime", now());
			order.addProperty("pid", text(booking, "_id"));
			order.addProperty("status", text(booking, "status"));
			db.add("yuyues", booking);
			db.add("orders", order);
			slot.addProperty("yuyuenumber", slot.get("yuyuenumber").getAsInt() + 1);
			db.save(r.field("did").isEmpty() || r.field("gid").isEmpty() ? "yuyueslots" : "groupyuyues");
			db.remove("smscodes", "phone", r.field("phone"));
			JsonObject answer = new JsonObject();
			answer.addProperty("id", text(order, "_id"));
			answer.addProperty("yuyueid", text(booking, "_id"));
			answer.addProperty("charge", order.has("charge") ? order.get("charge").toString() : "");
			return answer;
		});

		// J33 my appointments: the list and cancelling an unpaid one.
		s.route("GET", "/yuyue/list/([^/]+)(?:/(\\d+))?", r -> wrap("yuyue",
				withOwners(db, newest(db.where("yuyues", "uid", r.group(1)), "createtime", r.group(2)))));
		s.route("POST", "/yuyue/cancel", r -> {
			JsonObject booking = db.find("yuyues", "_id", r.field("uuid"));
			if (booking == null || !text(booking, "uid").equals(r.field("uid")) || !"new".equals(text(booking, "status"))) {
				return StandInServer.error("E0100079", "预约不可取消");
			}
			booking.addProperty("status", "cancel");
			booking.addProperty("updatetime", now());
			db.save("yuyues");
			JsonObject order = db.find("orders", "_id", text(booking, "payid"));
			if (order != null) {
				order.addProperty("paystatus", "cancel");
				order.addProperty("status", "cancel");
				order.addProperty("updatetime", now());
				db.save("orders");
			}
			List<JsonObject> slots = text(booking, "gid").isEmpty() || text(booking, "did").isEmpty()
					? db.where("yuyueslots", "uuid", owner(booking)) : db.where("groupyuyues", "gid", text(booking, "gid"));
			for (JsonObject slot : slots) {
				if (text(slot, "date").equals(text(booking, "date")) && text(slot, "time").equals(text(booking, "time"))
						&& (slot.has("gid") ? text(slot, "uuid").equals(text(booking, "did")) : true)) {
					slot.addProperty("yuyuenumber", slot.get("yuyuenumber").getAsInt() - 1);
				}
			}
			db.save(text(booking, "gid").isEmpty() || text(booking, "did").isEmpty() ? "yuyueslots" : "groupyuyues");
			return value(true);
		});

		// J34 phone consultation: the free half-hours, the user's open bookings, the booking, its slot.
		s.route("GET", "/query/product/call/([^/]+)", r -> {
			List<JsonObject> days = db.where("callslots", "uuid", r.group(1));
			if (days.isEmpty()) {
				return StandInServer.error("E01000BB", "产品不存在");
			}
			JsonObject product = new JsonObject();
			product.addProperty("_id", text(days.get(0), "_id"));
			product.addProperty("price", days.get(0).get("price").getAsInt());
			return product;
		});
		s.route("GET", "/query/doctor/call_v2/([^/]*)/([^/]+)", r -> {
			List<JsonObject> days = new ArrayList<JsonObject>();
			String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
			for (JsonObject day : db.where("callslots", "uuid", r.group(2))) {
				if (text(day, "date").compareTo(today) >= 0) {
					days.add(day);
				}
			}
			days.sort(Comparator.comparing(day -> text(day, "date")));
			return wrap("calls", array(days));
		});
		s.route("GET", "/query/call_yuyue/bydid/([^/]+)/([^/]+)", r -> {
			List<JsonObject> open = new ArrayList<JsonObject>();
			for (JsonObject call : db.where("callyuyues", "uid", r.group(1))) {
				if (owner(call).equals(r.group(2)) && Arrays.asList("new", "inprocess").contains(text(call, "status"))) {
					open.add(call);
				}
			}
			return wrap("call_yuyue", array(open));
		});
		s.route("POST", "/call_yuyue_v2", r -> {
			String owner = r.field("did").isEmpty() ? r.field("gid") : r.field("did");
			for (JsonObject call : db.where("callyuyues", "uid", r.field("uid"))) {
				JsonObject order = db.find("orders", "_id", text(call, "payid"));
				if (owner(call).equals(owner) && text(call, "date").equals(r.field("date")) && text(call, "time").equals(r.field("time"))
						&& order != null && "new".equals(text(order, "paystatus"))) {
					return StandInServer.error("E010003A", "该时间段的电话预约待支付");
				}
			}
			JsonObject day = null;
			for (JsonObject slot : db.where("callslots", "uuid", owner)) {
				if (text(slot, "date").equals(r.field("date"))) {
					day = slot;
				}
			}
			int bit = Integer.parseInt(r.field("time"));
			if (day == null || (day.get("time").getAsInt() & bit) == 0) {
				return StandInServer.error("E010007A", "此时间段不可预约");
			}
			day.addProperty("time", day.get("time").getAsInt() & ~bit);
			db.save("callslots");
			JsonObject order = order(db, r, r.field("did").isEmpty() ? "gcall" : "call", day.get("price").getAsInt());
			order.addProperty("pid", text(day, "_id"));
			JsonObject call = new JsonObject();
			call.addProperty("_id", db.newId());
			for (String key : new String[] { "uid", "did", "gid", "date", "time", "phone" }) {
				call.addProperty(key, r.field(key));
			}
			call.addProperty("status", "new");
			call.addProperty("payid", text(order, "_id"));
			call.addProperty("createtime", now());
			call.addProperty("updatetime", now());
			db.add("callyuyues", call);
			db.add("orders", order);
			JsonObject answer = new JsonObject();
			answer.addProperty("id", text(order, "_id"));
			answer.addProperty("call_yuyueid", text(call, "_id"));
			answer.addProperty("charge", order.has("charge") ? order.get("charge").toString() : "");
			return answer;
		});
		s.route("GET", "/query/call_yuyue/([^/]+)/([^/]+)", r -> {
			for (JsonObject call : db.where("callyuyues", "payid", r.group(2))) {
				if (text(call, "uid").equals(r.group(1))) {
					return call;
				}
			}
			return StandInServer.error("E0100082", "预约不存在");
		});
		// Putting a call through: a paid, open phone-consultation order, or a family-doctor contract in force.
		s.route("POST", "/users/save_cache_callno/([^/]+)", r -> {
			if (r.field("calltype").endsWith("call")) {
				JsonObject order = db.find("orders", "_id", r.field("orderid"));
				if (order == null || !text(order, "uid").equals(r.group(1)) || !"complete".equals(text(order, "paystatus"))
						|| !Arrays.asList("new", "inprocess").contains(text(order, "status"))) {
					return StandInServer.error("E0100081", "拨打电话失败");
				}
			} else {
				JsonObject contract = null;
				for (JsonObject order : contracts(db, r.group(1))) {
					if (owner(order).equals(r.field("dgid")) && (contract == null || expire(db, order) > expire(db, contract))) {
						contract = order;
					}
				}
				if (contract == null) {
					return value(false);
				}
				if (expire(db, contract) < now()) {
					return StandInServer.error("E010009E", "服务已到期");
				}
			}
			JsonObject call = new JsonObject();
			call.addProperty("uid", r.group(1));
			for (String key : new String[] { "dgid", "dgtype", "calltype", "orderid" }) {
				call.addProperty(key, r.field(key));
			}
			call.addProperty("createtime", now());
			db.add("callnos", call);
			return value(true);
		});

		// J35 my orders: the list, one order, its charge, its question, a card order's items, a review.
		s.route("GET", "/order/list/all/([^/]+)(?:/(\\d+))?", r -> {
			List<JsonObject> listed = new ArrayList<JsonObject>();
			for (JsonObject order : db.where("orders", "uid", r.group(1))) {
				if (LISTED.contains(text(order, "category")) || LISTED.contains(text(order, "sub_category"))) {
					listed.add(order);
				}
			}
			return wrap("orders", withOwners(db, newest(listed, "updatetime", r.group(2))));
		});
		s.route("GET", "/query/oneorder/([^/]+)/([^/]+)", r -> {
			JsonObject order = own(db, r.group(1), r.group(2));
			return order == null ? StandInServer.error("E01000BB", "订单不存在") : withOwner(db, order);
		});
		s.route("GET", "/query/order/message/([^/]+)/([^/]+)", r -> {
			JsonObject order = own(db, r.group(1), r.group(2));
			if (order == null) {
				return StandInServer.error("E01000BB", "订单不存在");
			}
			JsonObject message = text(order, "msgid").isEmpty() ? null
					: db.find(text(order, "category").startsWith("g") ? "groupmessages" : "messages", "msgid", text(order, "msgid"));
			if (message == null) {
				message = new JsonObject();
				message.addProperty("msgid", "");
			}
			return message;
		});
		s.route("GET", "/query/order/([^/]+)/([^/]+)", r -> {
			JsonObject order = own(db, r.group(1), r.group(2));
			if (order == null) {
				return StandInServer.error("E01000BB", "订单不存在");
			}
			JsonObject answer = order.deepCopy();
			answer.addProperty("charge", order.has("charge") && "new".equals(text(order, "paystatus")) ? order.get("charge").toString() : "");
			return answer;
		});
		s.route("GET", "/users/get_mealorder/([^/]+)/([^/]+)", r -> {
			JsonObject meal = db.find("mealorders", "oid", r.group(2));
			JsonObject order = own(db, r.group(1), r.group(2));
			if (meal == null && order != null) {
				JsonObject group = db.find("groups", "uuid", text(order, "gid"));
				meal = new JsonObject();
				meal.addProperty("_id", text(order, "_id"));
				meal.addProperty("oid", text(order, "_id"));
				meal.addProperty("uid", text(order, "uid"));
				meal.addProperty("pid", text(order, "pid"));
				meal.addProperty("gid", text(order, "gid"));
				meal.addProperty("gname", group == null ? "" : text(group, "orgnization"));
				meal.addProperty("name", text(order, "subject"));
				meal.addProperty("ctype", text(order, "sub_category"));
				meal.addProperty("rcode", text(order, "rcode"));
				meal.addProperty("status", text(order, "status"));
				meal.addProperty("expiretime", expire(db, order));
				meal.add("items", order.has("items") ? order.get("items") : new JsonArray());
			}
			return meal == null ? StandInServer.error("E01000BB", "订单不存在") : wrap("mealorder", meal);
		});
		s.route("POST", "/user/save_review", r -> {
			JsonObject order = own(db, r.field("uid"), r.field("orderid"));
			if (order == null) {
				return StandInServer.error("E01000BB", "订单不存在");
			}
			if (order.has("israte") && order.get("israte").getAsBoolean()) {
				return StandInServer.error("E010007D", "已经评价过");
			}
			JsonObject user = db.find("users", "uuid", r.field("uid"));
			JsonObject review = new JsonObject();
			review.addProperty("_id", db.newId());
			review.addProperty("uid", r.field("uid"));
			review.addProperty("pid", r.field("orderid"));
			review.addProperty("did", owner(order));
			review.addProperty("category", text(order, "category"));
			review.addProperty("review", r.field("review"));
			review.addProperty("rate", r.field("rate"));
			review.addProperty("username", user == null ? "" : text(user, "name"));
			review.addProperty("createtime", now());
			db.add("reviews", review);
			order.addProperty("israte", true);
			db.save("orders");
			for (JsonObject booking : db.where("yuyues", "payid", r.field("orderid"))) {
				booking.addProperty("israte", true);
			}
			db.save("yuyues");
			return value(true);
		});

		// J37 family-doctor packages: a doctor's or a department's packages with their prices, a package's
		// products, whether the user holds it in force; J38 the user's contracts.
		s.route("GET", "/users/query_(doctor|group)_(sys|diy)packs/([^/]*)/([^/]+)", r -> {
			JsonArray packs = new JsonArray();
			JsonArray prices = new JsonArray();
			for (JsonObject pack : db.where("familypacks", "owner", r.group(4))) {
				if (text(pack, "kind").equals(r.group(2) + "pack")) {
					packs.add(pack);
					for (JsonObject product : db.where("products", "pack_id", text(pack, "_id"))) {
						JsonObject price = new JsonObject();
						price.addProperty("pkid", text(pack, "_id"));
						price.addProperty("price", Integer.parseInt(text(product, "price")));
						price.addProperty("enable", true);
						price.addProperty("unit", text(product, "unit"));
						prices.add(price);
					}
				}
			}
			JsonObject answer = wrap(r.group(2) + "packs", packs);
			answer.add("packprice", prices);
			return answer;
		});
		s.route("GET", "/users/query_pack_products/(doctor|group)/([^/]*)/([^/]+)/([^/]+)", r -> {
			JsonArray products = new JsonArray();
			for (JsonObject product : db.where("products", "pack_id", r.group(4))) {
				JsonObject item = product.deepCopy();
				item.addProperty("amount", text(product, "price"));
				products.add(item);
			}
			return wrap("products", products);
		});
		s.route("GET", "/query/order/usable/(familydoctor|gfamilydoctor)/sub_category/([^/]+)/([^/]+)/([^/]+)/([^/]+)", r -> {
			JsonObject answer = new JsonObject();
			answer.addProperty("paystatus", "");
			for (JsonObject order : contracts(db, r.group(2))) {
				if (owner(order).equals(r.group(3)) && r.group(5).equals(pack(db, order)) && expire(db, order) > now()) {
					answer.addProperty("paystatus", "complete");
				}
			}
			return answer;
		});
		s.route("GET", "/query/familydoctors/([^/]+)(?:/(\\d+))?", r -> {
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject order : contracts(db, r.group(1))) {
				if (r.group(2) == null || expire(db, order) < Long.parseLong(r.group(2))) {
					found.add(order);
				}
			}
			found.sort(Comparator.comparing((JsonObject order) -> expire(db, order)).reversed());
			JsonArray list = new JsonArray();
			for (JsonObject order : found) {
				boolean group = text(order, "category").startsWith("g");
				JsonObject who = db.find(group ? "groups" : "doctors", "uuid", owner(order));
				JsonObject item = new JsonObject();
				item.addProperty("_id", text(order, "_id"));
				item.addProperty(group ? "gid" : "did", owner(order));
				item.addProperty("uuid", owner(order));
				for (String key : new String[] { "name", "sex", "title", "orgnization" }) {
					item.addProperty(key, who == null ? "" : text(who, key));
				}
				item.addProperty("expire", String.valueOf(expire(db, order)));
				item.addProperty("createtime", text(order, "createtime"));
				JsonObject subType = new JsonObject();
				subType.addProperty(sub(db, order), pack(db, order));
				item.add("sub_type", subType);
				item.add(group ? "group" : "doctor", who == null ? new JsonObject() : who);
				list.add(item);
			}
			return wrap("familydoctors", list);
		});

		// J36 coupons: whether a product has any, and checking a code.
		s.route("GET", "/user/coucode/ishave/([^/]*)/([^/]*)", r -> {
			boolean any = false;
			for (JsonObject coupon : db.where("coupons", "ggid", r.group(2))) {
				any |= !coupon.get("used").getAsBoolean();
			}
			JsonObject answer = value(any);
			answer.addProperty("type", "Bool");
			return answer;
		});
		s.route("POST", "/order/coupon/check/([^/]*)", r -> {
			JsonObject coupon = null;
			for (JsonObject c : db.where("coupons", "ggid", r.field("ggid"))) {
				if (text(c, "code").equalsIgnoreCase(r.field("coupon")) && !c.get("used").getAsBoolean()) {
					coupon = c;
				}
			}
			if (coupon == null) {
				JsonObject answer = value(false);
				answer.addProperty("type", "Bool");
				return answer;
			}
			JsonObject answer = new JsonObject();
			answer.addProperty("type", "Price");
			answer.addProperty("value", coupon.get("value").getAsInt());
			return answer;
		});
	}

	/** A new unpaid order of the user's for a doctor or a clinic, with its charge when it costs something. */
	private static JsonObject order(Store db, StandInServer.Request r, String category, int price) {
		JsonObject order = new JsonObject();
		order.addProperty("_id", db.newId());
		order.addProperty("uid", r.field("uid"));
		order.addProperty("did", r.field("did"));
		order.addProperty("gid", r.field("gid"));
		order.addProperty("category", category);
		order.addProperty("type", category);
		order.addProperty("subject", category.endsWith("call") ? "电话咨询" : "预约挂号");
		order.addProperty("channel", r.field("channel"));
		order.addProperty("amount", String.valueOf(price));
		order.addProperty("totalfee", String.valueOf(price));
		order.addProperty("paystatus", "new");
		order.addProperty("status", "new");
		order.addProperty("estate", "");
		order.addProperty("israte", false);
		order.addProperty("createtime", now());
		order.addProperty("updatetime", now());
		if (price > 0 && r.field("paycard").isEmpty()) {
			JsonObject charge = new JsonObject();
			charge.addProperty("object", "charge");
			charge.addProperty("id", "ch_" + text(order, "_id"));
			charge.addProperty("order_no", text(order, "_id"));
			charge.addProperty("amount", String.valueOf(price));
			charge.addProperty("channel", r.field("channel"));
			order.add("charge", charge);
		}
		return order;
	}

	/**
	 * Pays an order from the user's prepaid card ("paycards", its spending in "paycard_orders", as MemberRoutes keeps
	 * them); returns the refusal, or null when paid.
	 */
	private static String payByCard(Store db, StandInServer.Request r, JsonObject order, int price) throws IOException {
		JsonObject card = db.find("paycards", "_id", r.field("paycard"));
		if (card == null || !text(card, "uid").equals(r.field("uid")) || !"normal".equals(text(card, "estate"))) {
			return StandInServer.error("E01000CE", "请购买翡翠卡（至尊卡）");
		}
		if (card.has("expiretime") && card.get("expiretime").getAsLong() < now()) {
			return StandInServer.error("E01000D3", "卡已过期");
		}
		if (!text(card, "gid").isEmpty() && !text(card, "gid").equals(r.field("gid"))) {
			return StandInServer.error("E01000CB", "请在已指定的会员医馆中购买");
		}
		if (card.get("balance").getAsLong() < price) {
			return StandInServer.error("E01000D4", "余额不足");
		}
		card.addProperty("balance", card.get("balance").getAsLong() - price);
		card.addProperty("updatetime", now());
		db.save("paycards");
		JsonObject spent = new JsonObject();
		spent.addProperty("_id", db.newId());
		spent.addProperty("pid", text(card, "_id"));
		spent.addProperty("uid", r.field("uid"));
		spent.addProperty("oid", text(order, "_id"));
		spent.addProperty("amount", price);
		spent.addProperty("description", text(order, "subject"));
		spent.addProperty("createtime", now());
		spent.addProperty("updatetime", now());
		db.add("paycard_orders", spent);
		order.addProperty("paycard", text(card, "_id"));
		order.addProperty("paycard_type", text(card, "type"));
		order.addProperty("paystatus", "complete");
		return null;
	}

	/** The slot of the request's date and time (for a member clinic's slots, also of its doctor). */
	private static JsonObject slot(List<JsonObject> slots, StandInServer.Request r) {
		for (JsonObject slot : slots) {
			if (text(slot, "date").equals(r.field("date")) && text(slot, "time").equals(r.field("time"))
					&& (!slot.has("gid") || text(slot, "uuid").equals(r.field("did")))) {
				return slot;
			}
		}
		return null;
	}

	private static JsonArray slots(Store db, String owner) throws IOException {
		List<JsonObject> slots = db.where("yuyueslots", "uuid", owner);
		slots.sort(Comparator.comparing((JsonObject slot) -> text(slot, "date")).thenComparing(slot -> slot.get("time_order").getAsInt()));
		return array(slots);
	}

	/** The user's paid family-doctor orders (doctor or department), in force or not. */
	private static List<JsonObject> contracts(Store db, String uid) throws IOException {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject order : db.where("orders", "uid", uid)) {
			if (text(order, "category").endsWith("familydoctor") && "complete".equals(text(order, "paystatus"))) {
				found.add(order);
			}
		}
		return found;
	}

	/** An order's product (in "products"), or an empty one. */
	private static JsonObject product(Store db, JsonObject order) {
		try {
			JsonObject product = db.find("products", "_id", text(order, "pid"));
			return product == null ? new JsonObject() : product;
		} catch (IOException e) {
			return new JsonObject();
		}
	}

	private static String pack(Store db, JsonObject order) {
		return order.has("pack_id") ? text(order, "pack_id") : text(product(db, order), "pack_id");
	}

	private static String sub(Store db, JsonObject order) {
		return order.has("sub_category") ? text(order, "sub_category") : text(product(db, order), "sub_category");
	}

	/** When a contract ends: as stored, else its product's unit from the day it was made. */
	private static long expire(Store db, JsonObject order) {
		if (!text(order, "expire").isEmpty()) {
			return Long.parseLong(text(order, "expire"));
		}
		String unit = text(product(db, order), "unit");
		long days = "week".equals(unit) ? 7 : "month".equals(unit) ? 30 : "year".equals(unit) ? 365 : 0;
		return order.get("createtime").getAsLong() + days * 24 * 3600 * 1000L;
	}

	private static JsonObject own(Store db, String uid, String id) throws IOException {
		JsonObject order = db.find("orders", "_id", id);
		return order != null && text(order, "uid").equals(uid) ? order : null;
	}

	/** A doctor's id, or else a clinic's or department's. */
	private static String owner(JsonObject o) {
		return text(o, "did").isEmpty() ? text(o, "gid") : text(o, "did");
	}

	/**
	 * A copy with its doctor or clinic, or "undefined" when that is gone, as the parsers read it: under "doctor" when the
	 * record has a "did" (order/charge keeps a clinic's id there too), else under "group".
	 */
	private static JsonObject withOwner(Store db, JsonObject o) throws IOException {
		JsonObject copy = o.deepCopy();
		boolean group = text(o, "did").isEmpty();
		JsonObject who = db.find("doctors", "uuid", owner(o));
		if (who == null) {
			who = db.find("groups", "uuid", owner(o));
		}
		if (who == null) {
			copy.addProperty(group ? "group" : "doctor", "undefined");
		} else {
			copy.add(group ? "group" : "doctor", who);
		}
		return copy;
	}

	private static JsonArray withOwners(Store db, List<JsonObject> list) throws IOException {
		JsonArray array = new JsonArray();
		for (JsonObject o : list) {
			array.add(withOwner(db, o));
		}
		return array;
	}

	/** Newest first by a time field; with a time, only the older ones (the next page). */
	private static List<JsonObject> newest(List<JsonObject> list, String field, String before) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject o : list) {
			if (before == null || o.get(field).getAsLong() < Long.parseLong(before)) {
				found.add(o);
			}
		}
		found.sort(Comparator.comparing((JsonObject o) -> o.get(field).getAsLong()).reversed());
		return found;
	}

	private static long now() {
		return System.currentTimeMillis();
	}
}

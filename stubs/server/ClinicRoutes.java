// Server stand-in: clinics and their pages, key departments, free trials and member cards.
// Clinics and key departments are both in "groups" (a key department has "gtype":"department"); their news is in
// "groupnews", their shop goods in "groupgoods" (reviews of the goods in "goodsreviews"), their doctors in
// "groupdoctors" (gid, did) and the doctors' clinic hours in "groupyuyues". The member cards a clinic sells are in
// "cardmeals"; a card password ("cardpasses") turns into a card order ("mealorders") of the user. A used free trial
// is a record of "tiyanrecords" (written by the clinic when it scans the user's code), a one-time code one of
// "safecodes", and the user's private clinic one of "privateclinics".
package server;

import static server.StandInServer.page;
import static server.StandInServer.wrap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

class ClinicRoutes {

	static void register(final StandInServer s) {
		final Store db = s.store;

		// Finding a clinic or a key department: the areas they are in, and the list filtered by area and grade
		// ("all" for any), newest first, the older page after a time.
		s.route("GET", "/query/(group|vipgroup)areas", r -> {
			Map<String, Set<String>> areas = new LinkedHashMap<String, Set<String>>();
			for (JsonObject group : groups(db, r.group(1).equals("vipgroup"))) {
				if (!areas.containsKey(text(group, "province"))) {
					areas.put(text(group, "province"), new LinkedHashSet<String>());
				}
				areas.get(text(group, "province")).add(text(group, "city"));
			}
			JsonArray found = new JsonArray();
			for (Map.Entry<String, Set<String>> area : areas.entrySet()) {
				JsonObject item = new JsonObject();
				item.addProperty("province", area.getKey());
				JsonArray cities = new JsonArray();
				for (String city : area.getValue()) {
					cities.add(city);
				}
				item.add("city", cities);
				found.add(item);
			}
			return wrap("areas", found);
		});
		s.route("GET", "/+query/list/(groups|vipgroups)/([^/]+)/([^/]+)/([^/]+)(?:/(\\d+))?", r -> {
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject group : groups(db, r.group(1).equals("vipgroups"))) {
				if (any(r.group(2), text(group, "province")) && any(r.group(3), text(group, "city"))
						&& any(r.group(4), text(group, "grade"))) {
					found.add(group);
				}
			}
			return wrap("groupinfoes", page(found, "updatetime", r.group(5)));
		});
		// The member clinics (the home screen's "more").
		s.route("GET", "/v2/users/query/tuijian/groups(?:/(\\d+))?",
				r -> wrap("groups", page(db.where("groups", "tuijian", "true"), "updatetime", r.group(1))));

		// A clinic's page: its detail, its introduction pages (shown in a web view), its news.
		s.route("GET", "/users/group/info/([^/]+)", r -> group(db, r.group(1)));
		s.route("GET", "/group/baseinfo/(brief|skill)/([^/]+)", r -> {
			JsonObject group = db.find("groups", "uuid", r.group(2));
			if (group == null) {
				return StandInServer.error("E0100022", "诊所不存在");
			}
			return "<html><body><h3>" + text(group, "orgnization") + "</h3><p>" + text(group, r.group(1))
					+ "</p><p>" + text(group, "address") + "</p></body></html>";
		});
		s.route("GET", "/query/groups/news/(street|studio)/([^/]*)(?:/(\\d+))?", r -> {
			if (db.find("groups", "uuid", r.group(2)) == null) {
				return StandInServer.error("E0100022", "诊所不存在");
			}
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject news : db.where("groupnews", "uid", r.group(2))) {
				if (text(news, "type").equals(r.group(1))) {
					found.add(news);
				}
			}
			return wrap("news", page(found, "updatetime", r.group(3)));
		});

		// A clinic's doctors (for booking) with their clinic hours there, and a key department's doctors.
		s.route("GET", "/users/groupdoctors/([^/]+)(?:/(\\d+))?",
				r -> wrap("groupdoctors", page(doctors(db, r.group(1)), "updatetime", r.group(2))));
		s.route("GET", "/query/vipgroupdoctor/([^/]+)(?:/(\\d+))?",
				r -> wrap("groupdoctors", page(doctors(db, r.group(1)), "updatetime", r.group(2))));
		s.route("GET", "/query/group/yuyue_v2/(?!vip/)([^/]*)/([^/]+)/([^/]+)", r -> {
			JsonArray found = new JsonArray();
			for (JsonObject hours : db.where("groupyuyues", "gid", r.group(2))) {
				if (text(hours, "uuid").equals(r.group(3))) {
					found.add(hours);
				}
			}
			return wrap("groupyuyues", found);
		});

		// A clinic's shop and the reviews of a product.
		s.route("GET", "/users/query_group_goods/([^/]*)/([^/]+)(?:/(\\d+))?",
				r -> wrap("group_goods", page(db.where("groupgoods", "gid", r.group(2)), "updatetime", r.group(3))));
		s.route("GET", "/query/review/([^/]+)",
				r -> wrap("product_review", page(db.where("goodsreviews", "pid", r.group(1)), "createtime", null)));

		// The free first trial: how often the user has had it at the clinic, and the one-time code shown with it.
		s.route("GET", "/users/free_tiyan/([^/]*)/([^/]+)", r -> {
			int count = 0;
			for (JsonObject used : db.where("tiyanrecords", "uid", r.group(1))) {
				if (text(used, "gid").equals(r.group(2))) {
					count++;
				}
			}
			JsonObject answer = new JsonObject();
			answer.addProperty("count", count);
			return answer;
		});
		s.route("POST", "/user/safecode", r -> {
			if (db.find("users", "uuid", r.field("uid")) == null) {
				return StandInServer.error("E0100002", "用户不存在");
			}
			if (!r.field("before").isEmpty()) {
				db.remove("safecodes", "scode", r.field("before"));
			}
			String scode;
			do {
				scode = String.valueOf(100000 + new Random().nextInt(900000));
			} while (db.find("safecodes", "scode", scode) != null);
			JsonObject code = new JsonObject();
			code.addProperty("uid", r.field("uid"));
			code.addProperty("scode", scode);
			code.addProperty("args", r.field("args"));
			code.addProperty("createtime", System.currentTimeMillis());
			db.add("safecodes", code);
			JsonObject answer = new JsonObject();
			answer.addProperty("scode", scode);
			return answer;
		});

		// Member cards: the ones a clinic sells, by kind, and a card password turned into the user's card.
		s.route("GET", "/users/group_cardmeals/([^/]*)/([^/]+)", r -> {
			JsonObject answer = new JsonObject();
			String[][] kinds = { { "platmeals", "platinum-card" }, { "diammeals", "diamond-card" }, { "maxtors", "maxtor-card" } };
			for (String[] kind : kinds) {
				JsonArray found = new JsonArray();
				for (JsonObject meal : page(db.where("cardmeals", "gid", r.group(2)), "updatetime", null)) {
					if (text(meal, "ctype").equals(kind[1])) {
						found.add(meal);
					}
				}
				answer.add(kind[0], found);
			}
			return answer;
		});
		s.route("POST", "/users/cardmeal/pay_meal_cardpass/([^/]+)", r -> {
			JsonObject user = db.find("users", "uuid", r.group(1));
			JsonObject pass = db.find("cardpasses", "cardno", r.field("cardno"));
			JsonObject meal = null;
			for (JsonElement e : db.all("cardmeals")) {
				if (text(e.getAsJsonObject().getAsJsonObject("product"), "_id").equals(r.field("pid"))) {
					meal = e.getAsJsonObject();
				}
			}
			if (user == null || meal == null) {
				return StandInServer.error("E01000BB", "产品不存在");
			}
			if (pass == null) {
				return StandInServer.error("E0100084", "卡密不存在");
			}
			if (!text(pass, "status").equals("normal")) {
				return StandInServer.error("E0100077", "卡密已经被使用");
			}
			if (!text(pass, "pid").equals(r.field("pid"))) {
				return StandInServer.error("E01000BE", "卡密对应的产品类型不正确");
			}
			long now = System.currentTimeMillis();
			JsonObject order = new JsonObject();
			order.addProperty("_id", db.newId());
			order.addProperty("oid", order.get("_id").getAsString());
			order.addProperty("uid", r.group(1));
			order.addProperty("pid", r.field("pid"));
			order.addProperty("cardno", r.field("cardno"));
			for (String key : new String[] { "gid", "gname", "name", "ctype", "phone", "addr" }) {
				order.addProperty(key, text(meal, key));
			}
			order.add("items", meal.get("items").deepCopy());
			order.addProperty("status", "new");
			order.addProperty("createtime", now);
			order.addProperty("updatetime", now);
			order.addProperty("expiretime", now + 365L * 24 * 3600 * 1000);
			db.add("mealorders", order);
			pass.addProperty("status", "used");
			db.save("cardpasses");
			user.addProperty("vip", "true");
			db.save("users");
			JsonObject answer = new JsonObject();
			answer.addProperty("value", true);
			return answer;
		});

		// The user's private clinic: which one it is (with the clinic), and setting one (it replaces the former).
		s.route("GET", "/query/vip_free/familydoctors/([^/]*)", r -> {
			JsonArray found = new JsonArray();
			for (JsonObject clinic : page(db.where("privateclinics", "uuid", r.group(1)), "createtime", null)) {
				JsonObject item = clinic.deepCopy();
				JsonObject group = db.find("groups", "uuid", text(clinic, "gid"));
				if (group != null) {
					item.add("group", group);
				}
				found.add(item);
			}
			return wrap("familydoctors", found);
		});
		s.route("POST", "/users/save_base_family", r -> {
			if (db.find("users", "uuid", r.field("uuid")) == null) {
				return StandInServer.error("E0100002", "用户不存在");
			}
			if (db.find("groups", "uuid", r.field("gid")) == null) {
				return StandInServer.error("E0100022", "诊所不存在");
			}
			db.remove("privateclinics", "uuid", r.field("uuid"));
			long now = System.currentTimeMillis();
			JsonObject clinic = new JsonObject();
			clinic.addProperty("_id", db.newId());
			clinic.addProperty("uuid", r.field("uuid"));
			clinic.addProperty("gid", r.field("gid"));
			clinic.addProperty("type", "clinic");
			clinic.addProperty("createtime", String.valueOf(now));
			clinic.addProperty("expire", String.valueOf(now + 365L * 24 * 3600 * 1000));
			db.add("privateclinics", clinic);
			JsonObject answer = new JsonObject();
			answer.addProperty("value", "true");
			return answer;
		});
	}

	/** The clinics, or the key departments. */
	private static List<JsonObject> groups(Store db, boolean departments) throws IOException {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement e : db.all("groups")) {
			if (text(e.getAsJsonObject(), "gtype").equals("department") == departments) {
				found.add(e.getAsJsonObject());
			}
		}
		return found;
	}

	private static Object group(Store db, String gid) throws IOException {
		JsonObject group = db.find("groups", "uuid", gid);
		return group != null ? group : StandInServer.error("E0100022", "诊所不存在");
	}

	/** The doctors of a clinic or department, each with its gid. */
	private static List<JsonObject> doctors(Store db, String gid) throws IOException {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject member : db.where("groupdoctors", "gid", gid)) {
			JsonObject doctor = db.find("doctors", "uuid", text(member, "did"));
			if (doctor != null) {
				JsonObject item = doctor.deepCopy();
				item.addProperty("gid", gid);
				found.add(item);
			}
		}
		return found;
	}

	private static boolean any(String wanted, String value) {
		return wanted.equals("all") || wanted.equals(value);
	}

	/** Like StandInServer.text, but "" for a null record too (getAsJsonObject of a missing member). */
	private static String text(JsonObject record, String field) {
		JsonElement value = record == null ? null : record.get(field);
		return value == null || value.isJsonNull() ? "" : value.getAsString();
	}
}

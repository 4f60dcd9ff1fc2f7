// Server stand-in: the home screen's paths (banners, recommended doctors, clinics and media, the logged-in user's
// health profile, test records, packages and cards, the daily sign-in and the other points), search, hot topics,
// media pages and event sign-up, TCM news and the answered-questions library.
package server;

import static server.StandInServer.array;
import static server.StandInServer.wrap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class HomeRoutes {

	/** Points per integral_type, and the code refusing a second gain (pay: once an order, the rest: once a day). */
	private static final Map<String, Integer> SCORES = new HashMap<String, Integer>();
	private static final Map<String, String> ONCE = new HashMap<String, String>();
	private static final Map<String, String> DESC = new HashMap<String, String>();

	static {
		point("sign", 5, "E0100115", "签到积分");
		point("lbt", 2, "E010011A", "查看轮播图积分");
		point("zyzx", 2, "E0100118", "中医资讯积分");
		point("test", 10, "E0100117", "体质自测积分");
		point("pay", 10, "E010011B", "购买商品积分");
	}

	private static void point(String type, int score, String code, String desc) {
		SCORES.put(type, score);
		ONCE.put(type, code);
		DESC.put(type, desc);
	}

	static void register(final StandInServer s) {
		final Store st = s.store;

		// J08 the home screen
		s.route("GET", "/advertises/user/?", r -> wrap("advertises", st.all("advertises")));
		s.route("GET", "/advertises/html/([^/]+)", r -> {
			JsonObject ad = st.find("advertises", "_id", r.group(1));
			return ad == null ? StandInServer.error("E0100404", "no such advertise") : string(ad, "html");
		});
		s.route("GET", "/users/home/tuijian/doctors", r -> wrap("doctors", tuijian(st.all("doctors"))));
		s.route("GET", "/users/home/tuijian/groups", r -> wrap("groups", tuijian(st.all("groups"))));
		s.route("GET", "/v2/users/query/medias(?:/(\\d+))?", r -> wrap("medias", page(list(st.all("medias")), "createtime", r.group(1))));
		s.route("GET", "/users/media/info/([^/]+)", r -> {
			JsonObject media = st.find("medias", "_id", r.group(1));
			return media == null ? StandInServer.error("E0100404", "no such media") : wrap("media", media);
		});
		s.route("GET", "/get_healthinfo/([^/]*)", r -> {
			JsonObject profile = st.find("healthprofiles", "uuid", r.group(1));
			if (profile == null) {
				return StandInServer.error("E0100404", "no health profile");
			}
			JsonObject answer = profile.deepCopy();
			answer.add("yinshi", split(profile, "yinshi"));
			answer.add("familydisease", split(profile, "familydisease"));
			return answer;
		});
		s.route("GET", "/testrecords/([^/]*)(?:/(\\d+))?", r ->
				wrap("testrecords", page(st.where("testrecords", "uid", r.group(1)), "createtime", r.group(2))));
		s.route("GET", "/testrecords/type/(biaozhun|hanre)/([^/]*)(?:/(\\d+))?", r -> {
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject record : st.where("testrecords", "uid", r.group(2))) {
				String type = record.has("type") ? record.get("type").getAsString() : "biaozhun";
				if (type.equals(r.group(1))) {
					found.add(record);
				}
			}
			return wrap("testrecords", page(found, "createtime", r.group(3)));
		});
		s.route("GET", "/users/query_mealorders/([^/]*)/([^/]+)", r -> {
			JsonArray found = new JsonArray();
			for (JsonObject order : st.where("mealorders", "uid", r.group(1))) {
				if (r.group(2).equals("all") || (r.group(2) + "-card").equals(string(order, "ctype"))) {
					found.add(order);
				}
			}
			JsonObject answer = wrap("mealorders", found);
			answer.addProperty("stime", System.currentTimeMillis());
			return answer;
		});
		s.route("GET", "/users/query_all_newcards/([^/]*)", r -> wrap("newcards", st.all("newcards")));

		// Points: the daily sign-in, reading a banner or the news, a test, a purchase.
		s.route("POST", "/users/integral/gain/([^/]*)", r -> {
			JsonObject user = st.find("users", "uuid", r.group(1));
			String type = r.field("integral_type");
			if (user == null || !SCORES.containsKey(type)) {
				return StandInServer.error("E0100113", "积分记录插入失败");
			}
			List<JsonObject> earned = "pay".equals(type) ? byField(gained(st, r.group(1), type, false), "oid", r.field("oid"))
					: gained(st, r.group(1), type, true);
			if (!earned.isEmpty()) {
				return StandInServer.error(ONCE.get(type), "already gained");
			}
			int score = SCORES.get(type);
			JsonObject record = new JsonObject();
			record.addProperty("_id", st.newId());
			record.addProperty("uid", r.group(1));
			record.addProperty("score", score);
			record.addProperty("desc", DESC.get(type));
			record.addProperty("type", type);
			record.addProperty("ct", System.currentTimeMillis());
			if ("pay".equals(type)) {
				record.addProperty("oid", r.field("oid"));
			}
			st.add("integral", record);
			user.addProperty("integral", String.valueOf(number(user, "integral") + score));
			st.save("users");
			JsonObject answer = new JsonObject();
			answer.addProperty("score", score);
			return answer;
		});
		s.route("GET", "/users/integral/type/([^/]*)/([^/]+)", r -> {
			if (st.find("users", "uuid", r.group(1)) == null) {
				return StandInServer.error("E0100404", "no such user");
			}
			return wrap("integral", array(gained(st, r.group(1), r.group(2), !"pay".equals(r.group(2)))));
		});

		// J09 search
		s.route("GET", "/users/query/sys/hotwords", r -> wrap("hotwords", st.all("hotwords")));
		s.route("GET", "/users/query/hotwords", r -> {
			Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
			for (JsonElement e : st.all("searchwords")) {
				String sw = e.getAsJsonObject().get("sw").getAsString();
				counts.put(sw, counts.containsKey(sw) ? counts.get(sw) + 1 : 1);
			}
			List<Map.Entry<String, Integer>> ranked = new ArrayList<Map.Entry<String, Integer>>(counts.entrySet());
			ranked.sort((a, b) -> b.getValue() - a.getValue());
			JsonArray words = new JsonArray();
			for (Map.Entry<String, Integer> entry : ranked.subList(0, Math.min(8, ranked.size()))) {
				JsonObject word = new JsonObject();
				word.addProperty("sw", entry.getKey());
				word.addProperty("type", "user");
				words.add(word);
			}
			return wrap("hotwords", words);
		});
		s.route("POST", "/users/text/search", r -> {
			String kw = r.field("kw");
			if (r.field("ct").isEmpty()) {
				JsonObject word = new JsonObject();
				word.addProperty("sw", kw);
				word.addProperty("ct", System.currentTimeMillis());
				st.add("searchwords", word);
			}
			List<JsonObject> found = new ArrayList<JsonObject>();
			found.addAll(hits(matching(list(st.all("doctors")), kw, "name", "skill", "orgnization", "title", "subject"), "doctors", "uuid"));
			found.addAll(hits(matching(list(st.all("groups")), kw, "orgnization", "skill", "brief"), "groups", "uuid"));
			found.addAll(hits(matching(goods(st), kw, "title", "sketch", "desc"), "group_good", "_id"));
			return wrap("idxdatas", page(found, "ct", r.field("ct")));
		});
		s.route("POST", "/users/swstats/save", r -> {
			JsonObject stat = new JsonObject();
			stat.addProperty("oid", r.field("oid"));
			stat.addProperty("sw", r.field("sw"));
			stat.addProperty("type", r.field("type"));
			JsonObject user = r.session == null ? null : st.find("users", "sessionkey", r.session);
			stat.addProperty("uid", user == null ? "" : user.get("uuid").getAsString());
			stat.addProperty("ct", System.currentTimeMillis());
			st.add("swstats", stat);
			return "{\"value\":true}";
		});
		s.route("POST", "/users/query_vip_doctor/([^/]*)", r ->
				wrap("doctors", page(matching(list(st.all("doctors")), r.field("keyword"), "name"), "createtime", r.field("createtime"))));

		// J10 hot topics: the disease tags, and the goods, doctors and clinics whose texts name one.
		s.route("GET", "/users/dicts/hot-bingzheng", r -> wrap("dicts", array(st.where("dicts", "name", "hot-bingzheng"))));
		s.route("POST", "/users/hot/goods/([^/]*)", r -> wrap("group_goods",
				page(matching(goods(st), r.field("bzh"), "title", "sketch", "desc"), "updatetime", r.field("updatetime"))));
		s.route("POST", "/users/hot/doctors/([^/]*)", r -> wrap("doctorinfoes",
				page(matching(list(st.all("doctors")), r.field("bzh"), "skill", "brief", "subject"), "updatetime", r.field("updatetime"))));
		s.route("POST", "/users/hot/groups/([^/]*)", r -> wrap("groupinfoes",
				page(matching(list(st.all("groups")), r.field("bzh"), "skill", "brief", "subject"), "updatetime", r.field("updatetime"))));

		// J11 event sign-up (a banner page links to myapp:{aid})
		s.route("GET", "/users/is_have_activity/([^/]*)/([^/]+)", r ->
				"{\"value\":" + !byField(st.where("actusers", "uid", r.group(1)), "aid", r.group(2)).isEmpty() + "}");
		s.route("POST", "/users/add_actuser/([^/]*)", r -> {
			JsonObject entry = new JsonObject();
			entry.addProperty("_id", st.newId());
			for (String key : new String[] {"aid", "name", "sex", "age", "mobile"}) {
				entry.addProperty(key, r.field(key));
			}
			entry.addProperty("uid", r.group(1));
			entry.addProperty("createtime", System.currentTimeMillis());
			st.add("actusers", entry);
			return "{\"value\":true}";
		});

		// J13 TCM news: the tabs are the articles' categories.
		s.route("GET", "/categories/article", r -> {
			JsonArray categories = new JsonArray();
			List<String> seen = new ArrayList<String>();
			for (JsonObject article : list(st.all("articles"))) {
				String category = string(article, "category");
				if (!seen.contains(category)) {
					seen.add(category);
					JsonObject c = new JsonObject();
					c.addProperty("category", category);
					categories.add(c);
				}
			}
			return wrap("categories", categories);
		});
		s.route("GET", "/query/articles/category/([^/]+)(?:/(.+))?", r ->
				wrap("articles", page(st.where("articles", "category", r.group(1)), "updatetime", r.group(2))));
		s.route("GET", "/article/([^/]+)", r -> {
			JsonObject article = st.find("articles", "aid", r.group(1));
			return article == null ? StandInServer.error("E0100404", "no such article") : article;
		});

		// J14 the answered-questions library: the answered public questions' categories with each of their
		// classifications, and their chat lines.
		s.route("GET", "/categories/question", r -> {
			JsonArray categories = new JsonArray();
			List<String> seen = new ArrayList<String>();
			for (JsonObject message : answered(st, "all", "all")) {
				String category = string(message, "category");
				String classfication = string(message, "classfication");
				if (!seen.contains(category + "/" + classfication)) {
					seen.add(category + "/" + classfication);
					JsonObject c = new JsonObject();
					c.addProperty("category", category);
					c.addProperty("classfication", classfication);
					categories.add(c);
				}
			}
			return wrap("categories", categories);
		});
		s.route("GET", "/query/messages/classfication/([^/]+)/([^/]+?)(?:/(\\d+))?", r ->
				wrap("messages", page(answered(st, r.group(1), r.group(2)), "updatetime", r.group(3))));
		s.route("GET", "/query/messages/category/([^/]+?)(?:/(\\d+))?", r ->
				wrap("messages", page(answered(st, r.group(1), "all"), "updatetime", r.group(2))));
		s.route("GET", "/message/([^/]*)/([^/]+)", r -> { // also ChatActivity's (DoctorRoutes)
			JsonObject message = st.find("messages", "msgid", r.group(2));
			return message == null ? StandInServer.error("E0200011", "问题不存在") : message;
		});
		s.route("GET", "/comments/([^/]+)(?:/(\\d+))?", r ->
				wrap("comments", page(st.where("comments", "msgid", r.group(1)), "createtime", r.group(2))));
		s.route("GET", "/doctor/getinfo/([^/]+)", r -> {
			JsonObject doctor = st.find("doctors", "uuid", r.group(1));
			return doctor == null ? StandInServer.error("E0100021", "医生不存在") : doctor;
		});
	}

	private static JsonArray tuijian(JsonArray all) throws IOException {
		JsonArray found = new JsonArray();
		for (JsonElement e : all) {
			if (e.getAsJsonObject().has("tuijian") && e.getAsJsonObject().get("tuijian").getAsBoolean()) {
				found.add(e);
			}
		}
		return found;
	}

	/** The records whose field is before the given value (none: all), newest first: the lists' paging. */
	private static JsonArray page(List<JsonObject> records, final String field, String before) {
		List<JsonObject> sorted = new ArrayList<JsonObject>(records);
		sorted.sort(Comparator.comparing((JsonObject o) -> string(o, field), HomeRoutes::compare).reversed());
		JsonArray page = new JsonArray();
		for (JsonObject o : sorted) {
			if (before == null || before.isEmpty() || compare(string(o, field), before) < 0) {
				page.add(o);
			}
		}
		return page;
	}

	/** Numbers (times in ms) by value, other text (times as "yyyy-MM-dd HH:mm:ss") as text. */
	private static int compare(String a, String b) {
		if (a.matches("\\d+") && b.matches("\\d+")) {
			return Long.compare(Long.parseLong(a), Long.parseLong(b));
		}
		return a.compareTo(b);
	}

	private static List<JsonObject> list(JsonArray array) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : array) {
			list.add(e.getAsJsonObject());
		}
		return list;
	}

	/** Like StandInServer.text, but an object or array value as its JSON text. */
	private static String string(JsonObject o, String field) {
		if (!o.has(field) || o.get(field).isJsonNull()) {
			return "";
		}
		return o.get(field).isJsonPrimitive() ? o.get(field).getAsString() : o.get(field).toString();
	}

	private static long number(JsonObject o, String field) {
		String value = string(o, field);
		return value.matches("-?\\d+") ? Long.parseLong(value) : 0;
	}

	/** A list field as an array (a saved form sends it joined with ':'). */
	private static JsonArray split(JsonObject o, String field) {
		if (o.has(field) && o.get(field).isJsonArray()) {
			return o.get(field).getAsJsonArray();
		}
		JsonArray values = new JsonArray();
		for (String value : string(o, field).split(":")) {
			if (!value.isEmpty()) {
				values.add(new JsonPrimitive(value));
			}
		}
		return values;
	}

	private static List<JsonObject> byField(List<JsonObject> records, String field, String value) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject o : records) {
			if (string(o, field).equals(value)) {
				found.add(o);
			}
		}
		return found;
	}

	/** The user's point records of a type, all or only today's. */
	private static List<JsonObject> gained(Store st, String uid, String type, boolean today) throws IOException {
		long start = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject record : byField(st.where("integral", "uid", uid), "type", type)) {
			if (!today || number(record, "ct") >= start) {
				found.add(record);
			}
		}
		return found;
	}

	/** The records one of whose fields holds the text (empty text: none). */
	private static List<JsonObject> matching(List<JsonObject> records, String text, String... fields) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject o : records) {
			for (String field : fields) {
				if (!text.isEmpty() && string(o, field).contains(text)) {
					found.add(o);
					break;
				}
			}
		}
		return found;
	}

	/** Search hits of one kind: {"oid", "ct", "type", "info"} as getMixSearchInfos reads them. */
	private static List<JsonObject> hits(List<JsonObject> records, String type, String id) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject o : records) {
			JsonObject hit = new JsonObject();
			hit.addProperty("oid", string(o, id));
			hit.addProperty("ct", number(o, "updatetime"));
			hit.addProperty("type", type);
			hit.add("info", o);
			found.add(hit);
		}
		return found;
	}

	/** All goods (the clinics', the constitution and the shop goods) with their clinic's name, city and discount. */
	private static List<JsonObject> goods(Store st) throws IOException {
		List<JsonObject> all = new ArrayList<JsonObject>();
		for (String name : new String[] {"groupgoods", "tizhigoods", "group_goods"}) {
			for (JsonObject good : list(st.all(name))) {
				JsonObject g = good.deepCopy();
				JsonObject clinic = st.find("groups", "uuid", string(g, "gid"));
				if (!g.has("group")) {
					JsonObject group = new JsonObject();
					group.addProperty("orgnization", clinic == null ? "" : string(clinic, "orgnization"));
					group.addProperty("city", clinic == null ? "" : string(clinic, "city"));
					group.addProperty("discount", number(g, "discount"));
					g.add("group", group);
				}
				if (!g.has("gname") && clinic != null) {
					g.addProperty("gname", string(clinic, "orgnization"));
				}
				if (!g.has("city") && clinic != null) {
					g.addProperty("city", string(clinic, "city"));
				}
				all.add(g);
			}
		}
		return all;
	}

	/** The public questions with an answer, of a category and classification ("all": any). */
	private static List<JsonObject> answered(Store st, String category, String classfication) throws IOException {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject m : list(st.all("messages"))) {
			if ("public".equals(string(m, "type")) && !string(m, "replymsg").isEmpty()
					&& (category.equals("all") || category.equals(string(m, "category")))
					&& (classfication.equals("all") || classfication.equals(string(m, "classfication")))) {
				found.add(m);
			}
		}
		return found;
	}
}

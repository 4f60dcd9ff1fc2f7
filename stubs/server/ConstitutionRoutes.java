// Server stand-in: constitution tests, regimen plans, constitution products and history.
package server;

import static server.StandInServer.wrap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class ConstitutionRoutes {

	static void register(final StandInServer s) {
		// A test result (ConstitutionMeasureActivity/2): the nine scores and the type, or type=hanre for the
		// 3-minute test. Read back by testrecords/type/... (HomeRoutes), the history lists.
		s.route("POST", "/save_testrecord", r -> {
			if (s.store.find("users", "uuid", r.field("uid")) == null) {
				return StandInServer.error("E0100002", "no such user");
			}
			JsonObject record = new JsonObject();
			record.addProperty("_id", s.store.newId());
			record.addProperty("uid", r.field("uid"));
			record.addProperty("type", r.field("type").isEmpty() ? "biaozhun" : r.field("type"));
			record.addProperty("score", r.field("score"));
			record.addProperty("tizhi", r.field("tizhi"));
			record.addProperty("createtime", String.valueOf(System.currentTimeMillis()));
			s.store.add("testrecords", record);
			return "{\"value\":\"true\"}";
		});
		// The plan's doctor tab (HealthPlanFragment2): answered questions about the type.
		s.route("GET", "/search/messages/tizhi/([^/]+)(?:/(\\d+))?", r -> {
			String key = core(r.group(1));
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonElement e : s.store.all("messages")) {
				JsonObject o = e.getAsJsonObject();
				if (o.has("tizhi") && o.has("replymsg") && o.get("tizhi").getAsString().contains(key)) {
					found.add(o);
				}
			}
			return wrap("messages", page(found, "updatetime", r.group(2)));
		});
		// Products for a regimen type, a constitution ("all") and an area ("all") (ConstitutionProductActivity).
		s.route("GET", "/users/group_goods/tizhi/([^/]+)/([^/]+)/([^/]+)/([^/]+)(?:/(\\d+))?", r -> {
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonElement e : s.store.all("tizhigoods")) {
				JsonObject o = e.getAsJsonObject();
				if (o.get("type").getAsString().equals(r.group(1))
						&& (r.group(2).equals("all") || fits(o, r.group(2)))
						&& (r.group(3).equals("all") || o.get("province").getAsString().equals(r.group(3)))
						&& (r.group(4).equals("all") || o.get("city").getAsString().equals(r.group(4)))) {
					found.add(o);
				}
			}
			return wrap("group_good", page(found, "updatetime", r.group(5)));
		});
		// The areas of those products, for the product screen's area filter.
		s.route("GET", "/users/dicts/tizhi-prov-city", r -> {
			JsonObject cities = new JsonObject();
			for (JsonElement e : s.store.all("tizhigoods")) {
				JsonObject o = e.getAsJsonObject();
				String province = o.get("province").getAsString();
				String city = o.get("city").getAsString();
				String known = cities.has(province) ? cities.get(province).getAsString() : "";
				if (!("," + known + ",").contains("," + city + ",")) {
					cities.addProperty(province, known.isEmpty() ? city : known + "," + city);
				}
			}
			JsonArray dicts = new JsonArray();
			for (String province : cities.keySet()) {
				JsonObject dict = new JsonObject();
				dict.addProperty("key", province);
				dict.add("value", cities.get(province));
				dicts.add(dict);
			}
			return wrap("dicts", dicts);
		});
		// The tea shop (ConstitustionTeaShopActivity): products of a type that fit the user's latest
		// constitution result, or all of them before any test.
		s.route("GET", "/query/tizhi/goods/([^/]+)/([^/]+)(?:/(\\d+))?", r -> {
			String tizhi = "";
			List<JsonObject> tests = new ArrayList<JsonObject>();
			for (JsonObject o : s.store.where("testrecords", "uid", r.group(2))) {
				if (!o.has("type") || o.get("type").getAsString().equals("biaozhun")) {
					tests.add(o);
				}
			}
			if (!tests.isEmpty()) {
				tizhi = page(tests, "createtime", null).get(0).getAsJsonObject().get("tizhi").getAsString();
			}
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonElement e : s.store.all("tizhigoods")) {
				JsonObject o = e.getAsJsonObject();
				if (o.get("type").getAsString().equals(r.group(1)) && (tizhi.isEmpty() || fits(o, tizhi))) {
					found.add(o);
				}
			}
			return wrap("group_goods", page(found, "updatetime", r.group(3)));
		});
	}

	/** "基本符合阳虚体质" -> "阳虚": the part that names the type in every spelling the store holds. */
	private static String core(String tizhi) {
		return tizhi.replace("基本符合", "").replace("符合", "").replace("体质", "").replace("质", "");
	}

	/** Whether a product is meant for the constitution named in the text. */
	private static boolean fits(JsonObject product, String tizhi) {
		for (JsonElement t : product.getAsJsonArray("tizhi")) {
			if (core(t.getAsString()).equals(core(tizhi))) {
				return true;
			}
		}
		return false;
	}

	/** Newest first by the time field; with a time, only the records older than it (the next page). */
	private static JsonArray page(List<JsonObject> list, final String field, String before) {
		List<JsonObject> sorted = new ArrayList<JsonObject>(list);
		sorted.sort((a, b) -> Long.compare(b.get(field).getAsLong(), a.get(field).getAsLong()));
		JsonArray out = new JsonArray();
		for (JsonObject o : sorted) {
			if (before == null || o.get(field).getAsLong() < Long.parseLong(before)) {
				out.add(o);
			}
		}
		return out;
	}
}

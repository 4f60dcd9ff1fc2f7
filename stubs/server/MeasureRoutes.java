// Server stand-in: blood sugar, HbA1c, lipids, blood pressure, height and weight, medical history.
package server;

import static server.StandInServer.value;
import static server.StandInServer.wrap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class MeasureRoutes {

	/** The records one page of a measure list holds. */
	private static final int PAGE = 10;

	/** The fields each measure (type) is posted with, besides rt; its list answers under the type's name. */
	private static final Map<String, String[]> FIELDS = new HashMap<String, String[]>();

	static {
		FIELDS.put("thxhdb", new String[] {"thxhdb"});
		FIELDS.put("xz", new String[] {"gysz", "dgcz", "gmddbz", "dmddbz"});
		FIELDS.put("xy", new String[] {"dy", "gy"});
		FIELDS.put("sgtz", new String[] {"height", "weight"});
		FIELDS.put("bl", new String[] {"detail"});
	}

	static void register(final StandInServer s) {
		final Store st = s.store;

		// J54 the diabetes overview: the user's blood-sugar readings (mmol/L x 10) counted as low (under 3.9),
		// high (over 6.1 fasting, over 7.8 after a meal) or normal, with the lowest, mean and highest.
		s.route("GET", "/users/bstotal/([^/]*)", r -> {
			if (st.find("users", "uuid", r.group(1)) == null) {
				return StandInServer.error("E0100404", "no such user");
			}
			int low = 0, normal = 0, high = 0, min = 0, max = 0, sum = 0, count = 0;
			for (JsonObject day : st.where("bloodsugars", "uid", r.group(1))) {
				for (JsonElement e : day.getAsJsonArray("items")) {
					JsonObject item = e.getAsJsonObject();
					int value = item.get("value").getAsInt();
					if (value < 39) {
						low++;
					} else if (value > (item.get("time").getAsString().endsWith("后") ? 78 : 61)) {
						high++;
					} else {
						normal++;
					}
					min = count == 0 ? value : Math.min(min, value);
					max = Math.max(max, value);
					sum += value;
					count++;
				}
			}
			JsonObject total = new JsonObject();
			total.addProperty("_id", "bstotal-" + r.group(1));
			total.addProperty("uid", r.group(1));
			total.addProperty("type", "bstotal");
			total.addProperty("low", low);
			total.addProperty("normal", normal);
			total.addProperty("high", high);
			total.addProperty("min", min);
			total.addProperty("max", max);
			total.addProperty("avg", count == 0 ? 0 : sum / count);
			total.addProperty("ct", System.currentTimeMillis());
			return total;
		});

		// J55 blood sugar: a reading joins the user's day (date yyyyMMdd, whose ct is that day's start); the days
		// are listed newest first, paged by ct.
		s.route("POST", "/users/bloodsugar/insert/([^/]*)", r -> {
			if (st.find("users", "uuid", r.group(1)) == null) {
				return StandInServer.error("E0100404", "no such user");
			}
			JsonObject day = null;
			for (JsonObject found : st.where("bloodsugars", "uid", r.group(1))) {
				if (found.get("date").getAsString().equals(r.field("date"))) {
					day = found;
				}
			}
			if (day == null) {
				day = new JsonObject();
				day.addProperty("_id", st.newId());
				day.addProperty("uid", r.group(1));
				day.addProperty("date", r.field("date"));
				day.addProperty("ct", new SimpleDateFormat("yyyyMMdd").parse(r.field("date")).getTime());
				day.add("items", new JsonArray());
				st.all("bloodsugars").add(day);
			}
			day.addProperty("tizhi", r.field("tizhi"));
			JsonObject item = new JsonObject();
			item.addProperty("time", r.field("time"));
			item.addProperty("value", Integer.parseInt(r.field("value")));
			item.addProperty("mark", r.field("mark"));
			item.addProperty("ctime", Long.parseLong(r.field("ctime")));
			day.getAsJsonArray("items").add(item);
			st.save("bloodsugars");
			return value(true);
		});
		s.route("GET", "/users/bloodsugar/query/([^/]*)(?:/(\\d+))?", r ->
				wrap("bloodsugars", page(st.where("bloodsugars", "uid", r.group(1)), "ct", r.group(2))));

		// J56-J60 the other measures: one record each, of its type, with the posted fields and the time (rt) the
		// user chose; the medical history's photos come as one ";"-joined field and go back as a list.
		s.route("POST", "/users/diabetes/(thxhdb|xz|xy|sgtz|bl)/add/([^/]*)", r -> {
			if (st.find("users", "uuid", r.group(2)) == null) {
				return StandInServer.error("E0100404", "no such user");
			}
			JsonObject record = new JsonObject();
			record.addProperty("_id", st.newId());
			record.addProperty("uid", r.group(2));
			record.addProperty("type", r.group(1));
			for (String field : FIELDS.get(r.group(1))) {
				record.addProperty(field, r.field(field));
			}
			if ("sgtz".equals(r.group(1))) {
				double metres = Double.parseDouble(r.field("height")) / 100;
				record.addProperty("bmi", String.valueOf(Double.parseDouble(r.field("weight")) / (metres * metres)));
			}
			if ("bl".equals(r.group(1))) {
				JsonArray img = new JsonArray();
				for (String url : r.field("img").split(";")) {
					if (!url.isEmpty()) {
						img.add(url);
					}
				}
				record.add("img", img);
			}
			record.addProperty("rt", Long.parseLong(r.field("rt")));
			record.addProperty("ct", System.currentTimeMillis());
			st.add("diabetes", record);
			return value(true);
		});
		s.route("GET", "/query/diabetes/(thxhdb|xz|xy|sgtz|bl)/([^/]*)(?:/(\\d+))?", r -> {
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject record : st.where("diabetes", "uid", r.group(2))) {
				if (record.get("type").getAsString().equals(r.group(1))) {
					found.add(record);
				}
			}
			return wrap(r.group(1), page(found, "rt", r.group(3)));
		});

		// J61 deleting a record of the history (any measure but blood sugar): only the user's own.
		s.route("POST", "/users/diabetes/del/([^/]*)", r -> {
			JsonObject record = st.find("diabetes", "_id", r.field("id"));
			if (record == null || !record.get("uid").getAsString().equals(r.group(1))) {
				return value(false);
			}
			st.all("diabetes").remove(record);
			st.save("diabetes");
			return value(true);
		});
	}

	/** Newest first by the time field; after a time, only the older ones; one page. */
	private static JsonArray page(List<JsonObject> records, String time, String after) {
		List<JsonObject> sorted = new ArrayList<JsonObject>(records);
		sorted.sort((a, b) -> Long.compare(b.get(time).getAsLong(), a.get(time).getAsLong()));
		JsonArray page = new JsonArray();
		for (JsonObject record : sorted) {
			if (page.size() < PAGE && (after == null || record.get(time).getAsLong() < Long.parseLong(after))) {
				page.add(record);
			}
		}
		return page;
	}
}

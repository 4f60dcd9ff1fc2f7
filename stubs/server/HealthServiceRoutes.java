// Server stand-in: the VIP clinic, private health service, reports, health records and check-ups, tea and paste services.
package server;

import static server.StandInServer.array;
import static server.StandInServer.text;
import static server.StandInServer.wrap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class HealthServiceRoutes {

	static void register(final StandInServer s) {
		final Store st = s.store;

		// J39 VIP private clinic. An invitation code makes the user a VIP (VipPrivateClinicActivity, and
		// HealthCardDetailActivity of MemberRoutes, which answers it).
		s.route("POST", "/vip/promo", r -> MemberRoutes.vipPromo(s.store, r));
		// A private clinic's text consultation (VipPrivateClinicAdapter): the user's questions to that clinic.
		s.route("GET", "/query/groupmessages/vip/([^/]*)/([^/]+)", r ->
				wrap("groupmessages", page(with(st.where("groupmessages", "uid", r.group(1)), "gid", r.group(2)), "updatetime", null)));

		// J40 private health service. The health profile the service holds is the newest one the user saved for
		// it (vip: the plain profile, family, scard), the assessments are all of them with the doctors' advice.
		s.route("GET", "/query/(vip|family|scard)service/latest_health/([^/]*)", r ->
				wrap("health_service", first(page(profiles(st, r.group(2), r.group(1)), "updatetime", null))));
		s.route("GET", "/query/(vip|family|scard)service/health/([^/]*)(?:/(\\d+))?", r ->
				wrap("health_service", page(profiles(st, r.group(2), r.group(1)), "updatetime", r.group(3))));
		// The reports the user uploaded to the service, with the doctors' interpretations.
		s.route("GET", "/query/(vip|family|scard)service/latest_baogao/([^/]*)", r ->
				wrap("custom_service", first(page(reports(st, r.group(2), r.group(1)), "createtime", null))));
		s.route("GET", "/query/(vip|family|scard)service/baogao/([^/]*)", r ->
				wrap("custom_service", page(reports(st, r.group(2), r.group(1)), "createtime", null)));
		// The questionnaires of the service, and whether the user has filled in and the doctor answered each.
		s.route("GET", "/users/query_askpager_status/(doctor|group)/([^/]*)/([^/]+)", r -> {
			JsonArray packs = new JsonArray();
			for (JsonElement e : st.all("askpackages")) {
				JsonObject pack = e.getAsJsonObject().deepCopy();
				List<JsonObject> answers = answers(st, r.group(2), r.group(3), text(pack, "pkid"));
				boolean reply = false;
				for (JsonObject answer : answers) {
					reply |= !text(answer, "reply").isEmpty();
				}
				pack.addProperty("isinput", !answers.isEmpty());
				pack.addProperty("reply", reply);
				packs.add(pack);
			}
			return wrap("packpager", packs);
		});
		s.route("GET", "/users/get_ask_pager/([^/]*)/([^/]+)", r -> wrap("askpagers", array(st.where("askpagers", "pkid", r.group(2)))));
		s.route("GET", "/users/get_askpager_answer/([^/]*)/(doctor|group)/([^/]+)/([^/]+)", r -> {
			JsonObject answer = wrap("askpager", array(st.where("askpagers", "pkid", r.group(4))));
			answer.add("answerpager", page(answers(st, r.group(1), r.group(3), r.group(4)), "updatetime", null));
			return answer;
		});
		s.route("POST", "/users/add_answer_pager/([^/]*)", r -> {
			int questions = st.where("askpagers", "pkid", r.field("pack_id")).size();
			JsonArray answers = JsonParser.parseString(r.field("answers").isEmpty() ? "[]" : r.field("answers")).getAsJsonArray();
			if (questions == 0 || answers.size() != questions) {
				return StandInServer.error("E0100404", "问卷不存在或未做完");
			}
			JsonObject record = new JsonObject();
			record.addProperty("_id", st.newId());
			record.addProperty("uuid", r.group(1));
			record.addProperty("pkid", r.field("pack_id"));
			record.addProperty("baseid", r.field("baseid"));
			record.addProperty("did", r.field("did"));
			record.addProperty("gid", r.field("gid"));
			record.addProperty("answers", answers.toString());
			record.addProperty("reply", "");
			record.addProperty("updatetime", System.currentTimeMillis());
			st.add("answerpagers", record);
			return "{\"value\":\"true\"}";
		});
		s.route("GET", "/users/query_answer_pager/(doctor|group)/([^/]*)/([^/]+)", r ->
				wrap("answerpagers", page(answers(st, r.group(2), r.group(3), null), "updatetime", null)));

		// J41 reports, J45 tea and paste: what the user asks the service for, content a JSON text. A report's
		// time is in ms (ReportAnalyzeAdapter), a tea or paste request's a date text (the health log).
		s.route("POST", "/save_custom/(baogao|chayin|gaofang)", r -> {
			if (st.find("users", "uuid", r.field("uuid")) == null) {
				return StandInServer.error("E0100002", "no such user");
			}
			JsonParser.parseString(r.field("content")).getAsJsonObject();
			long now = System.currentTimeMillis();
			JsonObject record = new JsonObject();
			record.addProperty("_id", st.newId());
			record.addProperty("uuid", r.field("uuid"));
			record.addProperty("type", r.group(1));
			record.addProperty("service_type", r.field("service_type"));
			record.addProperty("scard_id", r.field("scard_id"));
			record.addProperty("did", r.field("did"));
			record.addProperty("content", r.field("content"));
			record.addProperty("status", "new");
			record.addProperty("createtime", r.group(1).equals("baogao") ? String.valueOf(now)
					: new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now)));
			record.addProperty("updatetime", now);
			record.add("custom_suggestion", new JsonArray());
			st.add("customs", record);
			return "{\"value\":\"true\"}";
		});
		// The health log (PersonHealthRecordActivity): the tea and paste requests.
		s.route("GET", "/get_custom/([^/]*)", r -> {
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject o : st.where("customs", "uuid", r.group(1))) {
				if (!text(o, "type").equals("baogao")) {
					found.add(o);
				}
			}
			return wrap("vipcustom", page(found, "updatetime", null));
		});

		// J42 health profile (HealthRecordPersonaldataActivity). Every save is kept for the assessments; the plain
		// one (no health_type) is also the user's current profile, which get_healthinfo (HomeRoutes) reads.
		s.route("POST", "/save_healthinfo", r -> {
			if (st.find("users", "uuid", r.field("uuid")) == null) {
				return StandInServer.error("E0100002", "no such user");
			}
			long now = System.currentTimeMillis();
			JsonObject profile = new JsonObject();
			profile.addProperty("_id", st.newId());
			for (String key : r.form.keySet()) {
				profile.addProperty(key, r.field(key));
			}
			profile.add("yinshi", split(r.field("yinshi")));
			profile.add("familydisease", split(r.field("familydisease")));
			profile.addProperty("health_type", r.field("health_type"));
			profile.addProperty("status", "new");
			profile.addProperty("suggestion", "");
			profile.add("health_suggestion", new JsonArray());
			profile.addProperty("createtime", String.valueOf(now));
			profile.addProperty("updatetime", String.valueOf(now));
			st.add("healthrecords", profile);
			if (r.field("health_type").isEmpty()) {
				st.remove("healthprofiles", "uuid", r.field("uuid"));
				st.add("healthprofiles", profile.deepCopy());
			}
			return "{\"value\":\"true\"}";
		});

		// J43, J44 check-ups: the user's check reports (key = uid_etcm or phone; the uuid decides), one report, its
		// file (a zip with the report's page), interpretation requests, bookings, the check items and the
		// products recommended for a report's findings.
		s.route("GET", "/users/query/tijians/([^/]*)/([^/]*)(?:/(\\d+))?", r ->
				wrap("tijians", page(st.where("tijians", "uuid", r.group(2)), "ct", r.group(3))));
		s.route("GET", "/users/tijian/info/([^/]*)/([^/]+)", r -> {
			JsonObject report = st.find("tijians", "_id", r.group(2));
			if (report == null || !text(report, "uuid").equals(r.group(1))) {
				return StandInServer.error("E0100404", "no such report");
			}
			return wrap("tijian", report);
		});
		s.route("GET", "/tijian/zip/([^/]+)", r -> {
			JsonObject report = st.find("tijians", "_id", r.group(1));
			return report == null ? StandInServer.error("E0100404", "no such report") : reportZip(report);
		});
		s.route("POST", "/user/tijian/jiedu/apply/([^/]*)", r -> {
			JsonObject report = st.find("tijians", "_id", r.field("_id"));
			if (report == null || !text(report, "uuid").equals(r.group(1))) {
				return StandInServer.error("E0100404", "no such report");
			}
			JsonObject apply = new JsonObject();
			apply.addProperty("_id", st.newId());
			apply.addProperty("uuid", r.group(1));
			apply.addProperty("tijian", r.field("_id"));
			apply.addProperty("tz", r.field("tz"));
			apply.addProperty("content", r.field("content"));
			apply.addProperty("createtime", System.currentTimeMillis());
			st.add("jiedu_applies", apply);
			report.addProperty("status", "undo");
			st.save("tijians");
			return "{\"value\":true}";
		});
		s.route("POST", "/user/add_tjqy", r -> {
			JsonObject booking = new JsonObject();
			booking.addProperty("_id", st.newId());
			booking.addProperty("name", r.field("name"));
			booking.addProperty("mobile", r.field("mobile"));
			booking.addProperty("area", r.field("area"));
			booking.addProperty("createtime", System.currentTimeMillis());
			st.add("tjqy", booking);
			return "{\"value\":true}";
		});
		s.route("GET", "/users/query/tjitems/([^/]*)(?:/(\\d+))?", r -> wrap("tjitems", page(list(st.all("tjitems")), "ct", r.group(2))));
		s.route("GET", "/users/group_goods/tijian/([^/]*)(?:/(\\d+))?", r -> {
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonElement e : st.all("tijiangoods")) {
				for (String tag : r.group(1).split(":")) {
					if (e.getAsJsonObject().getAsJsonArray("tlfx").contains(new JsonPrimitive(tag))) {
						found.add(e.getAsJsonObject());
						break;
					}
				}
			}
			return wrap("group_good", page(found, "updatetime", r.group(2)));
		});
		// The report-interpretation tabs (TJReportAnalyzeFragment): all of the user's test results.
		s.route("GET", "/testrecords/type/(?!biaozhun/|hanre/)([^/]+)(?:/(\\d+))?", r ->
				wrap("testrecords", page(st.where("testrecords", "uid", r.group(1)), "createtime", r.group(2))));
	}

	/** The assessments (saved profiles) of one service: vip is the plain profile. */
	private static List<JsonObject> profiles(Store st, String uuid, String service) throws Exception {
		return with(st.where("healthrecords", "uuid", uuid), "health_type", service.equals("vip") ? "" : service);
	}

	/** The reports uploaded to one service: vip is the plain one. */
	private static List<JsonObject> reports(Store st, String uuid, String service) throws Exception {
		return with(with(st.where("customs", "uuid", uuid), "type", "baogao"), "service_type", service.equals("vip") ? "" : service);
	}

	/** The user's filled-in questionnaires for a doctor or clinic, of one package (or all when pkid is null). */
	private static List<JsonObject> answers(Store st, String uuid, String id, String pkid) throws Exception {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject o : st.where("answerpagers", "uuid", uuid)) {
			if ((text(o, "did").equals(id) || text(o, "gid").equals(id)) && (pkid == null || text(o, "pkid").equals(pkid))) {
				found.add(o);
			}
		}
		return found;
	}

	/**
	 * The report's file: a zip holding its page. The stand-in answers text, so the zip is made of ASCII bytes
	 * only (non-ASCII text as HTML entities, and a padding comment varied until the sizes and the checksum are).
	 */
	static String reportZip(JsonObject report) throws Exception {
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><h3>");
		html.append(ascii("中医亚健康检测报告")).append("</h3>");
		for (JsonElement e : report.getAsJsonArray("lz")) {
			html.append("<p>").append(ascii(text(e.getAsJsonObject(), "text"))).append("</p>");
		}
		html.append("<p>").append(ascii("体质结果：" + text(report, "tz"))).append("</p></body></html>");
		Calendar day = Calendar.getInstance();
		day.clear();
		day.set(2024, Calendar.JANUARY, 1);
		for (int pad = 0; pad < 100000; pad++) {
			StringBuilder padding = new StringBuilder("<!--");
			for (int i = 0; i < pad; i++) {
				padding.append(' ');
			}
			byte[] page = (html + padding.toString() + "-->").getBytes(StandardCharsets.US_ASCII);
			CRC32 crc = new CRC32();
			crc.update(page);
			ZipEntry entry = new ZipEntry("report.html");
			entry.setMethod(ZipEntry.STORED);
			entry.setSize(page.length);
			entry.setCompressedSize(page.length);
			entry.setCrc(crc.getValue());
			entry.setTime(day.getTimeInMillis());
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(bytes);
			zip.putNextEntry(entry);
			zip.write(page);
			zip.closeEntry();
			zip.close();
			byte[] all = bytes.toByteArray();
			boolean plain = true;
			for (byte b : all) {
				plain &= b >= 0;
			}
			if (plain) {
				return new String(all, StandardCharsets.US_ASCII);
			}
		}
		throw new IllegalStateException("no ASCII zip");
	}

	private static String ascii(String text) {
		StringBuilder out = new StringBuilder();
		for (char c : text.toCharArray()) {
			out.append(c < 128 ? String.valueOf(c) : "&#" + (int) c + ";");
		}
		return out.toString();
	}

	private static JsonArray split(String text) {
		JsonArray values = new JsonArray();
		for (String value : text.split(":")) {
			if (!value.isEmpty()) {
				values.add(value);
			}
		}
		return values;
	}

	private static List<JsonObject> with(List<JsonObject> records, String field, String value) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject o : records) {
			if (text(o, field).equals(value)) {
				found.add(o);
			}
		}
		return found;
	}

	private static List<JsonObject> list(JsonArray array) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : array) {
			list.add(e.getAsJsonObject());
		}
		return list;
	}

	private static JsonArray first(JsonArray array) {
		JsonArray first = new JsonArray();
		if (array.size() > 0) {
			first.add(array.get(0));
		}
		return first;
	}

	/** Newest first by the time field (ms); with a time, only the records older than it (the next page). */
	private static JsonArray page(List<JsonObject> records, final String field, String before) {
		List<JsonObject> sorted = new ArrayList<JsonObject>(records);
		sorted.sort((a, b) -> Long.compare(Long.parseLong(text(b, field)), Long.parseLong(text(a, field))));
		JsonArray page = new JsonArray();
		for (JsonObject o : sorted) {
			if (before == null || before.isEmpty() || Long.parseLong(text(o, field)) < Long.parseLong(before)) {
				page.add(o);
			}
		}
		return page;
	}
}

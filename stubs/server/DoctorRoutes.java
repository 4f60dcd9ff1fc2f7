// Server stand-in: doctors, questions and chats. Doctor profiles, favourites and reviews; the consult products and
// their orders (order/charge); questions to a doctor (collection "messages") or a clinic ("groupmessages"), their chat
// lines ("comments"), closing and rating them; the user's questions; the free clinic.
// A consult order is made unpaid by order/charge; the payment service's notice (which no stand-in receives here)
// sets its "paystatus" to "complete" (the order screens read new|complete|cancel), and only a paid order that is not complete is usable for a question.
package server;

import static server.StandInServer.array;
import static server.StandInServer.number;
import static server.StandInServer.page;
import static server.StandInServer.text;
import static server.StandInServer.wrap;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

class DoctorRoutes {

	static void register(final StandInServer s) {
		final Store db = s.store;

		// Doctor profiles and the recommended ("famous") doctors, newest first, paged by updatetime.
		s.route("GET", "/users/doctor/info/([^/]+)", r -> found(db.find("doctors", "uuid", r.group(1)), "E0100021", "医生不存在"));
		s.route("GET", "/group/getinfo/([^/]+)", r -> found(db.find("groups", "uuid", r.group(1)), "E0100022", "诊所不存在"));
		s.route("GET", "/v2/users/query/tuijian/doctors(?:/([^/]+))?",
				r -> wrap("doctors", page(db.where("doctors", "tuijian", "true"), "updatetime", r.group(1))));
		s.route("GET", "/online/([^/]*)", r -> {
			JsonArray online = new JsonArray();
			for (JsonObject doctor : db.where("doctors", "isOnline", "1")) {
				online.add(doctor.get("uuid"));
			}
			return wrap("doctors", online);
		});

		// Favourite doctors.
		s.route("GET", "/favorite_status/([^/]+)/doctor/([^/]+)", r -> value(favorite(db, r.group(1), r.group(2)) != null));
		s.route("POST", "/save_favorite", r -> {
			if (favorite(db, r.field("uuid"), r.field("objectid")) == null) {
				JsonObject favorite = new JsonObject();
				favorite.addProperty("uuid", r.field("uuid"));
				favorite.addProperty("objectid", r.field("objectid"));
				favorite.addProperty("type", r.field("objecttype"));
				favorite.addProperty("createtime", now());
				db.add("favorites", favorite);
			}
			return value(true);
		});
		s.route("POST", "/remove_favorite", r -> {
			JsonObject favorite = favorite(db, r.field("uid"), r.field("objectid"));
			if (favorite != null) {
				db.all("favorites").remove(favorite);
				db.save("favorites");
			}
			return value(true);
		});
		s.route("GET", "/get_favorite/([^/]+)/doctor(?:/([^/]+))?", r -> {
			JsonArray favorites = new JsonArray();
			for (JsonObject favorite : page(db.where("favorites", "uuid", r.group(1)), "createtime", r.group(2))) {
				JsonObject doctor = db.find("doctors", "uuid", favorite.get("objectid").getAsString());
				JsonObject item = favorite.deepCopy();
				if (doctor != null) {
					item.add("doctor", doctor);
				} else {
					item.addProperty("doctor", "undefined");
				}
				favorites.add(item);
			}
			return wrap("favorites", favorites);
		});

		// Reviews of a doctor, newest first, paged by createtime.
		s.route("GET", "/query/doctorreview/([^/]+)(?:/([^/]+))?",
				r -> wrap("reviews", page(db.where("reviews", "did", r.group(1)), "createtime", r.group(2))));

		// The consult products and their orders.
		s.route("GET", "/query/product/question/group/([^/]+)", r -> product(db, "gquestion", r.group(1)));
		s.route("GET", "/query/product/question/([^/]+)", r -> product(db, "question", r.group(1)));
		s.route("GET", "/query/order/usable/(question|gquestion|ysfa)/([^/]*)/([^/]+)", r -> {
			for (JsonObject order : page(db.where("orders", "uid", r.group(2)), "createtime", null)) {
				if (text(order, "did").equals(r.group(3)) && text(order, "category").equals(r.group(1))
						&& text(order, "paystatus").equals("complete") && !text(order, "status").equals("complete")) {
					return order;
				}
			}
			return new JsonObject();
		});
		s.route("GET", "/users/query_my_paycards/([^/]*)", r -> MemberRoutes.paycards(db, r.group(1)));
		s.route("POST", "/order/charge", r -> {
			Object shop = MemberRoutes.charge(db, r); // the shop's goods and the service packages
			if (shop != null) {
				return shop;
			}
			JsonObject product = db.find("products", "_id", r.field("product"));
			if (product == null) {
				return StandInServer.error("E01000BB", "产品不存在");
			}
			JsonObject order = new JsonObject();
			order.addProperty("_id", db.newId());
			order.addProperty("uid", r.field("uid"));
			order.addProperty("pid", r.field("product"));
			order.addProperty("did", r.field("did"));
			order.addProperty("category", r.field("type").isEmpty() ? text(product, "category") : r.field("type"));
			order.addProperty("type", text(order, "category"));
			order.addProperty("subject", text(product, "name"));
			order.addProperty("channel", r.field("channel"));
			order.addProperty("amount", text(product, "price"));
			order.addProperty("totalfee", text(product, "price"));
			order.addProperty("status", "new");
			order.addProperty("paystatus", "new");
			order.addProperty("msgid", "");
			order.addProperty("msgstatus", "");
			order.addProperty("createtime", now());
			order.addProperty("updatetime", now());
			for (String key : new String[] { "paycard", "name", "phone", "address", "pnum", "coupon", "mark" }) {
				if (r.form.containsKey(key)) {
					order.addProperty(key, r.field(key));
				}
			}
			JsonObject charge = new JsonObject();
			charge.addProperty("object", "charge");
			charge.addProperty("id", "ch_" + order.get("_id").getAsString());
			charge.addProperty("order_no", order.get("_id").getAsString());
			charge.addProperty("amount", text(product, "price"));
			charge.addProperty("channel", r.field("channel"));
			order.add("charge", charge);
			db.add("orders", order);
			JsonObject answer = new JsonObject();
			answer.addProperty("id", order.get("_id").getAsString());
			answer.addProperty("charge", charge.toString());
			return answer;
		});

		// Asking: a question to a doctor or to a clinic, and a picture sent with it.
		s.route("POST", "/post_message", r -> ask(db, "messages", "did", r.field("did"), r));
		s.route("POST", "/group/post_message", r -> ask(db, "groupmessages", "gid", r.field("gid"), r));
		s.route("POST", "/v2/post_file/([^/]+)", r -> {
			// The multipart body's file part: its name and its bytes between the part's head and the next boundary.
			String body = new String(r.body, StandardCharsets.ISO_8859_1);
			String boundary = "--" + r.contentType.substring(r.contentType.indexOf("boundary=") + 9);
			int name = body.indexOf("filename=\"");
			if (name < 0) {
				return StandInServer.error("E0100040", "没有文件");
			}
			int start = body.indexOf("\r\n\r\n", name) + 4;
			JsonObject file = new JsonObject();
			file.addProperty("_id", db.newId());
			file.addProperty("uid", r.group(1));
			file.addProperty("name", body.substring(name + 10, body.indexOf('"', name + 10)));
			int end = body.indexOf("\r\n" + boundary, start);
			file.addProperty("size", end - start);
			file.addProperty("updatetime", now());
			db.add("files", file);
			db.putFile(file.get("_id").getAsString() + ".jpg", Arrays.copyOfRange(r.body, start, end));
			JsonObject answer = new JsonObject();
			answer.addProperty("url", "http://portal.oss.example/files/" + file.get("_id").getAsString() + ".jpg");
			return answer;
		});

		// An uploaded file (or a seed's photo), served at the URL the upload answered.
		s.route("GET", "/files/([^/]+)", r -> {
			byte[] bytes = db.file(r.group(1));
			if (bytes == null) {
				throw new FileNotFoundException(r.group(1));
			}
			return bytes;
		});

		// A clinic question and the chat lines of a question (a doctor's are read by the Q&A library's paths).
		s.route("GET", "/group/message/([^/]+)/([^/]+)", r -> found(db.find("groupmessages", "msgid", r.group(2)), "E0200011", "问题不存在"));
		s.route("GET", "/group/comments/([^/]+)(?:/([^/]+))?", r -> comments(db, r.group(1), r.group(2)));
		s.route("POST", "/comment", r -> say(db, "messages", r));
		s.route("POST", "/group/post_comment", r -> say(db, "groupmessages", r));
		s.route("POST", "/message/close", r -> close(db, "messages", r));
		s.route("POST", "/group/message/close", r -> close(db, "groupmessages", r));
		s.route("POST", "/user/save_msgreview", r -> {
			boolean group = "gquestion".equals(r.field("msgtype"));
			JsonObject message = db.find(group ? "groupmessages" : "messages", "msgid", r.field("msgid"));
			if (message == null) {
				return StandInServer.error("E0200011", "问题不存在");
			}
			if ("true".equals(text(message, "rated"))) {
				return StandInServer.error("E010007D", "已经评价过");
			}
			JsonObject user = db.find("users", "uuid", r.field("uid"));
			String name = user == null ? "" : text(user, "name");
			message.addProperty("rated", "true");
			message.addProperty("rate", r.field("rate"));
			message.addProperty("ratecontent", r.field("review"));
			message.addProperty("pn", name);
			message.addProperty("updatetime", now());
			db.save(group ? "groupmessages" : "messages");
			String owner = text(message, group ? "gid" : "did");
			JsonObject review = new JsonObject();
			review.addProperty("_id", db.newId());
			review.addProperty("uid", r.field("uid"));
			review.addProperty("pid", r.field("msgid"));
			review.addProperty(group ? "gid" : "did", owner);
			review.addProperty("category", r.field("msgtype"));
			review.addProperty("review", r.field("review"));
			review.addProperty("rate", r.field("rate"));
			review.addProperty("username", name);
			review.addProperty("createtime", Long.parseLong(now()));
			db.add("reviews", review);
			JsonObject rated = db.find(group ? "groups" : "doctors", "uuid", owner);
			if (rated != null) {
				rated.addProperty("rate", String.valueOf(number(rated, "rate") + Long.parseLong(r.field("rate"))));
				rated.addProperty("rated", String.valueOf(number(rated, "rated") + 1));
				db.save(group ? "groups" : "doctors");
			}
			return value(true);
		});

		// Reviewed questions of a doctor or a clinic (who asked, the rating text, the question), newest first.
		s.route("GET", "/query/messages/bydid/([^/]+)(?:/([^/]+))?",
				r -> wrap("messages", page(rated(db.where("messages", "did", r.group(1))), "updatetime", r.group(2))));
		s.route("GET", "/query/groupmessages/bygid/([^/]+)(?:/([^/]+))?",
				r -> wrap("groupmessages", page(rated(db.where("groupmessages", "gid", r.group(1))), "updatetime", r.group(2))));
		// The user's own questions, newest first, paged by updatetime.
		s.route("GET", "/query/messages/([^/]+)(?:/([^/]+))?",
				r -> wrap("messages", page(db.where("messages", "uid", r.group(1)), "updatetime", r.group(2))));
		s.route("GET", "/query/groupmessages/([^/]+)(?:/([^/]+))?",
				r -> wrap("groupmessages", page(db.where("groupmessages", "uid", r.group(1)), "updatetime", r.group(2))));

		// The free clinic: its doctors and its clinics (key departments).
		s.route("GET", "/query/doctors/free/?([^/]*)",
				r -> wrap("doctorinfoes", page(db.where("doctors", "free_clinic", "true"), "updatetime", r.group(1))));
		s.route("GET", "/query/groups/free(?:/([^/]+))?",
				r -> wrap("groupinfoes", page(db.where("groups", "free_clinic", "true"), "updatetime", r.group(1))));
	}

	/** Stores a question; a paid one uses up its order, which can carry one question only. */
	private static Object ask(Store db, String collection, String owner, String ownerId, StandInServer.Request r)
			throws IOException {
		if (r.field("question").trim().isEmpty()) {
			return StandInServer.error("E0200010", "问题内容为空");
		}
		JsonObject order = null;
		if (!r.field("pay").isEmpty()) {
			order = db.find("orders", "_id", r.field("pay"));
			if (order == null || !"complete".equals(text(order, "paystatus"))) {
				return StandInServer.error("E0100090", "订单未支付");
			}
			if (!text(order, "msgid").isEmpty()) {
				return StandInServer.error("E020000A", "该问题已经提交过");
			}
		}
		JsonObject message = new JsonObject();
		message.addProperty("msgid", db.newId());
		message.addProperty("uid", r.field("uid"));
		message.addProperty(owner, ownerId);
		message.addProperty("type", "private");
		message.addProperty("question", r.field("question").trim());
		message.addProperty("ctype", r.field("ctype"));
		message.addProperty("content", r.field("content"));
		message.addProperty("pay", r.field("pay"));
		message.addProperty("free_clinic", r.field("free_clinic"));
		message.addProperty("classfication", "0");
		message.addProperty("closed", "false");
		message.addProperty("rated", "false");
		if (owner.equals("gid")) {
			JsonObject group = db.find("groups", "uuid", ownerId);
			message.addProperty("gvip", group == null || text(group, "gvip").isEmpty() ? "false" : text(group, "gvip"));
		}
		message.addProperty("createtime", now());
		message.addProperty("updatetime", now());
		db.add(collection, message);
		if (order != null) {
			order.addProperty("status", "inprocess");
			order.addProperty("msgid", message.get("msgid").getAsString());
			order.addProperty("msgstatus", "assign");
			order.addProperty("updatetime", now());
			db.save("orders");
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("msgid", message.get("msgid").getAsString());
		return answer;
	}

	/** The user's line in the chat of an open question. */
	private static Object say(Store db, String collection, StandInServer.Request r) throws IOException {
		JsonObject message = db.find(collection, "msgid", r.field("msgid"));
		if (message == null) {
			return StandInServer.error("E0200011", "问题不存在");
		}
		if ("true".equals(text(message, "closed"))) {
			return StandInServer.error("E0200012", "问题已经关闭");
		}
		if (r.field("c").trim().isEmpty()) {
			return StandInServer.error("E0200010", "内容为空");
		}
		JsonObject line = new JsonObject();
		line.addProperty("cid", db.newId());
		line.addProperty("msgid", r.field("msgid"));
		line.addProperty("uid", r.field("uid"));
		line.addProperty("doctor", "0");
		line.addProperty("content", r.field("c"));
		line.addProperty("floor", String.valueOf(db.where("comments", "msgid", r.field("msgid")).size()));
		line.addProperty("rating", "0");
		line.addProperty("createtime", now());
		db.add("comments", line);
		message.addProperty("updatetime", now());
		db.save(collection);
		return value(true);
	}

	private static Object close(Store db, String collection, StandInServer.Request r) throws IOException {
		JsonObject message = db.find(collection, "msgid", r.field("msgid"));
		if (message == null || !text(message, "uid").equals(r.field("uid"))) {
			return StandInServer.error("E0200011", "问题不存在");
		}
		message.addProperty("closed", "true");
		message.addProperty("closetime", now());
		message.addProperty("updatetime", now());
		db.save(collection);
		for (JsonObject order : db.where("orders", "msgid", r.field("msgid"))) {
			order.addProperty("status", "complete");
			db.save("orders");
		}
		return value(true);
	}

	/** A question's chat lines; with a time, only the lines before it (the older page). */
	private static JsonObject comments(Store db, String msgid, String before) throws IOException {
		List<JsonObject> lines = page(db.where("comments", "msgid", msgid), "createtime", before);
		Collections.reverse(lines);
		return wrap("comments", array(lines));
	}

	private static Object product(Store db, String category, String owner) throws IOException {
		for (JsonObject product : db.where("products", "did", owner)) {
			if (category.equals(text(product, "category"))) {
				return product;
			}
		}
		return StandInServer.error("E01000BB", "产品不存在");
	}

	private static JsonObject favorite(Store db, String uid, String objectid) throws IOException {
		for (JsonObject favorite : db.where("favorites", "uuid", uid)) {
			if (objectid.equals(text(favorite, "objectid"))) {
				return favorite;
			}
		}
		return null;
	}

	private static List<JsonObject> rated(List<JsonObject> messages) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject message : messages) {
			if ("true".equals(text(message, "rated"))) {
				found.add(message);
			}
		}
		return found;
	}

	private static Object found(JsonObject record, String code, String msg) {
		return record != null ? record : StandInServer.error(code, msg);
	}

	/** {"value":"true"}: the value as a string, where StandInServer.value gives a JSON boolean. */
	private static JsonObject value(boolean value) {
		JsonObject answer = new JsonObject();
		answer.addProperty("value", String.valueOf(value));
		return answer;
	}

	private static String now() {
		return String.valueOf(System.currentTimeMillis());
	}
}

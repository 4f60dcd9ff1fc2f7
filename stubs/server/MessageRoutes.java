// Server stand-in: messages and push polling. The system messages (broadcasts) and their pages; the push queue that
// ChatService polls (chk_message), each push built from the record it names: a doctor's answer (comments) or a
// broadcast. A poll takes the user's oldest push not yet sent; with none, it is held a moment and answered empty.
package server;

import static server.StandInServer.number;
import static server.StandInServer.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class MessageRoutes {

	/** How long a poll with nothing to send is held (the real server holds it until a push comes). */
	private static final long HOLD_MS = 300;

	static void register(final StandInServer s) {
		final Store st = s.store;

		// The broadcasts for the app (not those meant for WeChat only), newest first; older than createtime when given.
		s.route("GET", "/users/query/broadcast/([^/]+)(?:/(\\d+))?", r -> {
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonElement e : st.all("broadcasts")) {
				JsonObject b = e.getAsJsonObject();
				if (!"wechat".equals(text(b, "to"))
						&& (r.group(2) == null || number(b, "createtime") < Long.parseLong(r.group(2)))) {
					found.add(b);
				}
			}
			Collections.sort(found, new Comparator<JsonObject>() {
				public int compare(JsonObject a, JsonObject b) {
					return Long.compare(number(b, "createtime"), number(a, "createtime"));
				}
			});
			JsonArray list = new JsonArray();
			for (JsonObject b : found) {
				list.add(b);
			}
			JsonObject answer = new JsonObject();
			answer.add("broadcasts", list);
			return answer;
		});
		// One broadcast as the HTML page the detail screen shows.
		s.route("GET", "/users/html/broadcast/([^/]*)/([^/]+)", r -> {
			JsonObject b = st.find("broadcasts", "_id", r.group(2));
			String title = b == null ? "消息不存在" : text(b, "title");
			return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
					+ "</h3>" + (b == null ? "" : text(b, "body")) + "</body></html>";
		});

		// The push poll; a session that is not the user's gets the error that makes the app log out.
		s.route("GET", "/chk_message/([^/]+)", r -> {
			JsonObject user = st.find("users", "uuid", r.group(1));
			if (user == null || !text(user, "sessionkey").equals(r.session)) {
				return StandInServer.error("E0100001", "session expired");
			}
			// A poll with nothing to send checks the store every 50 ms and answers empty after
			// about 300 ms, where the real server keeps it open until a push comes.
			long end = System.currentTimeMillis() + HOLD_MS;
			JsonObject push = next(st, r.group(1));
			while (push == null && System.currentTimeMillis() < end) {
				Thread.sleep(50);
				push = next(st, r.group(1));
			}
			if (push == null) {
				return "{\"type\":\"none\"}";
			}
			push.addProperty("sent", "true");
			st.save("pushes");
			return body(st, push);
		});
	}

	private static JsonObject next(Store st, String uid) throws Exception {
		for (JsonObject push : st.where("pushes", "uid", uid)) {
			if (!"true".equals(text(push, "sent"))) {
				return push;
			}
		}
		return null;
	}

	/** The push as ParserManager.getChatServiceParser reads it, from the record it names. */
	private static JsonObject body(Store st, JsonObject push) throws Exception {
		String type = text(push, "type");
		JsonObject answer = new JsonObject();
		answer.addProperty("type", type);
		if ("Broadcast".equals(type)) {
			JsonObject b = st.find("broadcasts", "_id", text(push, "bid"));
			answer.addProperty("bid", text(push, "bid"));
			answer.addProperty("title", b == null ? "" : text(b, "title"));
			answer.addProperty("updatetime", b == null ? 0 : number(b, "updatetime"));
		} else {
			// Comment (a doctor's answer) or GroupComment (a clinic's)
			JsonObject c = st.find("comments", "cid", text(push, "cid"));
			answer.addProperty("uid", c == null ? "" : text(c, "uid"));
			answer.addProperty("msgid", c == null ? "" : text(c, "msgid"));
			answer.addProperty("content", c == null ? "" : text(c, "content"));
		}
		return answer;
	}
}

// Server stand-in: the app's version and its download, the accounts (SMS codes, sign-up, login, passwords), the
// profiles, the settings' posts (feedback, health news) and the shipping addresses.
package server;

import static server.StandInServer.wrap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Registers handlers on the given StandInServer that answer from its store. Each handler reads the
 * request's form fields or path groups, reads or changes records of collections such as users,
 * smscodes and addresses, and answers with JSON or text; a failure answers with the shape error()
 * builds. A phone keeps one SMS code, replaced on each request and later checked against its kind,
 * "reg" or "reset". Login compares a user's stored token directly, or else derives one from a
 * stored password, and setToken swaps that password for the new token. Marking an address as
 * default clears isdef on the user's other addresses.
 */
class AccountRoutes {

	static void register(final StandInServer s) {
		// The last published version; its md5 is that of the file served at its url.
		s.route("GET", "/version", r -> {
			JsonArray versions = s.store.all("versions");
			JsonObject answer = versions.get(versions.size() - 1).getAsJsonObject().deepCopy();
			JsonElement file = answer.remove("file");
			if (file != null) {
				answer.addProperty("md5", hex(MessageDigest.getInstance("MD5").digest(file.getAsString().getBytes(StandardCharsets.UTF_8))));
			}
			return answer;
		});
		s.route("GET", "/download/(.+)", r -> {
			for (JsonElement e : s.store.all("versions")) {
				JsonObject version = e.getAsJsonObject();
				if (version.has("file") && version.get("url").getAsString().endsWith("/download/" + r.group(1))) {
					return version.get("file").getAsString();
				}
			}
			return error("E0100404", "no such file");
		});
		// The short health questionnaire's answers (UploadDataBroadcast, RegisterActivity); a known user's profile takes them.
		s.route("POST", "/saveinfo", r -> {
			JsonObject info = new JsonObject();
			for (String key : r.form.keySet()) {
				info.addProperty(key, r.form.get(key));
			}
			s.store.add("healthinfo", info);
			JsonObject user = s.store.find("users", "uuid", r.field("uuid"));
			if (user != null) {
				for (String key : new String[] { "sex", "age" }) {
					if (!r.field(key).isEmpty()) {
						user.addProperty(key, r.field(key));
					}
				}
				s.store.save("users");
			}
			return "{\"value\":true}";
		});

		// SMS codes: the app picks the code and the server texts it to the phone; here it is kept for the check.
		s.route("POST", "/v3/sms/regcode", r -> smsCode(s, r, "reg"));
		s.route("POST", "/v3/sms/resetpwcode", r -> {
			if (user(s, r.field("to")) == null) {
				return error("E0100003", "no such account");
			}
			return smsCode(s, r, "reset");
		});
		s.route("POST", "/signup/promo", r -> {
			String uid = r.field("uid");
			if (user(s, uid) != null) {
				return error("E0100002", "account exists");
			}
			if (!"email".equals(r.field("signup_type")) && !codeMatches(s, uid, "reg", r.field("regcode"))) {
				return error("E010002C", "wrong sms code");
			}
			if (!r.field("promo").isEmpty() && s.store.find("users", "promo", r.field("promo")) == null) {
				return error("E0100026", "Promo is invalid or expired");
			}
			String id = s.store.newId();
			JsonObject user = new JsonObject();
			user.addProperty("uuid", "u" + id);
			user.addProperty("name", uid);
			user.addProperty("token", r.field("token"));
			user.addProperty("sessionkey", "s-u" + id);
			user.addProperty("uid_etcm", "E" + id);
			user.addProperty("age", "");
			user.addProperty("sex", "");
			user.addProperty("photo", "");
			user.addProperty("vip", "false");
			user.addProperty("integral", "0");
			user.addProperty("type", "user");
			user.addProperty("promoby", r.field("promo"));
			s.store.add("users", user);
			JsonObject answer = new JsonObject();
			answer.addProperty("uuid", "u" + id);
			answer.addProperty("type", "user");
			answer.addProperty("uid", uid);
			answer.addProperty("uidtype", "email".equals(r.field("signup_type")) ? "email" : "phone");
			answer.addProperty("vip", "false");
			answer.addProperty("vip_title", "");
			return answer;
		});
		s.route("POST", "/login", r -> {
			JsonObject user = user(s, r.field("uid"));
			if (user == null) {
				return error("E0100003", "no such account");
			}
			if (!tokenMatches(user, r.field("token"))) {
				return error("E0100008", "wrong password");
			}
			JsonObject answer = new JsonObject();
			answer.addProperty("type", "user");
			answer.addProperty("name", user.get("name").getAsString());
			answer.addProperty("sessionkey", user.get("sessionkey").getAsString());
			answer.addProperty("uuid", user.get("uuid").getAsString());
			answer.addProperty("token", r.field("token"));
			answer.addProperty("vip", user.get("vip").getAsString());
			return answer;
		});
		// getinfo/{uuid}/{id}: another user's profile (the chat lines' avatars).
		s.route("GET", "/getinfo/([^/]*)(?:/([^/]+))?", r -> {
			JsonObject user = s.store.find("users", "uuid", r.group(2) != null ? r.group(2) : r.group(1));
			if (user == null) {
				return error("E0100003", "no such account");
			}
			JsonObject answer = user.deepCopy();
			for (String secret : new String[] { "password", "token", "sessionkey" }) {
				answer.remove(secret);
			}
			return answer;
		});
		s.route("POST", "/reset_pass", r -> {
			JsonObject user = user(s, r.field("phone"));
			if (user == null) {
				return error("E0100003", "no such account");
			}
			if (!codeMatches(s, r.field("phone"), "reset", r.field("smscode"))) {
				return error("E010002C", "wrong sms code");
			}
			s.store.remove("smscodes", "phone", r.field("phone"));
			return setToken(s, user, r.field("new"));
		});
		s.route("POST", "/change_pass", r -> {
			JsonObject user = s.store.find("users", "uuid", r.field("uuid"));
			if (user == null) {
				return error("E0100003", "no such account");
			}
			if (!tokenMatches(user, r.field("old"))) {
				return error("E0100008", "wrong password");
			}
			return setToken(s, user, r.field("new"));
		});

		// Settings.
		s.route("POST", "/feedback", r -> {
			JsonObject feedback = new JsonObject();
			feedback.addProperty("_id", s.store.newId());
			feedback.addProperty("uuid", r.field("uuid"));
			feedback.addProperty("content", r.field("content"));
			feedback.addProperty("createtime", System.currentTimeMillis());
			s.store.add("feedbacks", feedback);
			return "{\"value\":true}";
		});
		s.route("POST", "/save_health_counseling", r -> {
			JsonObject user = s.store.find("users", "uuid", r.field("uuid"));
			if (user == null) {
				return error("E0100003", "no such account");
			}
			user.addProperty("flag_health", r.field("flag_health"));
			s.store.save("users");
			return "{\"value\":true}";
		});

		// Shipping addresses, newest first; a time in the path asks for those updated before it.
		s.route("GET", "/users/address/query/([^/]+)(?:/(\\d+))?", r -> {
			List<JsonObject> found = new ArrayList<JsonObject>(s.store.where("addresses", "uid", r.group(1)));
			found.sort((a, b) -> Long.compare(b.get("ut").getAsLong(), a.get("ut").getAsLong()));
			JsonArray list = new JsonArray();
			for (JsonObject address : found) {
				if (r.group(2) == null || address.get("ut").getAsLong() < Long.parseLong(r.group(2))) {
					list.add(address);
				}
			}
			return wrap("address", list);
		});
		s.route("POST", "/users/address/(insert|modify)/([^/]+)", r -> {
			String uid = r.group(2);
			JsonObject address = "insert".equals(r.group(1)) ? new JsonObject() : own(s, uid, r.field("id"));
			if (address == null) {
				return error("E0100000", "no such address");
			}
			long now = System.currentTimeMillis();
			if (!address.has("_id")) {
				address.addProperty("_id", s.store.newId());
				address.addProperty("uid", uid);
				address.addProperty("ct", now);
				s.store.add("addresses", address);
			}
			for (String key : new String[] { "name", "phone", "area", "detail", "isdef" }) {
				address.addProperty(key, r.field(key));
			}
			address.addProperty("ut", now);
			if ("true".equals(r.field("isdef"))) {
				for (JsonObject other : s.store.where("addresses", "uid", uid)) {
					if (other != address) {
						other.addProperty("isdef", "false");
					}
				}
			}
			s.store.save("addresses");
			return "{\"value\":true}";
		});
		s.route("POST", "/users/address/delete/([^/]+)", r -> {
			if (own(s, r.group(1), r.field("id")) == null) {
				return error("E0100000", "no such address");
			}
			s.store.remove("addresses", "_id", r.field("id"));
			return "{\"value\":true}";
		});
	}

	/** The error shape with a detail (RegisterActivity reads it). */
	static String error(String code, String msg) {
		return "{\"type\":\"error\",\"code\":\"" + code + "\",\"msg\":\"" + msg + "\",\"detail\":\"" + msg + "\"}";
	}

	/** The account whose login name (phone or e-mail) is given. */
	private static JsonObject user(StandInServer s, String name) throws Exception {
		return name.isEmpty() ? null : s.store.find("users", "name", name);
	}

	private static JsonObject own(StandInServer s, String uid, String id) throws Exception {
		JsonObject address = s.store.find("addresses", "_id", id);
		return address != null && uid.equals(address.get("uid").getAsString()) ? address : null;
	}

	private static String smsCode(StandInServer s, StandInServer.Request r, String kind) throws Exception {
		if (r.field("to").isEmpty() || r.field("code").isEmpty()) {
			return error("E0100000", "no phone or code");
		}
		s.store.remove("smscodes", "phone", r.field("to"));
		JsonObject code = new JsonObject();
		code.addProperty("phone", r.field("to"));
		code.addProperty("kind", kind);
		code.addProperty("code", r.field("code"));
		code.addProperty("createtime", System.currentTimeMillis());
		s.store.add("smscodes", code);
		return "{\"value\":true}";
	}

	private static boolean codeMatches(StandInServer s, String phone, String kind, String given) throws Exception {
		JsonObject code = s.store.find("smscodes", "phone", phone);
		return code != null && kind.equals(code.get("kind").getAsString()) && code.get("code").getAsString().equals(given);
	}

	/** A password token is the app's: SHA1 of the hex PBKDF2 (HmacSHA1, salt "saltforetcm", 100 rounds, 16 bytes). */
	private static boolean tokenMatches(JsonObject user, String token) throws Exception {
		if (user.has("token")) {
			return user.get("token").getAsString().equals(token);
		}
		String password = user.get("password").getAsString();
		PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), "saltforetcm".getBytes(StandardCharsets.UTF_8), 100, 128);
		String pbkdf2 = hex(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded());
		return hex(MessageDigest.getInstance("SHA1").digest(pbkdf2.getBytes(StandardCharsets.UTF_8))).equals(token);
	}

	private static String setToken(StandInServer s, JsonObject user, String token) throws Exception {
		user.remove("password");
		user.addProperty("token", token);
		s.store.save("users");
		return "{\"value\":true}";
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}

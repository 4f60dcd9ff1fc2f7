// Server stand-in: the app's version, and the accounts and their profiles.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

class AccountRoutes {

	static void register(final StandInServer s) {
		s.route("GET", "/version", r -> {
			JsonArray versions = s.store.all("versions");
			return versions.get(versions.size() - 1);
		});
		// The short health questionnaire's answers (UploadDataBroadcast).
		s.route("POST", "/saveinfo", r -> {
			JsonObject info = new JsonObject();
			for (String key : r.form.keySet()) {
				info.addProperty(key, r.form.get(key));
			}
			s.store.add("healthinfo", info);
			return "{\"value\":true}";
		});
	}
}

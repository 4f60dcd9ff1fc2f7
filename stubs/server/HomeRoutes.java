// Server stand-in: the home screen's paths (banners, recommended doctors and clinics, media, answered questions).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

class HomeRoutes {

	static void register(final StandInServer s) {
		s.route("GET", "/advertises/user/?", r -> wrap("advertises", s.store.all("advertises")));
		s.route("GET", "/users/home/tuijian/doctors", r -> wrap("doctors", tuijian(s.store.all("doctors"))));
		s.route("GET", "/users/home/tuijian/groups", r -> wrap("groups", tuijian(s.store.all("groups"))));
		s.route("GET", "/v2/users/query/medias", r -> wrap("medias", s.store.all("medias")));
		s.route("GET", "/query/messages/classfication/all/all", r -> wrap("messages", s.store.all("messages")));
	}

	/** {"name": array}: the shape of ParserManager's list parsers. */
	static JsonObject wrap(String name, JsonElement array) {
		JsonObject answer = new JsonObject();
		answer.add(name, array);
		return answer;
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
}

// The server stand-in's store: named collections of JSON objects, each seeded from <seedDir>/<name>.json (an array)
// and written back to <workDir>/<name>.json whenever it changes, so a run never alters the seed files; uploaded files
// are kept the same way under files/.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Store {

	private final File seedDir;
	private final File workDir;
	private final Map<String, JsonArray> collections = new HashMap<String, JsonArray>();
	private long nextId = System.currentTimeMillis();

	public Store(File seedDir, File workDir) {
		this.seedDir = seedDir;
		this.workDir = workDir;
		workDir.mkdirs();
	}

	/** The whole collection (empty when it has no seed file yet). */
	public synchronized JsonArray all(String name) throws IOException {
		JsonArray array = collections.get(name);
		if (array == null) {
			File file = new File(workDir, name + ".json");
			if (!file.exists()) {
				file = new File(seedDir, name + ".json");
			}
			array = file.exists()
					? JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonArray()
					: new JsonArray();
			collections.put(name, array);
		}
		return array;
	}

	/** The objects of a collection whose field equals the value (as a string). */
	public synchronized List<JsonObject> where(String name, String field, String value) throws IOException {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement element : all(name)) {
			JsonObject object = element.getAsJsonObject();
			if (object.has(field) && !object.get(field).isJsonNull() && object.get(field).getAsString().equals(value)) {
				found.add(object);
			}
		}
		return found;
	}

	/** The first object whose field equals the value, or null. */
	public synchronized JsonObject find(String name, String field, String value) throws IOException {
		List<JsonObject> found = where(name, field, value);
		return found.isEmpty() ? null : found.get(0);
	}

	/** Adds an object and saves the collection. */
	public synchronized JsonObject add(String name, JsonObject object) throws IOException {
		all(name).add(object);
		save(name);
		return object;
	}

	/** Removes the objects whose field equals the value; returns how many went. */
	public synchronized int remove(String name, String field, String value) throws IOException {
		List<JsonObject> found = where(name, field, value);
		for (JsonObject object : found) {
			all(name).remove(object);
		}
		save(name);
		return found.size();
	}

	/** Writes a collection back after its objects were changed in place. */
	public synchronized void save(String name) throws IOException {
		Files.write(new File(workDir, name + ".json").toPath(), all(name).toString().getBytes(StandardCharsets.UTF_8));
	}

	/** Keeps an uploaded file's bytes under <workDir>/files/. */
	public synchronized void putFile(String name, byte[] bytes) throws IOException {
		new File(workDir, "files").mkdirs();
		Files.write(new File(workDir, "files/" + name).toPath(), bytes);
	}

	/** A kept file's bytes, else the seed's of that name (<seedDir>/files/), else null. */
	public synchronized byte[] file(String name) throws IOException {
		File file = new File(workDir, "files/" + name);
		if (!file.exists()) {
			file = new File(seedDir, "files/" + name);
		}
		return file.exists() ? Files.readAllBytes(file.toPath()) : null;
	}

	/** A fresh id for a new record. */
	public synchronized String newId() {
		return String.valueOf(++nextId);
	}
}

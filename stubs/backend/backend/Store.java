// Stand-in backend: the in-memory store, tables of JSON rows seeded from the files in seed/.
package backend;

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
import java.util.function.Predicate;

public class Store {
	public static final int PAGE_SIZE = 10;
	private final Map<String, List<JsonObject>> tables = new HashMap<>();

	Store(String seedDir) throws IOException {
		File[] files = new File(seedDir).listFiles((dir, name) -> name.endsWith(".json"));
		for (File file : files) {
			JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
			for (Map.Entry<String, JsonElement> table : seed.entrySet()) {
				for (JsonElement row : table.getValue().getAsJsonArray()) {
					table(table.getKey()).add(row.getAsJsonObject());
				}
			}
		}
	}

	public List<JsonObject> table(String name) {
		return tables.computeIfAbsent(name, k -> new ArrayList<>());
	}

	public List<JsonObject> where(String table, Predicate<JsonObject> test) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject row : table(table)) {
			if (test.test(row)) {
				rows.add(row);
			}
		}
		return rows;
	}

	public JsonObject find(String table, String key, Object value) {
		List<JsonObject> rows = where(table, row -> s(row, key).equals(String.valueOf(value)));
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** Adds the row with the next free "id" and returns it. */
	public JsonObject insert(String table, JsonObject row) {
		int id = 0;
		for (JsonObject other : table(table)) {
			id = Math.max(id, other.has("id") ? other.get("id").getAsInt() : 0);
		}
		row.addProperty("id", id + 1);
		table(table).add(row);
		return row;
	}

	/** Page pageNum (from 0) of the rows, as a JSON array; empty past the end. */
	public static JsonArray page(List<JsonObject> rows, int pageNum) {
		JsonArray page = new JsonArray();
		for (int i = pageNum * PAGE_SIZE; i < Math.min(rows.size(), (pageNum + 1) * PAGE_SIZE); i++) {
			page.add(rows.get(i));
		}
		return page;
	}

	public static String s(JsonObject row, String key) {
		JsonElement value = row.get(key);
		return value == null || value.isJsonNull() ? "" : value.getAsString();
	}
}

package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Part of the server stand-in (see StubServer): the city table server/data/cities.json, a small table
 * of cities with their province, country (texts in the three languages), country code and
 * coordinates. The endpoints that name places read it here.
 */
public final class Cities {

	private Cities() {
	}

	/** The city's entry as the table holds it (texts in all languages), or null. */
	public static JsonObject byId(int cityid) {
		for (JsonElement city : Data.load("cities.json").getAsJsonArray()) {
			if (city.getAsJsonObject().get("cityid").getAsInt() == cityid) {
				return city.getAsJsonObject();
			}
		}
		return null;
	}

	/** The city's entry with its texts in the given language, or null. */
	public static JsonObject localized(int cityid, int language) {
		JsonObject city = byId(cityid);
		return city == null ? null : Data.localize(city, language).getAsJsonObject();
	}

	/**
	 * The cities whose name, province or country holds the keyword (case ignored) in any of the
	 * languages, in table order, with their texts in the given language.
	 */
	public static List<JsonObject> search(String keyword, int language) {
		String key = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
		List<JsonObject> found = new ArrayList<>();
		for (JsonElement city : Data.load("cities.json").getAsJsonArray()) {
			JsonObject entry = city.getAsJsonObject();
			if (holds(entry.get("city"), key) || holds(entry.get("province"), key) || holds(entry.get("country"), key)) {
				found.add(Data.localize(entry, language).getAsJsonObject());
			}
		}
		return found;
	}

	/** Whether a three-language text holds the key in one of its languages. */
	static boolean holds(JsonElement text, String key) {
		for (int language = 0; language < 3; language++) {
			if (Data.localize(text, language).getAsString().toLowerCase(Locale.ROOT).contains(key)) {
				return true;
			}
		}
		return false;
	}
}

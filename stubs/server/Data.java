package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the server stand-in (see StubServer): its fixed data, JSON files read from server/data/
 * on the class path (source: stubs/server/data/). A user-visible text in them is written in the
 * three request languages as {"en": .., "zh_cn": .., "zh_tw": ..}; localize(..) picks one.
 */
public final class Data {

	/** The text keys, by request language (0 English, 1 simplified, 2 traditional Chinese). */
	private static final String[] KEYS = { "en", "zh_cn", "zh_tw" };
	/** Where a language has no text, the first of these that has one is used. */
	private static final String[][] FALLBACK = { { "en", "zh_cn", "zh_tw" }, { "zh_cn", "zh_tw", "en" },
			{ "zh_tw", "zh_cn", "en" } };
	private static final Set<String> TEXT_KEYS = Set.of(KEYS);

	private static final Map<String, JsonElement> FILES = new ConcurrentHashMap<>();

	private Data() {
	}

	/** The parsed file, shared: read it, do not change it (localize(..) makes a copy). */
	public static JsonElement load(String file) {
		return FILES.computeIfAbsent(file, Data::read);
	}

	/** A copy of the file with every text in the given language. */
	public static JsonElement localized(String file, int language) {
		return localize(load(file), language);
	}

	/** A copy of the tree with every three-language text replaced by the one for language. */
	public static JsonElement localize(JsonElement e, int language) {
		if (e.isJsonArray()) {
			JsonArray copy = new JsonArray();
			for (JsonElement item : e.getAsJsonArray()) {
				copy.add(localize(item, language));
			}
			return copy;
		}
		if (e.isJsonObject()) {
			JsonObject o = e.getAsJsonObject();
			if (isText(o)) {
				for (String key : FALLBACK[language]) {
					if (o.has(key)) {
						return o.get(key).deepCopy();
					}
				}
			}
			JsonObject copy = new JsonObject();
			for (Map.Entry<String, JsonElement> field : o.entrySet()) {
				copy.add(field.getKey(), localize(field.getValue(), language));
			}
			return copy;
		}
		return e.deepCopy();
	}

	/** A server message from texts.json in the given language. */
	public static String text(String key, int language) {
		JsonElement text = load("texts.json").getAsJsonObject().get(key);
		if (text == null) {
			throw new IllegalArgumentException("no text " + key + " in texts.json");
		}
		return localize(text, language).getAsString();
	}

	/** An object whose keys are all language keys is one text in several languages. */
	private static boolean isText(JsonObject o) {
		return o.size() > 0 && TEXT_KEYS.containsAll(o.keySet());
	}

	private static JsonElement read(String file) {
		String path = "/server/data/" + file;
		try (InputStream in = Data.class.getResourceAsStream(path)) {
			if (in == null) {
				throw new IllegalStateException("missing data file " + path + " on the class path");
			}
			try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
				return JsonParser.parseReader(reader);
			}
		} catch (IOException e) {
			throw new IllegalStateException("cannot read " + path, e);
		}
	}
}

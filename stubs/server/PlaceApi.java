package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Part of the server stand-in (see StubServer): the Google Places requests of the app's place tabs
 * (HttpUtils keeps Google's paths), answered from the city table server/data/cities.json, which holds
 * each city with its province, country, position and, for some, a few named places in it ("places").
 * - maps/api/place/search/json?location=LAT,LNG&radius=M&language=..: the city the position lies in
 *   first (Google names the locality first), then the places and other cities within the radius,
 *   nearest first.
 * - maps/api/place/textsearch/json?query=WORDS[&location=LAT,LNG&radius=M]&language=..: the cities and
 *   places whose name, address, city, province or country (in any language) hold every word; with a
 *   location, only those within the radius, nearest first.
 * A result's reference names its entry by the city's English name ("city:NAME", or "place:NAME:N" for
 * its place N); find(..) turns it back.
 */
final class PlaceApi {

	private PlaceApi() {
	}

	static void register(StubServer server) {
		server.onPath("maps/api/place/search/json", PlaceApi::nearby);
		server.onPath("maps/api/place/textsearch/json", PlaceApi::textSearch);
	}

	/** A city of the table, or a place in one (then place is set). */
	static final class Entry {
		final String reference;
		final JsonObject city;
		final JsonObject place;
		final double lat, lng;

		Entry(String reference, JsonObject city, JsonObject place) {
			this.reference = reference;
			this.city = city;
			this.place = place;
			JsonObject at = place != null ? place : city;
			this.lat = at.get("lat").getAsDouble();
			this.lng = at.get("lng").getAsDouble();
		}

		String name(int lang) {
			return place != null ? text(place, "name", lang) : cityName(lang);
		}

		/** The short address Google's nearby search gives. */
		String vicinity(int lang) {
			return place == null ? cityName(lang) : text(place, "vicinity", lang) + ", " + cityName(lang);
		}

		/** The full address Google's text search gives. */
		String address(int lang) {
			String province = text(city, "province", lang);
			String area = province.equals(cityName(lang)) ? "" : ", " + province;
			return (place == null ? "" : text(place, "vicinity", lang) + ", ") + cityName(lang) + area + ", "
					+ text(city, "country", lang);
		}

		String cityName(int lang) {
			return text(city, "city", lang);
		}

		JsonArray types() {
			if (place != null) {
				return place.getAsJsonArray("types").deepCopy();
			}
			JsonArray types = new JsonArray();
			types.add("locality");
			types.add("political");
			return types;
		}

		double km(double lat, double lng) {
			return HomeApi.km(this.lat, this.lng, lat, lng);
		}
	}

	/** Every city of the table, each followed by its places. */
	static List<Entry> entries() {
		List<Entry> entries = new ArrayList<>();
		for (JsonElement e : Data.load("cities.json").getAsJsonArray()) {
			JsonObject city = e.getAsJsonObject();
			String id = text(city, "city", 0);
			entries.add(new Entry("city:" + id, city, null));
			JsonArray places = city.has("places") ? city.getAsJsonArray("places") : new JsonArray();
			for (int n = 0; n < places.size(); n++) {
				entries.add(new Entry("place:" + id + ":" + n, city, places.get(n).getAsJsonObject()));
			}
		}
		return entries;
	}

	/** The entry a result's reference names, or null. */
	static Entry find(String reference) {
		for (Entry entry : entries()) {
			if (entry.reference.equals(reference)) {
				return entry;
			}
		}
		return null;
	}

	/** The city a position lies in (as the geocoder names it: HomeApi.nearestCity), or null. */
	static Entry cityAt(double lat, double lng) {
		JsonObject city = HomeApi.nearestCity(lat, lng);
		return city == null ? null : new Entry("city:" + text(city, "city", 0), city, null);
	}

	/** GET maps/api/place/search/json: the city around the location, then what lies within the radius. */
	static Object nearby(Request req) {
		double[] at = location(req);
		int lang = language(req);
		List<Entry> found = new ArrayList<>();
		if (at != null) {
			double radiusKm = req.doubleParam("radius", 50000) / 1000;
			Entry city = cityAt(at[0], at[1]);
			if (city != null) {
				found.add(city);
			}
			List<Entry> near = new ArrayList<>();
			for (Entry entry : entries()) {
				if ((city == null || !entry.reference.equals(city.reference)) && entry.km(at[0], at[1]) <= radiusKm) {
					near.add(entry);
				}
			}
			near.sort(Comparator.comparingDouble(e -> e.km(at[0], at[1])));
			found.addAll(near);
		}
		return answer(found, lang, false);
	}

	/** GET maps/api/place/textsearch/json: what holds every word of the query. */
	static Object textSearch(Request req) {
		double[] at = location(req);
		int lang = language(req);
		String[] words = req.param("query", "").toLowerCase(Locale.ROOT).split("[\\s,]+");
		double radiusKm = req.doubleParam("radius", 50000) / 1000;
		List<Entry> found = new ArrayList<>();
		for (Entry entry : entries()) {
			if (matches(entry, words) && (at == null || entry.km(at[0], at[1]) <= radiusKm)) {
				found.add(entry);
			}
		}
		if (at != null) {
			found.sort(Comparator.comparingDouble(e -> e.km(at[0], at[1])));
		}
		return answer(found, lang, true);
	}

	private static boolean matches(Entry entry, String[] words) {
		StringBuilder all = new StringBuilder(entry.types().toString());
		for (int lang = 0; lang < 3; lang++) {
			all.append(' ').append(entry.name(lang)).append(' ').append(entry.address(lang));
		}
		String text = all.toString().toLowerCase(Locale.ROOT);
		boolean any = false;
		for (String word : words) {
			if (!word.isEmpty()) {
				if (!text.contains(word)) {
					return false;
				}
				any = true;
			}
		}
		return any;
	}

	/** {"results":[..],"status":"OK"|"ZERO_RESULTS","html_attributions":[]} as Google answers. */
	private static JsonObject answer(List<Entry> found, int lang, boolean textSearch) {
		JsonArray results = new JsonArray();
		for (Entry entry : found) {
			JsonObject location = new JsonObject();
			location.addProperty("lat", entry.lat);
			location.addProperty("lng", entry.lng);
			JsonObject geometry = new JsonObject();
			geometry.add("location", location);
			JsonObject result = new JsonObject();
			result.add("geometry", geometry);
			result.addProperty("id", entry.reference);
			result.addProperty("name", entry.name(lang));
			result.addProperty(textSearch ? "formatted_address" : "vicinity",
					textSearch ? entry.address(lang) : entry.vicinity(lang));
			result.add("types", entry.types());
			result.addProperty("reference", entry.reference);
			results.add(result);
		}
		JsonObject answer = new JsonObject();
		answer.add("html_attributions", new JsonArray());
		answer.add("results", results);
		answer.addProperty("status", results.size() > 0 ? "OK" : "ZERO_RESULTS");
		return answer;
	}

	/** location=LAT,LNG, or null when not sent. */
	private static double[] location(Request req) {
		String location = req.param("location");
		if (location == null || !location.contains(",")) {
			return null;
		}
		String[] parts = location.split(",");
		return new double[] { Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()) };
	}

	/** Google's language codes as the app sends them ("en", "zh", "zh-tw") to the stand-in's 0, 1, 2. */
	private static int language(Request req) {
		String language = req.param("language", "en").toLowerCase(Locale.ROOT);
		if (language.startsWith("zh-tw") || language.startsWith("zh-hk")) {
			return 2;
		}
		return language.startsWith("zh") ? 1 : 0;
	}

	/** One of the three-language texts of an entry, in lang. */
	static String text(JsonObject entry, String field, int lang) {
		return Data.localize(entry.get(field), lang).getAsString();
	}
}

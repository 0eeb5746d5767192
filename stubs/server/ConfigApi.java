package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Part of the server stand-in (see StubServer): the configuration the app downloads at start.
 * init_config.json answers what SplashActivity and LoginActivity parse into domain.InitBottleInfo,
 * built from the fixed data in server/data/ in the request's language.
 */
final class ConfigApi {

	private ConfigApi() {
	}

	static void register(StubServer server) {
		server.on("init_config", ConfigApi::initConfig);
	}

	/** GET init_config.json?sitekey=..&clitype=..&language=.. (no login needed). */
	static Object initConfig(Request req) {
		int lang = req.language();
		JsonObject answer = Request.ok();

		JsonArray bottleTypes = Data.localized("bottle_types.json", lang).getAsJsonArray();
		toUrls(req, bottleTypes, "bttype_sjdicon", "bttype_sjwicon");
		answer.add("bttypes_list", bottleTypes);

		JsonArray netTypes = Data.localized("net_types.json", lang).getAsJsonArray();
		toUrls(req, netTypes, "nettype_sjwicon");
		answer.add("nettypes_list", netTypes);

		answer.add("flevels_list", Data.localized("friend_levels.json", lang));

		JsonObject config = Data.localized("config.json", lang).getAsJsonObject();
		JsonObject otherConfig = config.getAsJsonObject("other_config");
		otherConfig.addProperty("last_android_version", req.state().lastAndroidVersion);
		answer.add("other_config", otherConfig);
		JsonObject languageConfig = config.getAsJsonObject("language_config");
		toUrl(req, languageConfig, "service_term");
		answer.add("language_config", languageConfig);

		answer.add("reporttypes_list", Data.localized("report_types.json", lang));

		// An emotion's pictures are etpath + eticon and etpath + emicon: etpath becomes a URL.
		JsonArray emotionTypes = Data.localized("emotion_types.json", lang).getAsJsonArray();
		toUrls(req, emotionTypes, "etpath");
		answer.add("emotypes_list", emotionTypes);

		JsonArray matchTypes = Data.localized("match_types.json", lang).getAsJsonArray();
		toUrls(req, matchTypes, "matchtype_sjwicon");
		answer.add("matchtypes_list", matchTypes);
		return answer;
	}

	/** In each entry, turns the named fields (paths on this server) into absolute URLs. */
	private static void toUrls(Request req, JsonArray entries, String... fields) {
		for (JsonElement entry : entries) {
			toUrl(req, entry.getAsJsonObject(), fields);
		}
	}

	private static void toUrl(Request req, JsonObject entry, String... fields) {
		for (String field : fields) {
			if (entry.has(field)) {
				entry.addProperty(field, req.url(entry.get(field).getAsString()));
			}
		}
	}
}

package server;

import static server.Request.done;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Part of the server stand-in (see StubServer): the user's own settings (the avatar, set_avatar.json,
 * is SpaceApi's). Basic info (get_basic_info.json, set_basic_info.json) with the city search
 * (search_city.json, from server/data/cities.json) and the careers (get_careers_list.json, from
 * careers.json), the password (set_password_info.json), education (get_edu_info.json,
 * set_edu_info.json, add_school_info.json, delete_school_info.json, search_school.json from
 * schools.json, levels from edu_levels.json), companies (get_work_info.json, add_company_info.json,
 * delete_company_info.json) and contact info (get_contact_info.json, set_contact_info.json).
 */
final class SettingsApi {

	private static final Set<String> BLOOD_GROUPS = Set.of("A", "B", "AB", "O");

	private SettingsApi() {
	}

	static void register(StubServer server) {
		server.on("get_basic_info", SettingsApi::basicInfo);
		server.on("set_basic_info", Request.action(SettingsApi::setBasicInfo));
		server.on("search_city", SettingsApi::searchCity);
		server.on("get_careers_list", SettingsApi::careers);
		server.on("set_password_info", Request.action(SettingsApi::setPassword));
		server.on("get_edu_info", SettingsApi::eduInfo);
		server.on("set_edu_info", Request.action(SettingsApi::setEduInfo));
		server.on("add_school_info", Request.action(SettingsApi::addSchool));
		server.on("delete_school_info", Request.action(SettingsApi::deleteSchool));
		server.on("search_school", SettingsApi::searchSchool);
		server.on("get_work_info", SettingsApi::workInfo);
		server.on("add_company_info", Request.action(SettingsApi::addCompany));
		server.on("delete_company_info", Request.action(SettingsApi::deleteCompany));
		server.on("get_contact_info", SettingsApi::contactInfo);
		server.on("set_contact_info", Request.action(SettingsApi::setContactInfo));
	}

	/** Whether every field of the basic info is filled in (loginuser_info.basicinfo_fullfill). */
	static boolean basicInfoFull(State.User user) {
		return user.nickname != null && !user.nickname.isEmpty() && user.residecityid > 0 && user.birthcityid > 0
				&& user.workcityid > 0 && user.careerSubclassid > 0 && user.marry > 0 && user.blood != null
				&& user.birthyear > 0;
	}

	// ---- basic info

	/** GET get_basic_info.json: domain.UserBasicInfo. */
	static Object basicInfo(Request req) {
		State.User user = req.login();
		int lang = req.language();
		JsonObject info = new JsonObject();
		info.addProperty("nickname", user.nickname == null ? "" : user.nickname);
		place(info, "reside", user.residecityid, lang);
		place(info, "birth", user.birthcityid, lang);
		place(info, "work", user.workcityid, lang);
		JsonObject career = career(user.careerClassid, user.careerSubclassid, lang);
		info.addProperty("career_class", career == null ? "" : career.get("career_class").getAsString());
		info.addProperty("career_classid", career == null ? 0 : user.careerClassid);
		info.addProperty("career_subclass", career == null ? "" : career.get("career_subclass").getAsString());
		info.addProperty("career_subclassid", career == null ? 0 : user.careerSubclassid);
		info.addProperty("marry", user.marry);
		info.addProperty("blood", user.blood == null ? "" : user.blood);
		info.addProperty("birthyear", user.birthyear);
		info.addProperty("birthmonth", user.birthmonth);
		info.addProperty("birthday", user.birthday);
		info.addProperty("login_user", user.username);
		info.addProperty("login_email", user.email == null ? "" : user.email);
		JsonObject answer = Request.ok();
		answer.add("basic_info", info);
		return answer;
	}

	/** Adds PREFIXcountry, PREFIXprovince, PREFIXcity (birthcity: "birth" + "city") and PREFIXcityid. */
	private static void place(JsonObject info, String prefix, int cityid, int lang) {
		JsonObject city = Cities.localized(cityid, lang);
		info.addProperty(prefix + "country", city == null ? "" : city.get("country").getAsString());
		info.addProperty(prefix + "province", city == null ? "" : city.get("province").getAsString());
		info.addProperty(prefix + "city", city == null ? "" : city.get("city").getAsString());
		info.addProperty(prefix + "cityid", city == null ? 0 : cityid);
	}

	/** {career_class, career_subclass} in the language, when the subclass belongs to the class; else null. */
	static JsonObject career(int classid, int subclassid, int lang) {
		for (JsonElement c : Data.localized("careers.json", lang).getAsJsonArray()) {
			JsonObject careerClass = c.getAsJsonObject();
			if (careerClass.get("career_classid").getAsInt() != classid) {
				continue;
			}
			for (JsonElement s : careerClass.getAsJsonArray("subcareers_list")) {
				if (s.getAsJsonObject().get("career_subclassid").getAsInt() == subclassid) {
					JsonObject career = new JsonObject();
					career.add("career_class", careerClass.get("career_class"));
					career.add("career_subclass", s.getAsJsonObject().get("career_subclass"));
					return career;
				}
			}
		}
		return null;
	}

	/**
	 * POST set_basic_info.json: nickname, residecityid, birthcityid, workcityid (the names beside
	 * them are the table's), career_classid + career_subclassid, marry, blood, birthyear,
	 * birthmonth, birthday. A place or career that is not in the tables is cleared.
	 */
	static Object setBasicInfo(Request req) {
		State.User user = req.login();
		String nickname = req.param("nickname", "").trim();
		if (!nickname.isEmpty()) {
			user.nickname = nickname;
		}
		user.residecityid = cityId(req, "residecityid");
		user.birthcityid = cityId(req, "birthcityid");
		user.workcityid = cityId(req, "workcityid");
		int classid = req.intParam("career_classid", 0), subclassid = req.intParam("career_subclassid", 0);
		boolean known = career(classid, subclassid, 0) != null;
		user.careerClassid = known ? classid : 0;
		user.careerSubclassid = known ? subclassid : 0;
		int marry = req.intParam("marry", 0);
		user.marry = marry == 1 || marry == 2 ? marry : 0;
		String blood = req.param("blood", "").trim().toUpperCase(Locale.ROOT);
		user.blood = BLOOD_GROUPS.contains(blood) ? blood : null;
		user.birthyear = req.intParam("birthyear", 0);
		user.birthmonth = req.intParam("birthmonth", 0);
		user.birthday = req.intParam("birthday", 0);
		return done(req.text("saved"));
	}

	private static int cityId(Request req, String name) {
		int cityid = req.intParam(name, 0);
		return Cities.byId(cityid) == null ? 0 : cityid;
	}

	/** POST search_city.json: keyword, page, count; domain.CityInfo in the request language. */
	static Object searchCity(Request req) {
		req.login();
		List<JsonObject> found = Cities.search(req.param("keyword"), req.language());
		JsonArray list = new JsonArray();
		for (JsonObject city : req.page(found, 20)) {
			JsonObject entry = new JsonObject();
			for (String field : new String[] { "cityid", "city", "province", "country" }) {
				entry.add(field, city.get(field));
			}
			list.add(entry);
		}
		JsonObject answer = Request.ok();
		answer.add("cities_list", list);
		answer.addProperty("rscount", found.size());
		return answer;
	}

	/** GET get_careers_list.json: domain.CareerInfo. */
	static Object careers(Request req) {
		req.login();
		JsonObject answer = Request.ok();
		answer.add("careers_list", Data.localized("careers.json", req.language()));
		return answer;
	}

	// ---- password

	/** POST set_password_info.json: oldpassword, newpassword, repassword. */
	static Object setPassword(Request req) {
		State.User user = req.login();
		if (!req.param("oldpassword", "").equals(user.password)) {
			throw new Request.Failure(req.text("old_password_wrong"));
		}
		String password = req.param("newpassword", "");
		if (password.length() < 6) {
			throw new Request.Failure(req.text("password_short"));
		}
		if (!password.equals(req.param("repassword"))) {
			throw new Request.Failure(req.text("password_mismatch"));
		}
		user.password = password;
		return done(req.text("password_saved"));
	}

	// ---- education

	/** GET get_edu_info.json: domain.SchoolInfo; status is the name of the level. */
	static Object eduInfo(Request req) {
		State.User user = req.login();
		JsonObject edu = new JsonObject();
		for (JsonElement level : Data.localized("edu_levels.json", req.language()).getAsJsonArray()) {
			if (level.getAsJsonObject().get("status").getAsInt() == user.eduStatus) {
				edu.add("status", level.getAsJsonObject().get("name"));
			}
		}
		edu.add("myschools_list", list(user.schools, "schoolid", "school"));
		JsonObject answer = Request.ok();
		answer.add("edu_info", edu);
		return answer;
	}

	/** [{idName: id, textName: text}] of the map's entries. */
	private static JsonArray list(Map<Integer, String> entries, String idName, String textName) {
		JsonArray list = new JsonArray();
		for (Map.Entry<Integer, String> e : entries.entrySet()) {
			JsonObject entry = new JsonObject();
			entry.addProperty(idName, e.getKey());
			entry.addProperty(textName, e.getValue());
			list.add(entry);
		}
		return list;
	}

	/** POST set_edu_info.json: status, a level of edu_levels.json. */
	static Object setEduInfo(Request req) {
		State.User user = req.login();
		req.require("status");
		int status = req.intParam("status", 0);
		boolean known = false;
		for (JsonElement level : Data.load("edu_levels.json").getAsJsonArray()) {
			known |= level.getAsJsonObject().get("status").getAsInt() == status;
		}
		if (!known) {
			throw new Request.Failure(req.text("no_edu_status"));
		}
		user.eduStatus = status;
		return done(req.text("saved"));
	}

	/** POST add_school_info.json: school, a name. */
	static Object addSchool(Request req) {
		State.User user = req.login();
		add(req, user.schools, req.require("school").trim(), "school", "school_exists");
		return done(req.text("school_added"));
	}

	/** POST delete_school_info.json: schoolid. */
	static Object deleteSchool(Request req) {
		State.User user = req.login();
		if (user.schools.remove(req.intParam("schoolid", 0)) == null) {
			throw new Request.Failure(req.text("no_school"));
		}
		return done(req.text("school_deleted"));
	}

	/** Adds the name under a fresh id, unless the map has it already (case ignored). */
	private static void add(Request req, Map<Integer, String> entries, String name, String kind, String exists) {
		for (String have : entries.values()) {
			if (have.equalsIgnoreCase(name)) {
				throw new Request.Failure(req.text(exists));
			}
		}
		entries.put(req.state().nextId(kind), name);
	}

	/** POST search_school.json: keyword, page, count; schools_list [{schoolid, school}] from schools.json. */
	static Object searchSchool(Request req) {
		req.login();
		String key = req.param("keyword", "").trim().toLowerCase(Locale.ROOT);
		List<JsonElement> found = new ArrayList<>();
		for (JsonElement school : Data.load("schools.json").getAsJsonArray()) {
			if (Cities.holds(school.getAsJsonObject().get("school"), key)) {
				found.add(Data.localize(school, req.language()));
			}
		}
		JsonArray list = new JsonArray();
		req.page(found, 20).forEach(list::add);
		JsonObject answer = Request.ok();
		answer.add("schools_list", list);
		return answer;
	}

	// ---- companies

	/** GET get_work_info.json: domain.CompanyInfo. */
	static Object workInfo(Request req) {
		State.User user = req.login();
		JsonObject answer = Request.ok();
		answer.add("mycompanies_list", list(user.companies, "companyid", "company"));
		return answer;
	}

	/** POST add_company_info.json: company, a name. */
	static Object addCompany(Request req) {
		State.User user = req.login();
		add(req, user.companies, req.require("company").trim(), "company", "company_exists");
		return done(req.text("company_added"));
	}

	/** POST delete_company_info.json: companyid. */
	static Object deleteCompany(Request req) {
		State.User user = req.login();
		if (user.companies.remove(req.intParam("companyid", 0)) == null) {
			throw new Request.Failure(req.text("no_company"));
		}
		return done(req.text("company_deleted"));
	}

	// ---- contact

	/** GET get_contact_info.json: contact_info {mobile, QQ, MSN}. */
	static Object contactInfo(Request req) {
		State.User user = req.login();
		JsonObject contact = new JsonObject();
		contact.addProperty("mobile", user.mobile == null ? "" : user.mobile);
		contact.addProperty("QQ", user.qq == null ? "" : user.qq);
		contact.addProperty("MSN", user.msn == null ? "" : user.msn);
		JsonObject answer = Request.ok();
		answer.add("contact_info", contact);
		return answer;
	}

	/** POST set_contact_info.json: mobile, QQ, MSN. */
	static Object setContactInfo(Request req) {
		State.User user = req.login();
		user.mobile = req.param("mobile", "").trim();
		user.qq = req.param("QQ", "").trim();
		user.msn = req.param("MSN", "").trim();
		return done(req.text("saved"));
	}
}

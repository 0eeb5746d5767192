package com.veldatra.bottle.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.veldatra.bottle.ServerTest;
import com.veldatra.bottle.domain.BottleNetTypeEntry;
import com.veldatra.bottle.domain.BottleTypeEntry;
import com.veldatra.bottle.domain.InitBottleInfo;
import com.veldatra.bottle.domain.ReportTypes;
import com.veldatra.bottle.util.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InitConfigTest extends ServerTest {

	private final Gson gson = new Gson();

	/** The configuration asked for at the code's own fixed host comes from the stand-in and survives the local tables. */
	@Test
	public void initConfigIsSavedAndReadBack() {
		String json = HttpUtils.doGet("http://203.0.113.10/openapi/init_config.json?sitekey=YOUR_SITE_KEY&clitype=2&language=0");
		InitBottleInfo info = gson.fromJson(json, InitBottleInfo.class);

		BottleTypeTable btt = new BottleTypeTable();
		btt.clearTable();
		btt.saveBottleType(info.getBttypes_list());
		for (BottleTypeEntry type : info.getBttypes_list()) {
			type.setBttype_tags(null); // tags are fetched when needed, not kept in the table
		}
		assertEquals(gson.toJson(info.getBttypes_list()), gson.toJson(btt.getBottleTypes()));
		BottleTypeEntry second = info.getBttypes_list().get(1);
		assertEquals(gson.toJson(second), gson.toJson(btt.getBottleType(second.getBttypeid())));
		assertNull(btt.getBottleType(-1));

		BottleNetTypeTable bntt = new BottleNetTypeTable();
		bntt.clearTalbe();
		List<BottleNetTypeEntry> shown = new ArrayList<BottleNetTypeEntry>();
		for (BottleNetTypeEntry net : info.getNettypes_list()) {
			bntt.saveBottleNetType(net);
			if (net.getNettype_isshow() == 1) {
				shown.add(net);
			}
		}
		assertEquals(gson.toJson(shown), gson.toJson(bntt.getBottleNetTypes()));

		OtherConfigTable ot = new OtherConfigTable();
		ot.clearTable();
		ot.saveBottleOtherConfig(info.getOther_config());
		assertEquals(gson.toJson(info.getOther_config()), gson.toJson(ot.getBottleOtherConfig()));

		LanguageConfigTable lt = new LanguageConfigTable();
		lt.clearTable();
		lt.saveBottleLanguageConfig(info.getLanguage_config());
		assertEquals(gson.toJson(info.getLanguage_config()), gson.toJson(lt.getBottleLanguageConfig()));

		ReportTypeTable rt = new ReportTypeTable();
		rt.clearTalbe();
		for (ReportTypes type : info.getReporttypes_list()) {
			rt.saveReportType(type);
		}
		assertEquals(gson.toJson(info.getReporttypes_list()), gson.toJson(rt.getBottleNetTypes()));
	}
}

package com.veldatra.bottle.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.veldatra.bottle.R;
import com.veldatra.bottle.db.LoginUserInfoTable;
import com.veldatra.bottle.ui.HomeActivity;
import com.veldatra.bottle.ui.LoginActivity;
import com.veldatra.bottle.ui.SearchCityActivity;
import com.veldatra.bottle.ui.SearchSchoolActivity;
import com.veldatra.bottle.ui.SelectCareerActivity;
import com.veldatra.bottle.ui.SettingActivity;
import com.veldatra.bottle.ui.SettingContactActivity;
import com.veldatra.bottle.util.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import server.Data;
import server.State;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AccountsTest {

	/** Basic info: three places from the city search, a career, status, blood and birthday, saved; the profile is then complete. */
	@Test
	public void basicInfoWithCityAndCareer() throws Exception {
		State.User alice = register("alice");
		Activity basic = open(settings(alice), R.id.setting_basic_profile_layout);
		waitFor(() -> basic.findViewById(R.id.setting_basic_layout).getVisibility() == View.VISIBLE);
		assertEquals("alice", textOf(basic, R.id.setting_basic_username_value));
		assertEquals("alice@mail.example", textOf(basic, R.id.setting_basic_email_value));
		assertTrue(basic.findViewById(R.id.setting_basic_tips_layout).isShown());

		pickCity(basic, R.id.setting_basic_reside_layout, "taipei");
		pickCity(basic, R.id.setting_basic_birthcity_layout, "北京"); // a name in another language finds it too
		pickCity(basic, R.id.setting_basic_workcity_layout, "London");
		assertEquals("Taipei Taipei Taiwan", textOf(basic, R.id.setting_basic_reside_value));

		basic.findViewById(R.id.setting_basic_career_layout).performClick();
		ShadowActivity.IntentForResult started = startedForResult(basic);
		Activity careers = Robolectric.buildActivity(SelectCareerActivity.class, started.intent).setup().get();
		ExpandableListView list = (ExpandableListView) careers.findViewById(R.id.select_career_expand_list);
		waitFor(() -> list.getExpandableListAdapter() != null);
		list.expandGroup(1);
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
		shadowOf(basic).receiveResult(started.intent, shadowOf(careers).getResultCode(), shadowOf(careers).getResultIntent());
		assertEquals("Teacher", textOf(basic, R.id.setting_basic_career_value));

		basic.findViewById(R.id.setting_basic_status_layout).performClick();
		choose(basic.getString(R.string.setting_basic_status_single));
		basic.findViewById(R.id.setting_basic_bloor_layout).performClick();
		choose("A");
		basic.findViewById(R.id.setting_basic_birthday_layout).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(1990, 4, 17);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !date.isShowing());
		assertEquals("1990-05-17", textOf(basic, R.id.setting_basic_birthday_value));

		basic.findViewById(R.id.topbar_confirm).performClick();
		waitForToast(Data.text("saved", 0));
		synchronized (server.state()) {
			assertEquals(7, alice.residecityid);
			assertEquals(1, alice.birthcityid);
			assertEquals(10, alice.workcityid);
			assertEquals(2, alice.careerClassid);
			assertEquals(201, alice.careerSubclassid);
			assertEquals(1, alice.marry);
			assertEquals("A", alice.blood);
			assertEquals(1990, alice.birthyear);
			assertEquals(5, alice.birthmonth);
			assertEquals(17, alice.birthday);
		}
		waitFor(() -> new LoginUserInfoTable().getLoginUserInfo(alice.uid).getBasicinfo_fullfill() == 1);
		waitFor(() -> !basic.findViewById(R.id.setting_basic_tips_layout).isShown());
		assertEquals("BeijingBeijingChina", textOf(basic, R.id.setting_basic_birthcity_value).replace(" ", ""));
	}

	/** Password: empty and mismatching fields refused, a wrong current one refused by the stand-in; the new one then logs in. */
	@Test
	public void changePassword() throws Exception {
		State.User alice = register("alice");
		Activity password = open(settings(alice), R.id.setting_password_layout);

		password.findViewById(R.id.topbar_confirm).performClick();
		waitForToast(password.getString(R.string.setting_password_old_tips));
		setText(password, R.id.setting_password_old, "wrong!");
		setText(password, R.id.setting_password_new, "newsecret");
		setText(password, R.id.setting_password_again, "newsecreT");
		password.findViewById(R.id.topbar_confirm).performClick();
		waitForToast(password.getString(R.string.setting_password_new_again_error));
		setText(password, R.id.setting_password_again, "newsecret");
		password.findViewById(R.id.topbar_confirm).performClick();
		waitForToast(Data.text("old_password_wrong", 0));

		setText(password, R.id.setting_password_old, "secret");
		password.findViewById(R.id.topbar_confirm).performClick();
		waitForToast(Data.text("password_saved", 0));
		assertTrue(password.isFinishing());

		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		setText(login, R.id.login_account, "alice");
		setText(login, R.id.login_password, "secret");
		login.findViewById(R.id.login).performClick();
		waitForToast(Data.text("wrong_password", 0));
		setText(login, R.id.login_password, "newsecret");
		login.findViewById(R.id.login).performClick();
		assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	/** Education: a level, two schools added, one removed; an empty name and a missing level refused. */
	@Test
	public void education() throws Exception {
		State.User alice = register("alice");
		SettingActivity settings = settings(alice);
		Activity edu = open(settings, R.id.setting_education_layout);
		ListView schools = (ListView) edu.findViewById(R.id.setting_education_list);

		edu.findViewById(R.id.topbar_confirm).performClick();
		waitForToast(edu.getString(R.string.setting_education_status_error));
		edu.findViewById(R.id.setting_education_add).performClick();
		waitForToast(edu.getString(R.string.setting_school_search_error));

		edu.findViewById(R.id.setting_education_status_layout).performClick();
		choose(edu.getString(R.string.setting_education_college));
		edu.findViewById(R.id.topbar_confirm).performClick();
		waitForToast(Data.text("saved", 0));
		addTo(edu, R.id.setting_education_edit, R.id.setting_education_add, "Fudan University", "school_added");
		waitFor(() -> schools.getAdapter() != null && schools.getAdapter().getCount() == 1);
		addTo(edu, R.id.setting_education_edit, R.id.setting_education_add, "Hill Valley High", "school_added");
		waitFor(() -> schools.getAdapter().getCount() == 2);
		deleteFirst(schools, "school_deleted");
		waitFor(() -> schools.getAdapter().getCount() == 1);
		synchronized (server.state()) {
			assertEquals(4, alice.eduStatus);
			assertEquals("[Hill Valley High]", alice.schools.values().toString());
		}

		edu.finish();
		Activity again = open(settings, R.id.setting_education_layout);
		waitFor(() -> textOf(again, R.id.setting_education_status_value).equals("College"));
	}

	/** Companies: two added, a duplicate refused by the stand-in, one removed. */
	@Test
	public void companies() throws Exception {
		State.User alice = register("alice");
		Activity work = open(settings(alice), R.id.setting_work_layout);
		ListView companies = (ListView) work.findViewById(R.id.setting_company_list);

		work.findViewById(R.id.setting_company_add).performClick();
		waitForToast(work.getString(R.string.setting_company_error_tips));
		addTo(work, R.id.setting_company_edit, R.id.setting_company_add, "Acme", "company_added");
		waitFor(() -> companies.getAdapter() != null && companies.getAdapter().getCount() == 1);
		addTo(work, R.id.setting_company_edit, R.id.setting_company_add, "Globex", "company_added");
		waitFor(() -> companies.getAdapter().getCount() == 2);
		addTo(work, R.id.setting_company_edit, R.id.setting_company_add, "acme", "company_exists");
		deleteFirst(companies, "company_deleted");
		waitFor(() -> companies.getAdapter().getCount() == 1);
		synchronized (server.state()) {
			assertEquals("[Globex]", alice.companies.values().toString());
		}
	}

	/** Contact info (a screen nothing in the app starts): saved, then shown again. */
	@Test
	public void contactInfo() throws Exception {
		State.User alice = register("alice");
		logIn(alice);
		Activity contact = Robolectric.buildActivity(SettingContactActivity.class).setup().get();
		setText(contact, R.id.setting_contact_mobile, "5550100");
		setText(contact, R.id.setting_contact_qq, "10001");
		setText(contact, R.id.setting_contact_msn, "alice@msn.example");
		contact.findViewById(R.id.topbar_confirm).performClick();
		waitForToast(Data.text("saved", 0));
		assertTrue(contact.isFinishing());
		synchronized (server.state()) {
			assertEquals("5550100", alice.mobile);
			assertEquals("10001", alice.qq);
		}
		Activity again = Robolectric.buildActivity(SettingContactActivity.class).setup().get();
		waitFor(() -> textOf(again, R.id.setting_contact_msn).equals("alice@msn.example"));
	}

	/** The school search (a screen nothing in the app starts) finds schools of the stand-in's table; picking one adds it. */
	@Test
	public void searchSchool() throws Exception {
		State.User alice = register("alice");
		logIn(alice);
		AppContext.language = 1; // the search shows in Chinese only
		Activity search = Robolectric.buildActivity(SearchSchoolActivity.class).setup().get();
		AppContext.language = 0;
		setText(search, R.id.search_school_edit, "交通");
		search.findViewById(R.id.search_school_go).performClick();
		ListView list = (ListView) search.findViewById(R.id.search_school_list);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		waitFor(search::isFinishing);
		synchronized (server.state()) {
			assertEquals("[Shanghai Jiao Tong University]", alice.schools.values().toString());
		}
	}

	/** Opens the settings row and the screen it starts. */
	private static Activity open(Activity settings, int row) throws Exception {
		settings.findViewById(row).performClick();
		return launchNext();
	}

	/** Picks the city found for the keyword in the city search that the row starts, and hands it back. */
	private static void pickCity(Activity basic, int row, String keyword) throws Exception {
		basic.findViewById(row).performClick();
		ShadowActivity.IntentForResult started = startedForResult(basic);
		Activity search = Robolectric.buildActivity(SearchCityActivity.class, started.intent).setup().get();
		setText(search, R.id.search_city_edit, keyword);
		search.findViewById(R.id.search_city_go).performClick();
		ListView list = (ListView) search.findViewById(R.id.search_city_list);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		shadowOf(basic).receiveResult(started.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
	}

	private static void addTo(Activity screen, int edit, int add, String name, String answer) {
		setText(screen, edit, name);
		screen.findViewById(add).performClick();
		waitForToast(Data.text(answer, 0));
	}

	/** Clicks the remove button of the list's first row. */
	private static void deleteFirst(ListView list, String answer) {
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.setting_listitem_image).performClick();
		waitForToast(Data.text(answer, 0));
	}
}

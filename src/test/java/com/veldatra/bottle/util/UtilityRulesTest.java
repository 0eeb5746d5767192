package com.veldatra.bottle.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilityRulesTest {

	/** The splash clears the poke tables only when the server's poke version is newer than the saved one. */
	@Test
	public void compareTimeIsTrueOnlyForANewerVersion() {
		assertTrue(Utility.compareTime("2014-01-01-01", "2014-01-01-02"));
		assertFalse(Utility.compareTime("2014-01-01-02", "2014-01-01-02"));
		assertFalse(Utility.compareTime("2014-02-01-01", "2014-01-01-01"));
		assertTrue("nothing saved yet", Utility.compareTime(null, "2014-01-01-01"));
		assertFalse("no version from the server", Utility.compareTime("2014-01-01-01", ""));
	}

	@Test
	public void isValidEmailNeedsNameAndDomain() {
		assertTrue(TextUtil.isValidEmail("ann@mail.example"));
		assertFalse(TextUtil.isValidEmail("ann.mail.example"));
		assertFalse(TextUtil.isValidEmail("ann@"));
		assertFalse(TextUtil.isValidEmail(null));
	}
}

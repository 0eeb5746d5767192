package com.veldatra.bottle.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldatra.bottle.R;
import com.veldatra.bottle.ui.BottleDetailActivity;
import com.veldatra.bottle.ui.BottleSingleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.State;

@RunWith(RobolectricTestRunner.class)
public class BottleSingleTest extends DetailTest {

	/** A copied bottle's detail leads to the bottle it copies, shown alone; the like popup rates it there. */
	@Test
	public void theOriginalBottleAloneAndLikedThere() throws Exception {
		State.User ann = register("ann");
		State.User bob = register("bob");
		State.User cat = register("cat");
		State.Bottle original = bottle(ann, "The first words");
		State.Bottle copy = bottle(cat, "Copied words", bob);
		copy.srcBtid = original.btid;
		signIn(bob);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BottleDetailActivity.class);
		intent.putExtra("btid", copy.btid);
		intent.putExtra("type", 1);
		BottleDetailActivity detail = BottleDetailTest.loaded(Robolectric.buildActivity(BottleDetailActivity.class, intent).setup().get());
		assertTrue(BottleDetailTest.text(detail, R.id.tv_copy_info).contains("The first words"));

		detail.findViewById(R.id.ll_botle_scrfeed).performClick();
		choose("View the original bottle");
		BottleSingleActivity single = (BottleSingleActivity) launchNext();
		LinearLayout content = single.findViewById(R.id.ll_content);
		waitFor(() -> content.getChildCount() == 1);
		assertTrue(((TextView) content.findViewById(R.id.tv_doing)).getText().toString().contains("The first words"));

		content.findViewById(R.id.comment_button_like).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.iv_like).performClick();
		waitFor(() -> original.likes.containsKey(bob.uid));
		waitFor(() -> {
			AdapterView<?> likers = single.findViewById(R.id.ll_comment_like_grid);
			return likers != null && likers.getAdapter() != null && likers.getAdapter().getCount() == 1;
		});
		assertEquals(Integer.valueOf(1), original.likes.get(bob.uid));
	}
}

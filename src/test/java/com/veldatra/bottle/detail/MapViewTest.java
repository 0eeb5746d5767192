package com.veldatra.bottle.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldatra.bottle.R;
import com.veldatra.bottle.ui.BottleDetailActivity;
import com.veldatra.bottle.ui.MapViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.State;

@RunWith(RobolectricTestRunner.class)
public class MapViewTest extends DetailTest {

	/** The bottle's tag line opens the map of its place: name, coordinates and the stand-in's placeholder picture. */
	@Test
	public void mapOfTheBottlesPlace() throws Exception {
		State.User ann = register("ann");
		State.Bottle b = bottle(ann, "Anyone out there?");
		b.tag = "Chat";
		signIn(ann);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BottleDetailActivity.class);
		intent.putExtra("btid", b.btid);
		intent.putExtra("type", 1);
		BottleDetailActivity detail = BottleDetailTest.loaded(Robolectric.buildActivity(BottleDetailActivity.class, intent).setup().get());

		detail.findViewById(R.id.tv_tag).performClick();
		MapViewActivity map = (MapViewActivity) launchNext();
		assertEquals("Harbour Road", ((TextView) map.findViewById(R.id.map_view_location)).getText().toString());
		assertEquals("22.3, 114.2", ((TextView) map.findViewById(R.id.map_view_coordinates)).getText().toString());
		ImageView picture = map.findViewById(R.id.map_view_image);
		waitFor(() -> picture.getDrawable() instanceof BitmapDrawable);
		assertTrue(((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() > 0);
		assertEquals(View.GONE, map.findViewById(R.id.map_view_progress).getVisibility());
	}
}

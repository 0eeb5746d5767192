package com.veldatra.bottle.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.veldatra.bottle.R;
import com.veldatra.bottle.db.PokeTable;
import com.veldatra.bottle.db.PokeTypesTable;
import com.veldatra.bottle.domain.PokeTypeEntry;
import com.veldatra.bottle.domain.PokesEntry;
import com.veldatra.bottle.ui.BottleDetailActivity;
import com.veldatra.bottle.ui.EditPokeActivity;
import com.veldatra.bottle.ui.ExchangeInfoDetailActivity;
import com.veldatra.bottle.ui.PokeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.State;

@RunWith(RobolectricTestRunner.class)
public class PokeTest extends DetailTest {

	/**
	 * "Poke" in a bottle's menu: the pokes come from the stand-in into the local tables, one is picked, a
	 * text written; the bottle shows it as a line with the poke's picture and the thrower hears of it.
	 */
	@Test
	public void pokeTheThrowerOfABottle() throws Exception {
		State.User ann = register("ann");
		State.User bob = register("bob");
		State.Bottle b = bottle(ann, "Anyone out there?", bob);
		signIn(bob);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BottleDetailActivity.class);
		intent.putExtra("btid", b.btid);
		intent.putExtra("type", 1);
		BottleDetailActivity detail = BottleDetailTest.loaded(Robolectric.buildActivity(BottleDetailActivity.class, intent).setup().get());

		detail.findViewById(R.id.topbar_menu).performClick();
		choose("Poke");
		PokeActivity pokes = (PokeActivity) launchNext();
		ListView list = pokes.findViewById(R.id.poke_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6); // the pull header and five pokes
		assertEquals(5, new PokeTable().getPokeList().size());
		assertEquals(2, new PokeTypesTable().getPokeTypeList().size());

		list.performItemClick(list, 1, 1);
		Intent edit = shadowOf(pokes).getNextStartedActivityForResult().intent;
		EditPokeActivity editor = Robolectric.buildActivity(EditPokeActivity.class, edit).setup().get();
		((EditText) editor.findViewById(R.id.user_poke_input)).setText("Hello there");
		editor.findViewById(R.id.user_poke).performClick();
		assertTrue(editor.isFinishing());
		shadowOf(pokes).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
		waitFor(pokes::isFinishing);
		assertEquals("Poke sent.", ShadowToast.getTextOfLatestToast());

		State.Feed line = b.feeds.get(0);
		assertEquals(bob.uid, line.uid);
		assertEquals("Hello there", line.content);
		assertTrue(line.pokepic.endsWith("/static/pokes/wave.png"));
		assertTrue(server.state().notices.values().stream().anyMatch(n -> n.uid == ann.uid && n.btid == b.btid
				&& n.content.contains("Hello there")));
	}

	/**
	 * A poke from a profile exchange: the kept pokes come from the local tables, filtered by type; the
	 * poke is a line of the exchange and a notice for the other user.
	 */
	@Test
	public void pokeInAnExchangeWithAPokeOfOneType() throws Exception {
		State.User ann = register("ann");
		State.User bob = register("bob");
		State.Exchange ex = new State.Exchange();
		synchronized (server.state()) {
			ex.exsid = server.state().nextId("exchange");
			ex.type = 1;
			ex.uid = bob.uid;
			ex.ouid = ann.uid;
			server.state().exchanges.put(ex.exsid, ex);
		}
		signIn(bob);
		new PokeTypesTable().savePokeType(type(2, "Moods"));
		new PokeTable().savePoke(poke(4, 2, "Laugh"));
		new PokeTable().savePoke(poke(1, 1, "Wave hello"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PokeActivity.class);
		intent.putExtra("type", 3);
		intent.putExtra("objid", ann.uid);
		intent.putExtra("return_type", ExchangeInfoDetailActivity.class.getSimpleName());
		PokeActivity pokes = Robolectric.buildActivity(PokeActivity.class, intent).setup().get();
		ListView list = pokes.findViewById(R.id.poke_list);
		waitFor(() -> list.getAdapter() != null);

		pokes.findViewById(R.id.ll_type_poke).performClick();
		choose("Moods");
		waitFor(() -> list.getAdapter().getCount() == 2); // the pull header and Laugh
		list.performItemClick(list, 1, 1);
		Intent edit = shadowOf(pokes).getNextStartedActivityForResult().intent;
		shadowOf(pokes).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("user_input", ""));
		waitFor(pokes::isFinishing);
		State.ExFeed line = ex.feeds.get(0);
		assertEquals(bob.uid, line.uid);
		assertEquals("Laugh", line.content);
		assertTrue(line.pokepic.endsWith("/static/pokes/laugh.png"));
		State.Notice notice = server.state().notices.values().iterator().next();
		assertEquals(ann.uid, notice.uid);
		assertEquals("poked you: Laugh", notice.content);
	}

	static PokeTypeEntry type(int id, String title) {
		PokeTypeEntry type = new PokeTypeEntry();
		type.setPoketype_id(id);
		type.setPoketype_title(title);
		return type;
	}

	static PokesEntry poke(int id, int type, String title) {
		PokesEntry poke = new PokesEntry();
		poke.setPokeid(id);
		poke.setPoketypeid(type);
		poke.setPoke_title(title);
		return poke;
	}
}

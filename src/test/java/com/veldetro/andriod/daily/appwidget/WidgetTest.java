/*
 * Tests the home-screen widget built by ExampleAppWidgetProvider and kept up to date by
 * UpdateService. placeWidget creates the widget and runs the services that placement started, so
 * its views hold content. tap clicks a widget view and runs services again, and text reads the
 * current view back. Each test stops any UpdateService afterwards, so its update thread does not
 * outlive the test.
 */
package com.veldetro.andriod.daily.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.veldetro.andriod.daily.Cards;
import com.veldetro.andriod.daily.Host;
import com.veldetro.andriod.daily.R;
import com.veldetro.andriod.daily.VeldetroApplication;
import com.veldetro.andriod.daily.activity.VeldetroDailyActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class WidgetTest {

	/**
	 * The view of the placed widget. It is never fetched again, so the tests rely on later updates
	 * being applied to this same view.
	 */
	private View widget;

	private String text(int id) {
		return ((TextView) widget.findViewById(id)).getText().toString();
	}

	private void placeWidget() throws Exception {
		ShadowAppWidgetManager widgets = Shadows.shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
		int id = widgets.createWidget(ExampleAppWidgetProvider.class, R.layout.appwidget_provider);
		// Placing the widget only starts services. Running them is what fills in the word, meaning
		// and index.
		Host.runStartedServices();
		widget = widgets.getViewFor(id);
	}

	private void tap(int id) throws Exception {
		widget.findViewById(id).performClick();
		Host.runStartedServices();
	}

	@After
	public void stopTheUpdateThread() throws Exception {
		// There is nothing to stop if no test created an UpdateService.
		UpdateService service = Host.service(UpdateService.class);
		if (service != null)
			service.onDestroy();
	}

	@Test
	public void theWidgetStepsThroughTheUncommonWordsAndOpensTheirCard() throws Exception {
		// Two cards, a dictionary entry for river, and two uncommon words. river has the larger
		// ZADDTIME (200 against 100) and is shown first, as "1/2".
		Cards.launch(Cards.card(1, "apple", "An apple.", "20260101"), Cards.card(2, "river", "A river.", "20260102"));
		Cards.dictionary(1, "river", "'riva", "a large stream", "");
		String sql = "INSERT INTO ZUNCOMMONWORDS (ZWORD, ZADDTIME, ZCARD_ID, ZADDDAY, ZOPERATOR) VALUES (?, ?, ?, '2026-01-02', 1)";
		VeldetroApplication.getInstance().getWordCardDatabase().getDbManager().getDb().execSQL(sql, new Object[] { "apple", "100", 1 });
		VeldetroApplication.getInstance().getWordCardDatabase().getDbManager().getDb().execSQL(sql, new Object[] { "river", "200", 2 });
		placeWidget();
		assertEquals("river", text(R.id.appwidget_text));
		assertEquals("a large stream", text(R.id.appwidget_mean));
		assertEquals("1/2", text(R.id.app_widget_currnetindex));
		tap(R.id.app_widget_next);
		assertEquals("apple", text(R.id.appwidget_text));
		assertEquals("2/2", text(R.id.app_widget_currnetindex));
		// The screen turning on steps on, and the end wraps to the start
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		// The step caused by the screen turning on is not applied by the time sendBroadcast
		// returns, so the test polls until it is. Stepping on from "2/2" wraps to river.
		assertTrue(Host.waitFor(() -> text(R.id.appwidget_text).equals("river")));
		// Going back from the first word wraps to the last, apple.
		tap(R.id.app_widget_prev);
		assertEquals("apple", text(R.id.appwidget_text));

		widget.findViewById(R.id.app_widget_body_content).performClick();
		// Tapping the body starts an activity whose intent carries APP_WIDGET_CLICK and the shown
		// word's card id: apple gives 1.
		Intent open = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(VeldetroDailyActivity.APP_WIDGET_CLICK, open.getAction());
		assertEquals(1, open.getIntExtra("card_id", 0));
		// Launching with that intent must open the pager on card 1.
		VeldetroDailyActivity activity = Robolectric.buildActivity(VeldetroDailyActivity.class, open).setup().get();
		assertEquals(1, activity.getCurrentPage().getCardRecord().getCardId().intValue());
	}

	@Test
	public void theServiceRunsOneUpdateThreadHoweverStartedAndEndsItWhenDestroyed() throws Exception {
		Cards.launch(Cards.card(1, "apple", "An apple.", "20260101"));
		// Update threads that already exist are taken out first, so only threads started by this
		// service are counted.
		Set<Thread> earlier = Host.threads(UpdateService.UpdateThread.class);
		// Started without an action, and restarted by Android with no intent at all
		ServiceController<UpdateService> controller = Robolectric.buildService(UpdateService.class).create().startCommand(0, 1);
		// A second start with a null intent, as after a restart by the system, must not start a
		// second thread.
		controller.get().onStart(null, 2);
		Set<Thread> started = Host.threads(UpdateService.UpdateThread.class);
		started.removeAll(earlier);
		assertEquals(1, started.size());
		controller.destroy();
		Thread updater = started.iterator().next();
		// Destroying the service must end its thread. The join waits at most 5000 ms before the
		// liveness check.
		updater.join(5000);
		assertFalse(updater.isAlive());
	}

	@Test
	public void withoutUncommonWordsTheEmptyStateShows() throws Exception {
		Cards.launch(Cards.card(1, "apple", "An apple.", "20260101"));
		placeWidget();
		// With no uncommon words, the word and index views are hidden while the next button stays
		// visible.
		assertEquals(View.GONE, widget.findViewById(R.id.appwidget_text).getVisibility());
		assertEquals(View.GONE, widget.findViewById(R.id.app_widget_currnetindex).getVisibility());
		assertEquals(View.VISIBLE, widget.findViewById(R.id.app_widget_next).getVisibility());
	}
}

/*
 * Checks the first launch of VeldetroDailyActivity: it copies four databases into the files
 * directory, shows the 20 built-in cards with "window" selected, and starts MessageService and
 * then UpgradeService. A row is then written straight into the copied card database and the
 * activity is rebuilt. The second start must read that copy rather than replace it, showing 21
 * cards with the new one selected.
 */
package com.veldetro.andriod.daily.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.veldetro.andriod.daily.VeldetroApplication;
import com.veldetro.andriod.daily.adapter.ViewFlow;
import com.veldetro.andriod.daily.R;
import com.veldetro.andriod.daily.service.MessageService;
import com.veldetro.andriod.daily.service.UpgradeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstStartCopiesTheDatabasesAndShowsTheStoredCards() {
		Application app = RuntimeEnvironment.getApplication();
		File filesDir = app.getFilesDir();
		// setup() takes the activity through create, start and resume, so the database copy and
		// the service starts have already happened.
		ActivityController<VeldetroDailyActivity> first = Robolectric.buildActivity(VeldetroDailyActivity.class).setup();
		for (String name : new String[] { "jiongcarddaily.db", "jiongdailydictionary.db", "jiongdailyuserrecord.db",
				"jiongpayrecord.db" })
			assertTrue(name, new File(filesDir, name).exists());
		VeldetroApplication application = VeldetroApplication.getInstance();
		// The 20 built-in cards show, the newest first
		assertEquals(20, application.getCardRecordList().size());
		ViewFlow firstPager = (ViewFlow) first.get().findViewById(R.id.viewflow);
		assertEquals(20, firstPager.getAdapter().getCount());
		assertEquals("window", ((MyCardViewNewLayout) firstPager.getSelectedView()).getHolder1().cardword.getText().toString());
		// getNextStartedService removes services in the order they were started, so these two
		// assertions also check that MessageService starts before UpgradeService.
		assertEquals(MessageService.class.getName(),
				Shadows.shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(UpgradeService.class.getName(),
				Shadows.shadowOf(app).getNextStartedService().getComponent().getClassName());

		// A card stored after the first start stays for the second one
		SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(filesDir, "jiongcarddaily.db").getPath(), null, 0);
		// The row fills only the columns the card list needs. ZIS_READ is stored as the string
		// "false", not as a number.
		ContentValues card = new ContentValues();
		card.put("ZCARD_ID", 7);
		card.put("ZWORD", "apple");
		card.put("ZPUBLIC_TIME_NUM", 20260101);
		card.put("ZIS_READ", "false");
		card.put("ZIMAGE_PATH", "uploads/cropped_images/7.jpg");
		db.insert("ZWORDDATA", null, card);
		db.close();
		// The first activity is torn down before the second is built, so the second start runs
		// against the same files on its own.
		first.pause().stop().destroy();

		VeldetroDailyActivity second = Robolectric.buildActivity(VeldetroDailyActivity.class).setup().get();
		// 21 rather than 20 shows that the second start kept the copied database and did not copy
		// it again.
		assertEquals(21, VeldetroApplication.getInstance().getCardRecordList().size());
		ViewFlow pager = (ViewFlow) second.findViewById(R.id.viewflow);
		assertEquals(21, pager.getAdapter().getCount());
		// The newly inserted card is the one selected when the pager opens.
		MyCardViewNewLayout page = (MyCardViewNewLayout) pager.getSelectedView();
		assertNotNull(page);
		assertEquals("apple", page.getHolder1().cardword.getText().toString());
	}
}

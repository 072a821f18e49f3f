/*
 * Tests the card-list rules in WordDataDatabase and DBHelper, and how GridViewEfficientAdapter
 * lays out the grid. Each test launches cards 1, 2 and 3 on top of the 20 built-in cards.
 * getCardIDDataList picks cards by nav type and fills a map from card id to pager position.
 * getCardPosByCardId must agree with that map. The uncommon-word tests insert rows into
 * ZUNCOMMONWORDS directly, or add them through addUncommonWord and addUncommonWordList.
 */
package com.veldetro.andriod.daily.data;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.view.View;
import android.widget.GridView;

import com.veldetro.andriod.daily.Cards;
import com.veldetro.andriod.daily.R;
import com.veldetro.andriod.daily.VeldetroApplication;
import com.veldetro.andriod.daily.activity.VeldetroDailyActivity;
import com.veldetro.andriod.daily.adapter.GridViewEfficientAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class CardListRulesTest {

	private VeldetroDailyActivity activity;
	private WordDataDatabase cards;

	private void launch() throws Exception {
		activity = Cards.launch(Cards.card(1, "apple", "An apple.", "20260101"), Cards.card(2, "river", "A river.", "20260102"),
				Cards.card(3, "cloud", "A cloud.", "20260103"));
		cards = VeldetroApplication.getInstance().getWordCardDatabase();
	}

	/**
	 * Joins the card ids with no separator, so a whole list is compared as one string.
	 */
	private static String ids(ArrayList<CardRecord> list) {
		StringBuilder ids = new StringBuilder();
		for (CardRecord card : list)
			ids.append(card.getCardId());
		return ids.toString();
	}

	@Test
	public void navTypesPickAllFavouriteOrDeletedCardsAndPositionsSkipDeletedOnes() throws Exception {
		launch();
		cards.getDbManager().setWordDeleteStatus(2, true);
		cards.getDbManager().changeCardRecordFavoriteState(3, true, true, null);
		HashMap<Integer, Integer> positions = new HashMap<Integer, Integer>();
		// The 20 built-in cards come first
		assertEquals("8182838485868788899091929394959697989910013", ids(cards.getCardIDDataList(positions, 0)));
		// Positions count only listed cards: indexes 0 to 19 are built-ins, card 1 is at 20 and
		// card 3 at 21, since deleted card 2 takes no slot.
		assertEquals(Integer.valueOf(21), positions.get(3));
		// Nav type 1 gives only the favourite card 3, and nav type 2 only the deleted card 2.
		assertEquals("3", ids(cards.getCardIDDataList(new HashMap<Integer, Integer>(), 1)));
		assertEquals("2", ids(cards.getCardIDDataList(new HashMap<Integer, Integer>(), 2)));
		assertEquals(20, cards.getDbManager().getCardPosByCardId(1));
		assertEquals(21, cards.getDbManager().getCardPosByCardId(3));
	}

	@Test
	public void theGridRoundsSentenceSlotsToThreeAndListsWordCardsNewestFirst() throws Exception {
		launch();
		GridViewEfficientAdapter grid = (GridViewEfficientAdapter) ((GridView) activity
				.findViewById(R.id.navigatorgridlview)).getAdapter();
		ArrayList<CardRecord> sentenceCards = new ArrayList<CardRecord>();
		sentenceCards.add(Cards.card(0, "sentence", "A sentence.", "20260101"));
		grid.setCardAlipayList(sentenceCards);
		grid.setCardList(VeldetroApplication.getInstance().getCardRecordList());
		// One sentence card takes three slots and there are 23 word cards, so 3 + 23 = 26.
		assertEquals(26, grid.getCount());
		GridView parent = (GridView) activity.findViewById(R.id.navigatorgridlview);
		// Slot 1 is a padding slot after the single sentence card, so its background is hidden.
		assertEquals(View.GONE, grid.getView(1, null, parent).findViewById(R.id.linearlayoutbackgound)
				.getVisibility());
		// Tags 3 and 1 at slots 3 and 5 show the launched word cards listed newest first, straight
		// after the three sentence slots.
		assertEquals(3, grid.getView(3, null, parent).findViewById(R.id.icon).getTag());
		assertEquals(1, grid.getView(5, null, parent).findViewById(R.id.icon).getTag());
		grid.setbSearch(true);
		// In search mode the sentence slots are dropped and only the 23 word cards are counted.
		assertEquals(23, grid.getCount());
	}

	@Test
	public void uncommonWordsComeByDayNewestDayFirst() throws Exception {
		launch();
		String sql = "INSERT INTO ZUNCOMMONWORDS (ZWORD, ZADDTIME, ZCARD_ID, ZADDDAY, ZOPERATOR) VALUES (?, ?, ?, ?, ?)";
		// The rain row has ZOPERATOR 4 and is left out of the day lists. Otherwise its ZADDDAY
		// would be the newest day.
		cards.getDbManager().getDb().execSQL(sql, new Object[] { "apple", "100", 1, "2026-01-01", 1 });
		cards.getDbManager().getDb().execSQL(sql, new Object[] { "river", "200", 2, "2026-01-02", 1 });
		cards.getDbManager().getDb().execSQL(sql, new Object[] { "cloud", "300", 3, "2026-01-02", 1 });
		cards.getDbManager().getDb().execSQL(sql, new Object[] { "rain", "400", 3, "2026-01-03", 4 });
		// Day position 0 is the latest day among the rows kept, with cloud (ZADDTIME 300) listed
		// before river (200). Position 1 is the earlier day. Position 2 is past the last day and
		// gives an empty cursor.
		assertEquals("cloud,river", words(cards.getDbManager().getAllUncommonWordsByAddDayPos(0)));
		assertEquals("apple", words(cards.getDbManager().getAllUncommonWordsByAddDayPos(1)));
		assertEquals("", words(cards.getDbManager().getAllUncommonWordsByAddDayPos(2)));
	}

	@Test
	public void anUncommonWordAddedAgainIsRefreshedAndAListAddsUnderTheSameDay() throws Exception {
		launch();
		DBHelper db = cards.getDbManager();
		// The first add returns 1. Adding the same word and card again returns 2 and refreshes the
		// existing row, leaving ZOPERATOR at 3.
		assertEquals(1, db.addUncommonWord("river", 2, null, null, 100));
		assertEquals(2, db.addUncommonWord("river", 2, null, null, 100));
		assertEquals("3", Cards.query(db, "SELECT ZOPERATOR FROM ZUNCOMMONWORDS WHERE ZWORD = 'river'"));
		UncommonWordRecord apple = new UncommonWordRecord();
		apple.setStrWrod("apple");
		apple.setStrAddTime("" + System.currentTimeMillis() / 1000);
		apple.setCard_id(1);
		// A word added through the list, stamped with the current time in seconds, is filed under
		// the same ZADDDAY as river, which was added just before.
		db.addUncommonWordList(Collections.singletonList(apple));
		assertEquals(Cards.query(db, "SELECT ZADDDAY FROM ZUNCOMMONWORDS WHERE ZWORD = 'river'"),
				Cards.query(db, "SELECT ZADDDAY FROM ZUNCOMMONWORDS WHERE ZWORD = 'apple'"));
	}

	/**
	 * Joins column 0 of every row with commas, and closes the cursor so that each query's cursor
	 * is released.
	 */
	private static String words(Cursor cur) {
		StringBuilder words = new StringBuilder();
		while (cur.moveToNext())
			words.append(words.length() > 0 ? "," : "").append(cur.getString(0));
		cur.close();
		return words.toString();
	}
}

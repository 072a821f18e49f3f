/*
 * Holds one card, the storage settings the player needs to find its audio, and a cursor over that
 * card's clips. The player moves the public iPlayIndex itself; nothing in this class advances it.
 */
package com.veldetro.andriod.daily.api;

import com.veldetro.andriod.daily.data.CardRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * The clips of one card for the player: iPlayIndex -2 is the word audio, -1 the example audio,
 * and 0 or more an index into the word list. Reaching iMaxPlayIndex ends the card.
 */
public class CardTrack {

	/**
	 * Starts at -2, so a new track begins with the word audio.
	 */
	public int iPlayIndex = -2;
	public int iMaxPlayIndex = 0;

	private CardRecord cardRecordNew;
	private boolean bUseSD;
	private String strFilePath;
	/**
	 * Starts empty; with no setter, it is filled through the list that the getter returns.
	 */
	private List<String> strWordList = new ArrayList<String>();

	public CardTrack(CardRecord card, boolean bUseSD, String strFilePath) {
		this.cardRecordNew = card;
		this.bUseSD = bUseSD;
		this.strFilePath = strFilePath;
	}

	public CardRecord getCardRecordNew() {
		return cardRecordNew;
	}

	public void setCardRecordNew(CardRecord cardRecordNew) {
		this.cardRecordNew = cardRecordNew;
	}

	public boolean isbUseSD() {
		return bUseSD;
	}

	public String getStrFilePath() {
		return strFilePath;
	}

	public List<String> getStrWordList() {
		return strWordList;
	}
}

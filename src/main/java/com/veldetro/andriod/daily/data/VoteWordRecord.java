/*
 * Per-word voting state: the word, three guess strings, a card record and its id, the time spent
 * voting, a wrong-vote counter and a new-card flag, all exposed through getters and setters.
 */
package com.veldetro.andriod.daily.data;

public class VoteWordRecord
{
	String 			strWrod;
	String 			strGuess1;
	String 			strGuess2;
	String 			strGuess3;
	/**
	 * Kept separate from cardRecord; setting one does not update the other.
	 */
	int 			cardRecordId;
	CardRecord		cardRecord;
	double 			dwVoteUseTime;    //投票時間
	
	int 			iFailthCount;//紀錄做錯投票幾次
	
	/**
	 * Starts false, and only its setter changes it.
	 */
	boolean			bNewCard = false;
	
	public CardRecord getCardRecord() 
	{
		return cardRecord;
	}
	public void setCardRecord(CardRecord cardRecord) 
	{
		this.cardRecord = cardRecord;
	}
	public double getDwVoteUseTime() 
	{
		return dwVoteUseTime;
	}
	public void setDwVoteUseTime(double dwVoteUseTime) 
	{
		this.dwVoteUseTime = dwVoteUseTime;
	}
	public boolean isbNewCard() 
	{
		return bNewCard;
	}
	public void setbNewCard(boolean bNewCard) 
	{
		this.bNewCard = bNewCard;
	}
	public String getStrWrod() 
	{
		return strWrod;
	}
	public void setStrWrod(String strWrod) 
	{
		this.strWrod = strWrod;
	}
	public String getStrGuess1() 
	{
		return strGuess1;
	}
	public void setStrGuess1(String strGuess1) 
	{
		this.strGuess1 = strGuess1;
	}
	public String getStrGuess2() 
	{
		return strGuess2;
	}
	public void setStrGuess2(String strGuess2) 
	{
		this.strGuess2 = strGuess2;
	}
	public String getStrGuess3() 
	{
		return strGuess3;
	}
	public void setStrGuess3(String strGuess3) 
	{
		this.strGuess3 = strGuess3;
	}
	public int getCardRecordId() 
	{
		return cardRecordId;
	}
	public void setCardRecordId(int cardRecordId) 
	{
		this.cardRecordId = cardRecordId;
	}
	
	public int getiFailthCount() 
	{
		return iFailthCount;
	}
	public void setiFailthCount(int iFailthCount) 
	{
		this.iFailthCount = iFailthCount;
	}
	
	public void addFialthCount()
	{
		// Adds one per call with no upper bound; setiFailthCount can overwrite or reset the count.
		iFailthCount++;
	}

	
	
	
}

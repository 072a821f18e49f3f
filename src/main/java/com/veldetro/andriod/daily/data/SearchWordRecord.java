/*
 * Plain holder for a word (strWrod), its search count and a common flag, with getters and setters
 * only and no checks.
 */
package com.veldetro.andriod.daily.data;

public class SearchWordRecord 
{
	String 		strWrod;
	int 		iSearchCount;
	boolean 	bCommon;

	public String getStrWrod() 
	{
		return strWrod;
	}

	public void setStrWrod(String strWrod) 
	{
		this.strWrod = strWrod;
	}

	public boolean isbCommon() 
	{
		return bCommon;
	}

	public void setbCommon(boolean bCommon) 
	{
		this.bCommon = bCommon;
	}

	public int getiSearchCount() 
	{
		return iSearchCount;
	}

	public void setiSearchCount(int iSearchCount) 
	{
		this.iSearchCount = iSearchCount;
	}
	
	
}

package com.veldetro.andriod.daily.data;

import java.util.List;

/**
 * Plain holder. quanList has no initial value, so it stays null until setQuanList is called,
 * unlike the lists in CardRecord.
 */
public class CardWordQuanData {

	public List<QuanData> getQuanList() {
		return quanList;
	}

	public void setQuanList(List<QuanData> quanList) {
		this.quanList = quanList;
	}

	private List<QuanData> quanList;
	
	/**
	 * @return the cardid
	 */
	public Integer getCardid() {
		return cardid;
	}
	/**
	 * @param cardid the cardid to set
	 */
	public void setCardid(Integer cardid) {
		this.cardid = cardid;
	}
	/**
	 * @return the max_qid
	 */
	public Integer getMax_qid() {
		return max_qid;
	}
	/**
	 * @param max_qid the max_qid to set
	 */
	public void setMax_qid(Integer max_qid) {
		this.max_qid = max_qid;
	}

	/**
	 * @return the strQuan
	 */
	public String getStrQuan() {
		return strQuan;
	}
	/**
	 * @param strQuan the strQuan to set
	 */
	public void setStrQuan(String strQuan) {
		this.strQuan = strQuan;
	}



	
	private Integer cardid;
	private Integer max_qid;
	private String strQuan;
	
	
	
}

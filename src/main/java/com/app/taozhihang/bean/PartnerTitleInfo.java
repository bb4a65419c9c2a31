package com.app.taozhihang.bean;

/**
 * One session's heading in the partner list: its time, day and the people booked on it.
 */
public class PartnerTitleInfo {

	/**
	 * The same text as the batchId of the partners under this heading.
	 */
	public String batchId;
	public String time;
	public String day;
	public int adultCount;
	public int childCount;
}

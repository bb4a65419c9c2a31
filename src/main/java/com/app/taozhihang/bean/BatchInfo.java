package com.app.taozhihang.bean;

import java.io.Serializable;

/**
 * One session of an activity.
 */
public class BatchInfo implements Serializable {

	/**
	 * Keep this fixed. Changing it makes earlier serialized copies unreadable.
	 */
	private static final long serialVersionUID = 1L;

	public int id;
	public int goodsId;
	public String startTime;
	public int endflag;
	public String peopleinfo;
	public int count;
	public int adultcount;
	public int childcount;
	/** Marked by the session picker. */
	public boolean isChoosed;
}

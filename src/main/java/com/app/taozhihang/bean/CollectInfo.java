/*
 * A list entry pointing at an activity through goodsId beside its own id, with the activity's
 * name, picture, dates, price and bookings for display.
 */
package com.app.taozhihang.bean;

import java.io.Serializable;

public class CollectInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public int id;
	public int goodsId;
	public String name;
	public String imgUrl;
	public String startDate;
	public String endDate;
	public int buyCount;
	public String weekDay;
	public String price;
	public int status;
	/** Checked for deletion in the list's edit mode. */
	public boolean isChecked;
}

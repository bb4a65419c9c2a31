package com.app.taozhihang.bean;

import java.io.Serializable;

/**
 * One row of the booking picker: a price (per person or per family group) and how many are chosen.
 */
public class ChooseGroupInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Price slot: 0 price, 1 price2, 2 price3. */
	public int id;
	public String name;
	/**
	 * Per person or per group, as type says.
	 */
	public float price;
	/** 1 per person, 2 per group. */
	public int type;
	public int num;
}

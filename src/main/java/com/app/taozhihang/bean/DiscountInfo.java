package com.app.taozhihang.bean;

import java.io.Serializable;

/**
 * A discount of an activity: value off once the premiss is reached.
 */
public class DiscountInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public int id;
	/**
	 * The activity this discount belongs to.
	 */
	public int goodsId;
	public double premiss;
	public double value;
}

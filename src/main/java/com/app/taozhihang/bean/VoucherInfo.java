/*
 * A voucher's price and premiss as floats, its dates as text, a description, a type and three int
 * flags.
 */
package com.app.taozhihang.bean;

import java.io.Serializable;

public class VoucherInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public int id;
	public float price;
	public float premiss;
	public String startDate;
	public String endDate;
	public String desc;
	public int type;
	public int useflag;
	public int expireFlag;
	public int startFlag;
}

package com.app.taozhihang.bean;

import java.io.Serializable;

/**
 * An order as the order list and detail parsers fill it.
 */
public class OrderInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public int id;
	public int goodsid;
	public String name;
	public String imgUrl;
	public String price;
	/** paystage of the server. */
	public int status;
	public String statusStr;
	public String startDate;
	public String endDate;
	public String createTime;
	public int priceType;
	/**
	 * Counts for the price, price2 and price3 slots, in that order.
	 */
	public int pricecount;
	public int price2count;
	public int price3count;
	/** Consumption code. */
	public String psw;
	public String creatorName;
	public String address;
	public String qrCode;
	public float score;
	public int adultsNum;
	public int childNum;
	public int num;
	public String childsName;
	public String adultsName;
	/** Marked for deletion in the order list. */
	public boolean isChoose;
}

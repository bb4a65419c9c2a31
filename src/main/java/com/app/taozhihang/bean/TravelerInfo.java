/*
 * A person's identity details; isAdult is kept as an int rather than a boolean, beside the pick
 * flag.
 */
package com.app.taozhihang.bean;

import java.io.Serializable;

public class TravelerInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public int id;
	public String name;
	public String bornDate;
	public String idNumber;
	public String idType;
	public String sex;
	public int isAdult;
	public boolean isNotEmpty;
	/** Picked for an order. */
	public boolean isChoosed;
}

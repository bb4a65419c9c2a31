/*
 * Every field but the two head counts is kept as text, batchId and id included, so they compare as
 * strings.
 */
package com.app.taozhihang.bean;

import java.io.Serializable;

/**
 * Someone who booked the same activity.
 */
public class PartnerInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String batchId;
	public String id;
	public String name;
	public String faceId;
	public int adultCount;
	public int childCount;
	public String createtime;
	public String paystage;
}

package com.app.taozhihang.bean;

import java.io.Serializable;

/**
 * One advert of the home banner.
 */
public class AdvertInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public int adsid;
	public String imagename;
	public String tittle;
	/** 1: a theme (link is its id), 2: an activity (link is the goods id), 3: the flash sale. */
	public int linktype;
	public int position;
	/**
	 * An id whose meaning follows linktype.
	 */
	public int link;
}

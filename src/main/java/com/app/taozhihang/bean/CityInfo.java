package com.app.taozhihang.bean;

import java.io.Serializable;

/**
 * A city as its id and the name shown.
 */
public class CityInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The zoneid sent with every request once this city is chosen. */
	public int id;
	public String name;
}

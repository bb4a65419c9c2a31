package com.app.taozhihang.bean;

/**
 * Two resource ids, e.g. a module's text and its picture.
 */
public class DoubleIdInfo {

	/**
	 * Set once by the constructor, though the fields stay public and writable.
	 */
	public int id1;
	public int id2;

	public DoubleIdInfo(int id1, int id2) {
		this.id1 = id1;
		this.id2 = id2;
	}
}

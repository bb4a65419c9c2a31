package com.app.taozhihang.bean;

/**
 * A choice of a grid: its id (a position or a drawable), its text and whether it is chosen.
 */
public class StringValue {

	public int id;
	public String name;
	public boolean isChoosed;

	public StringValue(int id, String name) {
		// New choices start unchosen.
		this(id, name, false);
	}

	public StringValue(int id, String name, boolean isChoosed) {
		this.id = id;
		this.name = name;
		this.isChoosed = isChoosed;
	}
}

package com.app.taozhihang.bean;

import java.io.Serializable;

public class StationLetterInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public int id;
	public String title;
	public String content;
	public int readflag;
	public String updateTime;
	/** Checked for deletion in the list's edit mode. */
	public boolean isChecked;
}

package com.app.taozhihang.bean;

import java.io.Serializable;

public class VersionInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public int versionId;
	public String message;
	/** 1: the update is forced, 0: it may be skipped. */
	public int must;
	public String url;
}

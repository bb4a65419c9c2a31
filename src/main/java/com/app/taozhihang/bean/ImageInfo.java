package com.app.taozhihang.bean;

import java.io.Serializable;

/**
 * A picture chosen for a comment: its local path and, once uploaded, its name on the server.
 */
public class ImageInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String path;
	public String serverPath;
	/** Waiting for its upload's answer. */
	public boolean isUpload;
}

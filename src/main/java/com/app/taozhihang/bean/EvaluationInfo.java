/*
 * A comment with up to three picture names in img1 to img3, the author's name, head picture and
 * sex, and two float ratings.
 */
package com.app.taozhihang.bean;

import java.io.Serializable;

/**
 * A user's comment on an activity.
 */
public class EvaluationInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String content;
	public String img1;
	public String img2;
	public String img3;
	public String updateTime;
	public String userName;
	public String userHeadImg;
	public String sex;
	public float score;
	public float avgStar;
}

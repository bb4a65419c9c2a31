package com.app.taozhihang.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An activity (goods) as the list and detail parsers fill it.
 */
public class GoodsInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The id ShanGouActivity passes as extra_data to open the detail.
	 */
	public int id;
	public String name;
	public String imgUrl;
	public String startDate;
	public String endDate;
	public String weekDay;
	public String salesTime;
	public String city;
	public String addressInfo;
	public String feature;
	/** Age range as text (detail). */
	public String ageType;
	/** Age range as a code (home list). */
	public int agetype;
	public int distance;
	/** expireFlag of the server. */
	public int status;
	/** Number of sessions. */
	public int count;
	public int buyCount;
	public int adultCount;
	public int childCount;
	public int totalCount;
	public int priceType;
	public int subPriceType;
	/**
	 * Kept as text and shown as given after a ¥ sign.
	 */
	public String price;
	public String price2;
	public String price3;
	public String priceall;
	public String price2all;
	public String price3all;
	public int collectId;
	public int commentCount;
	public String detailUrl;
	public String shareUrl;
	public ArrayList<GoodsInfo> relationGoods;
	public ArrayList<DiscountInfo> discountInfo;
	public ArrayList<BatchInfo> batchInfo;
}

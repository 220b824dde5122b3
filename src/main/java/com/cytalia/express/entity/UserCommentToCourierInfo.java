/*
 * Holds one comment on a courier: the commenter's name, a level, the comment time and the comment
 * text. It can be built empty and filled by setters, or built in one call with all four values.
 */
package com.cytalia.express.entity;

// 用户对快递员评论信息
public class UserCommentToCourierInfo {
	private String tv_mycourier_item_commentname;
	/**
	 * The level is a primitive int, so it defaults to 0 under the no-argument constructor and can
	 * never be null, unlike the three string fields.
	 */
	private int lcv_mycourier_item_level;
	private String tv_mycourier_item_commenttime;
	private String tv_mycourier_item_commentcontent;

	public String getTv_mycourier_item_commentname() {
		return tv_mycourier_item_commentname;
	}

	public void setTv_mycourier_item_commentname(
			String tv_mycourier_item_commentname) {
		this.tv_mycourier_item_commentname = tv_mycourier_item_commentname;
	}

	public int getLcv_mycourier_item_level() {
		return lcv_mycourier_item_level;
	}

	public void setLcv_mycourier_item_level(int lcv_mycourier_item_level) {
		this.lcv_mycourier_item_level = lcv_mycourier_item_level;
	}

	public String getTv_mycourier_item_commenttime() {
		return tv_mycourier_item_commenttime;
	}

	public void setTv_mycourier_item_commenttime(
			String tv_mycourier_item_commenttime) {
		this.tv_mycourier_item_commenttime = tv_mycourier_item_commenttime;
	}

	public String getTv_mycourier_item_commentcontent() {
		return tv_mycourier_item_commentcontent;
	}

	public void setTv_mycourier_item_commentcontent(
			String tv_mycourier_item_commentcontent) {
		this.tv_mycourier_item_commentcontent = tv_mycourier_item_commentcontent;
	}

	/**
	 * The arguments follow the field order of name, level, time and content, and the level gets no
	 * range check.
	 */
	public UserCommentToCourierInfo(String tv_mycourier_item_commentname,
			int lcv_mycourier_item_level,
			String tv_mycourier_item_commenttime,
			String tv_mycourier_item_commentcontent) {
		this.tv_mycourier_item_commentname = tv_mycourier_item_commentname;
		this.lcv_mycourier_item_level = lcv_mycourier_item_level;
		this.tv_mycourier_item_commenttime = tv_mycourier_item_commenttime;
		this.tv_mycourier_item_commentcontent = tv_mycourier_item_commentcontent;
	}

	/**
	 * super() only runs Object's constructor, so the strings stay null and the level stays 0.
	 */
	public UserCommentToCourierInfo() {
		super();
	}

}

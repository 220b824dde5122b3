/*
 * News item that holds its title, summary, publish time and address as strings. Every field starts
 * null, and the time is kept as text, not parsed.
 */
package com.cytalia.express.entity;

/**
 * 资讯
 */
public class InformationInfo {
	private String title;// 标题
	private String description;// 摘要
	private String time;// 发布时间
	private String url;// 资讯地址

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}

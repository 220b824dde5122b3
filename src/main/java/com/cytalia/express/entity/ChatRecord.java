/*
 * Chat message model, built with setters for new messages and converted to and from org.json
 * objects.
 */
package com.cytalia.express.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天记录
 * msgType："t"文字，"v"语音（msgContent为语音长度，mediaId为语音文件）
 * notified只在本地使用："0"未读，"1"已读
 */
public class ChatRecord {
	private long id = -1;// 服务器编号，-1为未保存
	private long fromUserId;// 发送人
	private long toUserId;// 接收人
	private String msgType;// 消息类型
	private String msgContent;// 消息内容
	private String mediaId;// 语音文件编号
	private long createTime;// 发送时间（毫秒）
	private String notified = "0";// 是否已读

	public ChatRecord() {

	}

	/**
	 * fromUserId and msgType are required and throw JSONException when missing. Every other field
	 * falls back: id to -1, createTime to the current time, notified to "0".
	 */
	public ChatRecord(JSONObject json) throws JSONException {
		this.id = json.optLong("id", -1);
		this.fromUserId = json.getLong("fromUserId");
		this.toUserId = json.optLong("toUserId");
		this.msgType = json.getString("msgType");
		this.msgContent = json.optString("msgContent");
		this.mediaId = json.optString("mediaId");
		this.createTime = json.optLong("createTime", System.currentTimeMillis());
		this.notified = json.optString("notified", "0");
	}

	/**
	 * notified is not written, so a record rebuilt from this JSON becomes unread ("0") again.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("id", id);
		json.put("fromUserId", fromUserId);
		json.put("toUserId", toUserId);
		json.put("msgType", msgType);
		json.put("msgContent", msgContent);
		json.put("mediaId", mediaId);
		json.put("createTime", createTime);
		return json;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getFromUserId() {
		return fromUserId;
	}

	public void setFromUserId(long fromUserId) {
		this.fromUserId = fromUserId;
	}

	public long getToUserId() {
		return toUserId;
	}

	public void setToUserId(long toUserId) {
		this.toUserId = toUserId;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	public String getMediaId() {
		return mediaId;
	}

	public void setMediaId(String mediaId) {
		this.mediaId = mediaId;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getNotified() {
		return notified;
	}

	public void setNotified(String notified) {
		this.notified = notified;
	}
}

/*
 * Keeps chat messages in a private SQLite file. Every call opens the file, creates the table if
 * needed, and closes it before returning. findLast pages backwards through one conversation, and
 * findNewMessage returns rows saved on this device after a given time. saveChatRecord stores each
 * id only once, and toNotified marks a record as read. The db field only holds the handle of the
 * current call.
 */
package com.cytalia.express.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cytalia.express.entity.ChatRecord;

import java.util.ArrayList;
import java.util.List;

public class ChatRecordDB {
	SQLiteDatabase db;
	Context context;

	public ChatRecordDB(Context context) {
		this.context = context;
	}

	private SQLiteDatabase open() {
		SQLiteDatabase database = context.openOrCreateDatabase("chat_record.db", Context.MODE_PRIVATE, null);
		// saveTime is when the record was stored on this phone, used by findNewMessage.
		database.execSQL("CREATE TABLE IF NOT EXISTS t_chat_record (id INTEGER PRIMARY KEY, fromUserId INTEGER, toUserId INTEGER, msgType TEXT, msgContent TEXT, mediaId TEXT, createTime INTEGER, notified TEXT, saveTime INTEGER)");
		return database;
	}

	/**
	 * 与userid的聊天记录，从最新的往前第offset条起取limit条
	 */
	public List<ChatRecord> findLast(long userid, int offset, int limit) {
		db = open();
		// Matching userid on either side returns both sent and received messages, newest first.
		// The id tie-break keeps pages stable when createTime values are equal. For example,
		// offset 20 with limit 20 returns the 21st to 40th newest records.
		Cursor cursor = db.rawQuery("select * from t_chat_record where fromUserId = ? or toUserId = ? order by createTime desc, id desc limit ? offset ?",
				new String[] { userid + "", userid + "", limit + "", offset + "" });
		List<ChatRecord> rtn = read(cursor);
		db.close();
		return rtn;
	}

	/**
	 * 与userid的聊天记录中，time之后保存到本机的
	 */
	public List<ChatRecord> findNewMessage(long userid, long time) {
		db = open();
		Cursor cursor = db.rawQuery("select * from t_chat_record where (fromUserId = ? or toUserId = ?) and saveTime > ?",
				new String[] { userid + "", userid + "", time + "" });
		List<ChatRecord> rtn = read(cursor);
		db.close();
		return rtn;
	}

	/**
	 * 保存聊天记录，已有同一编号的记录时不变
	 */
	public void saveChatRecord(ChatRecord entity) {
		ContentValues values = new ContentValues();
		values.put("id", entity.getId());
		values.put("fromUserId", entity.getFromUserId());
		values.put("toUserId", entity.getToUserId());
		values.put("msgType", entity.getMsgType());
		values.put("msgContent", entity.getMsgContent());
		values.put("mediaId", entity.getMediaId());
		values.put("createTime", entity.getCreateTime());
		values.put("notified", entity.getNotified());
		// saveTime is the device clock at the moment of saving, not createTime. This lets
		// findNewMessage pick up a message by when it arrived here, even if it was created
		// earlier.
		values.put("saveTime", DateUtils.GetAndroidNowTime());
		db = open();
		// A row whose id already exists is ignored, so the stored row keeps its own notified and
		// saveTime values.
		db.insertWithOnConflict("t_chat_record", null, values, SQLiteDatabase.CONFLICT_IGNORE);
		db.close();
	}

	/**
	 * 标记为已读
	 */
	public void toNotified(long id) {
		db = open();
		db.execSQL("update t_chat_record set notified = '1' where id = ?", new Object[] { id });
		db.close();
	}

	/**
	 * Closes the cursor itself; callers close the database afterwards. saveTime is not copied into
	 * the entity.
	 */
	private List<ChatRecord> read(Cursor cursor) {
		List<ChatRecord> rtn = new ArrayList<ChatRecord>();
		while (cursor.moveToNext()) {
			ChatRecord entity = new ChatRecord();
			entity.setId(cursor.getLong(cursor.getColumnIndex("id")));
			entity.setFromUserId(cursor.getLong(cursor.getColumnIndex("fromUserId")));
			entity.setToUserId(cursor.getLong(cursor.getColumnIndex("toUserId")));
			entity.setMsgType(cursor.getString(cursor.getColumnIndex("msgType")));
			entity.setMsgContent(cursor.getString(cursor.getColumnIndex("msgContent")));
			entity.setMediaId(cursor.getString(cursor.getColumnIndex("mediaId")));
			entity.setCreateTime(cursor.getLong(cursor.getColumnIndex("createTime")));
			entity.setNotified(cursor.getString(cursor.getColumnIndex("notified")));
			rtn.add(entity);
		}
		cursor.close();
		return rtn;
	}
}

/*
 * Stores Notification messages in the SQLite table "msg", reached through one lazily created,
 * process-wide instance. Each method opens a database from the shared SQLiteHelper, runs one
 * insert, update, delete, count or page query, and closes the database in a finally block, so no
 * connection stays open between calls. Errors are printed and swallowed, so callers never see an
 * exception. Rows are addressed either by the message's msg_id or by the table's own _id, which
 * saveMsg writes back onto the Notification.
 */
package com.lanbenex.lvshitong.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanbenex.lvshitong.message.Notification;

import java.util.ArrayList;
import java.util.List;

public class DBManager4Msg {

	private static final String TAG = DBManager4Msg.class.getSimpleName();
	private SQLiteHelper dbOpenHelper;
	/**
	 * Set once by getInstance. The Context passed on that first call is the one the helper keeps.
	 */
	public static DBManager4Msg instance;

	private DBManager4Msg(Context context) {
		dbOpenHelper = new SQLiteHelper(context);
	}

	/**
	 * Double-checked creation: only the first call builds the object. Later calls return it and
	 * ignore their context argument.
	 */
	public static DBManager4Msg getInstance(Context context) {
		if (instance == null) {
			synchronized (DBManager4Msg.class) {
				if (instance == null) {
					instance = new DBManager4Msg(context);
				}
			}
		}
		return instance;
	}

	/**
	 * 保存消息
	 * @param notice
	 */
	public void saveMsg(Notification notice) {
		SQLiteDatabase db = null;
		try {
			db = dbOpenHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("msg_id", notice.getMsgId());
			values.put("title", notice.getTitle());
			values.put("msg_type", notice.getMsgType());
			values.put("function", notice.getFunction());
			values.put("msg_content", notice.getContent());
			values.put("sender", notice.getSender());
			values.put("send_time", notice.getSendTime());
			values.put("receiver", notice.getReceiver());
			values.put("app", notice.getApp());
			values.put("fydm", notice.getFydm());
			values.put("parms", notice.getParms());
			// insert returns the new row's _id, or -1 if the insert fails. That value is stored on
			// the notice so deleteMsgById can target this row later.
			notice.setId((int) db.insert("msg", null, values));

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	
	/*
	 * 清理所有消息
	 */
	public void clearAllMsg() {
		SQLiteDatabase db = null;
		try {
			db = dbOpenHelper.getWritableDatabase();
			// A null where clause removes every row in the table.
			db.delete("msg", null, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * 删除消息
	 * 
	 * @param msgId
	 */
	public void deleteMsg(String msgId) {

		SQLiteDatabase db = null;
		try {
			db = dbOpenHelper.getWritableDatabase();
			db.beginTransaction();
			// Removes every row whose msg_id matches, so duplicates of one message go together.
			db.delete("msg", " msg_id = ? ", new String[] { msgId });
			db.setTransactionSuccessful();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				// endTransaction commits only if setTransactionSuccessful was reached; after an
				// exception the delete is rolled back.
				db.endTransaction();
				db.close();
			}
		}
	}
	
	/**
	 * 根据id删除通知
	 * @param id
	 */
	public void deleteMsgById(int id) {
		SQLiteDatabase db = null;
		try {
			db = dbOpenHelper.getWritableDatabase();
			db.beginTransaction();
			db.delete("msg", " _id = ? ",
					new String[] { String.valueOf(id) });
			db.setTransactionSuccessful();
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
	}

	/**
	 * 修改消息
	 * 
	 * @param notice
	 */
	public void updateMsg(Notification notice) {
		SQLiteDatabase db = null;
		try {
			db = dbOpenHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("title", notice.getTitle());
			values.put("msg_type", notice.getMsgType());
			values.put("function", notice.getFunction());
			values.put("msg_content", notice.getContent());
			values.put("send_time", notice.getSendTime());
			values.put("receiver", notice.getReceiver());
			values.put("sender", notice.getSender());
			values.put("parms", notice.getParms());
			values.put("fydm", notice.getFydm());
			// Matches on msg_id. The app column is left as saved. If no row matches, nothing is
			// written: no insert happens.
			db.update("msg", values, " msg_id = ? ",
					new String[] { notice.getMsgId() });

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * 查询消息
	 * 
	 * @param msgId
	 */
	public List<Notification> queryMsg(int currentPage, int lineSize,
			String msgId, int type) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		List<Notification> result = null;
		String orderBy = "send_time DESC";
		// type 2 sorts by title, type 3 by msg_type, any other value by send_time alone. In every
		// case newer send_time breaks ties.
		if (type == 2) {
			orderBy = "title DESC,send_time DESC";
		} else if (type == 3) {
			orderBy = "msg_type DESC,send_time DESC";
		}
		// Turns the 1-based page into a row offset. For example, page 3 with lineSize 10 gives
		// "20,10", which returns rows 21 to 30.
		String index = String.valueOf((currentPage - 1) * lineSize);

		try {
			db = dbOpenHelper.getReadableDatabase();
			// A null, empty or all-whitespace msgId means no filter, so the page covers all
			// messages.
			if (msgId == null || msgId.length() <= 0 || "".equals(msgId.trim())) {
				cursor = db.query("msg", null, null, null, null, null, orderBy,
						index + "," + lineSize);
			} else {
				cursor = db.query("msg", null, "msg_id=?", new String[] { msgId },
						null, null, orderBy, index + "," + lineSize);
			}

			// result stays null when the page has no rows or the query fails; callers get null,
			// not an empty list.
			if (cursor != null && cursor.moveToFirst()) {
				result = new ArrayList<Notification>();
				// Column positions are looked up once, outside the loop, and reused for every row.
				int idIndex = cursor.getColumnIndex("_id");
				int msgIdIndex = cursor.getColumnIndex("msg_id");
				int titleIndex = cursor.getColumnIndex("title");
				int msgTypeIndex = cursor.getColumnIndex("msg_type");
				int functionIndex = cursor.getColumnIndex("function");
				int contentIndex = cursor.getColumnIndex("msg_content");
				int sendtime = cursor.getColumnIndex("send_time");
				int sender = cursor.getColumnIndex("sender");
				int app = cursor.getColumnIndex("app");
				int parms = cursor.getColumnIndex("parms");
				int fydm = cursor.getColumnIndex("fydm");
				do {
					Notification msg = new Notification();
					msg.setId(cursor.getInt(idIndex));
					msg.setMsgId(cursor.getString(msgIdIndex));
					msg.setTitle(cursor.getString(titleIndex));
					msg.setContent(cursor.getString(contentIndex));
					msg.setMsgType(cursor.getString(msgTypeIndex));
					msg.setFunction(cursor.getString(functionIndex));
					msg.setSendTime(cursor.getString(sendtime));
					msg.setSender(cursor.getString(sender));
					msg.setApp(cursor.getString(app));
					msg.setParms(cursor.getString(parms));
					msg.setFydm(cursor.getString(fydm));

					result.add(msg);

				} while (cursor.moveToNext());

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
			if (cursor != null) {
				cursor.close();
			}
		}

		return result;
	}

	public int getCount() {
		int count = 0;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = dbOpenHelper.getReadableDatabase();
			// count(*) always yields exactly one row, so the value is read from column 0 after
			// moveToFirst. On any error the method returns 0.
			cursor = db.rawQuery("select count(*) from msg", null);
			if (cursor != null) {
				cursor.moveToFirst();
				count = cursor.getInt(0);
				return count;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}

}

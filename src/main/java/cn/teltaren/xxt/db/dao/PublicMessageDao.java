package cn.teltaren.xxt.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.teltaren.xxt.db.bean.MessageList;
import cn.teltaren.xxt.db.bean.PublicMessage;
import cn.teltaren.xxt.db.bean.PublicMessageList;
import cn.teltaren.xxt.db.bean.PublicMessageListItem;
import cn.teltaren.xxt.manager.DBManager;

import java.util.ArrayList;
import java.util.List;

/**
 * PublicMessageDao 公众号消息数据库操作类
 * @className PublicMessageDao.java
 */
public class PublicMessageDao {

	private DBManager dbManager;
	private Context mContext;

	public PublicMessageDao(Context mContext) {

		this.mContext = mContext;
		dbManager = DBManager.getDBManager(mContext);
	}

	/** *******************************************数据库字段映射*********************************************** */
	private DBManager.IResultMapperCallBack<PublicMessageList> publicMessageListResultMapper = new DBManager.IResultMapperCallBack<PublicMessageList>() {

		// Maps each PublicMessageList row and runs one more query per row to load its items. A
		// page of N rows therefore costs N+1 queries.
		@Override
		public List<PublicMessageList> resultMapper(Cursor cursor) {
			List<PublicMessageList> list = new ArrayList<PublicMessageList>();
			while (cursor.moveToNext()) {
				PublicMessageList f = new PublicMessageList();
				f.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
				f
						.setUserType(cursor.getInt(cursor
								.getColumnIndex("userType")));
				f.setcreateDt(cursor.getString(cursor
						.getColumnIndex("createDt")));
				f.setPid(cursor.getInt(cursor.getColumnIndex("pid")));
				f.setMsgType(cursor.getInt(cursor.getColumnIndex("msgType")));
				f.setGroupid(cursor.getLong(cursor.getColumnIndex("groupId")));

				// The items are filtered by this row's own userId and userType, not by the
				// arguments of the outer query.
				List<PublicMessageListItem> pmli = queryPublicMessageListItem(
						f.getGroupid(), f.getUserId(), f.getUserType());
				f.setItems(pmli);
				list.add(f);
			}
			return list;
		}
	};

	private DBManager.IResultMapperCallBack<PublicMessageListItem> publicMessageListItemResultMapper = new DBManager.IResultMapperCallBack<PublicMessageListItem>() {

		@Override
		public List<PublicMessageListItem> resultMapper(Cursor cursor) {
			List<PublicMessageListItem> list = new ArrayList<PublicMessageListItem>();
			while (cursor.moveToNext()) {
				PublicMessageListItem f = new PublicMessageListItem();
				f.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
				f
						.setUserType(cursor.getInt(cursor
								.getColumnIndex("userType")));
				f.setImgUrl(cursor.getString(cursor.getColumnIndex("imgUrl")));
				f.setGroupid(cursor.getLong(cursor.getColumnIndex("groupId")));
				f.setMsgId(cursor.getInt(cursor.getColumnIndex("msgId")));
				f.settitle(cursor.getString(cursor.getColumnIndex("title")));
				f.setsummary(cursor.getString(cursor.getColumnIndex("summary")));
				f.setUrl(cursor.getString(cursor.getColumnIndex("url")));
				list.add(f);
			}
			return list;
		}
	};

	/**
	 * The unread count is stored in the "num" column. That column is what the unread-count queries
	 * and updates read and write.
	 */
	private DBManager.IFieldMapperCallBack<PublicMessage> publicMessagefieldMapperallBack = new DBManager.IFieldMapperCallBack<PublicMessage>() {

		@Override
		public ContentValues fieldMapper(PublicMessage f) {
			ContentValues values = new ContentValues();
			values.put("userId", f.getUserId());
			values.put("userType", f.getUserType());
			values.put("pid", f.getPid());
			values.put("content", f.getContent());
			values.put("imgUrl", f.getImgUrl());
			values.put("name", f.getName());
			values.put("dt", f.getDt());
			values.put("num", f.getUnReadSum());
			return values;
		}
	};

	private DBManager.IFieldMapperCallBack<PublicMessageList> publicMessageListfieldMapperallBack = new DBManager.IFieldMapperCallBack<PublicMessageList>() {

		@Override
		public ContentValues fieldMapper(PublicMessageList f) {
			ContentValues values = new ContentValues();
			values.put("userId", f.getUserId());
			values.put("userType", f.getUserType());
			values.put("createDt", f.getcreateDt());
			values.put("pid", f.getPid());
			values.put("msgType", f.getMsgType());
			values.put("groupId", f.getGroupid());
			return values;
		}
	};

	private DBManager.IFieldMapperCallBack<PublicMessageListItem> publicMessageListItemfieldMapperallBack = new DBManager.IFieldMapperCallBack<PublicMessageListItem>() {

		@Override
		public ContentValues fieldMapper(PublicMessageListItem f) {
			ContentValues values = new ContentValues();
			values.put("userId", f.getUserId());
			values.put("userType", f.getUserType());
			values.put("msgId", f.getMsgId());
			values.put("imgUrl", f.getImgUrl());
			values.put("groupId", f.getGroupid());
			values.put("title", f.gettitle());
			values.put("summary", f.getsummary());
			values.put("url", f.getUrl());
			return values;
		}
	};

	/** ***********************************************数据库操作**************************************** */
	// 更新公众号消息
	public void update(PublicMessage obj, int userId, int userType) {

		// The where values come from obj's id and the userId and userType parameters, which
		// are also passed to DBManager.
		String WhereClause = "pid = ? and userId = ? and userType = ?";
		String[] whereArgs = { String.valueOf(obj.getId()),
				String.valueOf(userId), String.valueOf(userType) };

		dbManager.update("PublicMessage", obj, userId, userType,
				publicMessagefieldMapperallBack, WhereClause, whereArgs);
	}

	// 消息的插入
	public void insertPublicMessage(PublicMessage obj, int userId, int userType) {

		// pid is handed to DBManager.insert as the key column, with its value as a string.
		String[] key = { "pid" };
		String[] value = { String.valueOf(obj.getPid()) };

		dbManager.insert("PublicMessage", obj, key, value, userId, userType,
				publicMessagefieldMapperallBack);
	}

	// 消息列表的插入
	public void insertPublicMessageList(PublicMessageList obj, int userId,
			int userType) {

		String[] key = { "groupId" };
		String[] value = { String.valueOf(obj.getGroupid()) };

		dbManager.insert("PublicMessageList", obj, key, value, userId,
				userType, publicMessageListfieldMapperallBack);
	}

	// 消息列表条目的插入
	public void insertPublicMessageListItem(PublicMessageListItem obj,
			int userId, int userType) {

		String[] key = { "msgId" };
		String[] value = { String.valueOf(obj.getMsgId()) };

		dbManager.insert("PublicMessageListItem", obj, key, value, userId,
				userType, publicMessageListItemfieldMapperallBack);
	}

	// 消息的查询
	public List<MessageList> queryAllMessage(int userId, int userType) {

		// Returns one row per pid, oldest dt first. In SQLite, columns not in the group by come
		// from one row of each group.
		String sql = "select  * from PublicMessage where userId = ? and userType = ? group by pid  order by dt asc";
		String[] args = new String[] { String.valueOf(userId),
				String.valueOf(userType) };
		Cursor cursor = null;
		List<MessageList> list = new ArrayList<MessageList>();

		cursor = dbManager.rawQuery(sql, args);
		try {
			while (cursor.moveToNext()) {
				MessageList msg = new MessageList();
				msg.setPid(cursor.getInt(cursor.getColumnIndex("pid")));
				msg.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
				msg.setUserType(cursor.getInt(cursor.getColumnIndex("userType")));
				// The message id is the pid rendered as text, so it is unique per public account
				// rather than per message.
				msg.setMsgId(String.valueOf(cursor.getInt(cursor
						.getColumnIndex("pid"))));
				msg.setDateTime(cursor.getString(cursor.getColumnIndex("dt")));
				msg.setContactAvatarThumb(cursor.getString(cursor
						.getColumnIndex("imgUrl")));
				// Contact id and type are copied from the owner's userId and userType columns.
				msg.setContactId(cursor.getInt(cursor.getColumnIndex("userId")));
				msg.setContactType(cursor.getInt(cursor
						.getColumnIndex("userType")));
				// Public account entries always get chatType 2 and msgType 2.
				msg.setchatType(2);
				msg.setMsgType(2);
				msg.setContactName(cursor.getString(cursor
						.getColumnIndex("name")));
				msg.setContent(cursor.getString(cursor
						.getColumnIndex("content")));
				msg.setUnReadSum(cursor.getInt(cursor.getColumnIndex("num")));
				list.add(msg);

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			if (cursor != null)
				cursor.close();
		}
		return list;
	}

	// 消息的查询
	public List<PublicMessageList> queryPublicMessageList(int userId,
			int userType, int pid, int page, int pagesize) {

		// page is 1-based. For example, page 3 with pagesize 20 gives offset 40, so the query ends
		// in "limit 40,20".
		String startposition = String.valueOf((page - 1) * pagesize);
		// The offset and limit are joined into the SQL text because they are ints; only the filter
		// values are bound.
		String sql = "select * from PublicMessageList where userId = ? and userType = ? and pid = ?  order by createDt desc limit "
				+ startposition + "," + String.valueOf(pagesize);

		String[] whereArgs = new String[] { String.valueOf(userId),
				String.valueOf(userType), String.valueOf(pid) };

		return dbManager.rawQuery(sql, whereArgs,
				publicMessageListResultMapper);
	}

	// 消息的查询
	public List<PublicMessageListItem> queryPublicMessageListItem(
			long groupid, int userId, int userType) {

		// The items of a group come back in ascending msgId order.
		String sql = "select * from PublicMessageListItem where  userId = ? and userType = ? and groupId = ? order by msgId asc";

		String[] whereArgs = new String[] { String.valueOf(userId),
				String.valueOf(userType), String.valueOf(groupid) };
		return dbManager.rawQuery(sql, whereArgs,
				publicMessageListItemResultMapper);
	}

	public int queryCount(int userId, int userType) {

		return dbManager.queryCount("PublicMessage", userId, userType);

	}

	// 查询单个公众号的未读数
	public int queryPublicMessageUnreadsum(int pid, int userId, int userType) {

		// Stays 0 when no row matches. If several rows match, the last one read wins.
		int num = 0;
		String sql = "select num  from PublicMessage where userId = ? and userType = ? and pid=?";
		String[] args = new String[] { String.valueOf(userId),
				String.valueOf(userType), String.valueOf(pid) };

		Cursor cursor = dbManager.rawQuery(sql, args);
		// On an empty cursor, moveToFirst leaves it after the last row, so the loop below never
		// runs.
		cursor.moveToFirst();

		try {
			while (!cursor.isAfterLast()) {
				num = cursor.getInt(0);
				cursor.moveToNext();

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			if (cursor != null)
				cursor.close();
		}

		return num;

	}

	// 查询单个公众号的更新时间
	public String queryUpdateTime(int pid, int userId, int userType) {

		// Stays "" when no row matches.
		String createDt = "";
		String sql = "select  createDt from PublicMessageList where userId = ? and userType = ? and pid=?  order by createDt desc";
		String[] args = new String[] { String.valueOf(userId),
				String.valueOf(userType), String.valueOf(pid) };

		Cursor cursor = dbManager.rawQuery(sql, args);
		cursor.moveToFirst();

		try {
			// Each row overwrites createDt, so under the desc ordering this returns the smallest
			// createDt, not the newest.
			while (!cursor.isAfterLast()) {
				createDt = cursor.getString(0);
				cursor.moveToNext();

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			if (cursor != null)
				cursor.close();
		}

		return createDt;

	}

	// 公众号总未读数
	public int queryAllPublicMessageUnreadsum(int userId, int userType) {

		int sum = 0;
		// An aggregate always yields exactly one row. When nothing matches, sum() is NULL rather
		// than 0.
		String sql = "select  sum(num) as Sum  from PublicMessage where userId = ? and userType = ? ";
		String[] args = new String[] { String.valueOf(userId),
				String.valueOf(userType) };

		Cursor cursor = dbManager.rawQuery(sql, args);
		cursor.moveToFirst();

		try {
			while (!cursor.isAfterLast()) {
				sum = cursor.getInt(0);
				cursor.moveToNext();

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			if (cursor != null)
				cursor.close();
		}

		return sum;
	}

	// 单个公众号更新未读数
	public void updateIsReaded(int unreadsum, int pid, int userId, int userType) {

		// The argument order must match the placeholders: userId, userType, pid. This differs from
		// the order used by update().
		String[] whereArgs = new String[] { String.valueOf(userId),
				String.valueOf(userType), String.valueOf(pid) };
		ContentValues values = new ContentValues();
		values.put("num", unreadsum);
		dbManager.update("PublicMessage", values,
				" userId = ? and userType = ? and pid=?", whereArgs);
	}

	// 更新所有的公众号的未读数
	public void updateAllIsReaded(int unreadsum, int userId, int userType) {

		// Writes the same count to every public account row of this user.
		String[] whereArgs = new String[] { String.valueOf(userId),
				String.valueOf(userType) };
		ContentValues values = new ContentValues();
		values.put("num", unreadsum);
		dbManager.update("PublicMessage", values,
				" userId = ? and userType = ? ", whereArgs);
	}

	// 删除消息
	public void deletePublicMessage(String pid, int userId, int userType) {

		// pid arrives as a String and is bound unchanged.
		String WhereClause = "pid = ? and userId = ? and userType = ?";
		String[] whereArgs = new String[] { pid, String.valueOf(userId),
				String.valueOf(userType) };
		dbManager.delete("PublicMessage", WhereClause, whereArgs);
	}
}

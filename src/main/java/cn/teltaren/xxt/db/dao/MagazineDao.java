/*
 * Stores and reads one user's magazine data in three SQLite tables through the shared DBManager:
 * magazine entries, the menu directories of each magazine, and the chapter items under each
 * directory. Every statement binds the userId and accountType of the UserInfo given to the
 * constructor, so each instance only sees and changes rows belonging to that user and account
 * type. Each write method wraps its statement or loop in beginTransaction and endTransaction and
 * returns whether execSQL finished without throwing. Each read method runs rawQuery_, turns each
 * row into a bean through a matching pack method, and closes the cursor.
 */
package cn.teltaren.xxt.db.dao;

import android.content.Context;
import android.database.Cursor;

import cn.teltaren.xxt.db.bean.MagazineChapterItem;
import cn.teltaren.xxt.db.bean.MagazineItem;
import cn.teltaren.xxt.db.bean.MagazineMenu;
import cn.teltaren.xxt.db.bean.MagazineReadItem;
import cn.teltaren.xxt.db.bean.UserInfo;
import cn.teltaren.xxt.manager.DBManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for the MAGAZINE, MAGAZINEMENU and MAGAZINECHAPTERITEM tables. Every query and
 * update is restricted to the user held by this instance.
 */
public class MagazineDao {
	
	private Context mContext;
	private DBManager dbManager;
	/**
	 * Supplies BELONG_USER_ID and ACCOUNT_TYPE for every statement; it is fixed at construction,
	 * so use a new instance for a different user.
	 */
	private UserInfo user;
	
	public MagazineDao(Context mContext,UserInfo user){
		this.mContext= mContext;
		this.user = user;
		dbManager = DBManager.getDBManager(this.mContext);
	}
	
	/**
	 * The eleven placeholders must stay in the same order as the Object array built in both
	 * magazine_insert overloads. INSERT OR REPLACE makes SQLite replace a row that conflicts on
	 * the table's unique or primary key instead of failing.
	 */
	private final String SQL_INSERT = 
			"INSERT OR REPLACE INTO [MAGAZINE]( "
			+ "[NAME] , [POST_ID] , [CATEGORY] , [COVER_THUMB] , [COVER_ORIGINAL] , [POSTNUMBER] , [POSTDATE] , [STATUS] , [READ_NUMBER] , [BELONG_USER_ID] , [ACCOUNT_TYPE] "
			+ ") VALUES(?,?,?,?,?,?,?,?,?,?,?) ;";
	/**
	 * Inserts or replaces one magazine row tagged with the current user; returns false if the
	 * statement threw.
	 */
	public boolean magazine_insert(MagazineItem item){
		boolean bResult = false;
		dbManager.beginTransaction();
		try{
			dbManager.execSQL(SQL_INSERT, 
					new Object[]{
					item.getName() , item.getPostId() , item.getCategory() , item.getCoverThumb() ,
					item.getCoverOriginal() ,item.getPostNumber(), item.getPostDate() , item.getStatus() , item.getReadNumber() ,
					user.getUserId() , user.getAccountType() 
			});
			// Reached only when execSQL did not throw, so the flag given to endTransaction
			// reflects success.
			bResult = true;
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// Runs on both success and failure so the transaction begun above is always closed.
			dbManager.endTransaction(bResult);
		}
		return bResult;
	}
	
	/**
	 * Writes the whole list inside one transaction. The first failing row stops the loop and the
	 * call returns false. An empty list runs no statement and returns true.
	 */
	public boolean magazine_insert(List<MagazineItem> list){
		boolean bResult = false;
		dbManager.beginTransaction();
		try{
			for (MagazineItem item : list) {
				dbManager.execSQL(SQL_INSERT, 
						new Object[]{
						item.getName() , item.getPostId() , item.getCategory() , item.getCoverThumb() ,
						item.getCoverOriginal() ,item.getPostNumber(), item.getPostDate() , item.getStatus() , item.getReadNumber() ,
						user.getUserId() , user.getAccountType() 
				});
			}
			bResult = true;
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			dbManager.endTransaction(bResult);
		}
		return bResult;
	}
	
	private final String SQL_UPDATE_SET_READ_NUMBER_BY_POSTID = "UPDATE [MAGAZINE] SET  [READ_NUMBER] = ? WHERE [POST_ID] = ? AND [BELONG_USER_ID] = ? AND [ACCOUNT_TYPE] = ?;";
	/**
	 * Sets READ_NUMBER for each listed post in one transaction. A post with no matching row for
	 * this user changes nothing and does not count as a failure.
	 */
	public boolean magazine_update_readnumber_by_postid(List<MagazineReadItem> readitems){
		boolean bResult = false;
		dbManager.beginTransaction();
		try{
			for(MagazineReadItem item:readitems){
				dbManager.execSQL(SQL_UPDATE_SET_READ_NUMBER_BY_POSTID ,new Object[]{
						item.getReadNumber(),
						item.getPostId(),
						user.getUserId(),
						user.getAccountType()
				});
			}
			bResult = true;
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			dbManager.endTransaction(bResult);
		}
		return bResult;
	}
	
	/**
	 * Increments inside SQLite, so the caller does not need to read the current value first. For
	 * example, a row with READ_NUMBER 3 becomes 4.
	 */
	private final String SQL_UPDATE_SET_READ_NUMBER_ADD_1_BY_POSTID = "UPDATE [MAGAZINE] SET  [READ_NUMBER] = [READ_NUMBER]+1 WHERE [POST_ID] = ? AND [BELONG_USER_ID] = ? AND [ACCOUNT_TYPE] = ?;";
	/**
	 * Adds one to the read count of a single post for the current user; returns false only if
	 * execSQL threw.
	 */
	public boolean magazine_update_readnumber_add_1_by_postid(int postid){
		boolean result = false;
		dbManager.beginTransaction();
		try{
			dbManager.execSQL(SQL_UPDATE_SET_READ_NUMBER_ADD_1_BY_POSTID, new Object[]{
					postid,
					user.getUserId(),
					user.getAccountType()
					
			});
			result = true;
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			dbManager.endTransaction(true);
		}
		return result;
	}
	
	/**
	 * STATUS 0 is the value magazine_find_by_belong_user filters out, so this hides every magazine
	 * of the current user from that list without deleting rows.
	 */
	private final String SQL_UPDATE_SET_STATUS_TO_HIDE = "UPDATE [MAGAZINE] SET  [STATUS] = 0 WHERE [BELONG_USER_ID] = ? AND [ACCOUNT_TYPE] = ?;";
	/**
	 * Can be paired with magazine_update_status_to_show_by_post_id: hide all, then re-show chosen
	 * posts. For example, with posts 4, 5 and 6 stored, hiding all and then showing 5 leaves only
	 * post 5 in the list.
	 */
	public boolean magazine_update_status_to_hide(){
		boolean bResult = false;
		dbManager.beginTransaction();
		try{
			dbManager.execSQL(SQL_UPDATE_SET_STATUS_TO_HIDE ,new Object[]{
					user.getUserId(),
					user.getAccountType()
			});
			bResult = true;
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			dbManager.endTransaction(bResult);
		}
		return bResult;
	}
	
	/**
	 * Sets STATUS back to 1 for one post, making it visible again to magazine_find_by_belong_user.
	 */
	private final String SQL_UPDATE_SET_STATUS_TO_SHOW_BY_POSTID = "UPDATE [MAGAZINE] SET  [STATUS] = 1 WHERE [POST_ID] = ? AND [BELONG_USER_ID] = ? AND [ACCOUNT_TYPE] = ?;";
	public boolean magazine_update_status_to_show_by_post_id(int postid){
		boolean bResult = false;
		dbManager.beginTransaction();
		try{
			dbManager.execSQL(SQL_UPDATE_SET_STATUS_TO_SHOW_BY_POSTID ,new Object[]{
					postid,
					user.getUserId(),
					user.getAccountType()
			});
			bResult = true;
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			dbManager.endTransaction(bResult);
		}
		return bResult;
	}
	
	private final String SQL_DELETE = "DELETE FROM [MAGAZINE] WHERE [BELONG_USER_ID] = ? AND [ACCOUNT_TYPE] = ? ;";
	/**
	 * Deletes every magazine row of the current user. It leaves that user's menu and chapter rows
	 * in place; menu_clear and chapter_clear remove those.
	 */
	public boolean magazine_clear(){
		boolean result = false;
		dbManager.beginTransaction();
		try{
			dbManager.execSQL(SQL_DELETE, new Object[]{
					user.getUserId(), 
					user.getAccountType()	
			});
			result = true;
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			dbManager.endTransaction(result);
		}
		return result;
	}
	
	private final String SQL_DELETE_POSTID = "DELETE FROM [MAGAZINE] WHERE [POST_ID] = ? AND [BELONG_USER_ID] = ? AND [ACCOUNT_TYPE] = ? ;";
	/**
	 * Deletes one post's magazine row. The related rows go through menu_delete and chapter_delete
	 * with the same postId.
	 */
	public boolean magazine_delete(int postId){
		boolean result = false;
		dbManager.beginTransaction();
		try{
			dbManager.execSQL(SQL_DELETE_POSTID, new Object[]{
					postId,
					user.getUserId(), 
					user.getAccountType()	
			});
			result = true;
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			dbManager.endTransaction(result);
		}
		return result;
	}
	
	/**
	 * Lists the user's visible magazines: any STATUS other than 0 is returned.
	 */
	private final String SQL_FIND_BY_BELONG_USER_ALL = ""
			+ "SELECT [NAME] , [POST_ID] , [CATEGORY] , [COVER_THUMB] , [COVER_ORIGINAL] , [POSTNUMBER] , [POSTDATE] , [STATUS] , [READ_NUMBER] , [BELONG_USER_ID] , [ACCOUNT_TYPE] "
			+ "FROM [MAGAZINE] "
			+ "WHERE [BELONG_USER_ID] = ? AND [ACCOUNT_TYPE] = ? AND [STATUS] <> 0;";
	
	private final String SQL_FIND_BY_BELONG_USER_POST_ID = ""
			+ "SELECT [NAME] , [POST_ID] , [CATEGORY] , [COVER_THUMB] , [COVER_ORIGINAL] , [POSTNUMBER] , [POSTDATE] , [STATUS] , [READ_NUMBER] , [BELONG_USER_ID] , [ACCOUNT_TYPE] "
			+ "FROM [MAGAZINE] "
			+ "WHERE [BELONG_USER_ID] = ? AND [ACCOUNT_TYPE] = ? AND [POST_ID] = ? ;";
	
	/**
	 * Returns an empty list when nothing matches. Rows are packed in cursor order, since the query
	 * has no ORDER BY.
	 */
	public List<MagazineItem> magazine_find_by_belong_user(){
		List<MagazineItem> resultList = new ArrayList<MagazineItem>();
		// rawQuery_ takes String arguments, so the ids are converted with +"". For example, userId
		// 12 is bound as "12".
		Cursor cursor = dbManager.rawQuery_(SQL_FIND_BY_BELONG_USER_ALL, new String[]{
				user.getUserId()+"",
				user.getAccountType()+""
		});
		// When the cursor is null the method returns the empty list without iterating.
		if (null != cursor) {
			while (cursor.moveToNext()) {
				resultList.add(magazine_pack(cursor));
			}
			cursor.close();
		}
		return resultList;
	}
	
	/**
	 * Builds a MagazineItem from the row under the cursor. BELONG_USER_ID and ACCOUNT_TYPE are
	 * selected but not copied into the item.
	 */
	public MagazineItem magazine_pack(Cursor cursor){
		MagazineItem item = null;
		// Returns null unless the cursor is on an actual row. Inside a moveToNext loop this always
		// holds, so callers in this class never add null.
		if (null != cursor && !cursor.isAfterLast()&& !cursor.isBeforeFirst()) {
			item = new MagazineItem();
			
			// Columns are looked up by name, so they must match the names in the SELECT text.
			item.setName(cursor.getString(cursor.getColumnIndex("NAME")));
			item.setPostId(cursor.getInt(cursor.getColumnIndex("POST_ID")));
			item.setCategory(cursor.getString(cursor.getColumnIndex("CATEGORY")));
			item.setCoverThumb(cursor.getString(cursor.getColumnIndex("COVER_THUMB")));
			item.setCoverOriginal(cursor.getString(cursor.getColumnIndex("COVER_ORIGINAL")));
			item.setPostNumber(cursor.getInt(cursor.getColumnIndex("POSTNUMBER")));
			item.setPostDate(cursor.getString(cursor.getColumnIndex("POSTDATE")));
			item.setStatus(cursor.getInt(cursor.getColumnIndex("STATUS")));
			item.setReadNumber(cursor.getInt(cursor.getColumnIndex("READ_NUMBER")));
		}
		return item;
	}
	
	private final String SQL_MENU_INSERT = ""
			+ "INSERT OR REPLACE INTO [MAGAZINEMENU]([POST_ID],[DIRECTORY_ID],[DIRECTORY_LOGO],[DIRECTORY_NAME],[BELONG_USER_ID],[ACCOUNT_TYPE]) "
			+ "VALUES(?,?,?,?,?,?) ;";
	
	/**
	 * The post id comes from the argument and not from the MagazineMenu, linking the directory to
	 * the magazine the caller chooses.
	 */
	public boolean menu_insert(MagazineMenu item,Integer post_id) {
		boolean bResult = false;
		dbManager.beginTransaction();
		try{
			dbManager.execSQL(SQL_MENU_INSERT, 
					new Object[]{
					post_id,
					item.getDirectoryId(),item.getDirectoryLogo(),item.getDirectoryName(),
					user.getUserId(),user.getAccountType()
			});
			bResult = true;
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			dbManager.endTransaction(bResult);
		}
		return bResult;
	}
	
	/**
	 * Batch form of menu_insert. Every directory in the list is stored under the same post_id in
	 * one transaction, and the first exception stops the loop.
	 */
	public boolean menu_insert(List<MagazineMenu> list,Integer post_id){
		boolean bResult = false;
		dbManager.beginTransaction();
		try{
			for(MagazineMenu item:list){
				dbManager.execSQL(SQL_MENU_INSERT, 
						new Object[]{
						post_id,
						item.getDirectoryId(),item.getDirectoryLogo(),item.getDirectoryName(),
						user.getUserId(),user.getAccountType()
				});
			}
			bResult = true;
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			dbManager.endTransaction(bResult);
		}
		return bResult;
	}
	
	private final String SQL_MENU_DELETE = "DELETE FROM [MAGAZINEMENU] WHERE [BELONG_USER_ID] = ? AND [ACCOUNT_TYPE] = ? ;";
	/**
	 * Removes all menu rows of the current user, whatever their post.
	 */
	public boolean menu_clear(){
		boolean result = false;
		dbManager.beginTransaction();
		try{
			dbManager.execSQL(SQL_MENU_DELETE, new Object[]{
					user.getUserId(), 
					user.getAccountType()	
			});
			result = true;
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			dbManager.endTransaction(result);
		}
		return result;
	}
	
	private final String SQL_MENU_DELETE_POSTID = "DELETE FROM [MAGAZINEMENU] WHERE [POST_ID] = ? AND [BELONG_USER_ID] = ? AND [ACCOUNT_TYPE] = ? ;";
	/**
	 * Removes the menu directories of one post for the current user.
	 */
	public boolean menu_delete(int postId){
		boolean result = false;
		dbManager.beginTransaction();
		try{
			dbManager.execSQL(SQL_MENU_DELETE_POSTID, new Object[]{
					postId,
					user.getUserId(), 
					user.getAccountType()	
			});
			result = true;
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			dbManager.endTransaction(result);
		}
		return result;
	}
	
	private final String SQL_MENU_FIND_ALL = ""
			+ "SELECT [POST_ID],[DIRECTORY_ID],[DIRECTORY_LOGO],[DIRECTORY_NAME] "
			+ "FROM [MAGAZINEMENU] "
			+ "WHERE [BELONG_USER_ID] = ? AND [ACCOUNT_TYPE] = ? ;";
	
	/**
	 * Returns every directory of the current user across all posts, in cursor order.
	 */
	public List<MagazineMenu> menu_findAll(){
		List<MagazineMenu> list = new ArrayList<MagazineMenu>();
		Cursor cursor = dbManager.rawQuery_(SQL_MENU_FIND_ALL, new String[]{
				user.getUserId()+"",
				user.getAccountType()+""
		});
		while(cursor.moveToNext()){
			list.add(MenuPack(cursor));
		}
		cursor.close();
		return list;
	}
	
	private final String SQL_MENU_FIND_BY_ID = ""
			+ "SELECT [POST_ID],[DIRECTORY_ID],[DIRECTORY_LOGO],[DIRECTORY_NAME] "
			+ "FROM [MAGAZINEMENU] "
			+ "WHERE [BELONG_USER_ID] = ? AND [ACCOUNT_TYPE] = ? AND [POST_ID] = ? ;";
	
	/**
	 * Returns the directories of one post. If the query or packing throws, the exception is
	 * printed and the rows packed so far are returned.
	 */
	public List<MagazineMenu> menu_findById(int post_id){
		List<MagazineMenu> list = new ArrayList<MagazineMenu>();
		try{
			Cursor cursor = dbManager.rawQuery_(SQL_MENU_FIND_BY_ID, new String[]{
					user.getUserId()+"",
					user.getAccountType()+"",
					post_id+""
			});
			while(cursor.moveToNext()){
				list.add(MenuPack(cursor));
			}
			cursor.close();
		}catch(Exception e){
				e.printStackTrace();
			}
		return list;
	}
	
	/**
	 * Same cursor-position check as magazine_pack. Returns null when the cursor is not on a row.
	 */
	public MagazineMenu MenuPack(Cursor cursor){
		MagazineMenu item = null;
		if(null != cursor && !cursor.isAfterLast() && !cursor.isBeforeFirst()){
			item = new MagazineMenu();
			
			item.setPostId(cursor.getInt(cursor.getColumnIndex("POST_ID")));
			item.setDirectoryId(cursor.getInt(cursor.getColumnIndex("DIRECTORY_ID")));
			item.setDirectoryLogo(cursor.getString(cursor.getColumnIndex("DIRECTORY_LOGO")));
			item.setDirectoryName(cursor.getString(cursor.getColumnIndex("DIRECTORY_NAME")));
		}
		return item;
	}
	
	private final String SQL_CHAPTER_ITEM_INSERT = ""
			+ "INSERT OR REPLACE INTO [MAGAZINECHAPTERITEM]([POST_ID],[DIRECTORY_ID],[CHAPTER_ID],[CATEGORY],[TITLE],[HEAD_IMAGE],[IS_HEAD],[BELONG_USER_ID],[ACCOUNT_TYPE]) "
			+ "VALUES(?,?,?,?,?,?,?,?,?) ;";
	
	/**
	 * Stores one chapter under the given post and directory ids, which override any ids held in
	 * the item itself.
	 */
	public boolean chapter_insert(MagazineChapterItem item, Integer post_id, Integer directory_id) {
		boolean bResult = false;
		dbManager.beginTransaction();
		try{
			dbManager.execSQL(SQL_CHAPTER_ITEM_INSERT,
					new Object[]{
							post_id, directory_id,
							item.getChapterId(),item.getCategory(),item.getTitle(),item.getHeadImage(), item.getIsHead(),
							user.getUserId(),user.getAccountType()
					});
			bResult = true;
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			dbManager.endTransaction(bResult);
		}
		return bResult;
	}
	
	/**
	 * Batch form of chapter_insert. All chapters share post_id and directory_id and are written in
	 * a single transaction.
	 */
	public boolean chapter_insert(List<MagazineChapterItem> list, Integer post_id, Integer directory_id){
		boolean bResult = false;
		dbManager.beginTransaction();
		try{
			for(MagazineChapterItem item:list){
				dbManager.execSQL(SQL_CHAPTER_ITEM_INSERT, new Object[]{
					post_id, directory_id,
					item.getChapterId(),item.getCategory(),item.getTitle(),item.getHeadImage(), item.getIsHead(),
					user.getUserId(),user.getAccountType()
				});
			}
			bResult = true;
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			dbManager.endTransaction(bResult);
		}
		return bResult;
	}
	
	private final String SQL_CHAPTER_ITEM_DELETE = "DELETE FROM [MAGAZINECHAPTERITEM] WHERE [BELONG_USER_ID] = ? AND [ACCOUNT_TYPE] = ? ;";
	/**
	 * Deletes all chapter rows of the current user.
	 */
	public boolean chapter_clear(){
		boolean result = false;
		dbManager.beginTransaction();
		try{
			dbManager.execSQL(SQL_CHAPTER_ITEM_DELETE, new Object[]{
					user.getUserId(), 
					user.getAccountType()	
			});
			result = true;
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			dbManager.endTransaction(result);
		}
		return result;
	}
	
	private final String SQL_CHAPTER_ITEM_DELETE_POSTID = "DELETE FROM [MAGAZINECHAPTERITEM] WHERE [POST_ID] = ? AND [BELONG_USER_ID] = ? AND [ACCOUNT_TYPE] = ? ;";
	/**
	 * Deletes every chapter of one post, across all of its directories.
	 */
	public boolean chapter_delete(int postId){
		boolean result = false;
		dbManager.beginTransaction();
		try{
			dbManager.execSQL(SQL_CHAPTER_ITEM_DELETE_POSTID, new Object[]{
					postId,
					user.getUserId(), 
					user.getAccountType()	
			});
			result = true;
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			dbManager.endTransaction(result);
		}
		return result;
	}
	
	/**
	 * Scoped to one post even though the name says all. chapter_find_all binds post_id as the
	 * third argument.
	 */
	private final String SQL_CHAPTER_ITEM_FIND_ALL = ""
			+ "SELECT [POST_ID],[DIRECTORY_ID],[CHAPTER_ID],[CATEGORY],[TITLE],[HEAD_IMAGE] "
			+ "FROM [MAGAZINECHAPTERITEM] "
			+ "WHERE [BELONG_USER_ID] = ? AND [ACCOUNT_TYPE] = ? AND [POST_ID] = ? ;";
	
	private final String SQL_CHAPTER_ITEM_FIND_BY_ID = ""
			+ "SELECT [POST_ID],[DIRECTORY_ID],[CHAPTER_ID],[CATEGORY],[TITLE],[HEAD_IMAGE] "
			+ "FROM [MAGAZINECHAPTERITEM] "
			+ "WHERE [BELONG_USER_ID] = ? AND [ACCOUNT_TYPE] = ? AND [POST_ID] = ? AND [DIRECTORY_ID] = ?;";
	
	/**
	 * Narrows the chapter query to one directory of one post. A null Integer is converted by +""
	 * into the text "null", which matches no stored integer id.
	 */
	public List<MagazineChapterItem> chapter_find_by_id(Integer post_id, Integer directory_id) {
		List<MagazineChapterItem> list = new ArrayList<MagazineChapterItem>();
		Cursor cursor = dbManager.rawQuery_(SQL_CHAPTER_ITEM_FIND_BY_ID, new String[]{
				user.getUserId() + "",
				user.getAccountType() + "",
				post_id + "",
				directory_id + ""
		});
		while(cursor.moveToNext()){
			list.add(ChapterPack(cursor));
		}
		cursor.close();
		return list;
	}
	
	/**
	 * Returns every chapter of one post, across all of its directories.
	 */
	public List<MagazineChapterItem> chapter_find_all(Integer post_id){
		List<MagazineChapterItem> list = new ArrayList<MagazineChapterItem>();
		Cursor cursor = dbManager.rawQuery_(SQL_CHAPTER_ITEM_FIND_ALL, new String[]{
				user.getUserId() + "",
				user.getAccountType() + "",
				post_id + ""
		});
		while(cursor.moveToNext()){
			list.add(ChapterPack(cursor));
		}
		cursor.close();
		return list;
	}
	
	/**
	 * Only rows whose IS_HEAD equals '1' are returned. The value is written by chapter_insert from
	 * getIsHead.
	 */
	private final String SQL_CHAPTER_ITEM_FIND_ALL_HEAD = ""
			+ "SELECT [POST_ID],[DIRECTORY_ID],[CHAPTER_ID],[CATEGORY],[TITLE],[HEAD_IMAGE] "
			+ "FROM [MAGAZINECHAPTERITEM] "
			+ "WHERE [IS_HEAD] = '1' AND [BELONG_USER_ID] = ? AND [ACCOUNT_TYPE] = ? AND [POST_ID] = ? ;";
	
	/**
	 * Returns the chapters of one post that were stored with IS_HEAD set to 1.
	 */
	public List<MagazineChapterItem> chapter_find_all_head(Integer post_id){
		List<MagazineChapterItem> list = new ArrayList<MagazineChapterItem>();
		Cursor cursor = dbManager.rawQuery_(SQL_CHAPTER_ITEM_FIND_ALL_HEAD, new String[]{
				user.getUserId() + "",
				user.getAccountType() + "",
				post_id + ""
		});
		while(cursor.moveToNext()){
			list.add(ChapterPack(cursor));
		}
		cursor.close();
		return list;
	}
	
	/**
	 * Packs a chapter row. IS_HEAD is not selected by any chapter query, so it is not set on the
	 * returned item.
	 */
	public MagazineChapterItem ChapterPack(Cursor cursor){
		MagazineChapterItem item = null;
		if(null != cursor && !cursor.isAfterLast() && !cursor.isBeforeFirst()){
			item = new MagazineChapterItem();
			
			item.setPostId(cursor.getInt(cursor.getColumnIndex("POST_ID")));
			item.setDirectoryId(cursor.getInt(cursor.getColumnIndex("DIRECTORY_ID")));
			item.setChapterId(cursor.getInt(cursor.getColumnIndex("CHAPTER_ID")));
			item.setCategory(cursor.getString(cursor.getColumnIndex("CATEGORY")));
			item.setTitle(cursor.getString(cursor.getColumnIndex("TITLE")));
			item.setHeadImage(cursor.getString(cursor.getColumnIndex("HEAD_IMAGE")));
		}
		return item;
	}
}

/*
 * Replaces the locally stored contact book of one user with a fresh copy from the server, on a
 * background thread, and reports the outcome on the thread that started it. Gson parses the
 * response into contact groups. Group and contact rows are then cleared and rewritten inside one
 * DBManager transaction, with chat message avatars updated along the way. A static flag tells
 * other code whether a refresh is running, and a separate helper unpacks zip archives into a
 * single flat folder.
 */
package cn.teltaren.xxt.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.db.bean.Contact;
import cn.teltaren.xxt.db.bean.ContactGroup;
import cn.teltaren.xxt.db.dao.ChatMessageDao;
import cn.teltaren.xxt.db.dao.ContactsDao;
import cn.teltaren.xxt.db.dao.ContactsGroupDao;
import cn.teltaren.xxt.net.api.ContactsApi;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ContactsManager {
	public static final String UPDATE_CONTACTS_ACTION = "update_contact_action";

	
	/**
	 * Treats the contact book as empty when no group rows exist for the user pair, whatever the
	 * contacts table holds.
	 */
	public synchronized static boolean isEmpty(Context context,int userId,int userType) {
		ContactsGroupDao groupDao = new ContactsGroupDao(context);
		final int contactsGroupCount = groupDao.queryCount(userId, userType);
        return contactsGroupCount == 0;
    }

	/**
	 * Static flag shared by all callers. It is set true when a refresh starts and cleared in the
	 * handler when the refresh ends.
	 */
	private static boolean isRefreshing = false;
	
	public static void refreshContacts(final Context context , final int userId
			, final int userType, final refreshContactsCallBackDao callback) {
		Log.i("ContactsManager", "开始刷新通讯录");
		isRefreshing = true;
		// The Handler is created on the calling thread, so refreshContacts must be called from a
		// thread with a Looper. The callback and the flag reset run on that thread.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					boolean flag = msg.what == 1;
					if (callback != null)
						callback.callBack(flag);
					setRefreshing(false);
				} else {
					// msg.obj is set only on the AppException path. A database failure sends -1
					// with no obj. The caller is told of the failure too, so its dialog closes.
					AppException.makeToast(context, (AppException) msg.obj);
					setRefreshing(false);
					if (callback != null)
						callback.callBack(false);
				}
			};
		};
		// The outer finally sends the message whatever happened, and any what other than 1 reaches
		// the failure branch.
		new Thread() {
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					Log.i("ContactsManager", "获取通讯录zip下载地址");
					
					final String responseBody = ContactsApi.getAllContactsRequest(context);
                    
					
					Gson gson = new Gson();
					List<ContactGroup> contactGroupList = new ArrayList<ContactGroup>();
					contactGroupList = gson.fromJson(responseBody,new TypeToken<List<ContactGroup>>() {}.getType());
					
					ContactsGroupDao groupDao = new ContactsGroupDao(context);
					ContactsDao contactsDao = new ContactsDao(context);
					ChatMessageDao messageDao = new ChatMessageDao(context);
					
					DBManager dbManager = DBManager.getDBManager(context);
					
					boolean isSuccess = false;
					try {
						// 开启事务
						dbManager.beginTransaction();
						
						// The deletes sit inside the transaction together with the inserts that
						// follow, and the transaction is ended with isSuccess, which is true only
						// when every step got through.
						groupDao.deleteAll(userId, userType);
						contactsDao.deleteAll(userId, userType);
						
						List<Contact> list = new ArrayList<Contact>();
						
						int index = 0;
						
						for(ContactGroup item : contactGroupList){
							// Groups keep the order in which the server sent them: the first gets
							// index 0 and the third gets 2.
							item.setIndex(index++);
							
							//插入通讯录群组
							groupDao.insert(item, userId, userType);
							
							//插入通讯录联系人
							if(item.getItems() != null && item.getItems().size() > 0){
								String groupId = item.getGroupId();
								String groupName = item.getGroupName();
								int groupType = item.getGroupType();
								List<Contact> cList = item.getItems();
								for(int i = 0;i < cList.size();i++){
									Contact contact = cList.get(i);
									// The user's own entry, matched on both contact id and contact
									// type, is left out of the stored contacts.
									if(contact.getContactId() == userId && 
											contact.getContactType() == userType){
										continue;
									}
									
									contact.setGroupId(groupId);
									contact.setGroupName(groupName);
									contact.setGroupType(groupType);
									list.add(contact);
									
									// Avatar thumbnails in chat messages are refreshed for each
									// contact as it is collected, inside the same transaction.
									messageDao.updateAvatarThumb(contact, userId, userType);
								}
							}
						}
						
						// All collected contacts go in with one call, after every group has been
						// inserted.
						contactsDao.insert(list, userId, userType);
						
						//设置事务标志为成功，当结束事务时就会提交事务
						isSuccess = true;
						msg.what = 1;
					} catch (Exception e) {
						e.printStackTrace();
						msg.what = -1;
					} finally {
						//结束事务
						dbManager.endTransaction(isSuccess);
					}
				} catch (AppException e) {
					Log.i("ContactsManager", "获取通讯录zip下载地址失败");
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				} finally {
					handler.sendMessage(msg);
				}
			};
		}.start();
		
		// These calls run on the calling thread right after the background thread starts, without
		// waiting for the refresh to finish.
		if(userType == 1){// 如果是老师,初始化老师数据
			TeacherHelper.initTeacherData(context, userId, userType);
		}
		
		TeacherHelper.getSubjectList(context, userId, userType, null);
        TeacherHelper.getGradeList(context, userId, userType, null);
        
	}

	/**
	 * 判断是是否在刷新通讯录
	 */
	public static boolean isRefreshing() {
		return isRefreshing;
	}
	/**
	 * 设置是否在刷新通讯录标志
	 */
	public static void setRefreshing(boolean refreshing) {
		ContactsManager.isRefreshing = refreshing;
	}
	
	public static String Unzip(String zipFile, String targetDir) {
		// Entries are copied in 4096-byte chunks and written flat, keeping only the part of each
		// name after its last slash. For example, a/b/c.txt becomes targetDir/c.txt, while a
		// directory entry a/b/ leaves an empty name, so it only makes sure targetDir itself
		// exists.
		int BUFFER = 4096;
		String strEntry;
		String targetDirPath = null;

		try{
			BufferedOutputStream dest;
			FileInputStream fis = new FileInputStream(zipFile);
			ZipInputStream zis = new ZipInputStream(
					new BufferedInputStream(fis));
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				try {
					int count;
					byte data[] = new byte[BUFFER];
					strEntry = entry.getName();

					strEntry = strEntry.substring(strEntry.lastIndexOf('/') + 1);
					if (entry.isDirectory()) {
						targetDirPath = targetDir + File.separator + strEntry;
						File entryFile = new File(targetDirPath);
						if (!entryFile.exists()) {
							entryFile.mkdirs();
						}

						continue;
					} else {
						targetDirPath = targetDir + File.separator + strEntry;
						FileOutputStream fos = new FileOutputStream(new File(
								targetDirPath));
						dest = new BufferedOutputStream(fos, BUFFER);
						while ((count = zis.read(data)) != -1) {
							dest.write(data, 0, count);
						}

						dest.flush();
						dest.close();
						continue;
					}
				}catch (Exception ex) {
					// An entry that throws is skipped, and reading goes on with the next entry.
					ex.printStackTrace();
				}
			}
			zis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns the path built for the last entry read, or null when no entry was read or the
		// zip file could not be opened.
		return targetDirPath;
	}

	
	/**
	 * callBack is invoked with true after a refresh, with false when it failed.
	 */
	public interface refreshContactsCallBackDao{
		/**
		 * Runs on the thread that created the refresh Handler. On success it runs before the
		 * refreshing flag is cleared, and on failure after it.
		 */
		public void callBack(boolean flag);
	}
	

}

/*
 * Persists Student rows in the student table through DBManager, and each student also carries a
 * class_id. Both mappers use the same six columns, so a student that is written reads back intact.
 * Insert passes a two-column key of class_id and Id. The list query and deleteByClassId narrow a
 * user's rows to one class, while deleteAll removes the user's students in every class at once.
 */
package cn.teltaren.xxt.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.teltaren.xxt.db.bean.Student;
import cn.teltaren.xxt.manager.DBManager;
import cn.teltaren.xxt.manager.DBManager.IFieldMapperCallBack;
import cn.teltaren.xxt.manager.DBManager.IResultMapperCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * 学生op
 * 
 */
public class StudentDao {

	/** sqlite manager */
	private DBManager dbManager;
	private Context mContext;

	public StudentDao(Context ct) {
		this.mContext = ct;
		this.dbManager = DBManager.getDBManager(ct);
	}

	/**
	 * 数据库ResultMapper
	 */
	private IResultMapperCallBack<Student> ResultMapper = new IResultMapperCallBack<Student>() {

		// Builds one Student per cursor row, taking the class from class_id; a cursor with no rows
		// yields an empty list.
		@Override
		public List<Student> resultMapper(Cursor cursor) {
			List<Student> list = new ArrayList<Student>();

			while (cursor.moveToNext()) {

				Student student = new Student();

				student.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));

				student.setUserType(cursor.getInt(cursor
						.getColumnIndex("userType")));

				student.setId(cursor.getInt(cursor.getColumnIndex("Id")));

				student.setAvatarThumb(cursor.getString(cursor
						.getColumnIndex("avatarThumb")));

				student.setName(cursor.getString(cursor.getColumnIndex("name")));

				student.setClassId(cursor.getInt(cursor.getColumnIndex("class_id")));

				list.add(student);
			}

			return list;
		}
	};

	/**
	 * 数据库IFieldMapperCallBack
	 */
	private IFieldMapperCallBack<Student> fieldMapperallBack = new IFieldMapperCallBack<Student>() {

		// Includes class_id and Id, the two columns that insert passes as its key.
		@Override
		public ContentValues fieldMapper(Student student) {
			ContentValues values = new ContentValues();
			values.put("userId", student.getUserId());
			values.put("userType", student.getUserType());
			values.put("Id", student.getId());
			values.put("avatarThumb", student.getAvatarThumb());
			values.put("name", student.getName());
			values.put("class_id", student.getClassId());
			return values;
		}
	};

	/**
	 * 插入，按班级和学生Id判重
	 */
	public void insert(Student student, int userID, int userType) {
		// The key and value arrays pair by position: class_id goes with the class id and Id with
		// the student id, e.g. class 5 and student 17 give {"class_id","Id"} and {"5","17"}.
		String[] key = { "class_id","Id" };
		String[] value = { String.valueOf(student.getClassId()),String.valueOf(student.getId()) };
		dbManager.insert("student", student, key, value, userID, userType, fieldMapperallBack);
	}

	/**
	 * update
	 */
	public void update(Student student, int userID, int userType) {
		// Placeholders bind in order: student Id, then userId, then userType, then class_id.
		String WhereClause = "Id = ? and userId = ? and userType = ? and class_id = ?";
		// The user scope in this where clause comes from the student object, while the userID and
		// userType parameters are passed separately to DBManager.update.
		String[] whereArgs = { String.valueOf(student.getId()),
				String.valueOf(student.getUserId()),
				String.valueOf(student.getUserType()),
				String.valueOf(student.getClassId()) };
		dbManager.update("student", student, userID, userType, fieldMapperallBack, WhereClause, whereArgs);

	}

	/**
	 * 批量插入
	 * 
	 * @param list
	 */
	public void insert(List<Student> list, int userID, int userType) {
		// Makes one insert call per student in list order.
		for (Student student : list) {
			insert(student, userID, userType);
		}
	}

	/**
	 * 查询
	 * 
	 * @param userId
	 * @param userType
	 * @return
	 */
	public List<Student> queryStudentList(int classID, int userId, int userType) {
		// Arguments bind as userId, userType, classID to match the placeholder order, even though
		// classID is the method's first parameter.
		String sql = "select * from student where userId = ? and userType = ?and class_id = ?";
		String[] whereArgs = { String.valueOf(userId),
				String.valueOf(userType), String.valueOf(classID) };
		return dbManager.rawQuery(sql, whereArgs, ResultMapper);
	}

	/**
	 * 记录总数
	 * 
	 * @return
	 */
	public int queryCount(int userId, int userType) {
		// No class id is passed, so the count cannot be narrowed to one class.
		return dbManager.queryCount("student", userId, userType);
	}

	/**
	 * 清空记录
	 * 
	 * @param userId
	 * @param userType
	 */
	public void deleteAll(int userId, int userType) {
		// Removes the user's students in every class.
		String WhereClause = "userId = ? and userType = ?";
		String[] whereArgs = { String.valueOf(userId), String.valueOf(userType) };
		dbManager.delete("student", WhereClause, whereArgs);
	}

	/**
	 * Removes only the user's students in the given class and leaves other classes untouched.
	 */
	public void deleteByClassId(int userId, int userType,int classId) {
		String WhereClause = "userId = ? and userType = ? and class_id = ?";
		String[] whereArgs = { String.valueOf(userId), String.valueOf(userType), String.valueOf(classId) };
		dbManager.delete("student", WhereClause, whereArgs);
	}
}

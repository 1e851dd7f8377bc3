/*
 * Keeps the local role table in step with the account's roles, with each row identified by userId
 * plus userType. A result mapper turns cursor rows into Role objects for the queries. A field
 * mapper turns a Role into ContentValues for the full-list insert and the single-row update.
 * Replacing the list always clears the table first, while the narrower updates rewrite only the
 * avatar columns or roleCode of matching rows. Lookups return either the first match for one user
 * or every stored role.
 */
package cn.teltaren.xxt.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.teltaren.xxt.db.bean.Role;
import cn.teltaren.xxt.manager.DBManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 角色管理
 *
 * @ClassName: RoleDao
 */
public class RoleDao {
    private DBManager dbManager;
    private Context mContext;

    public RoleDao(Context mContext) {
        this.mContext = mContext;
        dbManager = DBManager.getDBManager(mContext);
    }

    /*******************************************数据库字段映射************************************************/
    private DBManager.IResultMapperCallBack<Role> resultMapper = new DBManager.IResultMapperCallBack<Role>() {

        @Override
        public List<Role> resultMapper(Cursor cursor) {

            List<Role> list = new ArrayList<Role>();

            // Each pass maps one row, so an empty table or no match yields an empty list.
            while (cursor.moveToNext()) {

                Role c = new Role();

                c.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
                c.setUserType(cursor.getInt(cursor.getColumnIndex("userType")));
                c.setAccount(cursor.getString(cursor.getColumnIndex("account")));
                c.setUserName(cursor.getString(cursor.getColumnIndex("userName")));
                c.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
                c.setAvatarThumb(cursor.getString(cursor.getColumnIndex("avatarThumb")));
                c.setSchoolName(cursor.getString(cursor.getColumnIndex("schoolName")));
                c.setphone(cursor.getString(cursor.getColumnIndex("phone")));
                c.setSchoolId(cursor.getInt(cursor.getColumnIndex("schoolId")));
                c.setClassId(cursor.getInt(cursor.getColumnIndex("classId")));
                c.setClassName(cursor.getString(cursor.getColumnIndex("className")));
                c.setAreaAbb(cursor.getString(cursor.getColumnIndex("areaAbb")));
                c.setExtendPageURL(cursor.getString(cursor.getColumnIndex("extendPageURL")));
                c.setCtdEnable(cursor.getInt(cursor.getColumnIndex("ctdEnable")));
                c.setRoleCode(cursor.getString(cursor.getColumnIndex("roleCode")));
                list.add(c);
            }
            return list;
        }
    };

    /**
     * The mapper includes userId and userType. update therefore writes them back with the same
     * values that its where clause matches.
     */
    private DBManager.IFieldMapperCallBack<Role> fieldMappeRallBack = new DBManager.IFieldMapperCallBack<Role>() {

        @Override
        public ContentValues fieldMapper(Role c) {

            ContentValues values = new ContentValues();

            values.put("userId", c.getUserId());
            values.put("userType", c.getUserType());
            values.put("account", c.getAccount());
            values.put("userName", c.getUserName());
            values.put("avatar", c.getAvatar());
            values.put("avatarThumb", c.getAvatarThumb());
            values.put("schoolName", c.getSchoolName());
            values.put("phone", c.getphone());
            values.put("schoolId", c.getSchoolId());
            values.put("classId", c.getClassId());
            values.put("className", c.getClassName());
            values.put("areaAbb", c.getAreaAbb());
            values.put("extendPageURL", c.getExtendPageURL());
            values.put("ctdEnable", c.getCtdEnable());
            values.put("roleCode", c.getRoleCode());

            return values;
        }
    };

    /*****************************************操作数据库************************************************/
    //插入角色列表
    public void insert(List<Role> list) {

        // Clearing the table first makes the stored roles exactly the given list. Without it,
        // roles missing from the new list would remain.
        deleteAllRoles();
        dbManager.insertRoles("role", list, fieldMappeRallBack);
    }

    // 更新角色
    public void update(Role obj) {
        // Every mapped column is overwritten, so fields left null or zero on obj replace what was
        // stored.
        ContentValues values = fieldMappeRallBack.fieldMapper(obj);
        // Only the row matching obj's userId and userType gets these values.
        String[] whereArgs = new String[]{String.valueOf(obj.getUserId()), String.valueOf(obj.getUserType())};
        dbManager.update("role", values, " userId = ? and userType = ?", whereArgs);
    }

    //更新头像
    public void updateAvatarThumb(String avatar, String avatarThumb, int userId, int userType) {

        // Only the two avatar columns change; the other columns of the matching row are kept.
        String[] whereArgs = new String[]{String.valueOf(userId), String.valueOf(userType)};
        ContentValues values = new ContentValues();
        values.put("avatar", avatar);
        values.put("avatarThumb", avatarThumb);
        dbManager.update("role", values, " userId = ? and userType = ?", whereArgs);
    }

    // 查询个人信息
    public Role queryById(int userId, int userType) {
        String sql = "select * from role where ( userId = ? and userType = ?)";
        String[] args = new String[]{String.valueOf(userId), String.valueOf(userType)};
        List<Role> list = dbManager.rawQuery(sql, args, resultMapper);
        Role role = null;
        // Returns null when no row matches. If several rows match, only the first returned is
        // used.
        if (list.size() > 0) {
            role = list.get(0);
        }
        return role;
    }

    // 查询所有角色
    public List<Role> queryAllRoles() {
        String sql = "select * from role";
        // The args are null because the statement has no placeholders.
        List<Role> list = dbManager.rawQuery(sql, null, resultMapper);
        return list;
    }

    //删除所有角色
    public void deleteAllRoles() {
        // No where clause or arguments are given, so nothing narrows the delete. insert relies on
        // this to empty the table.
        dbManager.delete("role", null, null);
    }

    // 更新角色roleCode
    public void updateRoleCode(String newRoleCode, int roletype, int userId) {
        String WhereClause = " userId = ? and userType = ?";
        // The parameters arrive as roleCode, type, userId, but whereArgs must follow the clause
        // order: userId first, then the type as userType. For example, updateRoleCode("T1", 2, 35)
        // matches userId = 35 and userType = 2.
        String[] whereArgs = new String[]{String.valueOf(userId), String.valueOf(roletype)};
        ContentValues values = new ContentValues();
        values.put("roleCode", newRoleCode);
        dbManager.update("role", values, WhereClause, whereArgs);
    }
}

/*
 * Holds one user role's profile data together with the SQL text that creates and drops the "role"
 * table, whose column names are the string constants declared here. The table is keyed on the pair
 * userId and userType, so storing a second row with the same pair conflicts with the first. The
 * class declares no userId or userType field of its own, although both are key columns. The nested
 * RoleCode class only collects string values for the roleCode field, and the getters and setters
 * copy values in and out unchanged.
 */
package cn.teltaren.xxt.db.bean;

/**
 * 用户角色信息
 * 
 */
public class Role extends BaseBean {

    public static final String TABLE_NAME = "role";
    public static final String USER_ID = "userId";
    public static final String USER_TYPE = "userType";
    public static final String ACCOUNT = "account";
    public static final String USER_NAME = "userName";
    public static final String AVATAR = "avatar";
    public static final String AVATAR_THUMB = "avatarThumb";
    public static final String SCHOOL_NAME = "schoolName";
    public static final String PHONE = "phone";
    public static final String SCHOOL_ID = "schoolId";
    public static final String CLASS_ID = "classId";
    public static final String CLASS_NAME = "className";
    public static final String AREA_ABB = "areaAbb";
    public static final String EXTEND_PAGE_URL = "extendPageURL";
    public static final String CTD_ENABLE = "ctdEnable";
    public static final String ROLECODE = "roleCode";//角色code

    /**
     * Columns are listed in the same order as the constants above, and the table ends with a
     * composite primary key of userId and userType. Because of "if not exists", running this on a
     * database where the table already exists leaves the table and its rows untouched.
     */
    public static final String CREATE_TABLE_SQL = "create table if not exists " + TABLE_NAME + "("

    + USER_ID + " integer,"

    + USER_TYPE + " integer,"

    + ACCOUNT + " varchar,"

    + USER_NAME + " varchar,"

    + AVATAR + " varchar,"

    + AVATAR_THUMB + " varchar,"

    + SCHOOL_NAME + " varchar,"

    + PHONE + " varchar,"

    + SCHOOL_ID + " integer,"

    + CLASS_ID + " integer,"

    + CLASS_NAME + " varchar,"

    + ROLECODE + " varchar,"

    + AREA_ABB + " integer,"

    + EXTEND_PAGE_URL + " varchar," + CTD_ENABLE + " integer," + "primary key(" + USER_ID + ","
            + USER_TYPE + ")" +

            ");";

    /**
     * Uses "if exists", so dropping succeeds even when the table was never created; running this
     * and then CREATE_TABLE_SQL rebuilds an empty table.
     */
    public static final String DROP_TABLE_SQL = "drop table if exists " + TABLE_NAME;

    /**
     * 角色code常量
     */
    public static final class RoleCode {

        /**
         * The private constructor means RoleCode is never instantiated; it serves only as a holder
         * for the static constants below.
         */
        private RoleCode() {
        }

        /**
         * Each constant's text is identical to its own name, so the value can be written to the
         * roleCode column and compared without any mapping.
         */
        public final static String JiaXiaoQuanV2 = "JiaXiaoQuanV2";
        public final static String QunLiaoCtdV2 = "QunLiaoCtdV2";
        public final static String TongXunLuV2 = "TongXunLuV2";
        public final static String YingYongV2 = "YingYongV2";
    }

    private String account;
    private String userName;
    private String avatar;
    private String avatarThumb;
    private String schoolName;
    private int schoolId;
    private int classId;
    private String className;
    private String areaAbb;
    private String extendPageURL;
    private int ctdEnable;
    private String phone;
    /**
     * 角色code
     */
    private String roleCode = null;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAvatarThumb() {
        return avatarThumb;
    }

    public void setAvatarThumb(String avatarThumb) {
        this.avatarThumb = avatarThumb;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    /**
     * The accessor pair is spelled getphone/setphone with a lower-case p, so callers must use
     * exactly this spelling.
     */
    public String getphone() {
        return phone;
    }

    public void setphone(String phone) {
        this.phone = phone;
    }

    public int getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(int schoolId) {
        this.schoolId = schoolId;
    }

    public String getAreaAbb() {
        return areaAbb;
    }

    public void setAreaAbb(String areaAbb) {
        this.areaAbb = areaAbb;
    }

    public String getExtendPageURL() {
        return extendPageURL;
    }

    public void setExtendPageURL(String extendPageURL) {
        this.extendPageURL = extendPageURL;
    }

    public int getCtdEnable() {
        return ctdEnable;
    }

    public void setCtdEnable(int ctdEnable) {
        this.ctdEnable = ctdEnable;
    }

    public int getClassId() {
        return classId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    @Override
    public String toString() {
        // The output covers the fields from account through ctdEnable but leaves out phone,
        // className and roleCode.
        return "Role [account=" + account + ", userName="
                + userName + ", avatar=" + avatar + ", avatarThumb="
                + avatarThumb + ", schoolName=" + schoolName
                + ", schoolId=" + schoolId + ", classId=" + classId
                + ", areaAbb=" + areaAbb + ", extendPageURL="
                + extendPageURL + ", ctdEnable=" + ctdEnable + "]";
    }

    /**
     * 获取角色code
     */
    public String getRoleCode() {
        return roleCode;
    }

    /**
     * 设置角色code
     */
    public void setRoleCode(String roleCode) {
        this.roleCode = roleCode;
    }
}

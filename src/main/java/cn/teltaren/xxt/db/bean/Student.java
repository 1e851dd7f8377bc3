/*
 * Represents a student row for the "student" table and can be passed between Android components as
 * a Parcelable. The SQL strings name the table columns, and the fields hold the matching values
 * with non-null defaults, except for id. writeToParcel and CREATOR must read and write the fields
 * in the same order, because a Parcel carries values by position and not by name.
 */
package cn.teltaren.xxt.db.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 学生信息
 * 
 */
public class Student extends BaseBean implements Parcelable {
    public static final String TABLE_NAME = "student";
    public static final String ID = "Id";
    public static final String AVATARTHUMB = "avatarThumb";
    public static final String NAME = "name";
    public static final String CLASS_ID = "class_id";
    public static final String CLASS_NAME = "class_name";

    /**
     * Static initializers run in textual order, so the static block fills this field before
     * CREATE_TABLE_SQL copies it. Reassigning this non-final field later does not change
     * CREATE_TABLE_SQL.
     */
    public static String CREATE_TABLE_SB = "";

    static {
        // Including class_id in the key lets one student id appear once per class for each user.
        CREATE_TABLE_SB = "create table if not exists  " + TABLE_NAME + "("

        + "userId integer," +

        "userType integer," +

        ID + " integer," + AVATARTHUMB + " varchar,"

        + NAME + " varchar," + CLASS_ID + " integer," +

        CLASS_NAME + " varchar,"

        + "primary key(" + "userId" + "," + "userType" + "," + CLASS_ID + "," + ID + ")"
                + ");";
    }

    public static final String CREATE_TABLE_SQL = new String(CREATE_TABLE_SB);

    public static final String DROP_TABLE_SQL = "drop table if exists " + TABLE_NAME;

    /**
     * Unlike the other fields, id has no default and is null until it is set.
     */
    private Integer id;
    private String avatarThumb = "";
    private String name = "";
    private Integer classId = -1;
    private String className = "";

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getAvatarThumb() {
        return avatarThumb;
    }

    public void setAvatarThumb(String avatarThumb) {
        this.avatarThumb = avatarThumb;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getClassId() {
        return classId;
    }

    public void setClassId(Integer classId) {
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
        return "Student [id=" + id + ", avatarThumb=" + avatarThumb
                + ", name=" + name + ", classId=" + classId + ", className="
                + className + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeInt unboxes id and classId, so both must be non-null here; id in particular has to
        // be set before parcelling. The write order is id, avatarThumb, name, classId and
        // className.
        dest.writeInt(this.id);
        dest.writeString(this.avatarThumb);
        dest.writeString(this.name);
        dest.writeInt(this.classId);
        dest.writeString(this.className);
    }

    public static final Parcelable.Creator<Student> CREATOR = new Parcelable.Creator<Student>() {
        @Override
        public Student createFromParcel(Parcel source) {
            // Reads values back in the same order writeToParcel wrote them; changing one side
            // without the other mixes up the fields.
            Student item = new Student();
            item.id = source.readInt();
            item.avatarThumb = source.readString();
            item.name = source.readString();
            item.classId = source.readInt();
            item.className = source.readString();
            return item;
        }

        @Override
        public Student[] newArray(int size) {
            return new Student[size];
        }
    };

}

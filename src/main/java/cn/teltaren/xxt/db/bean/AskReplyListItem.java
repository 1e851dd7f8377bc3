/*
 * Holds one question-and-answer entry and moves it two ways: the constants and CREATE_TABLE_SQL
 * describe its database table, and the Parcelable methods write the object into an Android Parcel
 * and rebuild it from one. writeToParcel and CREATOR.createFromParcel must handle the fields in
 * the same order, because a Parcel stores bare values without names. On reading, the images array
 * and the audio object are rebuilt with the Image and Audio class loaders.
 */
package cn.teltaren.xxt.db.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AskReplyListItem extends BaseBean implements Parcelable {


    public static final String ID = "id";//id
    public static final String CONTENT = "content";//问题内容
    public static final String IMAGES = "images";//相关图片
    public static final String QUESTIONER = "questioner";
    public static final String ANSWERER = "answerer";
    public static final String AVATAR_THUMB = "avatarThumb";//回答者头像
    public static final String AUDIO = "audio";//语音回答
    public static final String GRADE = "grade";//对应年级
    public static final String SUBJECT = "subject";//对应科目
    public static final String STATUS = "status";//回答状态
    public static final String DATE_TIME = "dateTime";//回答时间

    public static final String TABLE_NAME = "askreply";

    public static final String DROP_TABLE_SQL = " drop table if exists " + TABLE_NAME;

    /**
     * Cache for the CREATE statement; createTableSql fills it on the first call and returns the
     * same buffer afterwards. The buffer is public and mutable, but CREATE_TABLE_SQL below has
     * already copied its text, so later changes to the buffer do not reach that constant.
     */
    public static StringBuffer create_table_sql;

    /**
     * Builds the statement only while create_table_sql is null, so the appends run once per class
     * load. The result lists the userId and userType columns, then the item columns, then a
     * composite primary key of userId, userType and id.
     */
    private static StringBuffer createTableSql() {
        if (create_table_sql == null) {

            create_table_sql = new StringBuffer(" create table if not exists  ");
            create_table_sql.append(TABLE_NAME);
            create_table_sql.append("(");
            create_table_sql.append("userId").append(" integer,");
            create_table_sql.append("userType").append(" integer,");
            create_table_sql.append(ID).append(" integer,");
            create_table_sql.append(CONTENT).append(" varchar,");
            create_table_sql.append(AUDIO).append(" varchar,");
            create_table_sql.append(SUBJECT).append(" varchar,");
            create_table_sql.append(STATUS).append(" integer,");
            create_table_sql.append(IMAGES).append(" varchar,");
            create_table_sql.append(QUESTIONER).append(" varchar,");
            create_table_sql.append(ANSWERER).append(" varchar,");
            create_table_sql.append(AVATAR_THUMB).append(" varchar,");
            create_table_sql.append(DATE_TIME).append(" varchar,");
            create_table_sql.append("primary key(userId,userType," + ID + ")");
            create_table_sql.append(" );");
        }
        return create_table_sql;
    }

    /**
     * Evaluated once during static initialisation. create_table_sql is declared earlier and has no
     * initialiser, so it is still null at this point and the buffer is built by this call.
     */
    public static final String CREATE_TABLE_SQL = createTableSql().toString();

    private Integer id;
    private String content;
    /**
     * Starts as an empty list, so writeToParcel can size its array from images.size() on a new
     * object. After unparcelling, it is replaced by a fixed-size Arrays.asList view.
     */
    private List<Image> images = new ArrayList<Image>();
    private String questioner;
    private String answerer;
    private String avatarThumb;
    private Audio audio;
    private String grade;//对应年级
    private String subject;//对应科目
    private Integer status;//回答状态
    private String dateTime;//回答时间

    /**
     * @return the id
     */
    public Integer getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(Integer id) {
        this.id = id;
    }


    /**
     * @return the content
     */
    public String getContent() {
        return content;
    }

    /**
     * @param content the content to set
     */
    public void setContent(String content) {
        this.content = content;
    }


    /**
     * @return the images
     */
    public List<Image> getImages() {
        return images;
    }

    /**
     * @param images the images to set
     */
    public void setImages(List<Image> images) {
        this.images = images;
    }


    /**
     * @return the questioner
     */
    public String getQuestioner() {
        return questioner;
    }

    /**
     * @param questioner the questioner to set
     */
    public void setQuestioner(String questioner) {
        this.questioner = questioner;
    }


    /**
     * @return the answerer
     */
    public String getAnswerer() {
        return answerer;
    }

    /**
     * @param answerer the answerer to set
     */
    public void setAnswerer(String answerer) {
        this.answerer = answerer;
    }


    /**
     * @return the avatarThumb
     */
    public String getAvatarThumb() {
        return avatarThumb;
    }

    /**
     * @param avatarThumb the avatarThumb to set
     */
    public void setAvatarThumb(String avatarThumb) {
        this.avatarThumb = avatarThumb;
    }

    /**
     * @return the grade
     */
    public String getGrade() {
        return grade;
    }

    /**
     * @param grade the grade to set
     */
    public void setGrade(String grade) {
        this.grade = grade;
    }

    /**
     * @return the subject
     */
    public String getSubject() {
        return subject;
    }

    /**
     * @param subject the subject to set
     */
    public void setSubject(String subject) {
        this.subject = subject;
    }


    public Audio getAudio() {
        return audio;
    }

    public void setAudio(Audio audio) {
        this.audio = audio;
    }


    /**
     * @return the status
     */
    public Integer getStatus() {
        return status;
    }

    /**
     * @param status the status to set
     */
    public void setStatus(Integer status) {
        this.status = status;
    }

    /**
     * @return the dateTime
     */
    public String getDateTime() {
        return dateTime;
    }

    /**
     * @param dateTime the dateTime to set
     */
    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(content);
        Image[] pics = new Image[images.size()];
        dest.writeParcelableArray(images.toArray(pics), flags);
        dest.writeString(questioner);
        dest.writeString(answerer);
        dest.writeString(avatarThumb);
        dest.writeParcelable(audio, flags);
        dest.writeString(grade);
        dest.writeString(subject);
        dest.writeInt(status);
        dest.writeString(dateTime);
    }

    public static final Parcelable.Creator<AskReplyListItem> CREATOR = new Creator<AskReplyListItem>() {
        public AskReplyListItem[] newArray(int size) {
            return new AskReplyListItem[size];
        }

        // Reads back in exactly the order writeToParcel wrote: id, content, images, questioner,
        // answerer, avatarThumb, audio, grade, subject, status, dateTime. Changing either side
        // alone shifts every later value.
        public AskReplyListItem createFromParcel(Parcel source) {
            AskReplyListItem item = new AskReplyListItem();
            item.id = source.readInt();
            item.content = source.readString();
            // readParcelableArray returns a Parcelable[]. Copying it through toArray into a new
            // Image[] of the same length checks each element, and throws ArrayStoreException if
            // one is not an Image. The outer Arrays.asList wraps that array as a fixed-size list,
            // so add or remove on the restored images throws UnsupportedOperationException.
            Parcelable[] pars_images = source.readParcelableArray(Image.class
                    .getClassLoader());
            item.images = Arrays.asList(Arrays.asList(pars_images).toArray(
                    new Image[pars_images.length]));
            item.questioner = source.readString();
            item.answerer = source.readString();
            item.avatarThumb = source.readString();
            item.audio = source.readParcelable(Audio.class.getClassLoader());
            item.grade = source.readString();
            item.subject = source.readString();
            item.status = source.readInt();
            item.dateTime = source.readString();
            return item;
        }
    };

    @Override
    public String toString() {
        return "AskReplyListItem [id=" + id + ", content=" + content
                + ", images=" + images + ", questioner=" + questioner
                + ", answerer=" + answerer + ", avatarThumb=" + avatarThumb
                + ", audio=" + audio + ", grade=" + grade + ", subject="
                + subject + ", status=" + status + ", dateTime=" + dateTime
                + "]";
    }


}

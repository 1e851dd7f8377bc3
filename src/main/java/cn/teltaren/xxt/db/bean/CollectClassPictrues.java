/*
 * Holds one collected class photo with its album id and album name, photo id, image addresses and
 * creation time. It has the photo fields of ClassPictrues plus albumname, but no uploadtype and no
 * table constants or SQL.
 */
package cn.teltaren.xxt.db.bean;

public class CollectClassPictrues extends BaseBean {

    private long albumId;//相册ID
    private long photoId;//照片ID
    private String albumname;//相册名
    private String original; //照片地址
    private String thumb; //照片缩略图地址
    private String created; //创建时间

    public long getalbumId() {
        return albumId;
    }

    public void setalbumId(long albumId) {
        this.albumId = albumId;
    }

    public long getphotoId() {
        return photoId;
    }

    public void setphotoId(long photoId) {
        this.photoId = photoId;
    }

    public String getalbumname() {
        return albumname;
    }

    public void setalbumname(String albumname) {
        this.albumname = albumname;
    }

    public String getoriginal() {
        return original;
    }

    public void setoriginal(String original) {
        this.original = original;
    }

    public String getthumb() {
        return thumb;
    }

    public void setthumb(String thumb) {
        this.thumb = thumb;
    }

    public String getcreated() {
        return created;
    }

    public void setcreated(String created) {
        this.created = created;
    }


}

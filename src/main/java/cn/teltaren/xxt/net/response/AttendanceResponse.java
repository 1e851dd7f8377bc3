/*
 * Carries a list of AttendanceInfoItem objects; the list is null until set, and setItems stores
 * the given reference without copying it.
 */
package cn.teltaren.xxt.net.response;

import cn.teltaren.xxt.db.bean.AttendanceInfoItem;

import java.util.List;

public class AttendanceResponse extends BaseResponse {
    private List<AttendanceInfoItem> items;

    public List<AttendanceInfoItem> getItems() {
        return items;
    }

    public void setItems(List<AttendanceInfoItem> items) {
        this.items = items;
    }
}

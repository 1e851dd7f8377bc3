/*
 * Wraps a list of Grade items in a package-private field, so code in the same package can bypass
 * getItems and setItems.
 */
package cn.teltaren.xxt.net.response;

import cn.teltaren.xxt.db.bean.Grade;

import java.util.List;

/**
 * 获取年级
 */

public class GetGradeResponse extends BaseResponse {
    List<Grade> items;

    public List<Grade> getItems() {
        return items;
    }

    public void setItems(List<Grade> items) {
        this.items = items;
    }
}

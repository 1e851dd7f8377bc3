/*
 * Holds one MessageDetailListItem, which groups four typed lists, together with a dateTime string.
 * The nested class keeps each list in its own field named by a command code, with a matching
 * getter and setter, so a caller reads one kind of entry through the matching getCmd_ method.
 */
package cn.teltaren.xxt.net.response;

import cn.teltaren.xxt.db.bean.ChatMessage;
import cn.teltaren.xxt.db.bean.HomeWork;
import cn.teltaren.xxt.db.bean.Notice;
import cn.teltaren.xxt.db.bean.StudentCommentHistoryItem;

import java.util.List;

/**
 * 客户端消息设置信息（设置家长所需的消息设置）
 * 
 */
public class MessageParentSetResponse extends BaseResponse {

    /**
     * Package-private, like the nested lists, so same-package code can reach it without getItems;
     * despite its name it holds a single object, not a list.
     */
    MessageDetailListItem items;

    public MessageDetailListItem getItems() {
        return items;
    }

    public void setItems(MessageDetailListItem items) {
        this.items = items;
    }

    private String dateTime;

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    /**
     * 此类用来存放4种类型的数据
     */
    public static class MessageDetailListItem {
        //语音消息
        List<ChatMessage> cmd_10021;
        //通知公告
        List<Notice> cmd_10051;
        //我的作业
        List<HomeWork> cmd_10061;
        //孩子评语
        List<StudentCommentHistoryItem> cmd_10073;

        /**
         * Each of these getters returns null for any kind of entry that the nested object was
         * never given.
         */
        public List<ChatMessage> getCmd_10021() {
            return cmd_10021;
        }

        public void setCmd_10021(List<ChatMessage> cmd_10021) {
            this.cmd_10021 = cmd_10021;
        }

        public List<Notice> getCmd_10051() {
            return cmd_10051;
        }

        public void setCmd_10051(List<Notice> cmd_10051) {
            this.cmd_10051 = cmd_10051;
        }

        public List<HomeWork> getCmd_10061() {
            return cmd_10061;
        }

        public void setCmd_10061(List<HomeWork> cmd_10061) {
            this.cmd_10061 = cmd_10061;
        }

        public List<StudentCommentHistoryItem> getCmd_10073() {
            return cmd_10073;
        }

        public void setCmd_10073(List<StudentCommentHistoryItem> cmd_10073) {
            this.cmd_10073 = cmd_10073;
        }
    }

}

/*
 * Marks a mailbox chat message as Java-serializable so that lists of it can be saved and restored.
 */
package cn.teltaren.xxt.db.bean;

import java.io.Serializable;

/**
 * 信箱聊天消息；MailBoxDetailActivity 以 Java 序列化保存其列表，故须可序列化
 */
public class BoxmailMessage implements Serializable {
	private static final long serialVersionUID = 1L;
}

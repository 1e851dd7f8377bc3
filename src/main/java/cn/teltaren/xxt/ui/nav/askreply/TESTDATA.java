/*
 * Supplies the fixed status choices for the question list filter: all statuses (key 0), pending
 * answer (key 1) and answered (key 2). The static initializer fills the list once, in key order,
 * so each entry's index equals its key.
 */
package cn.teltaren.xxt.ui.nav.askreply;

import cn.teltaren.xxt.db.bean.AskReplyStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * @Title:TESTDATA
 * @Description: 提问状态数据（全部、未解答、已解答）
 */

public class TESTDATA {

    // 用来控制那个状态text显示文字
    public static List<AskReplyStatus> m_list_status = new ArrayList<AskReplyStatus>();
    static {
        AskReplyStatus status_0 = new AskReplyStatus();
        status_0.setKey(0);
        status_0.setValue("所有状态");
        AskReplyStatus status_1 = new AskReplyStatus();
        status_1.setKey(1);
        status_1.setValue("待解答");
        AskReplyStatus status_2 = new AskReplyStatus();
        status_2.setKey(2);
        status_2.setValue("已解答");
        m_list_status.add(status_0);
        m_list_status.add(status_1);
        m_list_status.add(status_2);
    }

}

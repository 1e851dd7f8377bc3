package cn.teltaren.xxt.net.response;

/**
 * 问答模块-提问
 * 
 */
public class AskReplyAskQuestionResponse extends BaseResponse {
}

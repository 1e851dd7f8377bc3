package cn.teltaren.xxt.net.response;

/**
 * 问答模块-回复接口返回bean
 * 
 */
public class AskReplyAnswerQuestionResponse extends BaseResponse {
}

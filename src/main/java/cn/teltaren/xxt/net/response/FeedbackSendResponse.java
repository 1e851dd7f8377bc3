package cn.teltaren.xxt.net.response;

/**
 * 反馈
 * 
 */
public class FeedbackSendResponse extends BaseResponse {

}

package cn.teltaren.xxt.net.response;

/**
 * 发布通知
 * 
 */
public class NoticeSendResponse extends BaseResponse {
}

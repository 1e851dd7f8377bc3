package cn.teltaren.xxt.net.response;

/**
 * 获取短信列表
 * 
 */
public class SMSListResponse extends BaseResponse {
}

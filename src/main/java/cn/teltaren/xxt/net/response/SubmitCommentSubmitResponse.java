package cn.teltaren.xxt.net.response;

/**
 * 提交评语
 * 
 */
public class SubmitCommentSubmitResponse extends BaseResponse {
}

package cn.teltaren.xxt.net.response;

/**
 * 家校圈评论
 * 
 */
public class HomeSchoolCircleCommentResponse extends BaseResponse {
}

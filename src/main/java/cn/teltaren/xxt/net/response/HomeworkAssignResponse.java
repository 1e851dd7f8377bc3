package cn.teltaren.xxt.net.response;

/**
 * 布置作业
 * 
 */
public class HomeworkAssignResponse extends BaseResponse {
}

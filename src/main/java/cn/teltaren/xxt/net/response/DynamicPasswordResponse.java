package cn.teltaren.xxt.net.response;

/*
 * 修改绑定关系的令牌获取
 * */
public class DynamicPasswordResponse extends BaseResponse {
}

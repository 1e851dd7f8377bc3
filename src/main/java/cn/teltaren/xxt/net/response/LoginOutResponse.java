package cn.teltaren.xxt.net.response;

/**
 * 注销用户/用户认证
 * 
 */
public class LoginOutResponse extends BaseResponse {
}

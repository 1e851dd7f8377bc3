package cn.teltaren.xxt.net.response;

/**
 * 外网_忘记密码
 * 
 */
public class ForgetPasswordResponse extends BaseResponse {
}

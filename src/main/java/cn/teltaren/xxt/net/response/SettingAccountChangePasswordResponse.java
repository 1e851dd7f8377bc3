package cn.teltaren.xxt.net.response;

/**
 * 修改绑定关系
 * 
 */
public class SettingAccountChangePasswordResponse extends BaseResponse {
}

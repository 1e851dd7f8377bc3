package cn.teltaren.xxt.net.response;

/**
 * 获取绑定关系
 * 
 */
public class SettingAccountResponse extends BaseResponse {
}

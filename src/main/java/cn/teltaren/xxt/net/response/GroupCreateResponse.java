/*
 * Holds one String gid, read and written through getgid and setgid.
 */
package cn.teltaren.xxt.net.response;

/**
 * 创建群列表
 * 
 * 
 */
public class GroupCreateResponse extends BaseResponse {
	private String gid;

	public String getgid() {
		return gid;
	}

	public void setgid(String gid) {
		this.gid = gid;
	}

}

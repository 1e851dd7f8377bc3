/*
 * Base for public message beans, adding a shared creation date string.
 */
package cn.teltaren.xxt.db.bean;

public class PublicMessageCommon extends BaseBean{
	protected String createDt;

	public String getcreateDt() {
		return createDt;
	}

	public void setcreateDt(String createDt) {
		this.createDt = createDt;
	}
}

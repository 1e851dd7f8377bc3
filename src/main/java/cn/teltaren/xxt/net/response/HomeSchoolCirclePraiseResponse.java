/*
 * Adds a single int count to the base result fields. The count reads 0 when absent.
 */
package cn.teltaren.xxt.net.response;

/**
 * 家校圈点赞
 * 
 */
public class HomeSchoolCirclePraiseResponse extends BaseResponse {
	// 点赞后的赞数
	private int count;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}

package cn.teltaren.xxt.net.response;

/**
 * 问答模块-判断用户是不是绑定了 年级ID
 * 
 */
public class AskReplyIsBindingGradeIdResponse extends BaseResponse {
	// 年级Id
	private Integer gradeId;


	/**
	 * @return the gradeId
	 */
	public Integer getGradeId() {
		// Returns null, not 0, when no grade id was set, so callers must check for null before
		// unboxing.
		return gradeId;
	}

	/**
	 * @param gradeId
	 *            the gradeId to set
	 */
	public void setGradeId(Integer gradeId) {
		this.gradeId = gradeId;
	}

}

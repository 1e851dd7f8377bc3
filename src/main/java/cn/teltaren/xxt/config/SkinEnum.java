/*
 * Lists the two skins, each with a fixed numeric id that is saved and read back.
 */
package cn.teltaren.xxt.config;

/**
 * 皮肤类型
 * The id is what AppContext stores under "skinId"; 0 there means no skin saved yet.
 */
public enum SkinEnum {

	/** 教师：蓝色 **/
	TEACHER_BLUE(1),

	/** 家长：紫色 **/
	PARENT_PURPLE(2);

	/**
	 * Ids start at 1, so a stored 0 never matches any constant.
	 */
	private int skinId;

	private SkinEnum(int skinId) {
		this.skinId = skinId;
	}

	public int getSkinId() {
		return skinId;
	}
}

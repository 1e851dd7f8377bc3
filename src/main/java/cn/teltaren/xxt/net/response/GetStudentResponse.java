/*
 * Response listing the students of one class. Once items is filled, setClassIdToItems writes the
 * requested class id into every Student, because the response itself carries no class id.
 */
package cn.teltaren.xxt.net.response;

import cn.teltaren.xxt.db.bean.Student;

import java.util.List;

/**
 * 班级学生列表
 * 
 */
public class GetStudentResponse extends BaseResponse {
	private List<Student> items;

	public List<Student> getItems() {
		return items;
	}

	public void setItems(List<Student> items) {
		this.items = items;
	}

	/**
	 * 给每个学生记上所请求的班级（本地按班级缓存）
	 */
	public void setClassIdToItems(int classId) {
		// A missing list is skipped rather than throwing, so the call is harmless on an empty or
		// failed response.
		if (items == null) {
			return;
		}
		for (Student item : items) {
			item.setClassId(classId);
		}
	}
}

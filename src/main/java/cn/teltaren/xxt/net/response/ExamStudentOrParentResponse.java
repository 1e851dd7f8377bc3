/*
 * Exam detail seen by a parent or student: exam name, score, average, class and grade rank, and
 * the teacher's id, name and avatar. Every value is text, so arithmetic or ordering needs parsing
 * first; as strings, "100" sorts before "95".
 */
package cn.teltaren.xxt.net.response;

/**
 * 家长/学生端考试详情
 * 
 */
public class ExamStudentOrParentResponse extends BaseResponse {
	private String name;
	private String score;
	private String average;
	private String classOrder;
	private String gradeOrder;
	private String teacherId;
	private String teacherName;
	private String teacherAvatar;

	/**
	 * Accessors use a lowercase letter after get or set, such as getname and setscore, and must be
	 * called as spelled.
	 */
	public String getname() {
		return name;
	}

	public void setname(String name) {
		this.name = name;
	}

	public String getscore() {
		return score;
	}

	public void setscore(String score) {
		this.score = score;
	}

	public String getaverage() {
		return average;
	}

	public void setaverage(String average) {
		this.average = average;
	}

	public String getclassOrder() {
		return classOrder;
	}

	public void setclassOrder(String classOrder) {
		this.classOrder = classOrder;
	}

	public String getgradeOrder() {
		return gradeOrder;
	}

	public void setgradeOrder(String gradeOrder) {
		this.gradeOrder = gradeOrder;
	}

	public String getteacherId() {
		return teacherId;
	}

	public void setteacherId(String teacherId) {
		this.teacherId = teacherId;
	}

	public String getteacherName() {
		return teacherName;
	}

	public void setteacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	public String getteacherAvatar() {
		return teacherAvatar;
	}

	public void setteacherAvatar(String teacherAvatar) {
		this.teacherAvatar = teacherAvatar;
	}
}

/*
 * Describes one exam entry: a numeric id and subject id, plus exam date, subject name, term, exam
 * name, class name, flag and exam type as strings, each with a get/set pair that keeps the field's
 * lower-case start.
 */
package cn.teltaren.xxt.db.bean;

public class ExamList extends BaseBean {

/**
 * Both ints default to 0 until set.
 */
private int id,subjectId;
private String examDate,subject,term;//学期
	private String examName,className;//班级名称
	private String flag,examType;//考试类型
	
	public int getid() {
		return id;
	}
	public void setid(int id) {
		this.id = id;
	}
	public int getsubjectId() {
		return subjectId;
	}
	/**
	 * The parameter is spelled subjectid but writes the subjectId field.
	 */
	public void setsubjectId(int subjectid) {
		this.subjectId = subjectid;
	}
	public String getexamDate() {
		return examDate;
	}
	public void setexamDate(String examDate) {
		this.examDate = examDate;
	}
	public String getsubject() {
		return subject;
	}
	public void setsubject(String subject) {
		this.subject = subject;
	}
	public String getexamName() {
		return examName;
	}
	public void setexamName(String examName) {
		this.examName = examName;
	}
	public String getflag() {
		return flag;
	}
	public void setflag(String flag) {
		this.flag = flag;
	}
		
	public String getterm() {
		return term;
	}
	public void setterm(String term) {
		this.term = term;
	}
	public String getexamType() {
		return examType;
	}
	public void setexamType(String examType) {
		this.examType = examType;
	}
	
	public String getclassName() {
		return className;
	}
	
	public void setclassName(String className) {
		this.className = className;
	}
	
}

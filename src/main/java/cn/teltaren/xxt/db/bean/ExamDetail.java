/*
 * Holds one student's row of an exam result: student number, name, score, average, class rank and
 * grade rank, with getters and setters named from each field's lower-case start.
 */
package cn.teltaren.xxt.db.bean;

public class ExamDetail extends BaseBean {

/**
 * Every value, scores and ranks included, is a string, so nothing is parsed or range-checked here.
 */
private String studentNumber,name,score,average,classOrder,gradeOrder;

	
	public String getstudentNumber() {
	return studentNumber;
}
public void setstudentNumber(String studentNumber) {
	this.studentNumber = studentNumber;
}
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
	

}

/*
 * Tracks which students of one class are selected in a list. selectedStudents holds the chosen
 * items, and isSelectAll is set when the selected count reaches the size of the list. The
 * selectedItem overloads toggle an item, while removeSelectedItem and cleanAllSelected only
 * deselect. When the student list is empty, the selection list can remain null, so the methods
 * that use it guard on students.size() first.
 */
package cn.teltaren.xxt.db.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级学生列表选择状态的维护
 * 
 */
public class StudentCommentSelecter {
    private ClassItem classItem;
    private List<Student> students;
    private List<Student> selectedStudents;
    private boolean isSelectAll;

    /**
     * students must be non-null because size() is called on it. The selection list is created only
     * for a non-empty class; otherwise it stays null until setStudents receives a non-empty list.
     */
    public StudentCommentSelecter(ClassItem classItem, List<Student> students) {
        this.classItem = classItem;
        this.students = students;

        if (students.size() != 0) {
            selectedStudents = new ArrayList<Student>();
        }

        isSelectAll = false;
    }

    public ClassItem getClassItem() {
        return classItem;
    }

    public void setClassItem(ClassItem classItem) {
        this.classItem = classItem;
    }

    public List<Student> getStudents() {
        return students;
    }

    public void setStudents(List<Student> students) {
        this.students = students;
        // Creates the selection list only on first need and keeps any existing selections, even
        // ones that are not in the new list.
        if (selectedStudents == null && students != null && students.size() != 0) {
            selectedStudents = new ArrayList<Student>();
        }
    }

    public List<Student> getSelectedStudents() {
        return selectedStudents;
    }

    public void setSelectedStudents(List<Student> selectedStudents) {
        this.selectedStudents = selectedStudents;
    }

    public int getSelectedCount() {
        return selectedStudents == null ? 0 : selectedStudents.size();
    }

    public boolean isSelectedAll() {
        return isSelectAll;
    }

    public boolean isSelected(Student student) {
        // Matching uses indexOf, which means equals() on Student decides whether an item counts as
        // selected.
        return selectedStudents == null ? false : (selectedStudents.indexOf(student) >= 0 ? true
                : false);
    }

    public void cleanAllSelected() {
        if (selectedStudents != null && selectedStudents.size() != 0) {
            selectedStudents.clear();
        }
        isSelectAll = false;
    }

    /**
     * When selectedStudents is null because the list was empty at construction, nothing is added
     * and isSelectAll stays false.
     */
    public void selectedAll() {
        cleanAllSelected();
        if (selectedStudents != null) {
            selectedStudents.addAll(students);
            isSelectAll = true;
        }
    }

    /**
     * Toggles the student at position. For example, with 3 students and 2 selected, choosing the
     * third gives a count of 3 == 3 and sets isSelectAll. Returns false only for an empty list,
     * and an out-of-range position throws from List.get.
     */
    public boolean selectedItem(int position) {
        if (students.size() == 0) {
            return false;
        } else {
            Student item = students.get(position);
            if (selectedStudents.indexOf(item) < 0) {
                selectedStudents.add(item);
                if (selectedStudents.size() == students.size()) {
                    isSelectAll = true;
                }
            } else {
                removeSelectedItem(position);
            }
        }
        return true;
    }

    public boolean selectedItem(Student item) {
        if (students.size() == 0) {
            return false;
        } else {

            // A student that is not in this class's list is rejected with false and the selection
            // stays unchanged.
            if (students.indexOf(item) >= 0) {
                if (selectedStudents.indexOf(item) < 0) {
                    selectedStudents.add(item);
                    if (selectedStudents.size() == students.size()) {
                        isSelectAll = true;
                    }
                } else {
                    removeSelectedItem(item);
                }
            } else {
                return false;
            }
        }
        return true;
    }

    public void removeSelectedItem(int position) {
        if (students.size() == 0) {
            return;
        }
        Student item = students.get(position);

        int index = selectedStudents.indexOf(item);
        if (index >= 0) {
            // The flag is cleared only if every student was selected before the removal. For
            // example, removing one of 3 selected out of 3 clears it.
            if (selectedStudents.size() == students.size()) {
                isSelectAll = false;
            }
            selectedStudents.remove(index);
        }
    }

    public void removeSelectedItem(Student item) {
        if (students.size() == 0) {
            return;
        }
        int index = selectedStudents.indexOf(item);
        if (index >= 0) {
            if (selectedStudents.size() == students.size()) {
                isSelectAll = false;
            }
            selectedStudents.remove(index);
        }
    }

    @Override
    public String toString() {
        return "StudentSelecter [classItem=" + classItem + ", students=" + students
                + ", selectedStudents=" + selectedStudents + ", isSelectAll=" + isSelectAll + "]";
    }

}

/*
 * Gson model of a courses response: one page of courses and a pagination object, which stays null
 * when the JSON has none.
 */
package com.veltaren.android.dao.model;

import java.util.List;

public class MyCoursesRequest {
    private List<Course> courses;
    private Pagination pagination;

    public List<Course> getCourses() {
        return courses;
    }

    public Pagination getPagination() {
        return pagination;
    }

    public static class Pagination {
        private int total;

        public int getTotal() {
            return total;
        }
    }
}

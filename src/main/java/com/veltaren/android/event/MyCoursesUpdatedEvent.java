/*
 * Immutable event read from the bus after a course-list update: success, whether paging is enabled
 * and the total course count.
 */
package com.veltaren.android.event;

public class MyCoursesUpdatedEvent {
    public final boolean success;
    public final boolean enablePaging;
    public final int totalCourseCount;

    public MyCoursesUpdatedEvent(boolean success, boolean enablePaging, int totalCourseCount) {
        this.success = success;
        this.enablePaging = enablePaging;
        this.totalCourseCount = totalCourseCount;
    }
}

/*
 * Marker event carrying no data, seen when the user's course list turns out empty.
 */
package com.veltaren.android.event;

public class MyCoursesZeroStateEvent {
}

/*
 * SQLite cache of course JSON for offline use. Gson writes each value into a json text column:
 * my_courses holds the whole list as one row under id 0, and course holds one row per course keyed
 * by its id. Writes use replace, so storing again overwrites the earlier row.
 */
package com.veltaren.android.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veltaren.android.dao.model.Course;

import java.util.ArrayList;
import java.util.List;

public class CourseModel extends SQLiteOpenHelper {

    private final Gson gson = new Gson();

    public CourseModel(Context context) {
        super(context, "courses.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE my_courses (id INTEGER PRIMARY KEY, json TEXT)");
        db.execSQL("CREATE TABLE course (id INTEGER PRIMARY KEY, json TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<Course> getMyCourses() {
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT json FROM my_courses", null)) {
            // Only the first row is read, the single list row; with no row yet an empty list comes
            // back rather than null.
            return cursor.moveToNext() ? gson.fromJson(cursor.getString(0),
                    new TypeToken<List<Course>>() { }.getType()) : new ArrayList<>();
        }
    }

    public void setMyCourses(List<Course> courses) {
        put("my_courses", 0L, courses);
    }

    public void setCourseWithCurriculum(Course course) {
        put("course", course.getId(), course);
    }

    private void put(String table, Long id, Object value) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("json", gson.toJson(value));
        // replace is INSERT OR REPLACE, so a row with the same primary key id is deleted and
        // written anew.
        getWritableDatabase().replace(table, null, values);
    }
}

/*
 * Gson model of a user, holding the id and email read from the API.
 */
package com.veltaren.android.dao.model;

public class User {
    private Long id;
    private String email;

    public Long getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }
}

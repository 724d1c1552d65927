/*
 * Gson model of a lecture; Serializable so it can travel in an Intent extra and in fragment
 * arguments.
 */
package com.veltaren.android.dao.model;

import java.io.Serializable;

public class Lecture implements Serializable {
    private Long id;
    private String title;
    private Asset asset;

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Asset getAsset() {
        return asset;
    }
}

/*
 * Serializable lecture asset read by Gson: its type picks the fragment that shows it, and articles
 * carry their HTML body.
 */
package com.veltaren.android.dao.model;

import java.io.Serializable;

public class Asset implements Serializable {
    private String assetType;
    private String articleBodyHTML;

    public String getAssetType() {
        return assetType;
    }

    public String getArticleBodyHTML() {
        return articleBodyHTML;
    }
}

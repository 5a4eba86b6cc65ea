/*
 * Holds a gathering's numeric id, fixed at construction and read through getId.
 */
package com.zenmebex.android.data.models;

public class Gathering {
    private long id;

    public Gathering(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}

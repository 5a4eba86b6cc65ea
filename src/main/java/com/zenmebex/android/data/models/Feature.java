/*
 * Holds a feature's display label, fixed at construction.
 */
package com.zenmebex.android.data.models;

public class Feature {
    private String label;

    public Feature(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}

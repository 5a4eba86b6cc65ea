package com.zenmebex.android.data.models;

/**
 * A section of the app, such as the events or the site maps.
 */
public class Feature {
    private String label;

    public Feature(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}

// Stand-in for Google Maps' com.google.android.gms.maps.model.Marker: a title, a snippet and a tag.
package com.google.android.gms.maps.model;

public final class Marker {

    private final String title;
    private final String snippet;
    private final Object tag;

    public Marker(String title, String snippet, Object tag) {
        this.title = title;
        this.snippet = snippet;
        this.tag = tag;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public Object getTag() {
        return tag;
    }
}

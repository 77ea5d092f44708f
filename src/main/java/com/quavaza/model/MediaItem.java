package com.quavaza.model;

/**
 * One app of the "more apps" list: its package, name, description and logo address.
 */
public class MediaItem {

    private final String packageName;
    private final String name;
    private final String description;
    private final String logo;

    public MediaItem(String packageName, String name, String description, String logo) {
        this.packageName = packageName;
        this.name = name;
        this.description = description;
        this.logo = logo;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return logo;
    }
}

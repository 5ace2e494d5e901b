package com.sydavex.popmovies.support;

/**
 * One row of a navigation drawer for DrawerAdapter: a drawable resource id (0 means no icon) and
 * the label text.
 */
public class DrawerItem {

    private int icon;
    private String label;

    public DrawerItem(int icon, String label) {
        this.icon = icon;
        this.label = label;
    }

    public int getIcon() {
        return icon;
    }

    public String getLabel() {
        return label;
    }
}

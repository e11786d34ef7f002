package com.studio.vault.data.models;

/**
 * Header of one group in the app list: its title, how many apps it holds and whether those apps
 * are shown (expanded) or hidden under the header.
 */
public class GroupAppInfo {
    private String name;
    private int size;
    private boolean showApps = true;

    public GroupAppInfo(String name, int size) {
        this.name = name;
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public boolean isShowApps() {
        return showApps;
    }

    public void setShowApps(boolean showApps) {
        this.showApps = showApps;
    }
}

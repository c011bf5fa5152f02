// Stand-in for the filtering SDK part "lite.sdk.model.FilterList": a filter list's id, name,
// description, whether it is on and when it was last downloaded (null: never).
package com.torlanex.lite.sdk.model;

import java.util.Date;

public class FilterList {
    private int filterId;
    private String name;
    private String description;
    private boolean enabled;
    private Date lastTimeDownloaded;

    public int getFilterId() {
        return filterId;
    }

    public void setFilterId(int filterId) {
        this.filterId = filterId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Date getLastTimeDownloaded() {
        return lastTimeDownloaded;
    }

    public void setLastTimeDownloaded(Date lastTimeDownloaded) {
        this.lastTimeDownloaded = lastTimeDownloaded;
    }
}

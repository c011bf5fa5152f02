/*
 * Plain data holder for three sections, groups, filters and tags, each mapping an integer id to a
 * map from a string key to a name and description pair; setters fill it, and getters return the
 * very maps that were set, not copies.
 */
package com.torlanex.lite.sdk.model;

import java.util.Map;

public class FiltersI18nJsonDto {
    private Map<Integer, Map<String, NameDesc>> groups;
    private Map<Integer, Map<String, NameDesc>> filters;
    private Map<Integer, Map<String, NameDesc>> tags;

    public void setGroups(Map<Integer, Map<String, NameDesc>> groups) {
        this.groups = groups;
    }

    public void setFilters(Map<Integer, Map<String, NameDesc>> filters) {
        this.filters = filters;
    }

    public void setTags(Map<Integer, Map<String, NameDesc>> tags) {
        this.tags = tags;
    }

    public Map<Integer, Map<String, NameDesc>> getGroups() {
        return groups;
    }

    public Map<Integer, Map<String, NameDesc>> getFilters() {
        return filters;
    }

    public Map<Integer, Map<String, NameDesc>> getTags() {
        return tags;
    }

    /**
     * Name and description text for one entry; either field stays null when it is never set.
     */
    public static class NameDesc {
        private String description;
        private String name;

        public void setDescription(String description) {
            this.description = description;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }
    }
}

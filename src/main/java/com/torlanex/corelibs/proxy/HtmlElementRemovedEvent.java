package com.torlanex.corelibs.proxy;

import com.torlanex.filter.NativeFilterRule;
import com.torlanex.filter.ResourceType;

import java.util.EnumSet;

public class HtmlElementRemovedEvent {
    //id of the session this event belongs to
    public long sessionId;

    //id of the request within the session
    public long requestId;

    //holds the filter rule applied for this event
    public NativeFilterRule filterRule;

    //holds the url that the event was applied to
    public String blockedUrl;

    //holds the html StartTag Name applied for this event
    public String htmlElementName;

    //holds the full html StartTag for this event
    public String htmlElement;

    //holds the resourceType set for this event
    public EnumSet<ResourceType> resourceType;

    /**
     * Leaves every field at its default. resourceType stays null, not an empty set.
     */
    public HtmlElementRemovedEvent() {
    }

    public HtmlElementRemovedEvent(long sessionId, long requestId, NativeFilterRule filterRule, String blockedUrl, String htmlElementName, String htmlElement, int resourceType) {
        this.sessionId = sessionId;
        this.requestId = requestId;
        this.filterRule = filterRule;
        this.blockedUrl = blockedUrl;
        this.htmlElementName = htmlElementName;
        this.htmlElement = htmlElement;
        // The int is a bitmask that ResourceType.toEnumSet turns into a set.
        this.resourceType = ResourceType.toEnumSet(resourceType);
    }
}

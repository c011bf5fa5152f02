package com.torlanex.filter;

import java.io.Closeable;

/**
 * Every method except close throws IllegalStateException once the filter has been closed.
 * Implementations hold native resources, so close must be called to release them. Adding or
 * removing is done by exact rule text.
 */
@SuppressWarnings("unused")
public interface NativeNetworkFilter extends Closeable {

    /**
     * Adds a rule to the network filter
     *
     * @param ruleText Rule text to add
     * @return TRUE if rule was added
     * @throws IllegalStateException network filter is already closed
     * @throws IllegalArgumentException ruleText is null
     */
    boolean addRule(String ruleText);
    /**
     * Adds a rule to the network filter
     *
     * @param ruleText Rule text to add
     * @return TRUE if rule was added
     * @throws IllegalStateException network filter is already closed
     * @throws IllegalArgumentException ruleText is null
     */
    boolean addRule(String ruleText, int listId);

    /**
     * Removes a rule from the network filter
     *
     * @param ruleText Rule text to remove
     * @throws IllegalStateException network filter is already closed
     * @throws IllegalArgumentException ruleText is null
     */
    void removeRule(String ruleText);

    /**
     * Checks if we should block request
     *
     * @param ipAddress  ip address
     * @param referrer  referrer
     * @return matched rule
     * @throws IllegalStateException network filter is already closed
     * @throws IllegalArgumentException ipAddress is null
     */
    NativeFilterRule match(String ipAddress, String referrer);

    /**
     * Removes all rules from the network filter
     *
     * @throws IllegalStateException network filter is already closed
     */
    void clear();
}

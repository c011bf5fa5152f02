package com.torlanex.corelibs.proxy;

import com.torlanex.filter.NativeFilterRule;

/**
 * Static native helpers that classify rules from their raw text.
 */
public class RuleTypes {
    public static native NativeFilterRule.RuleType getRuleType(String ruleText);

    /**
     * Checks whether the given rule is a connection-level rule
     * @param ruleText Rule's textual representation to check
     */
    public static native boolean isConnectionRule(String ruleText);
}

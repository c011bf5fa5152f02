/*
 * Holds one parsed filter rule as a serializable set of public fields: the rule text, its list id,
 * a category enum and many boolean flags. The three predicates derive a coarse role from those
 * flags, and each returns false for a whitelist rule. The blocking check is defined by exclusion:
 * a rule counts as blocking when it is neither content-modifying nor content-overriding and has
 * none of the cookie, remove-header, permissions, CSP or referrer-policy flags set.
 */
package com.torlanex.filter;

import java.io.Serializable;

@SuppressWarnings("CanBeFinal")
public class NativeFilterRule implements Serializable {
    private static final long serialVersionUID = -1812240047845094169L;

    public String ruleText;
    public int filterListId;

    public boolean isWhitelist;
    public boolean isCookie;
    public boolean isElemhide;
    public boolean isGenericHide;
    public boolean isSpecificHide;
    public boolean isJsInject;
    public boolean isContent;

    public boolean isRemoveParam;
    public boolean isExtension;
    public boolean isPopup;
    public boolean isCsp;
    public boolean isRedirect;
    public boolean isRemoveHeader;
    public boolean isStealth;
    public boolean isReplace;
    public boolean isHls;
    public boolean isUrlBlock;
    public boolean isConnectionRule;
    public boolean isGenericBlock;
    public boolean isPermissions;
    public boolean isJsonprune;
    public boolean isReferrerPolicy;

    public enum RuleType {
        INVALID_RULE,
        BASIC_BLOCKING,
        BASIC_EXCEPTIONS,
        ELEMENT_HIDING,
        CSS_INJECTION,
        SCRIPT,
        CONTENT,
    }

    @SuppressWarnings("unused")
    public RuleType type;

    @Override
    public String toString() {
        // Returns the raw rule text, so this is null if ruleText was never set.
        return ruleText;
    }

    /**
     * @return TRUE if rule is content modifying rule (replace/hls/jsonprune)
     */
    public boolean isContentModifyingRule() {
        return isWhitelist ? false : (isReplace || isHls || isJsonprune);
    }

    /**
     * @return TRUE if rule is content overriding rule (redirect/popup)
     */
    public boolean isContentOverridingRule() {
        return isWhitelist ? false : (isRedirect || isPopup);
    }

    /**
     * @return TRUE if rule is blocking rule (content/basic/...)
     */
    public boolean isBlockingRule() {
        // For example, a rule with only isCsp set yields false here, while one with only
        // isUrlBlock set yields true because none of the excluded flags apply.
        return isWhitelist ? false : !isContentModifyingRule() && !isContentOverridingRule() && !isCookie && !isRemoveHeader && !isPermissions && !isCsp && !isReferrerPolicy;
    }
}

package com.torlanex.corelibs.proxy;

import com.torlanex.filter.NativeFilterRule;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Serializing an instance also needs appliedRules and both HttpHeader values to be serializable.
 */
public class CookieModifiedEvent implements Serializable {

    /**
     * Changing this makes instances serialized earlier unreadable.
     */
    private static final long serialVersionUID = 1L;

    public enum CookieModifySource {
        RULE(0), STEALTHMODE(1);

        private final int code;

        CookieModifySource(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        private static final Map<Integer, CookieModifySource> map = new HashMap<Integer, CookieModifySource>();

        static {
            for (CookieModifySource cookieModifySource : CookieModifySource.values()) {
                map.put(cookieModifySource.code, cookieModifySource);
            }
        }

        public static CookieModifySource getByCode(int code) {
            CookieModifySource result = map.get(code);
            if (result != null) {
                return result;
            }
            throw new IllegalArgumentException("Invalid cookie modify source code " + code);
        }
    }

    /**
     * Leaves every field at its default, with zero ids and null references, for callers that fill
     * the public fields themselves.
     */
    public CookieModifiedEvent() {
    }

    CookieModifiedEvent(long sessionId, long requestId, int cookieModifySource, NativeFilterRule[] appliedRules,
                        HttpHeader originalCookies, HttpHeader modifiedCookies) {
        this.sessionId = sessionId;
        this.requestId = requestId;
        // An unknown source code throws IllegalArgumentException, so construction fails and no
        // event with a null source is built.
        this.source = CookieModifySource.getByCode(cookieModifySource);
        // The array is stored as given, so later changes to it are visible through this event.
        this.appliedRules = appliedRules;
        this.original = originalCookies;
        this.modified = modifiedCookies;
    }

    /**
     * Session id, which helps to determine the proxy session, associated with this event
     */
    public long sessionId;
    /**
     * Id of HTTP request and response, for which the cookies are modified
     */
    public long requestId;
    /**
     * Source of cookie modification (e.g. rule or Stealthmode)
     */
    public CookieModifySource source;
    /**
     * Applied rules
     */
    public NativeFilterRule[] appliedRules;
    /**
     * Original cookie header
     */
    public HttpHeader original;
    /**
     * Modified cookie header
     */
    public HttpHeader modified;
}

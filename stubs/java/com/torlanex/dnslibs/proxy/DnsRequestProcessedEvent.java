// Stand-in for the native filtering SDK part "DnsRequestProcessedEvent": one query the DNS proxy
// answered, with the rules that matched it.
package com.torlanex.dnslibs.proxy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DnsRequestProcessedEvent {
    /** The queried name with its trailing dot, e.g. "example.com.". */
    String domain;
    /** The query type, e.g. "A". */
    String type;
    long elapsed;
    /** The response code sent back, e.g. "NXDOMAIN". */
    String answer;
    /** The id of the upstream that answered; null when none did. */
    Integer upstreamId;
    List<String> rules = new ArrayList<>();
    int[] filterListIds = new int[0];
    /** True when the matched rule is an allow rule. */
    boolean whitelist;
    String error;

    public String getDomain() {
        return domain;
    }

    public String getType() {
        return type;
    }

    public String getAnswer() {
        return answer;
    }

    public Integer getUpstreamId() {
        return upstreamId;
    }

    public List<String> getRules() {
        return rules;
    }

    public int[] getFilterListIds() {
        return filterListIds;
    }

    public boolean isWhitelist() {
        return whitelist;
    }

    @Override
    public String toString() {
        return "DnsRequestProcessedEvent{domain=" + domain + ", type=" + type + ", answer=" + answer
                + ", upstreamId=" + upstreamId + ", rules=" + rules + ", filterListIds=" + Arrays.toString(filterListIds)
                + ", whitelist=" + whitelist + ", elapsed=" + elapsed + (error == null ? "" : ", error=" + error) + "}";
    }
}

/*
 * Holds what is known about one processed request: identity, statuses and reasons, filtering
 * outcome, timing, traffic counts, applied rules and headers. All fields are public and can be set
 * one by one after the no-argument constructor. The long constructor instead takes raw integer
 * codes and converts each one, either to a single enum value through getByCode or exactStatus or
 * to an EnumSet through the type's toEnumSet. It also builds remoteAddress from raw address bytes
 * and a port.
 */
package com.torlanex.corelibs.proxy;

import com.torlanex.corelibs.network.Protocol;
import com.torlanex.filter.NativeFilterRule;
import com.torlanex.filter.ResourceType;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.EnumSet;

/**
 * This class describes the data we send to the UI when request is processed,
 * in particular this class contains request/response statuses and meta information about request + filtering rules.
 */
public class RequestProcessedEvent {

    /**
     * Groups the matched filter rules by kind. url and referrer hold a single rule and every other
     * kind holds an array. The constructor stores the object it is given without copying or
     * checking it.
     */
    public static class AppliedRules {
        public NativeFilterRule url;
        public NativeFilterRule[] csp;
        public NativeFilterRule[] extension;
        public NativeFilterRule[] cookie;
        public NativeFilterRule[] stealth;
        public NativeFilterRule referrer;
        public NativeFilterRule[] replace;
        public NativeFilterRule[] hls;
        public NativeFilterRule[] jsonprune;
        public NativeFilterRule[] removeparam;
        public NativeFilterRule[] removeheader;
        public NativeFilterRule[] badfilter;
        public NativeFilterRule[] permissions;
        public NativeFilterRule[] referrerpolicy;
    }

    public long sessionId;
    public long requestId;

    public String appName;
    public long processId;
    /**
     * This is null when the constructor could not build an address from the given bytes.
     */
    public InetSocketAddress remoteAddress;

    public Protocol protocol;
    /**
     * mainRequestStatus is one exact status, while requestStatus is a set that can hold several
     * statuses at once.
     */
    public RequestStatus mainRequestStatus;
    public EnumSet<RequestStatus> requestStatus;
    public EnumSet<ModifiedContentReason> modifiedContentReason;
    public EnumSet<ModifiedMetaReason> modifiedMetaReason;

    public FilterAction filterAction;
    public boolean thirdParty;
    public EnumSet<ResourceType> resourceType;

    public String requestUrl;
    public String host;
    public String referrerUrl;

    public boolean safebrowsingHit;

    public String httpMethod;
    public int responseStatusCode;
    public String responseStatusDescription;

    public long startTime;
    public long elapsed;
    public long bytesSent;
    public long bytesReceived;

    public AppliedRules appliedRules;
    public HttpHeaders requestHeaders;
    public HttpHeaders responseHeaders;

    public EnumSet<AppliedStealthmodeOptions> appliedStealthmodeOptions;
    public EnumSet<ExecutedParentalControlActions> executedParentalControlActions;

    public String language;

    /**
     * Leaves every reference field null and every number zero, so readers of a bare instance must
     * handle nulls.
     */
    public RequestProcessedEvent() {}

    public RequestProcessedEvent(
            long sessionId,
            long requestId,
            String appName,
            long processId,
            byte[] addressBytes,
            int port,
            int protocol,
            int mainRequestStatus,
            int requestStatus,
            int modifiedContentReason,
            int modifiedMetaReason,
            int filterAction,
            boolean thirdParty,
            int resourceType,
            String requestUrl,
            String host,
            String referrerUrl,
            boolean safebrowsingHit,
            String httpMethod,
            int responseStatusCode,
            String responseStatusDescription,
            long startTime,
            long elapsed,
            long bytesSent,
            long bytesReceived,
            AppliedRules appliedRules,
            HttpHeaders requestHeaders,
            HttpHeaders responseHeaders,
            int appliedStealthmodeOptions,
            int executedParentalControlActions,
            String language
    ) {
        this.sessionId = sessionId;
        this.requestId = requestId;
        this.appName = appName;
        this.processId = processId;
        // These conversions run outside the try block below, so any exception they throw reaches
        // the caller and no event is built.
        this.protocol = Protocol.getByCode(protocol);
        this.mainRequestStatus = RequestStatus.exactStatus(mainRequestStatus);
        this.requestStatus = RequestStatus.toEnumSet(requestStatus);
        this.modifiedContentReason = ModifiedContentReason.toEnumSet(modifiedContentReason);
        this.modifiedMetaReason = ModifiedMetaReason.toEnumSet(modifiedMetaReason);
        this.filterAction = FilterAction.getByCode(filterAction);
        this.thirdParty = thirdParty;
        this.resourceType = ResourceType.toEnumSet(resourceType);
        this.requestUrl = requestUrl;
        this.host = host;
        this.referrerUrl = referrerUrl;
        this.safebrowsingHit = safebrowsingHit;
        this.httpMethod = httpMethod;
        this.responseStatusCode = responseStatusCode;
        this.responseStatusDescription = responseStatusDescription;
        this.startTime = startTime;
        this.elapsed = elapsed;
        this.bytesSent = bytesSent;
        this.bytesReceived = bytesReceived;
        this.appliedRules = appliedRules;
        this.requestHeaders = requestHeaders;
        this.responseHeaders = responseHeaders;
        this.appliedStealthmodeOptions = AppliedStealthmodeOptions.toEnumSet(appliedStealthmodeOptions);
        this.executedParentalControlActions = ExecutedParentalControlActions.toEnumSet(executedParentalControlActions);
        this.language = language;
        // The address is built last, so that a failure here cannot skip any other field
        // assignment.
        try {
            this.remoteAddress = new InetSocketAddress(
                InetAddress.getByAddress(addressBytes),
                port
            );
        } catch (UnknownHostException e) {
            // InetAddress.getByAddress accepts only 4 bytes (IPv4) or 16 bytes (IPv6). Any other
            // length, such as 5, throws UnknownHostException, and the event is kept with no remote
            // address rather than failing.
            this.remoteAddress = null;
        }
    }
}

/*
 * Wraps a native network filter handle kept in nativePtr, which the constructor creates and close
 * releases. Every public method is synchronized. Each one except close first calls checkOpen,
 * which rejects a zero handle, then validates its string argument before passing the handle to the
 * matching native method. close zeroes the field before freeing the handle, so any later call
 * fails with IllegalStateException.
 */
package com.torlanex.filter;

@SuppressWarnings({ "unused", "RedundantSuppression" })
public class NativeNetworkFilterImpl implements NativeNetworkFilter {

    private long nativePtr;

    public NativeNetworkFilterImpl() {
        nativePtr = createNativeNetworkFilter();
    }

    public synchronized boolean addRule(String ruleText) {
        checkOpen();
        if(ruleText == null) throw new IllegalArgumentException("ruleText");

        // Rules added without a list id are recorded under list 0.
        return addRule(nativePtr, ruleText, 0);
    }

    public synchronized boolean addRule(String ruleText, int listId) {
        checkOpen();
        if(ruleText == null) throw new IllegalArgumentException("ruleText");

        return addRule(nativePtr, ruleText, listId);
    }
    private native boolean addRule(long netFilter, String s, int listId);

    public synchronized void removeRule(String rule) {
        checkOpen();
        if(rule == null) throw new IllegalArgumentException("ruleText");

        removeRule(nativePtr, rule);
    }
    private native void removeRule(long netFilter, String s);

    public synchronized NativeFilterRule match(String ipAddress, String referrer) {
        checkOpen();
        if(ipAddress == null) throw new IllegalArgumentException("ipAddress");

        return match(nativePtr, ipAddress, referrer);
    }
    private native NativeFilterRule match(long netFilter, String ipAddress, String referrer);

    public synchronized void clear() {
        checkOpen();

        clearRules(nativePtr);
    }
    private native void clearRules(long netFilter);

    public synchronized void close() {
        // close does not call checkOpen, so a second close passes 0 to free.
        long ptr = nativePtr;
        nativePtr = 0;
        free(ptr);
    }
    private static native void free(long netFilter);

    private void checkOpen() {
        if (nativePtr == 0) {
            throw new IllegalStateException("Network filter is already closed");
        }
    }

    private native long createNativeNetworkFilter();
}

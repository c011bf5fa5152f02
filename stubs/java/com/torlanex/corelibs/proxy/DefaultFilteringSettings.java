// Stand-in for the native filtering SDK part "DefaultFilteringSettings": ProxyUtils keeps one
// instance from the native side; no caller reads a value from it.
package com.torlanex.corelibs.proxy;

public class DefaultFilteringSettings {
}

/*
 * Empty final class with no members, fields or behaviour.
 */
package com.av.adblocker;

public final class App_ComponentTreeDeps {
}

/*
 * Declares the one method through which a component injects an App instance.
 */
package com.av.adblocker;

public interface App_GeneratedInjector {
  void injectApp(App app);
}

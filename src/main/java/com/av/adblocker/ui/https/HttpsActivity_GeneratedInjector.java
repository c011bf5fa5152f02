/*
 * Declares the entry point that injects HttpsActivity's dependencies from its Hilt component.
 */
package com.av.adblocker.ui.https;

public interface HttpsActivity_GeneratedInjector {
  void injectHttpsActivity(HttpsActivity httpsActivity);
}

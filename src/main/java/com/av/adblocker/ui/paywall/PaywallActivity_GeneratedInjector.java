/*
 * Declares the entry point that injects PaywallActivity's dependencies from its Hilt component.
 */
package com.av.adblocker.ui.paywall;

public interface PaywallActivity_GeneratedInjector {
  void injectPaywallActivity(PaywallActivity paywallActivity);
}

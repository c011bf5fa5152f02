/*
 * Declares the entry point that injects WelcomeActivity's dependencies from its Hilt component.
 */
package com.av.adblocker.ui.welcome;

public interface WelcomeActivity_GeneratedInjector {
  void injectWelcomeActivity(WelcomeActivity welcomeActivity);
}

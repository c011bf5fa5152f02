/*
 * Declares the entry point that injects LoginActivity's dependencies from its Hilt component.
 */
package com.av.adblocker.ui.login;

public interface LoginActivity_GeneratedInjector {
  void injectLoginActivity(LoginActivity loginActivity);
}

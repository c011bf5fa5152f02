/*
 * Declares the method a component implements to inject a SplashActivity.
 */
package com.av.adblocker;

public interface SplashActivity_GeneratedInjector {
  void injectSplashActivity(SplashActivity splashActivity);
}

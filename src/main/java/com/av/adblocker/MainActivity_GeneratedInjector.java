/*
 * Declares the method a component implements to inject a MainActivity.
 */
package com.av.adblocker;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}

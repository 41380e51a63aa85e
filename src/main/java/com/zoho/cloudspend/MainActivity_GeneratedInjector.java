/*
 * Declares the single method that injects dependencies into a MainActivity.
 */
package com.zoho.cloudspend;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}

/*
 * Declares the single method that injects dependencies into a CloudSpendApplication.
 */
package com.zoho.cloudspend;

public interface CloudSpendApplication_GeneratedInjector {
  void injectCloudSpendApplication(CloudSpendApplication cloudSpendApplication);
}

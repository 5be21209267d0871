/*
 * Single-method contract, implemented by SingletonC, for injecting dependencies into a
 * CollegesApplication.
 */
package com.draretec.colleges;

public interface CollegesApplication_GeneratedInjector {
  void injectCollegesApplication(CollegesApplication application);
}

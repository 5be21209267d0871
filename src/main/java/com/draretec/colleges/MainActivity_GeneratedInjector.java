/*
 * Single-method contract, implemented by ActivityC, for injecting dependencies into a
 * MainActivity.
 */
package com.draretec.colleges;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}

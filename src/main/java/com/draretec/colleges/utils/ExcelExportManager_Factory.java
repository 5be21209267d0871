/*
 * Supplies ExcelExportManager through a single shared factory. Each get call constructs a new
 * manager with no arguments, since the constructor takes no dependencies.
 */
package com.draretec.colleges.utils;

import dagger.internal.Factory;

public final class ExcelExportManager_Factory implements Factory<ExcelExportManager> {
  @Override
  public ExcelExportManager get() {
    return newInstance();
  }

  public static ExcelExportManager_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ExcelExportManager newInstance() {
    return new ExcelExportManager();
  }

  /**
   * The holder is initialised on first use by create(), giving one factory instance.
   */
  private static final class InstanceHolder {
    private static final ExcelExportManager_Factory INSTANCE = new ExcelExportManager_Factory();
  }
}

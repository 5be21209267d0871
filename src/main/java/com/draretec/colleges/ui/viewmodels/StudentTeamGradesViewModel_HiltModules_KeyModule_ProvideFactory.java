/*
 * Wraps KeyModule.provide as a Factory of String, so the graph can obtain the
 * StudentTeamGradesViewModel key string. It adds a null check on each request.
 */
package com.draretec.colleges.ui.viewmodels;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class StudentTeamGradesViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static StudentTeamGradesViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * checkNotNullFromProvides throws on a null result; provide here always returns a fixed literal.
   */
  public static String provide() {
    return Preconditions.checkNotNullFromProvides(StudentTeamGradesViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * Nested holder delays creating the single shared factory until create() is first called, and
   * class initialisation makes that happen once.
   */
  private static final class InstanceHolder {
    private static final StudentTeamGradesViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new StudentTeamGradesViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

package com.jh.hybid;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "water.sort.color.puzzle.games";
  public static final String BUILD_TYPE = "release";
}

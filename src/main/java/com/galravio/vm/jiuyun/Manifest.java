/*
 * Declares the app's custom JPush message permission name as a constant.
 */
package com.galravio.vm.jiuyun;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.galravio.vm.jiuyun.permission.JPUSH_MESSAGE";
  }
}

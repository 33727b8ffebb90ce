/*
 * Declares a nested permission class that exposes one permission name as a string constant.
 */
package com.telvorix.qrcode;

public final class Manifest {
  public Manifest() {
  }

  public static final class permission {
    public static final String C2D_MESSAGE = "com.telvorix.qrcode.permission.C2D_MESSAGE";

    public permission() {
    }
  }
}

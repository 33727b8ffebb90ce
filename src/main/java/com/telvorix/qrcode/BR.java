/*
 * Holds a single static int constant, _all, with the value zero.
 */
package com.telvorix.qrcode;

public class BR {
  public static final int _all = 0;
}

/*
 * Holds no state; its package-private constructor ignores the byte argument.
 */
package com.dorterix.apps;

public final class NoArgToken1 {
  private NoArgToken1() { }

  NoArgToken1(final byte marker) {
    this();
  }
}

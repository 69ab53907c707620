/*
 * Holds no state; its package-private constructor ignores the byte argument.
 */
package com.dorterix.apps;

public final class NoArgToken2 {
  private NoArgToken2() { }

  NoArgToken2(final byte marker) {
    this();
  }
}

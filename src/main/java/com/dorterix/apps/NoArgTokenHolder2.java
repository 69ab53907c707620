/*
 * Holds one shared NoArgToken2, created when this class is initialized.
 */
package com.dorterix.apps;

final class NoArgTokenHolder2 {
  public static final NoArgToken2 token = new NoArgToken2((byte) 0);
}

/*
 * Holds one shared NoArgToken1, created when this class is initialized.
 */
package com.dorterix.apps;

final class NoArgTokenHolder1 {
  public static final NoArgToken1 token = new NoArgToken1((byte) 0);
}

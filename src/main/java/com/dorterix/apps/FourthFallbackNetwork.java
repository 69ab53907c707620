package com.dorterix.apps;

/** Stand-in for the template's fourth fallback ad network: shows no ad. */
class FourthFallbackNetwork extends AdNetwork {
}

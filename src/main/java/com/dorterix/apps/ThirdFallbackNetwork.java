package com.dorterix.apps;

/** Stand-in for the template's third fallback ad network: shows no ad. */
class ThirdFallbackNetwork extends AdNetwork {
}

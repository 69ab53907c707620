package com.dorterix.apps;

/** Stand-in for the template's fifth fallback ad network: shows no ad. */
class FifthFallbackNetwork extends AdNetwork {
}

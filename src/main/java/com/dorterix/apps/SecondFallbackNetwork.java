package com.dorterix.apps;

/** Stand-in for the template's second fallback ad network: shows no ad. */
class SecondFallbackNetwork extends AdNetwork {
}

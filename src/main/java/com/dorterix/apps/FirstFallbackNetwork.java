package com.dorterix.apps;

/** Stand-in for the template's first fallback ad network: shows no ad. */
class FirstFallbackNetwork extends AdNetwork {
}

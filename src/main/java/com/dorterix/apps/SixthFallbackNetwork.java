package com.dorterix.apps;

/** Stand-in for the template's sixth fallback ad network: shows no ad. */
class SixthFallbackNetwork extends AdNetwork {
}

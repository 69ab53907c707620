package com.dorterix.apps;

/** Stand-in for the template's eighth fallback ad network: shows no ad. */
class EighthFallbackNetwork extends AdNetwork {
}

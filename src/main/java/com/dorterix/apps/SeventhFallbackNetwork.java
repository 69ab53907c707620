package com.dorterix.apps;

/** Stand-in for the template's seventh fallback ad network: shows no ad. */
class SeventhFallbackNetwork extends AdNetwork {
}

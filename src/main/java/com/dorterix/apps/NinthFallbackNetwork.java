package com.dorterix.apps;

/** Stand-in for the template's ninth fallback ad network: shows no ad. */
class NinthFallbackNetwork extends AdNetwork {
}

package com.dorterix.apps;

/** Stand-in for the template's banner layout parameters, which no stand-in network reads. */
final class AdViewParams {
}

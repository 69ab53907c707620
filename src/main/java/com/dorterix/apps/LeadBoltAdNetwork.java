package com.dorterix.apps;

/** Stand-in for the LeadBolt ad network: shows no ad. */
class LeadBoltAdNetwork extends AdNetwork {
}

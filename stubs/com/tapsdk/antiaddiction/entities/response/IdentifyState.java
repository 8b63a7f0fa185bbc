// Stand-in for the core anti-addiction kit (outside library): 0 verified, 1 under review, 2 not verified.
package com.tapsdk.antiaddiction.entities.response;

public class IdentifyState {
    public int identifyState;
}

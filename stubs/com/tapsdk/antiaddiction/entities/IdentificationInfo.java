// Stand-in for the core anti-addiction kit (outside library): a player's typed identity.
package com.tapsdk.antiaddiction.entities;

public class IdentificationInfo {
    public String name;
    public String idCard;
}

// Stand-in for the core anti-addiction kit (outside library): whether a payment is allowed, and why not.
package com.tapsdk.antiaddiction.entities.response;

public class CheckPayResult {
    public boolean status;
    public String title;
    public String description;
}

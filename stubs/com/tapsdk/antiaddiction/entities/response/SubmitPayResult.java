// Stand-in for the core anti-addiction kit (outside library): a recorded payment.
package com.tapsdk.antiaddiction.entities.response;

public class SubmitPayResult {
}

// Stand-in for Play Billing's BillingResult: the response code.
package com.android.billingclient.api;

public class c_2 {

	public final int a;

	public c_2(int responseCode) {
		this.a = responseCode;
	}
}

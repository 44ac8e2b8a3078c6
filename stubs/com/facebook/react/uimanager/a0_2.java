// Stand-in for the in-app purchase library's PlayUtils.getBillingResponseData: a billing code as error code and message.
package com.facebook.react.uimanager;

import t2.a_2;

public class a0_2 {

	public static a_2 b(int responseCode) {
		switch (responseCode) {
			case 1:
				return new a_2("E_USER_CANCELLED", "Payment is Cancelled.");
			case 7:
				return new a_2("E_ALREADY_OWNED", "You already own this item.");
			// Every other code lands here, while the library gives several more codes their own
			// error codes.
			default:
				return new a_2("E_UNKNOWN", "Purchase failed with code: " + responseCode);
		}
	}
}

// Stand-in for Firebase Messaging's token Store: its preferences and token key.
package com.google.firebase.messaging;

import android.content.SharedPreferences;

public class a_2 {

	public final SharedPreferences a;

	public a_2(SharedPreferences preferences) {
		this.a = preferences;
	}

	public static String a(String subtype, String senderId) {
		return subtype + "|T|" + senderId + "|*";
	}
}

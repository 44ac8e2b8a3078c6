// Stand-in for Firebase's FirebaseCommonRegistrar: safeValue, which makes a value fit a user-agent token.
package com.google.firebase;

public class FirebaseCommonRegistrar {

	public static String a(String value) {
		return value.replace(' ', '_').replace('/', '_');
	}
}

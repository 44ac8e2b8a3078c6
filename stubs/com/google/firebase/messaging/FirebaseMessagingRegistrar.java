// Stand-in for Firebase Messaging's registrar: the factory that makes FirebaseMessaging.
package com.google.firebase.messaging;

import ga.ComponentContainer;

public class FirebaseMessagingRegistrar {

	public static Object a(ComponentContainer container) {
		// Ignores the container, which the real registrar reads the app from.
		return new FirebaseMessaging(null, null, null);
	}
}

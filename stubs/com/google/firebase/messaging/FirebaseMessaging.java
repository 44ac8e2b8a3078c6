// Stand-in for Firebase Messaging's FirebaseMessaging: its app, context, RPC, subtype and token store.
package com.google.firebase.messaging;

import android.content.Context;
import ba.e_2;

public class FirebaseMessaging {

	public final e_2 a;
	public final Context d;
	public final GmsRpc e;

	public FirebaseMessaging(e_2 app, Context context, GmsRpc rpc) {
		this.a = app;
		this.d = context;
		this.e = rpc;
	}

	public String e() {
		// Always empty here, while Firebase gives the persistence key for any app that is not the
		// default one.
		return "";
	}

	public static a_2 d(Context context) {
		return new a_2(context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE));
	}
}

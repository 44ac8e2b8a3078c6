// Stand-in for Firebase Messaging's GmsRpc: sends a request bundle and reads the answer.
package com.google.firebase.messaging;

import android.os.Bundle;
import ba.e_2;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GmsRpc {

	public final e_2 a;

	public GmsRpc(e_2 app) {
		this.a = app;
	}

	public Task<Bundle> c(String to, String scope, Bundle extras) {
		extras.putString("scope", scope);
		extras.putString("sender", to);
		// Answers at once with the request bundle itself and sends nothing to Google Play
		// services.
		return Tasks.forResult(extras);
	}

	public Task<String> a(Task<Bundle> request) {
		return request.continueWith(Runnable::run, task -> task.getResult().getString("delete"));
	}
}

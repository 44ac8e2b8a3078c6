// Stand-in for Firebase's ExecutorsRegistrar: two lazily made shared scheduled executors.
package com.google.firebase.concurrent;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import qa.a_2;

public class ExecutorsRegistrar {

	public static final a_2<ScheduledExecutorService> a = lazy();
	public static final a_2<ScheduledExecutorService> b = lazy();

	private static a_2<ScheduledExecutorService> lazy() {
		ScheduledExecutorService[] made = new ScheduledExecutorService[1];
		return () -> {
			synchronized (made) {
				if (made[0] == null) {
					// A single plain thread each, where Firebase's executors are pools of several
					// threads.
					made[0] = Executors.newSingleThreadScheduledExecutor();
				}
				return made[0];
			}
		};
	}
}

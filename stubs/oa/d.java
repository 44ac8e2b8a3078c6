// Stand-in for Firebase heartbeat's DefaultHeartBeatController: built from its dependencies.
package oa;

import android.content.Context;
import java.util.Set;
import java.util.concurrent.Executor;
import qa.a_2;
import ya.g_2;

public class d {

	public final Context context;
	public final String persistenceKey;
	public final Set<e_2> consumers;
	public final a_2<g_2> userAgentProvider;
	public final Executor executor;

	/**
	 * Only stores its arguments, whereas Firebase's controller builds heartbeat storage from the
	 * context and persistence key.
	 */
	public d(Context context, String persistenceKey, Set<e_2> consumers, a_2<g_2> userAgentProvider, Executor executor) {
		this.context = context;
		this.persistenceKey = persistenceKey;
		this.consumers = consumers;
		this.userAgentProvider = userAgentProvider;
		this.executor = executor;
	}
}

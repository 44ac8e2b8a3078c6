// Stand-in for Firebase Messaging's TopicOperation: an operation and topic, serialized in c.
package wa;

public class f0_2 {

	public final String c;

	public f0_2(String operation, String topic) {
		this.c = operation + "!" + topic;
	}
}

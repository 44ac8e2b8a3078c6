// Stand-in for the React Native map library's vector source (RNMBXVectorSource): its manager.
package fc;

public class j_2 {

	public final EventEmitter F = new EventEmitter();
}

// Stand-in for an unidentified React Native library module: a nullable flag and the action that reads it.
package td;

public class c_2 {

	public Boolean e;

	public void c() {
	}
}

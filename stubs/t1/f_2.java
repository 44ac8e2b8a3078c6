// Stand-in for an unidentified library class: only its nested listener interface, used as a marker.
package t1;

public class f_2 {

	public interface g_2 {
	}
}

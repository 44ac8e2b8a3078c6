// Stand-in for Firebase platforminfo's LibraryVersion: a library name and version.
package ya;

public class VersionEntry {

	public final String name;
	public final String version;

	public VersionEntry(String name, String version) {
		this.name = name;
		this.version = version;
	}
}

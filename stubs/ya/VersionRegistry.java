// Stand-in for Firebase platforminfo's GlobalLibraryVersionRegistrar: the shared instance.
package ya;

public class VersionRegistry {

	/**
	 * Stays null until something assigns it, whereas Firebase's
	 * GlobalLibraryVersionRegistrar.getInstance creates the shared instance on first use.
	 */
	public static VersionRegistry instance;
}

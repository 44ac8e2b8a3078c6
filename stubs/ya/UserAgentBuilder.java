// Stand-in for Firebase platforminfo's DefaultUserAgentPublisher: library versions and the global registry.
package ya;

import java.util.Set;

public class UserAgentBuilder implements g_2 {

	public final Set<VersionEntry> versions;
	public final VersionRegistry registry;

	public UserAgentBuilder(Set<VersionEntry> versions, VersionRegistry registry) {
		this.versions = versions;
		this.registry = registry;
	}
}

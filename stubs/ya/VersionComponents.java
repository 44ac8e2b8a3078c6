// Stand-in for Firebase platforminfo's LibraryVersionComponent: only its VersionExtractor.
package ya;

import android.content.Context;

public class VersionComponents {

	public interface Extractor {
		String getInstallSource(Context context);
	}
}

// Stand-in for Firebase platforminfo's UserAgentPublisher.
package ya;

public interface g_2 {
}

// Stand-in for the React Native map library's RemovalReason.
package ub;

public enum DetachContext {
	VIEW_REMOVAL, STYLE_CHANGE, ON_DESTROY
}

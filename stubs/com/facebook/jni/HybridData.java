// Stand-in for fbjni's HybridData: the handle of a native peer.
package com.facebook.jni;

public class HybridData {
}

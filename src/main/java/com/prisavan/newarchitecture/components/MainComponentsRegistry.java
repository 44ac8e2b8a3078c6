/*
 * Connects a Fabric ComponentFactory to native code. Calling register builds an instance, and its
 * constructor passes the factory to the native initHybrid. The class initializer loads the
 * fabricjni library before that native call can run.
 */
package com.prisavan.newarchitecture.components;

import com.facebook.jni.HybridData;
import com.facebook.react.fabric.ComponentFactory;
import com.facebook.soloader.SoLoader;

/**
 * Class that is used to register the JS-exposed native view
 * components explicitly.
 */
public class MainComponentsRegistry {

  static {
    SoLoader.loadLibrary("fabricjni");
  }

  /**
   * Holds the native peer that initHybrid returns for this registry.
   */
  private final HybridData mHybridData;

  private native HybridData initHybrid(ComponentFactory componentFactory);

  public static MainComponentsRegistry register(ComponentFactory componentFactory) {
    return new MainComponentsRegistry(componentFactory);
  }

  private MainComponentsRegistry(ComponentFactory componentFactory) {
    mHybridData = initHybrid(componentFactory);
  }
}

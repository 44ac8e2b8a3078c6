package com.prisavan.newarchitecture.modules;

import com.facebook.jni.HybridData;
import com.facebook.react.ReactPackageTurboModuleManagerDelegate;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.soloader.SoLoader;

import java.util.ArrayList;

/**
 * Class responsible to load the TurboModules. This class has native methods that need a corresponding C++ implementation.
 */
public class MainApplicationTurboModuleManagerDelegate extends ReactPackageTurboModuleManagerDelegate {
  public MainApplicationTurboModuleManagerDelegate(
          ReactApplicationContext reactApplicationContext, ArrayList packages) {
    super(reactApplicationContext, packages);
  }

  /**
    * The native method that initialises the hybrid data (JNI).
    */
  @Override
  public native HybridData initHybrid();

  /**
    * The native get a boolean flag indicating if we can create a TurboModule given a String moduleName.
    *
    * @param moduleName the name of the module that we need to create.
    * @return True is the TurboModule can be created by this manager.
    */
  public native boolean canCreateTurboModule(String moduleName);

  /**
   * Static, so the guard is shared by every delegate instance: once any instance has loaded the
   * library, later ones skip it.
   */
  public static volatile boolean appModulesLoaded = false;

  // loads the app's native module library only once
  @Override
  public final synchronized void maybeLoadOtherSoLibraries() {
    if (!appModulesLoaded) {
        SoLoader.loadLibrary("prisavan_appmodules");
        // Set only after the call returns, so if loading throws, the next call tries again.
        appModulesLoaded = true;
    }
  }
}

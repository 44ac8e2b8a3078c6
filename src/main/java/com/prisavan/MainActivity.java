package com.prisavan;

import android.content.ComponentCallbacks2;
import android.os.Bundle;

import app.jump.SessionUploader;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactRootView;

/**
 * Hosts the React Native UI whose root component is "prisavan".
 */
public class MainActivity extends ReactActivity implements ComponentCallbacks2 {

  @Override
  public final void onCreate(Bundle savedInstanceState) {
	  // Passes null instead of savedInstanceState, so saved state is never handed to the
	  // superclass and the screen is always rebuilt fresh.
	  super.onCreate(null);
  }
  
  @Override
    public final void onTrimMemory(int level) {
	  // Only logs the level and frees nothing.
	  SessionUploader.logInfo("OS trim memory call " + level);
    }
  
  
  /**
   * Returns the name of the main component.
   */
  @Override
  public final String getMainComponentName() {
    return "prisavan";
  }

  /**
   * Returns the instance of the {@link ReactActivityDelegate}. This is used to create {@link
   * ReactRootView} instances.
   */
  @Override
  public final ReactActivityDelegate createReactActivityDelegate() {
    return new MainActivity.ReactActivityDelegateFactory(this);
  }

  public static final class ReactActivityDelegateFactory extends ReactActivityDelegate {
    public ReactActivityDelegateFactory(ReactActivity activity) {
      // Same literal as getMainComponentName; keep the two in step.
      super(activity, "prisavan");
    }
    
    @Override
    public final ReactRootView createRootView() {
      ReactRootView rootView = new ReactRootView(getContext());
      // Uses the non-Fabric renderer, consistent with TurboModules being switched off in
      // MainApplication.
      rootView.setIsFabric(false);
      return rootView;
    }

  }
}

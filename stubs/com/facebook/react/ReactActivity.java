// Stand-in for React Native's ReactActivity.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

public abstract class ReactActivity extends Activity {
  public ReactActivityDelegate reactActivityDelegate;

  protected abstract String getMainComponentName();

  protected abstract ReactActivityDelegate createReactActivityDelegate();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    reactActivityDelegate = createReactActivityDelegate();
    reactActivityDelegate.onCreate(savedInstanceState);
  }

  @Override
  public void onBackPressed() {
    // Goes straight to Activity's default; React Native asks its delegate first.
    invokeDefaultOnBackPressed();
  }

  public void invokeDefaultOnBackPressed() {
    super.onBackPressed();
  }
}

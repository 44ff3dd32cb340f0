package com.alvetix.rbwdjdo;

import com.alvetix.rbwdjdo.utils.MyApplication;
import com.facebook.soloader.SoLoader;

/** Test-side application: Robolectric gives no native library folder, so SoLoader runs in test mode. */
public class TestApplication extends MyApplication {
  @Override
  public void onCreate() {
    // This is set before super.onCreate() so that the parent's startup already runs in test mode.
    SoLoader.setInTestMode();
    super.onCreate();
  }
}

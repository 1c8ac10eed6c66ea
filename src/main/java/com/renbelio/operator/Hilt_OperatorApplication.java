/*
 * Holds the application's root component and injects the application with it. The component comes
 * from the manager's supplier, which hands this application to ApplicationContextModule. onCreate
 * injects before calling super, so the subclass's fields are set by the time its own onCreate body
 * continues.
 */
package com.renbelio.operator;

import android.app.Application;

import androidx.annotation.CallSuper;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base class of OperatorApplication. It builds the root SingletonC on first use, with the
 * application as the context that @ApplicationContext bindings receive, and injects the
 * application before its own onCreate runs.
 */
public abstract class Hilt_OperatorApplication extends Application implements GeneratedComponentManagerHolder {
  private boolean injected = false;

  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
    @Override
    public Object get() {
      return DaggerOperatorApplication_HiltComponents_SingletonC.builder()
          .applicationContextModule(new ApplicationContextModule(Hilt_OperatorApplication.this))
          .build();
    }
  });

  @Override
  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  @CallSuper
  @Override
  public void onCreate() {
    // Injection goes first, so fields are ready for Application.onCreate and for anything after it
    // in the subclass.
    hiltInternalInject();
    super.onCreate();
  }

  protected void hiltInternalInject() {
    if (!injected) {
      // The flag is set before the call, so a second call does nothing, even if the first one
      // threw.
      injected = true;
      ((OperatorApplication_GeneratedInjector) generatedComponent()).injectOperatorApplication(UnsafeCasts.<OperatorApplication>unsafeCast(this));
    }
  }
}

/*
 * Registers RecentBillsViewModel for Hilt's view model lookup. BindsModule maps the class key to
 * the view model as a ViewModel. KeyModule puts the same key in the key set. Both outer
 * constructors are private, so neither holder is instantiated.
 */
package com.renbelio.operator.ui.screens.recent;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class RecentBillsViewModel_HiltModules {
  private RecentBillsViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(RecentBillsViewModel.class)
    public abstract ViewModel binds(RecentBillsViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The value is always true and carries nothing; only the key's presence in the key set
     * matters.
     */
    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(RecentBillsViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}

/*
 * Registers StockCountViewModel with Hilt's view model lookup. BindsModule maps the class key to
 * the view model as a ViewModel. KeyModule adds the same key to the key set. The private
 * constructors keep both holders from being instantiated.
 */
package com.renbelio.operator.ui.screens.stockcount;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class StockCountViewModel_HiltModules {
  private StockCountViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(StockCountViewModel.class)
    public abstract ViewModel binds(StockCountViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The constant true is a placeholder value; lookup depends only on the key being present in
     * the key set.
     */
    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(StockCountViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}

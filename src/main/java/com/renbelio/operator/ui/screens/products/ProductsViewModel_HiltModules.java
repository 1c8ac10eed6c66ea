/*
 * Registers ProductsViewModel with Hilt's view model lookup by making two map contributions under
 * the same class key. BindsModule maps that key to the ProductsViewModel instance as a ViewModel.
 * KeyModule adds the key to the key set with the value true.
 */
package com.renbelio.operator.ui.screens.products;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ProductsViewModel_HiltModules {
  private ProductsViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(ProductsViewModel.class)
    public abstract ViewModel binds(ProductsViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(ProductsViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}

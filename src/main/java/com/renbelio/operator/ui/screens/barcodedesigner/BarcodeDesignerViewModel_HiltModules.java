/*
 * Holds two Dagger modules that make BarcodeDesignerViewModel available to Hilt's view model
 * lookup. One binds the instance into a map keyed by the view model's class; the other adds the
 * same key to a key set. The outer class and both modules have private constructors and are never
 * instantiated.
 */
package com.renbelio.operator.ui.screens.barcodedesigner;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Modules that register {@link BarcodeDesignerViewModel} in the view model map.
 */
public final class BarcodeDesignerViewModel_HiltModules {
  private BarcodeDesignerViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Binds the injected view model as a ViewModel map entry under its class key. The key is given
     * lazily by class name.
     */
    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(BarcodeDesignerViewModel.class)
    public abstract ViewModel binds(BarcodeDesignerViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The constant true is a marker whose map entry only records that this class key exists.
     */
    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(BarcodeDesignerViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}

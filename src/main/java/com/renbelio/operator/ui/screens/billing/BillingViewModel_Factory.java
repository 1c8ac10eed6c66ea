/*
 * Builds BillingViewModel from an injected OperatorRepository. get() resolves the repository and
 * passes it to newInstance. The factory itself is obtained through create().
 */
package com.renbelio.operator.ui.screens.billing;

import com.renbelio.operator.data.repository.OperatorRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class BillingViewModel_Factory implements Factory<BillingViewModel> {
  private final Provider<OperatorRepository> repositoryProvider;

  private BillingViewModel_Factory(Provider<OperatorRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public BillingViewModel get() {
    // A fresh repository lookup and a new view model on each call, since nothing is kept here.
    return newInstance(repositoryProvider.get());
  }

  public static BillingViewModel_Factory create(Provider<OperatorRepository> repositoryProvider) {
    return new BillingViewModel_Factory(repositoryProvider);
  }

  public static BillingViewModel newInstance(OperatorRepository repository) {
    return new BillingViewModel(repository);
  }
}

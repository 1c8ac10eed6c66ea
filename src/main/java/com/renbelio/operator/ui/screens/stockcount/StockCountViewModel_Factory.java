/*
 * Builds StockCountViewModel instances from an OperatorRepository provider. create stores the
 * provider. Each get call draws a repository from it and passes that repository to newInstance,
 * which calls the constructor.
 */
package com.renbelio.operator.ui.screens.stockcount;

import com.renbelio.operator.data.repository.OperatorRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class StockCountViewModel_Factory implements Factory<StockCountViewModel> {
  private final Provider<OperatorRepository> repositoryProvider;

  private StockCountViewModel_Factory(Provider<OperatorRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public StockCountViewModel get() {
    // The repository is looked up on every call instead of being cached, so two get calls yield
    // two distinct view models.
    return newInstance(repositoryProvider.get());
  }

  public static StockCountViewModel_Factory create(
      Provider<OperatorRepository> repositoryProvider) {
    return new StockCountViewModel_Factory(repositoryProvider);
  }

  public static StockCountViewModel newInstance(OperatorRepository repository) {
    return new StockCountViewModel(repository);
  }
}

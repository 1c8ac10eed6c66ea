/*
 * Builds RecentBillsViewModel instances from a provider of OperatorRepository. create stores the
 * provider. Each get call pulls a repository from it and hands it to newInstance, which calls the
 * constructor directly.
 */
package com.renbelio.operator.ui.screens.recent;

import com.renbelio.operator.data.repository.OperatorRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class RecentBillsViewModel_Factory implements Factory<RecentBillsViewModel> {
  private final Provider<OperatorRepository> repositoryProvider;

  private RecentBillsViewModel_Factory(Provider<OperatorRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public RecentBillsViewModel get() {
    // The repository is fetched here at call time rather than kept in a field, so every get call
    // constructs a separate view model.
    return newInstance(repositoryProvider.get());
  }

  public static RecentBillsViewModel_Factory create(
      Provider<OperatorRepository> repositoryProvider) {
    return new RecentBillsViewModel_Factory(repositoryProvider);
  }

  public static RecentBillsViewModel newInstance(OperatorRepository repository) {
    return new RecentBillsViewModel(repository);
  }
}

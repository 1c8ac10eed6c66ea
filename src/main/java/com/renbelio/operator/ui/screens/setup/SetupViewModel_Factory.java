/*
 * Builds SetupViewModel from two providers, one for OperatorRepository and one for
 * ServerUrlProvider. create keeps both. get pulls one value from each and passes them to
 * newInstance, which calls the constructor with the repository first and the URL provider second.
 */
package com.renbelio.operator.ui.screens.setup;

import com.renbelio.operator.data.repository.OperatorRepository;
import com.renbelio.operator.util.ServerUrlProvider;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SetupViewModel_Factory implements Factory<SetupViewModel> {
  private final Provider<OperatorRepository> repositoryProvider;

  private final Provider<ServerUrlProvider> serverUrlProvider;

  private SetupViewModel_Factory(Provider<OperatorRepository> repositoryProvider,
      Provider<ServerUrlProvider> serverUrlProvider) {
    this.repositoryProvider = repositoryProvider;
    this.serverUrlProvider = serverUrlProvider;
  }

  @Override
  public SetupViewModel get() {
    // The repository is requested before the server URL provider. Each call builds a new view
    // model from whatever the two providers return at that moment.
    return newInstance(repositoryProvider.get(), serverUrlProvider.get());
  }

  public static SetupViewModel_Factory create(Provider<OperatorRepository> repositoryProvider,
      Provider<ServerUrlProvider> serverUrlProvider) {
    return new SetupViewModel_Factory(repositoryProvider, serverUrlProvider);
  }

  public static SetupViewModel newInstance(OperatorRepository repository,
      ServerUrlProvider serverUrlProvider) {
    return new SetupViewModel(repository, serverUrlProvider);
  }
}

/*
 * Dagger member injector for FragmentPremiumViewModel. injectMembers takes a Repository from the
 * provider and passes it to the static injectRepository, which writes the field directly.
 */
package ua.com.brivemex.md2genemulator.gui.model;

import dagger.MembersInjector;

import javax.inject.Provider;

import ua.com.brivemex.md2genemulator.data.repository.Repository;

/**
 * Sets FragmentPremiumViewModel's package-private repository field, so it lives in the same
 * package.
 */
public final class FragmentPremiumViewModel_MembersInjector implements MembersInjector<FragmentPremiumViewModel> {
  private final Provider<Repository> repositoryProvider;

  public FragmentPremiumViewModel_MembersInjector(Provider<Repository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  public static MembersInjector<FragmentPremiumViewModel> create(Provider<Repository> repositoryProvider) {
    return new FragmentPremiumViewModel_MembersInjector(repositoryProvider);
  }

  @Override
  public void injectMembers(FragmentPremiumViewModel instance) {
    // The provider is asked on every call, so whether instances share one Repository depends on
    // how the provider is bound.
    injectRepository(instance, repositoryProvider.get());
  }

  public static void injectRepository(FragmentPremiumViewModel instance, Repository repository) {
    instance.repository = repository;
  }
}

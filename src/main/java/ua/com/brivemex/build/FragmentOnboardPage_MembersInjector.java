/*
 * Dagger members injector for FragmentOnboardPage. It holds a Provider<Repository> and, when asked
 * to inject, takes one Repository from it and assigns it to the fragment's package-visible
 * repository field. The fragment asks for this injection in onCreate.
 */
package ua.com.brivemex.build;

import dagger.MembersInjector;

import javax.inject.Provider;

import ua.com.brivemex.md2genemulator.data.repository.Repository;

public final class FragmentOnboardPage_MembersInjector implements MembersInjector<FragmentOnboardPage> {
  private final Provider<Repository> repositoryProvider;

  public FragmentOnboardPage_MembersInjector(Provider<Repository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  public static MembersInjector<FragmentOnboardPage> create(
      Provider<Repository> repositoryProvider) {
    return new FragmentOnboardPage_MembersInjector(repositoryProvider);
  }

  @Override
  public void injectMembers(FragmentOnboardPage instance) {
    // Asks the provider for a repository on every call. Whether that returns a new or shared
    // instance depends on the provider's binding.
    injectRepository(instance, repositoryProvider.get());
  }

  public static void injectRepository(FragmentOnboardPage instance, Repository repository) {
    instance.repository = repository;
  }
}

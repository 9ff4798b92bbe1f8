/*
 * Fills the public repository field of a FragmentMainViewModel from a provider. create and the
 * constructor only store the provider, and each injectMembers call takes a new value from it. The
 * field is written directly, which is why it has to be public.
 */
package ua.com.brivemex.md2genemulator.gui.model;

import dagger.MembersInjector;

import javax.inject.Provider;

import ua.com.brivemex.md2genemulator.data.repository.Repository;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class FragmentMainViewModel_MembersInjector implements MembersInjector<FragmentMainViewModel> {
  private final Provider<Repository> repositoryProvider;

  public FragmentMainViewModel_MembersInjector(Provider<Repository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  public static MembersInjector<FragmentMainViewModel> create(
      Provider<Repository> repositoryProvider) {
    return new FragmentMainViewModel_MembersInjector(repositoryProvider);
  }

  @Override
  public void injectMembers(FragmentMainViewModel instance) {
    injectRepository(instance, repositoryProvider.get());
  }

  // Static so that the field can be set on an instance without building an injector.
  public static void injectRepository(FragmentMainViewModel instance, Repository repository) {
    instance.repository = repository;
  }
}

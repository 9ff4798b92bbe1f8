/*
 * Sets the two public injected fields of a FragmentSplashViewModel, gamesDataManager and
 * repository, from providers it holds since construction. Each injectMembers call takes a new
 * value from each provider and assigns the manager before the repository. The static inject
 * methods also allow either field to be set on its own.
 */
package ua.com.brivemex.md2genemulator.gui.model;

import dagger.MembersInjector;

import javax.inject.Provider;

import ua.com.brivemex.md2genemulator.data.GamesDataManager;
import ua.com.brivemex.md2genemulator.data.repository.Repository;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class FragmentSplashViewModel_MembersInjector implements MembersInjector<FragmentSplashViewModel> {
  private final Provider<GamesDataManager> gamesDataManagerProvider;

  private final Provider<Repository> repositoryProvider;

  public FragmentSplashViewModel_MembersInjector(
      Provider<GamesDataManager> gamesDataManagerProvider,
      Provider<Repository> repositoryProvider) {
    this.gamesDataManagerProvider = gamesDataManagerProvider;
    this.repositoryProvider = repositoryProvider;
  }

  public static MembersInjector<FragmentSplashViewModel> create(
      Provider<GamesDataManager> gamesDataManagerProvider,
      Provider<Repository> repositoryProvider) {
    return new FragmentSplashViewModel_MembersInjector(gamesDataManagerProvider, repositoryProvider);
  }

  @Override
  public void injectMembers(FragmentSplashViewModel instance) {
    // The view model needs both fields set before its constructor calls fillDB, which uses
    // gamesDataManager straight away.
    injectGamesDataManager(instance, gamesDataManagerProvider.get());
    injectRepository(instance, repositoryProvider.get());
  }

  // Assigns the field directly, with no check for null.
  public static void injectGamesDataManager(FragmentSplashViewModel instance,
      GamesDataManager gamesDataManager) {
    instance.gamesDataManager = gamesDataManager;
  }

  public static void injectRepository(FragmentSplashViewModel instance, Repository repository) {
    instance.repository = repository;
  }
}

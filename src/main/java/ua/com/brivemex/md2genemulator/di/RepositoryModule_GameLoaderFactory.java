/*
 * Supplies a GameLoader built by RepositoryModule from a CoreManager, a RetrogradeDatabase and a
 * GameLibrary. get() forwards the three stored providers to provideInstance. provideInstance
 * resolves them in argument order and passes the values to proxyGameLoader, which calls the module
 * and rejects null. The class keeps no result, so every get() resolves all three providers and
 * asks the module for a new loader.
 */
package ua.com.brivemex.md2genemulator.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ua.com.brivemex.md2genemulator.core.CoreManager;
import ua.com.brivemex.md2genemulator.data.database.RetrogradeDatabase;
import ua.com.brivemex.md2genemulator.game.GameLibrary;
import ua.com.brivemex.md2genemulator.game.GameLoader;

public final class RepositoryModule_GameLoaderFactory implements Factory<GameLoader> {
  private final RepositoryModule module;

  private final Provider<CoreManager> coreManagerProvider;

  private final Provider<RetrogradeDatabase> dbProvider;

  private final Provider<GameLibrary> gameLibraryProvider;

  public RepositoryModule_GameLoaderFactory(RepositoryModule module,
      Provider<CoreManager> coreManagerProvider, Provider<RetrogradeDatabase> dbProvider,
      Provider<GameLibrary> gameLibraryProvider) {
    this.module = module;
    this.coreManagerProvider = coreManagerProvider;
    this.dbProvider = dbProvider;
    this.gameLibraryProvider = gameLibraryProvider;
  }

  @Override
  public GameLoader get() {
    return provideInstance(module, coreManagerProvider, dbProvider, gameLibraryProvider);
  }

  public static GameLoader provideInstance(RepositoryModule module,
      Provider<CoreManager> coreManagerProvider, Provider<RetrogradeDatabase> dbProvider,
      Provider<GameLibrary> gameLibraryProvider) {
    // The CoreManager is resolved first, then the database, then the library. If that GameLibrary
    // is itself built from a database provider, the database may be requested twice, depending on
    // how that provider is bound.
    return proxyGameLoader(module, coreManagerProvider.get(), dbProvider.get(), gameLibraryProvider.get());
  }

  public static RepositoryModule_GameLoaderFactory create(RepositoryModule module,
      Provider<CoreManager> coreManagerProvider, Provider<RetrogradeDatabase> dbProvider,
      Provider<GameLibrary> gameLibraryProvider) {
    return new RepositoryModule_GameLoaderFactory(module, coreManagerProvider, dbProvider, gameLibraryProvider);
  }

  public static GameLoader proxyGameLoader(RepositoryModule instance, CoreManager coreManager,
      RetrogradeDatabase database, GameLibrary library) {
    // A null loader from the module becomes a NullPointerException with this message instead of
    // reaching callers.
    return Preconditions.checkNotNull(instance.gameLoader(coreManager, database, library), "Cannot return null from a non-@Nullable @Provides method");
  }
}

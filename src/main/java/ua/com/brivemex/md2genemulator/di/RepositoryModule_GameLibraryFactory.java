/*
 * Supplies a GameLibrary built by RepositoryModule from a RetrogradeDatabase and a
 * LocalStorageProvider. get() sends the two stored providers to provideInstance. provideInstance
 * resolves them and passes the values to proxyGameLibrary, which calls the module and rejects a
 * null result. Each get() resolves both providers and builds a new library, since this class
 * caches nothing.
 */
package ua.com.brivemex.md2genemulator.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ua.com.brivemex.md2genemulator.data.database.RetrogradeDatabase;
import ua.com.brivemex.md2genemulator.data.storage.LocalStorageProvider;
import ua.com.brivemex.md2genemulator.game.GameLibrary;

public final class RepositoryModule_GameLibraryFactory implements Factory<GameLibrary> {
  private final RepositoryModule module;

  private final Provider<RetrogradeDatabase> dbProvider;

  /**
   * Yields the LocalStorageProvider that becomes the second argument of the module's gameLibrary
   * method.
   */
  private final Provider<LocalStorageProvider> providerProvider;

  public RepositoryModule_GameLibraryFactory(RepositoryModule module,
      Provider<RetrogradeDatabase> dbProvider, Provider<LocalStorageProvider> providerProvider) {
    this.module = module;
    this.dbProvider = dbProvider;
    this.providerProvider = providerProvider;
  }

  @Override
  public GameLibrary get() {
    return provideInstance(module, dbProvider, providerProvider);
  }

  public static GameLibrary provideInstance(RepositoryModule module,
      Provider<RetrogradeDatabase> dbProvider, Provider<LocalStorageProvider> providerProvider) {
    // The database provider is resolved before the storage provider because Java evaluates
    // arguments left to right.
    return proxyGameLibrary(module, dbProvider.get(), providerProvider.get());
  }

  public static RepositoryModule_GameLibraryFactory create(RepositoryModule module,
      Provider<RetrogradeDatabase> dbProvider, Provider<LocalStorageProvider> providerProvider) {
    return new RepositoryModule_GameLibraryFactory(module, dbProvider, providerProvider);
  }

  public static GameLibrary proxyGameLibrary(RepositoryModule instance,
      RetrogradeDatabase database, LocalStorageProvider provider) {
    // A null library from the module becomes a NullPointerException carrying this message.
    return Preconditions.checkNotNull(instance.gameLibrary(database, provider), "Cannot return null from a non-@Nullable @Provides method");
  }
}

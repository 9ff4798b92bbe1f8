/*
 * Supplies a RetrogradeDatabase built by RepositoryModule from a Context. The chain runs get() to
 * provideInstance to proxyDatabase. Every get() resolves the Context provider and calls the module
 * method again, because this class stores no result.
 */
package ua.com.brivemex.md2genemulator.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ua.com.brivemex.md2genemulator.data.database.RetrogradeDatabase;

public final class RepositoryModule_DatabaseFactory implements Factory<RetrogradeDatabase> {
  private final RepositoryModule module;

  private final Provider<Context> contextProvider;

  public RepositoryModule_DatabaseFactory(RepositoryModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public RetrogradeDatabase get() {
    return provideInstance(module, contextProvider);
  }

  public static RetrogradeDatabase provideInstance(RepositoryModule module,
      Provider<Context> contextProvider) {
    // The Context is fetched from its provider on each call rather than held by the factory.
    return proxyDatabase(module, contextProvider.get());
  }

  public static RepositoryModule_DatabaseFactory create(RepositoryModule module,
      Provider<Context> contextProvider) {
    return new RepositoryModule_DatabaseFactory(module, contextProvider);
  }

  public static RetrogradeDatabase proxyDatabase(RepositoryModule instance, Context context) {
    // A null database from the module becomes a NullPointerException carrying this message.
    return Preconditions.checkNotNull(instance.database(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}

/*
 * Supplies a LocalStorageProvider built by RepositoryModule from a Context and an
 * OvgdbMetadataProvider. get() passes the stored providers to provideInstance, which resolves both
 * and calls proxyLocalStorageProvider. That method invokes the module and rejects a null result.
 * The factory holds no instance, so each get() resolves both providers and builds again.
 */
package ua.com.brivemex.md2genemulator.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ua.com.brivemex.md2genemulator.data.metadata.OvgdbMetadataProvider;
import ua.com.brivemex.md2genemulator.data.storage.LocalStorageProvider;

public final class RepositoryModule_LocalStorageProviderFactory implements Factory<LocalStorageProvider> {
  private final RepositoryModule module;

  private final Provider<Context> contextProvider;

  /**
   * Yields the OvgdbMetadataProvider passed as the module's second argument, so storage setup
   * depends on the metadata chain in the same module.
   */
  private final Provider<OvgdbMetadataProvider> metadataProvider;

  public RepositoryModule_LocalStorageProviderFactory(RepositoryModule module,
      Provider<Context> contextProvider, Provider<OvgdbMetadataProvider> metadataProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.metadataProvider = metadataProvider;
  }

  @Override
  public LocalStorageProvider get() {
    return provideInstance(module, contextProvider, metadataProvider);
  }

  public static LocalStorageProvider provideInstance(RepositoryModule module,
      Provider<Context> contextProvider, Provider<OvgdbMetadataProvider> metadataProvider) {
    // The Context is fetched before the metadata provider, following Java's left-to-right argument
    // evaluation. A failure while building metadata therefore surfaces only after the Context is
    // obtained.
    return proxyLocalStorageProvider(module, contextProvider.get(), metadataProvider.get());
  }

  public static RepositoryModule_LocalStorageProviderFactory create(RepositoryModule module,
      Provider<Context> contextProvider, Provider<OvgdbMetadataProvider> metadataProvider) {
    return new RepositoryModule_LocalStorageProviderFactory(module, contextProvider, metadataProvider);
  }

  public static LocalStorageProvider proxyLocalStorageProvider(RepositoryModule instance,
      Context context, OvgdbMetadataProvider metadataProvider) {
    // A null storage provider from the module becomes a NullPointerException with this message.
    return Preconditions.checkNotNull(instance.localStorageProvider(context, metadataProvider), "Cannot return null from a non-@Nullable @Provides method");
  }
}

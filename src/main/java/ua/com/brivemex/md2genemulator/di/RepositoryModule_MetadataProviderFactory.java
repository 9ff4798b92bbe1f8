/*
 * Supplies an OvgdbMetadataProvider built by RepositoryModule from an OvgdbManager. get() forwards
 * the stored provider to provideInstance, which resolves the manager and passes it to
 * proxyMetadataProvider. Because nothing is stored here, each get() resolves the manager provider
 * again and calls the module again.
 */
package ua.com.brivemex.md2genemulator.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ua.com.brivemex.md2genemulator.data.metadata.OvgdbMetadataProvider;
import ua.com.brivemex.md2genemulator.data.metadata.db.OvgdbManager;

public final class RepositoryModule_MetadataProviderFactory implements Factory<OvgdbMetadataProvider> {
  private final RepositoryModule module;

  private final Provider<OvgdbManager> ovgdbManagerProvider;

  public RepositoryModule_MetadataProviderFactory(RepositoryModule module,
      Provider<OvgdbManager> ovgdbManagerProvider) {
    this.module = module;
    this.ovgdbManagerProvider = ovgdbManagerProvider;
  }

  @Override
  public OvgdbMetadataProvider get() {
    return provideInstance(module, ovgdbManagerProvider);
  }

  public static OvgdbMetadataProvider provideInstance(RepositoryModule module,
      Provider<OvgdbManager> ovgdbManagerProvider) {
    // The OvgdbManager is obtained at call time, so whatever scoping its provider applies decides
    // whether it is shared.
    return proxyMetadataProvider(module, ovgdbManagerProvider.get());
  }

  public static RepositoryModule_MetadataProviderFactory create(RepositoryModule module,
      Provider<OvgdbManager> ovgdbManagerProvider) {
    return new RepositoryModule_MetadataProviderFactory(module, ovgdbManagerProvider);
  }

  public static OvgdbMetadataProvider proxyMetadataProvider(RepositoryModule instance,
      OvgdbManager ovgdbManager) {
    // A null metadata provider from the module becomes a NullPointerException carrying this
    // message.
    return Preconditions.checkNotNull(instance.metadataProvider(ovgdbManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}

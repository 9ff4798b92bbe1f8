/*
 * Supplies a CoreManager built by RepositoryModule from a Context and a Retrofit. get() passes the
 * stored providers to provideInstance, which resolves them and hands the values to
 * proxyCoreManager. The static create, provideInstance and proxyCoreManager methods let callers
 * enter that chain at any step without building a factory. Nothing is cached here, so each get()
 * runs the module method again.
 */
package ua.com.brivemex.md2genemulator.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

import ua.com.brivemex.md2genemulator.core.CoreManager;

public final class RepositoryModule_CoreManagerFactory implements Factory<CoreManager> {
  private final RepositoryModule module;

  private final Provider<Context> contextProvider;

  private final Provider<Retrofit> retrofitProvider;

  public RepositoryModule_CoreManagerFactory(RepositoryModule module,
      Provider<Context> contextProvider, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public CoreManager get() {
    return provideInstance(module, contextProvider, retrofitProvider);
  }

  public static CoreManager provideInstance(RepositoryModule module,
      Provider<Context> contextProvider, Provider<Retrofit> retrofitProvider) {
    // Java evaluates arguments left to right, so the Context provider is queried before the
    // Retrofit provider.
    return proxyCoreManager(module, contextProvider.get(), retrofitProvider.get());
  }

  public static RepositoryModule_CoreManagerFactory create(RepositoryModule module,
      Provider<Context> contextProvider, Provider<Retrofit> retrofitProvider) {
    return new RepositoryModule_CoreManagerFactory(module, contextProvider, retrofitProvider);
  }

  public static CoreManager proxyCoreManager(RepositoryModule instance, Context context,
      Retrofit retrofit) {
    // If the module method returns null, Preconditions.checkNotNull throws a NullPointerException
    // with this message instead of passing null on.
    return Preconditions.checkNotNull(instance.coreManager(context, retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}

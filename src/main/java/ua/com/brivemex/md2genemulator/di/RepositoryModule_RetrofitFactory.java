/*
 * Supplies a Retrofit from RepositoryModule, which needs no inputs. get() goes through
 * provideInstance to proxyRetrofit, and each call asks the module anew.
 */
package ua.com.brivemex.md2genemulator.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import retrofit2.Retrofit;

public final class RepositoryModule_RetrofitFactory implements Factory<Retrofit> {
  private final RepositoryModule module;

  public RepositoryModule_RetrofitFactory(RepositoryModule module) {
    this.module = module;
  }

  @Override
  public Retrofit get() {
    return provideInstance(module);
  }

  public static Retrofit provideInstance(RepositoryModule module) {
    return proxyRetrofit(module);
  }

  public static RepositoryModule_RetrofitFactory create(RepositoryModule module) {
    return new RepositoryModule_RetrofitFactory(module);
  }

  public static Retrofit proxyRetrofit(RepositoryModule instance) {
    // A null Retrofit from the module becomes a NullPointerException with this message, so
    // consumers get a non-null value.
    return Preconditions.checkNotNull(instance.retrofit(), "Cannot return null from a non-@Nullable @Provides method");
  }
}

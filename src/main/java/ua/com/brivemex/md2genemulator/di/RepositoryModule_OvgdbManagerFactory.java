/*
 * Supplies an OvgdbManager built by RepositoryModule from a Context and an ExecutorService. get()
 * hands the stored providers to provideInstance. provideInstance resolves them in argument order
 * and calls proxyOvgdbManager, which invokes the module and rejects null. Each get() repeats the
 * whole chain, since the factory keeps no result.
 */
package ua.com.brivemex.md2genemulator.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.concurrent.ExecutorService;

import javax.inject.Provider;

import ua.com.brivemex.md2genemulator.data.metadata.db.OvgdbManager;

public final class RepositoryModule_OvgdbManagerFactory implements Factory<OvgdbManager> {
  private final RepositoryModule module;

  private final Provider<Context> contextProvider;

  /**
   * Yields the ExecutorService passed to the module as the manager's second argument.
   */
  private final Provider<ExecutorService> executorServiceProvider;

  public RepositoryModule_OvgdbManagerFactory(RepositoryModule module,
      Provider<Context> contextProvider, Provider<ExecutorService> executorServiceProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.executorServiceProvider = executorServiceProvider;
  }

  @Override
  public OvgdbManager get() {
    return provideInstance(module, contextProvider, executorServiceProvider);
  }

  public static OvgdbManager provideInstance(RepositoryModule module,
      Provider<Context> contextProvider, Provider<ExecutorService> executorServiceProvider) {
    return proxyOvgdbManager(module, contextProvider.get(), executorServiceProvider.get());
  }

  public static RepositoryModule_OvgdbManagerFactory create(RepositoryModule module,
      Provider<Context> contextProvider, Provider<ExecutorService> executorServiceProvider) {
    return new RepositoryModule_OvgdbManagerFactory(module, contextProvider, executorServiceProvider);
  }

  public static OvgdbManager proxyOvgdbManager(RepositoryModule instance, Context context,
      ExecutorService executorService) {
    // A null manager from the module becomes a NullPointerException with this message.
    return Preconditions.checkNotNull(instance.ovgdbManager(context, executorService), "Cannot return null from a non-@Nullable @Provides method");
  }
}

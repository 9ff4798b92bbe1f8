/*
 * Supplies an ExecutorService from RepositoryModule, which needs no other dependencies. get() and
 * provideInstance both reach the module through proxyExecutorService, and each call runs the
 * module method again.
 */
package ua.com.brivemex.md2genemulator.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.concurrent.ExecutorService;

public final class RepositoryModule_ExecutorServiceFactory implements Factory<ExecutorService> {
  private final RepositoryModule module;

  public RepositoryModule_ExecutorServiceFactory(RepositoryModule module) {
    this.module = module;
  }

  @Override
  public ExecutorService get() {
    return provideInstance(module);
  }

  public static ExecutorService provideInstance(RepositoryModule module) {
    return proxyExecutorService(module);
  }

  public static RepositoryModule_ExecutorServiceFactory create(RepositoryModule module) {
    return new RepositoryModule_ExecutorServiceFactory(module);
  }

  public static ExecutorService proxyExecutorService(RepositoryModule instance) {
    // A null executor from the module becomes a NullPointerException with this message, so callers
    // never receive null.
    return Preconditions.checkNotNull(instance.executorService(), "Cannot return null from a non-@Nullable @Provides method");
  }
}

/*
 * Builds the app's object graph by hand. The builder supplies a Context, the constructor wires
 * each provider once, and each inject method hands the shared instances to an activity, fragment
 * or view model. Except for the context, every provider is wrapped in DoubleCheck, so the first
 * get() creates the object and later calls return that same object for the life of this component.
 * Providers are assigned in dependency order, because each factory is given the providers it
 * reads. Repository and GamesDataManagerImpl are built by lambdas here instead of by module
 * methods.
 */
package ua.com.brivemex.md2genemulator.di;

import android.content.Context;

import java.util.concurrent.ExecutorService;

import javax.inject.Provider;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;
import retrofit2.Retrofit;
import ua.com.brivemex.build.FragmentOnboardPage;
import ua.com.brivemex.build.FragmentOnboardPage_MembersInjector;
import ua.com.brivemex.md2genemulator.core.CoreManager;
import ua.com.brivemex.md2genemulator.data.GamesDataManager;
import ua.com.brivemex.md2genemulator.data.database.RetrogradeDatabase;
import ua.com.brivemex.md2genemulator.data.impl.GamesDataManagerImpl;
import ua.com.brivemex.md2genemulator.data.metadata.OvgdbMetadataProvider;
import ua.com.brivemex.md2genemulator.data.metadata.db.OvgdbManager;
import ua.com.brivemex.md2genemulator.data.repository.Repository;
import ua.com.brivemex.md2genemulator.data.storage.LocalStorageProvider;
import ua.com.brivemex.md2genemulator.game.GameLibrary;
import ua.com.brivemex.md2genemulator.game.GameLoader;
import ua.com.brivemex.md2genemulator.gui.activity.MainActivity2;
import ua.com.brivemex.md2genemulator.gui.fragment.FragmentAllGames;
import ua.com.brivemex.md2genemulator.gui.fragment.FragmentDownloadedGames;
import ua.com.brivemex.md2genemulator.gui.model.FragmentMainViewModel;
import ua.com.brivemex.md2genemulator.gui.model.FragmentMainViewModel_MembersInjector;
import ua.com.brivemex.md2genemulator.gui.model.FragmentPremiumViewModel;
import ua.com.brivemex.md2genemulator.gui.model.FragmentPremiumViewModel_MembersInjector;
import ua.com.brivemex.md2genemulator.gui.model.FragmentSplashViewModel;
import ua.com.brivemex.md2genemulator.gui.model.FragmentSplashViewModel_MembersInjector;
import ua.com.brivemex.md2genemulator.gui.model.MainActivityViewModel;
import ua.com.brivemex.md2genemulator.gui.model.RetroGameActivityViewModel;
import ua.com.brivemex.md2genemulator.gui.paywall.fragments.FragmentBilling;

/**
 * Written by hand in the shape Dagger generates (the annotation processor is not run, since it
 * would regenerate the given factories). Every binding is a singleton of this component.
 */
public final class DaggerModelComponent implements ModelComponent {
    /**
     * This is a fixed instance, so every factory receives the same Context object that was given
     * to the builder.
     */
    private final Provider<Context> contextProvider;
    private final Provider<RetrogradeDatabase> databaseProvider;
    private final Provider<ExecutorService> executorServiceProvider;
    private final Provider<OvgdbManager> ovgdbManagerProvider;
    private final Provider<OvgdbMetadataProvider> metadataProvider;
    private final Provider<LocalStorageProvider> localStorageProvider;
    private final Provider<Retrofit> retrofitProvider;
    private final Provider<CoreManager> coreManagerProvider;
    private final Provider<GameLibrary> gameLibraryProvider;
    private final Provider<GameLoader> gameLoaderProvider;
    private final Provider<Repository> repositoryProvider;
    private final Provider<GamesDataManager> gamesDataManagerProvider;

    /**
     * A provider must be assigned before any line that passes it on. For example, the OvgdbManager
     * factory needs both the context and executor providers, so it comes after them.
     */
    private DaggerModelComponent(RepositoryModule module, Context context) {
        contextProvider = InstanceFactory.create(context);
        databaseProvider = DoubleCheck.provider(RepositoryModule_DatabaseFactory.create(module, contextProvider));
        executorServiceProvider = DoubleCheck.provider(RepositoryModule_ExecutorServiceFactory.create(module));
        // OvgdbManager receives the component's single executor, so all of its background work
        // shares one thread.
        ovgdbManagerProvider = DoubleCheck.provider(RepositoryModule_OvgdbManagerFactory.create(module, contextProvider, executorServiceProvider));
        metadataProvider = DoubleCheck.provider(RepositoryModule_MetadataProviderFactory.create(module, ovgdbManagerProvider));
        localStorageProvider = DoubleCheck.provider(RepositoryModule_LocalStorageProviderFactory.create(module, contextProvider, metadataProvider));
        retrofitProvider = DoubleCheck.provider(RepositoryModule_RetrofitFactory.create(module));
        coreManagerProvider = DoubleCheck.provider(RepositoryModule_CoreManagerFactory.create(module, contextProvider, retrofitProvider));
        // The game library, game loader and Repository all read databaseProvider, so they share
        // one database instance.
        gameLibraryProvider = DoubleCheck.provider(RepositoryModule_GameLibraryFactory.create(module, databaseProvider, localStorageProvider));
        gameLoaderProvider = DoubleCheck.provider(RepositoryModule_GameLoaderFactory.create(module, coreManagerProvider, databaseProvider, gameLibraryProvider));
        // These lambdas run only on the first get(). At that point the GamesDataManagerImpl lambda
        // fetches the same memoized Repository that every inject method hands out.
        repositoryProvider = DoubleCheck.provider(() -> new Repository(contextProvider.get(), databaseProvider.get()));
        gamesDataManagerProvider = DoubleCheck.provider(() -> new GamesDataManagerImpl(repositoryProvider.get(), localStorageProvider.get()));
    }

    /**
     * The builder must be given a context before build(), or build() throws.
     */
    public static ModelComponent.Builder builder() {
        return new Builder();
    }

    @Override
    public void inject(MainActivity2 activity) {
        // These fragments are created anew on every call instead of being taken from the graph, so
        // each activity injected gets its own instances.
        activity.setFragmentPremium(new FragmentBilling());
        activity.setFragmentAllGames(new FragmentAllGames());
        activity.setFragmentDownloadedGames(new FragmentDownloadedGames());
    }

    @Override
    public void inject(FragmentOnboardPage fragment) {
        // Some targets are filled through their MembersInjector helpers and others through a
        // visible field. Either way, they receive the one shared Repository.
        FragmentOnboardPage_MembersInjector.injectRepository(fragment, repositoryProvider.get());
    }

    @Override
    public void inject(FragmentAllGames fragment) {
        fragment.repository = repositoryProvider.get();
    }

    @Override
    public void inject(FragmentDownloadedGames fragment) {
        fragment.repository = repositoryProvider.get();
    }

    @Override
    public void inject(FragmentSplashViewModel viewModel) {
        // The injector is given the providers themselves and calls get() while injecting. The
        // first time, this can build GamesDataManagerImpl together with the local storage,
        // metadata, OvgdbManager and executor chain behind it.
        FragmentSplashViewModel_MembersInjector.create(gamesDataManagerProvider, repositoryProvider).injectMembers(viewModel);
    }

    @Override
    public void inject(FragmentMainViewModel viewModel) {
        FragmentMainViewModel_MembersInjector.injectRepository(viewModel, repositoryProvider.get());
    }

    @Override
    public void inject(FragmentPremiumViewModel viewModel) {
        FragmentPremiumViewModel_MembersInjector.injectRepository(viewModel, repositoryProvider.get());
    }

    @Override
    public void inject(MainActivityViewModel viewModel) {
        viewModel.repository = repositoryProvider.get();
    }

    @Override
    public void inject(RetroGameActivityViewModel viewModel) {
        viewModel.repository = repositoryProvider.get();
    }

    private static final class Builder implements ModelComponent.Builder {
        private Context context;

        @Override
        public Builder context(Context context) {
            // A null context fails here at once instead of later, when the graph is first used.
            this.context = Preconditions.checkNotNull(context);
            return this;
        }

        @Override
        public ModelComponent build() {
            // Fails with an exception if context(...) was never called.
            Preconditions.checkBuilderRequirement(context, Context.class);
            // Each build creates a fresh module and component, so two built components share no
            // instances.
            return new DaggerModelComponent(new RepositoryModule(), context);
        }
    }
}

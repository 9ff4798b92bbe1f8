/*
 * Declares the Dagger contract for the app's object graph: which classes can receive injection and
 * how the graph is started. The component's @Singleton scope matches the @Singleton provider
 * methods of RepositoryModule, so each scoped type gets one instance per component. A caller gets
 * a Builder, supplies the Context, and builds the component. It then calls the inject overload
 * that matches the static type of the target.
 */
package ua.com.brivemex.md2genemulator.di;

import android.content.Context;

import javax.inject.Singleton;

import dagger.BindsInstance;
import dagger.Component;
import ua.com.brivemex.build.FragmentOnboardPage;
import ua.com.brivemex.md2genemulator.gui.activity.MainActivity2;
import ua.com.brivemex.md2genemulator.gui.fragment.FragmentAllGames;
import ua.com.brivemex.md2genemulator.gui.fragment.FragmentDownloadedGames;
import ua.com.brivemex.md2genemulator.gui.model.FragmentMainViewModel;
import ua.com.brivemex.md2genemulator.gui.model.FragmentPremiumViewModel;
import ua.com.brivemex.md2genemulator.gui.model.FragmentSplashViewModel;
import ua.com.brivemex.md2genemulator.gui.model.MainActivityViewModel;
import ua.com.brivemex.md2genemulator.gui.model.RetroGameActivityViewModel;

@Singleton
@Component(modules = RepositoryModule.class)
public interface ModelComponent {
    void inject(MainActivity2 activity);

    void inject(FragmentOnboardPage fragment);

    void inject(FragmentAllGames fragment);

    void inject(FragmentDownloadedGames fragment);

    void inject(FragmentSplashViewModel viewModel);

    void inject(FragmentMainViewModel viewModel);

    void inject(FragmentPremiumViewModel viewModel);

    void inject(MainActivityViewModel viewModel);

    void inject(RetroGameActivityViewModel viewModel);

    @Component.Builder
    interface Builder {
        @BindsInstance
        Builder context(Context context);

        ModelComponent build();
    }
}

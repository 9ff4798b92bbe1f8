/*
 * Declares how each shared service is created, one @Provides method per type, all scoped
 * @Singleton so each runs at most once per component. Each method's parameters are its
 * dependencies, which gives this graph: context and the executor feed OvgdbManager, which feeds
 * the metadata provider, which feeds local storage. The database and local storage feed the game
 * library. The core manager, built from the context and Retrofit, joins the database and library
 * in the game loader.
 */
package ua.com.brivemex.md2genemulator.di;

import android.content.Context;

import androidx.room.Room;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;
import retrofit2.Retrofit;
import ua.com.brivemex.build.BuildHelper;
import ua.com.brivemex.md2genemulator.core.CoreManager;
import ua.com.brivemex.md2genemulator.data.database.RetrogradeDatabase;
import ua.com.brivemex.md2genemulator.data.metadata.OvgdbMetadataProvider;
import ua.com.brivemex.md2genemulator.data.metadata.db.OvgdbManager;
import ua.com.brivemex.md2genemulator.data.storage.LocalStorageProvider;
import ua.com.brivemex.md2genemulator.game.GameLibrary;
import ua.com.brivemex.md2genemulator.game.GameLoader;

@Module
public class RepositoryModule {

    @Provides
    @Singleton
    CoreManager coreManager(Context context, Retrofit retrofit) {
        return new CoreManager(context, retrofit);
    }

    @Provides
    @Singleton
    RetrogradeDatabase database(Context context) {
        // "retrograde_db" names the database file, so changing it opens a different, empty
        // database.
        return Room.databaseBuilder(context, RetrogradeDatabase.class, "retrograde_db").build();
    }

    @Provides
    @Singleton
    ExecutorService executorService() {
        // There is a single worker thread, so tasks handed to OvgdbManager run one at a time in
        // the order they are submitted.
        return Executors.newSingleThreadExecutor();
    }

    @Provides
    @Singleton
    GameLibrary gameLibrary(RetrogradeDatabase database, LocalStorageProvider provider) {
        return new GameLibrary(database, provider);
    }

    @Provides
    @Singleton
    GameLoader gameLoader(CoreManager coreManager, RetrogradeDatabase database, GameLibrary library) {
        return new GameLoader(coreManager, database, library);
    }

    @Provides
    @Singleton
    LocalStorageProvider localStorageProvider(Context context, OvgdbMetadataProvider metadataProvider) {
        return new LocalStorageProvider(context, metadataProvider);
    }

    @Provides
    @Singleton
    OvgdbMetadataProvider metadataProvider(OvgdbManager ovgdbManager) {
        return new OvgdbMetadataProvider(ovgdbManager);
    }

    @Provides
    @Singleton
    OvgdbManager ovgdbManager(Context context, ExecutorService executorService) {
        return new OvgdbManager(context, executorService);
    }

    /**
     * The base url is the folder of the resource info file; it is read when the component is built.
     */
    @Provides
    @Singleton
    Retrofit retrofit() {
        String url = BuildHelper.DEFAULT_RES_INFO_URL;
        // Keeps everything up to and including the last slash, so ".../res/info.json" becomes
        // ".../res/". Retrofit requires a base url that ends in '/'. A url with no slash gives an
        // empty string, which Retrofit rejects.
        return new Retrofit.Builder().baseUrl(url.substring(0, url.lastIndexOf('/') + 1)).build();
    }
}

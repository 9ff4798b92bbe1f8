/*
 * Contract for refreshing game data and checking local storage; results arrive through
 * OnCompleteListener as either onComplete or onError with the cause.
 */
package ua.com.brivemex.md2genemulator.data;

import android.content.Context;

public interface GamesDataManager {

    interface OnCompleteListener {
        void onComplete();

        void onError(Throwable t);
    }

    void maybeUpdateGameData(OnCompleteListener completeListener);

    void updateGamePath(String romUrl, String oldPath, String newPath);

    void checkLocalStorage(Context context, OnCompleteListener completeListener);
}

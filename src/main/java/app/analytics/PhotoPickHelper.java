/*
 * Static facade that forwards camera and album photo picks, and launcher registration, to a
 * PhotoPickProvider from ProviderRouter. The provider is cached in a static field after its first
 * non-null lookup. Every call does nothing when no provider is available.
 */
package app.analytics;

import android.app.Activity;

import com.common.route.photopick.PhotoPickCallBack;
import com.common.route.photopick.PhotoPickProvider;

import router.ProviderRouter;

public class PhotoPickHelper {

    private static PhotoPickProvider provider;

    private static PhotoPickProvider getProvider() {
        if (provider == null) {
            provider = ProviderRouter.getInstance()
                    .getProvider(PhotoPickProvider.class);
        }
        return provider;
    }


    /**
     * Always passes true for the provider's boolean argument, so callers cannot change it. The
     * same holds for pickFromAlbum.
     */
    public static void pickFromCamera(Activity activity, PhotoPickCallBack back) {
        if (getProvider() != null) {
            provider.pickPicFromCamera(activity, true, back);
        }
    }

    public static void pickFromAlbum(Activity activity, PhotoPickCallBack back) {
        if (getProvider() != null) {
            provider.pickPicFromAlbum(activity, true, back);
        }
    }

    public static void registerLauncher(Activity activity) {
        if (getProvider() != null) {
            provider.registerPickLauncher(activity);
        }
    }

    public static void unregisterLauncher(Activity activity) {
        if (getProvider() != null) {
            provider.unregisterPickLauncher(activity);
        }
    }
}

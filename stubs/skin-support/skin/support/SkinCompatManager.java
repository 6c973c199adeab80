/*
 * Stand-in for the skin-support library (not served by any registry here): it keeps the chosen skin's
 * name in SkinPreference and has the live screens, and the views on them, that implement
 * SkinCompatSupportable re-apply it. The app's own code picks the colours and images for that name.
 */
package skin.support;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import skin.support.utils.SkinPreference;
import skin.support.widget.SkinCompatSupportable;

public class SkinCompatManager {
    public static final int SKIN_LOADER_STRATEGY_BUILD_IN = 1;

    private static final SkinCompatManager instance = new SkinCompatManager();

    private final List<Activity> activities = new ArrayList<>();

    public static SkinCompatManager getInstance() {
        return instance;
    }

    /**
     * Called from the Application: opens the preference and starts following its activities (a new
     * Application, as each test has, starts with none).
     */
    public static SkinCompatManager init(Application application) {
        SkinPreference.init(application);
        // Every init starts over here, while skin-support builds its manager only once.
        instance.activities.clear();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                instance.activities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                instance.activities.remove(activity);
            }
        });
        return instance;
    }

    /**
     * Skins here are all built in, so the strategy is only the caller's statement of that.
     */
    public void loadSkin(String skinName, int strategy) {
        SkinPreference.getInstance().setSkinName(skinName);
        // The skin is re-applied at once on this thread, while skin-support first loads it in a
        // background task.
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity instanceof SkinCompatSupportable) {
                ((SkinCompatSupportable) activity).applySkin();
            }
            applySkin(activity.getWindow().getDecorView());
        }
    }

    private void applySkin(View view) {
        if (view instanceof SkinCompatSupportable) {
            ((SkinCompatSupportable) view).applySkin();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applySkin(group.getChildAt(i));
            }
        }
    }
}

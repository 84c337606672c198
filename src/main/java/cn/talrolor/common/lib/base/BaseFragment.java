/*
 * Abstract base fragment with the same EventBus pattern as BaseActivity. It registers in onStart
 * when needEventBus is set, unregisters in onStop only while the app is in the foreground, and
 * onDestroy drops any registration left over. Once the activity is created, it hands the container
 * view to ScreenAdapter, and it logs each lifecycle step.
 */
package cn.talrolor.common.lib.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import de.greenrobot.event.EventBus;

import cn.a.a.a.net.ApiRequest;
import cn.a.a.a.util.ContextHolder;
import cn.a.a.a.util.Logger;
import cn.a.a.a.util.ScreenAdapter;

public abstract class BaseFragment extends Fragment {
    /**
     * The constructor always overwrites this default.
     */
    private boolean needEventBus = true;
    private int containerId = -1;
    /**
     * Nothing in this class changes it, so the container is adapted whenever an id is given.
     */
    private boolean autoAdjustLayout = true;

    public BaseFragment(boolean needEventBus, int containerId) {
        this.needEventBus = needEventBus;
        this.containerId = containerId;
    }

    private void adjustContainer() {
        if (containerId != -1) {
            // getView() is the view from onCreateView; if that returned null, this call throws.
            ScreenAdapter.adaptViewGroup((ViewGroup) getView().findViewById(containerId));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.log("fragment onActivityCreated class:" + getClass().getName());
        super.onActivityCreated(savedInstanceState);
        if (autoAdjustLayout) {
            adjustContainer();
        }
    }

    /**
     * greenrobot EventBus 2 finds handlers by the name onEvent, and register fails for a class
     * without one, so this gives every subclass a handler.
     */
    public void onEvent(ApiRequest e) {
        Logger.log("onEvent BaseFragment ");
    }

    @Override
    public void onPause() {
        Logger.log("fragment onPause class:" + getClass().getName());
        super.onPause();
    }

    @Override
    public void onResume() {
        Logger.log("fragment onResume class:" + getClass().getName());
        super.onResume();
    }

    @Override
    public void onStart() {
        Logger.log("fragment onStart class:" + getClass().getName());
        if (needEventBus) {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        Logger.log("fragment onStop class:" + getClass().getName());
        // Unlike BaseActivity, screen state is not checked; unregister(this) runs only while the app
        // is in the foreground.
        boolean isBackground = ContextHolder.isInBackground(getActivity().getApplicationContext());
        // Checks needEventBus only; whether the fragment is registered is not checked first.
        if (needEventBus) {
            if (!isBackground) {
                Logger.log("friend list fragment onStop unregister");
                EventBus.getDefault().unregister(this);
            }
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Left registered by onStop in the background.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Unregistering before super.onDestroy stops events reaching a fragment that is being torn
        // down.
        super.onDestroy();
    }

}

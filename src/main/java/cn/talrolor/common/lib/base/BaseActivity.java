/*
 * Abstract base activity that ties optional EventBus registration to its lifecycle and adapts one
 * container view after layout. When needEventBus is set, it registers in onStart, unregisters in
 * onStop only if the app is in the foreground with the screen on, and onDestroy removes any
 * registration still left. Each setContentView overload calls super first and then passes the
 * container to ScreenAdapter. It also offers a cancelable message dialog and forces default
 * configuration values onto its resources.
 */
package cn.talrolor.common.lib.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import de.greenrobot.event.EventBus;

import cn.talrolor.common.lib.R;
import cn.a.a.a.util.ContextHolder;
import cn.a.a.a.util.Logger;
import cn.a.a.a.util.ScreenAdapter;

import org.apache.commons.lang.StringUtils;

@SuppressLint("NewApi")
public abstract class BaseActivity extends FragmentActivity {

    /**
     * Read in onStart and onStop; onDestroy checks isRegistered instead, so it unregisters
     * whatever the flag is.
     */
    protected boolean needEventBus = false;

    /**
     * -1 means no container to adapt; any other id is looked up after the content view exists.
     */
    private int containerId = -1;

    /**
     * Android creates activities through a no-argument constructor, so each concrete subclass must
     * supply one that calls this.
     */
    public BaseActivity(boolean needEventBus, int container) {
        this.containerId = container;
        this.needEventBus = needEventBus;
    }


    private void adjustContainer() {
        if (containerId != -1) {
            // The cast assumes the id names a ViewGroup; any other view type throws
            // ClassCastException.
            ScreenAdapter.adaptViewGroup((ViewGroup) findViewById(containerId));
        }
    }

    protected void showMessageDialog(String message) {
        // isBlank covers null, empty and whitespace-only text, so none of these opens a dialog.
        if (StringUtils.isBlank(message)) {
            return;
        }
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this, R.style.AlertDialog);
        builder.setTitle("提示");
        builder.setMessage(message);
        // Back or an outside tap also closes it, besides the positive button.
        builder.setCancelable(true);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        builder.create().show();
    }

    // Resets the configuration to defaults on every resource access
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // updateConfiguration changes res itself, so a font scale of 1.3 set by the user reads as
        // 1.0 for every caller of these resources.
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        // Registration runs before super.onStart and only when needEventBus is set and
        // isRegistered(this) returns false.
        if (needEventBus) {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        boolean isBackground = ContextHolder.isInBackground(this.getApplicationContext());
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = pm.isScreenOn();
        // Stay registered while the app goes to background or the screen turns off
        if (needEventBus) {
            // Another activity of this app covering this one unregisters it. Pressing home leaves
            // it registered, and onStart's isRegistered check then prevents a second registration.
            if (!isBackground && isScreenOn) {
                Logger.log("BaseActivity onStop tag edit eventbus unregister class: " + getClass());
                EventBus.getDefault().unregister(this);
            }
        }
        super.onStop();
        Logger.log("BaseActivity onStop mNeedRegistEventBus:" + needEventBus + " isBackground:" + isBackground + " class: " + getClass());

    }

    @Override
    protected void onDestroy() {
        // Left registered by onStop in the background or with the screen off.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Unregistering comes before super.onDestroy, so no event reaches an activity that has
        // finished destroying.
        super.onDestroy();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Runs after super so that findViewById can see the new views.
        adjustContainer();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        adjustContainer();
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        adjustContainer();
    }


}

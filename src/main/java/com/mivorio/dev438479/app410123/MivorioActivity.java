/*
 * Gives the app's screens a common lifecycle. onCreate applies the detail styling, inflates the
 * subclass's layout, installs its toolbar and enables up when a parent screen exists. onPostResume
 * posts onDelayedAdLoad once per instance, and choosing up restarts the parent. The parent is
 * found through ScreenIdHelper's index into getParentClassNamesArray, so every subclass must
 * return the same ordered array.
 */
package com.mivorio.dev438479.app410123;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

/**
 * Base of the app's screens: sets the screen's content, its toolbar and up navigation, and calls
 * onDelayedAdLoad once the screen is shown.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    /**
     * The flag belongs to each instance, so a recreated activity posts again, but a later resume
     * of the same activity does not.
     */
    private boolean delayedAdLoadPosted = false;

    /** Calls setContentView(int) with the screen's layout. */
    protected abstract void setContentView();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    /** The app's screen classes; a screen's parent is the entry before its own. */
    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    /** The style laid over the theme of detail screens. */
    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (isDetailActivity()) {
            // The style is applied before super.onCreate and setContentView so that the window and
            // the inflated views read the overridden attributes.
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        setContentView();

        if (isToolbarEnabled()) {
            Toolbar toolbar = findViewById(R.id.toolbar);
            if (toolbar != null) {
                setSupportActionBar(toolbar);
            }
        }
        ActionBar actionBar = getSupportActionBar();
        // A layout without the toolbar id keeps whatever action bar the theme gives, possibly
        // none, which is why the null check is needed.
        if (actionBar != null && isParentReachable() && getParentClassName() != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (!delayedAdLoadPosted) {
            delayedAdLoadPosted = true;
            // Posting to the decor view defers the call to a later turn of the main thread, after
            // onPostResume has returned.
            getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    onDelayedAdLoad();
                }
            });
        }
    }

    /** Called once, after the screen is first shown. */
    public void onDelayedAdLoad() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String parent = item.getItemId() == android.R.id.home ? getParentClassName() : null;
        if (parent != null) {
            // CLEAR_TOP reuses a running parent and drops the screens above it; finishing this
            // screen keeps it off the back stack.
            startActivity(new Intent().setClassName(this, parent).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void setToolbarTitle(int titleResId) {
        setTitle(titleResId);
    }

    private String getParentClassName() {
        int screenId = ScreenIdHelper.getScreenId(this);
        // For the list {A, B, C}, screen C has id 2 and parent B; the first screen (id 0) and
        // unlisted screens (id -1) get null.
        return screenId > 0 ? getParentClassNamesArray()[screenId - 1] : null;
    }

    public static class ThemeHelper {
        /** True when the app's own theme is named after the given theme family, e.g. "material". */
        public boolean usesTheme(Context context, String name) {
            int theme = context.getApplicationInfo().theme;
            // A theme of 0 means none is set; the match ignores case, so "material" matches an
            // entry named MaterialLight.
            return theme != 0 && context.getResources().getResourceEntryName(theme).toLowerCase().contains(name.toLowerCase());
        }
    }
}

/*
 * Gives shared views the host activity's context and theme, and switches its screen by name.
 */
package app.host;

import android.content.Context;

import app.theme.ThemeHelper;

/**
 * An activity whose layouts are inflated with its theme as binding variable.
 */
public interface ActivityInterface {

    Context getActivityContext();

    ThemeHelper getBindingVariable();

    void navigate(String screen);
}

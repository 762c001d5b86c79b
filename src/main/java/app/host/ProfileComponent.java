/*
 * Returns a component's context and profile name, plus the service and activity classes of its
 * profile.
 */
package app.host;

import android.content.Context;

/**
 * One profile's browser activity or download service; the concrete pair of a profile returns its
 * activity and service classes.
 */
public interface ProfileComponent {

    Context getContext();

    String getProfileName();

    Class<?> getServiceClass();

    Class<?> getActivityClass();
}

// Stand-in for the DCloud H5+ runtime (not served): the runtime's Application base. See README.
package io.dcloud.application;

import android.app.Application;

/**
 * Application base of an H5+ app. The runtime's own start-up has nothing the app uses, so the
 * plain Application lifecycle is all it keeps.
 */
public class DCloudApplication extends Application {
}

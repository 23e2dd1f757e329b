// Stand-in for the app-update library's check callback: the app reads the answer and decides.
package com.vector.update_app;

public abstract class UpdateCallback {

    /** Turns the update address's answer into the version description. */
    protected abstract UpdateAppBean parseJson(String json);

    /** Called when the description says "Yes". */
    protected abstract void hasNewApp(UpdateAppBean updateApp, UpdateAppManager updateAppManager);

    /** Called when there is no newer version or the check failed (error says why). */
    public void noNewApp(String error) {
    }

    /** Called before the update address is asked. */
    public void onBefore() {
    }

    /** Called once the check has ended. */
    public void onAfter() {
    }
}

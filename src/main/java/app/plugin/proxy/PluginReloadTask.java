/*
 * Replays a plugin component's lifecycle from the host activity's saved state. It always calls
 * onCreate, and with forceReload it also calls onStart, onRestoreInstanceState and onResume in the
 * order an activity gets them. Any exception is printed, and the remaining steps are skipped.
 */
package app.plugin.proxy;

class PluginReloadTask implements Runnable {

    final PluginActivityBase host;
    final boolean forceReload;


    PluginReloadTask(PluginActivityBase host, boolean forceReload) {
        this.host = host;
        this.forceReload = forceReload;
    }

    @Override
    public void run() {
        try {
            host.pluginComponent.onCreate(host.savedInstanceState);
            if (forceReload) {

                host.pluginComponent.onStart();

                host.pluginComponent.onRestoreInstanceState(host.savedInstanceState);

                host.pluginComponent.onResume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

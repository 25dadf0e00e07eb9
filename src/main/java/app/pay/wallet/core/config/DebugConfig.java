/*
 * A global switch, off by default, that any code can flip at runtime.
 */
package app.pay.wallet.core.config;

/** When enabled, PluginService installs a plug-in without checking and reporting its load. */
public class DebugConfig {

    public static boolean enabled = false;
}

// Stand-in for the remote-config service's fetch settings; there is no server, so none apply.
package settings;

public class ConfigSettings {

    public static class Builder {
        public ConfigSettings build() {
            return new ConfigSettings();
        }
    }
}

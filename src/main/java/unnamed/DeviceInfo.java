package unnamed;

/**
 * The phone model, read from the platform property, for the few models that need their own keys.
 */
public final class DeviceInfo {

    /**
     * A missing property becomes an empty string, so isModel never meets null.
     */
    static String model = System.getProperty("microedition.platform") == null ? ""
            : System.getProperty("microedition.platform");

    public static boolean isModel(final String name) {
        return model.indexOf(name) != -1;
    }
}

package merchant;

/**
 * Origins of the device-id service; DeviceApi appends the paths.
 */
public class Endpoints {
    public static final String sandbox = "https://sandbox-device.paysdk.example";
    public static final String production = "https://device.paysdk.example";
}

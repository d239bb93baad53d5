/*
 * One Bluetooth device: its name, address, and whether it is selected.
 */
package unnamed;

public final class BluetoothDeviceItem {
    public String name;
    public String address;
    public boolean selected;
}

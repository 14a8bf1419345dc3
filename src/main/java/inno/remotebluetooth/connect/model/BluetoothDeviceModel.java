package inno.remotebluetooth.connect.model;

/**
 * One row of DeviceListActivity: a device's name, its MAC address and whether it is bonded.
 */
public class BluetoothDeviceModel {
    private String name;
    private String mac_add;
    private boolean bonded;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMac_add() {
        return mac_add;
    }

    public void setMac_add(String mac_add) {
        this.mac_add = mac_add;
    }

    public boolean isBonded() {
        return bonded;
    }

    public void setIsBonded(boolean bonded) {
        this.bonded = bonded;
    }
}

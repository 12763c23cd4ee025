/*
 * Declares device management: renaming or deleting a device by its id, and listing devices.
 */
package cn.com.lannotro.swiftmedia.android.manager;

import java.util.List;

public interface MyDeviceClient {
    public void renameDevice(long deviceId, String newDeviceName);

    public void deleteDevice(long deviceId);

    public List<MyDevice> getMyDevices();
}

package cn.com.lannotro.swiftmedia.sdk.client;

import cn.com.lannotro.swiftmedia.sdk.model.Device;

import java.util.List;

/**
 * Device operation client class
 */
public interface DeviceClient {

    /**
     * registered or get registered device ID
     * @param clientId Client Id
     * @param deviceType Device type
     * @return Device ID
     */
    String registerDevice(String clientId, String deviceType);

    /**
     * registered or get registered device ID
     * @param clientId Client Id
     * @param deviceType Device type
     * @param equipmentName Equipment Name
     * @param mac Device MAC
     * @return Device ID
     */
    String registerDevice(String clientId, String deviceType, String equipmentName, String mac);

    /**
     * registered or get registered device ID
     * @param clientId Client Id
     * @param deviceType Device type
     * @return Device ID
     */
    String registerDeviceForAnonymityUser(String clientId, String deviceType);

    /**
     * get all registered Device of current user
     * @return  registered Device list
     */
    List<Device> getMyDevices( );


    /**
     * rename user device
     * @param deviceId Device Id
     * @param newName new device name
     */
    void rename(long deviceId,String newName);

    /**
     * delete user device
     * @param deviceId Device Id
     */
    void delete(long deviceId);


}

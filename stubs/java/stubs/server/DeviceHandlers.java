/*
 * Part of the stand-in backend server (see StubServer): device registration and management, and
 * the client's log calls. DRM device registration is a licence server's answer: it always refuses.
 */
package stubs.server;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class DeviceHandlers {
    static void register(StubServer server) {
        server.route("POST", "/1/devices", DeviceHandlers::registerDevice);
        server.route("POST", "/1/anonymity/devices", DeviceHandlers::registerAnonymousDevice);
        server.route("GET", "/1/device/my_devices", c -> c.user().devices);
        server.route("POST", "/1/device/rename", DeviceHandlers::rename);
        server.route("POST", "/1/device/delete", DeviceHandlers::delete);
        server.route("POST", "/1/device/init_drm_log", DeviceHandlers::log);
        server.route("POST", "/1/client/log", DeviceHandlers::log);
        server.route("POST", "/1/smart/live/cdn_logging", DeviceHandlers::log);
        server.route("POST", "/1/smart/drm/register_device", c -> {
            c.user();
            throw new StubError(StubError.DRM_REFUSED, "DRM registration refused");
        });
    }

    /** Adds the device by client_id, or updates it; answers its id as text. */
    static Map<String, Object> upsert(Call c, List<Map<String, Object>> devices) {
        String clientId = c.text("client_id");
        Map<String, Object> device = null;
        for (Map<String, Object> known : devices) {
            if (clientId.equals(known.get("client_id"))) {
                device = known;
            }
        }
        if (device == null) {
            device = new LinkedHashMap<>();
            device.put("id", c.store.newId());
            device.put("client_id", clientId);
            device.put("create_time", Store.now());
            devices.add(device);
        }
        device.put("device_type", c.text("device_type"));
        String name = c.param("equipment_name");
        device.putIfAbsent("name", name == null || name.isEmpty() ? c.param("device_type") : name);
        if (c.param("mac") != null) {
            device.put("mac", c.param("mac"));
        }
        return device;
    }

    static Object registerDevice(Call c) {
        return String.valueOf(upsert(c, c.user().devices).get("id"));
    }

    static Object registerAnonymousDevice(Call c) {
        return String.valueOf(upsert(c, c.store.anonymousDevices).get("id"));
    }

    static Map<String, Object> device(Call c) {
        Map<String, Object> device = Store.find(c.user().devices, c.number("device_id"));
        if (device == null) {
            throw new StubError(StubError.NOT_FOUND, "No such device");
        }
        return device;
    }

    static Object rename(Call c) {
        device(c).put("name", c.text("new_name"));
        return "ok";
    }

    static Object delete(Call c) {
        c.user().devices.remove(device(c));
        return "ok";
    }

    /** Log calls are taken and not kept; a token is optional. */
    static Object log(Call c) {
        return "ok";
    }
}

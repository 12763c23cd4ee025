/*
 * Loads a properties file from the classpath into a ResourceBundle and caches one instance per
 * resource name in a static map, so later lookups of the same name share one loaded bundle.
 * Callers get instances only through getResourceProperty and then read values as strings or ints.
 * A missing key falls back to an empty string, and a value that does not parse as a number falls
 * back to zero.
 */
package cn.com.lannotro.commons.prop;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

public class ResourceProperty {

    private static Map<String, ResourceProperty> resourceProperties;

    private ResourceBundle bundle = null;

    private ResourceProperty(String resource){
        if (bundle == null) {
            // An IOException while reading is rethrown as an unchecked RuntimeException, so a bad
            // file makes getResourceProperty fail.
            try (InputStream is = getClass().getClassLoader().getResourceAsStream(resource)) {
                bundle = new PropertyResourceBundle(is);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static ResourceProperty getResourceProperty(String resource) {
        // The whole check, insertion and read run under the class lock, so only one thread at a
        // time creates or fills the plain HashMap.
        synchronized (ResourceProperty.class) {
            if (resourceProperties == null || !resourceProperties.containsKey(resource)) {
                synchronized (ResourceProperty.class) {
                    if (resourceProperties == null) {
                        resourceProperties = new HashMap<String, ResourceProperty>();
                    }
                    if(!resourceProperties.containsKey(resource)){
                        resourceProperties.put(resource, new ResourceProperty(resource));
                    }
                }
            }
            return resourceProperties.get(resource);
        }
    }

    public String getStringProperty(String key) {
        String s = "";
        try {
            s = bundle.getString(key);
        } catch (Exception e) {
            s = "";
        }
        return s;
    }

    public int getIntProperty(String key) {
        String prop = getStringProperty(key);
        int i = 0;
        try {
            // Example: a value of "12" yields 12, while "abc" or a missing key (read as an empty
            // string) yields 0.
            i = Integer.parseInt(prop);
        } catch (NumberFormatException ex) {
            // ignore
        }
        return i;
    }

}

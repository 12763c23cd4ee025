/*
 * Checks that StatisticsAspect, woven in at load time, times methods marked with @StatisticsLog
 * and logs a tab-separated cost line for each call, on success and on failure. The test loads
 * Timed again through an AspectJ weaving class loader, calls it by reflection, and reads the log
 * lines that reach a java.util.logging handler on the costTime logger. The handler is attached
 * before the calls and removed at the end.
 */
package cn.com.lannotro.commons.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.aspectj.weaver.loadtime.WeavingURLClassLoader;
import org.junit.Test;

/**
 * StatisticsAspect woven at load time into a class with @StatisticsLog methods; its cost log
 * reaches java.util.logging through the test's slf4j binding.
 */
public class StatisticsAspectTest {

    /**
     * Nested and static so that the weaving loader can load it by name and build it with the
     * no-argument constructor.
     */
    public static class Timed {
        @StatisticsLog(name = "load", type = StatisticsType.costTime)
        public String load(String id) throws InterruptedException {
            // Sleeping 25 ms ensures the logged cost reaches the 20 ms checked below, with a
            // margin for timer coarseness.
            Thread.sleep(25);
            return "item " + id;
        }

        @StatisticsLog(name = "fail", type = StatisticsType.costTime)
        public void fail() {
            throw new IllegalStateException("boom");
        }
    }

    @Test
    public void markedMethodsRunAndTheirCostIsLogged() throws Exception {
        List<String> lines = new ArrayList<>();
        Logger costTime = Logger.getLogger("cn.com.lannotro.commons.statistics.costTime");
        Handler handler = new Handler() {
            @Override public void publish(LogRecord record) { lines.add(record.getMessage()); }
            @Override public void flush() { }
            @Override public void close() { }
        };
        costTime.addHandler(handler);
        try {
            // Only the copy from the weaving loader carries the advice; the test's own Timed class
            // is not woven.
            Class<?> timed = weavingLoader().loadClass(Timed.class.getName());
            Object target = timed.getConstructor().newInstance();
            // Reflection is needed because the woven class is a different Class from the Timed the
            // test compiled against.
            assertEquals("item 7", timed.getMethod("load", String.class).invoke(target, "7"));
            assertEquals(1, lines.size());
            // A line reads name, "cost", elapsed milliseconds and "millisecond", separated by
            // tabs.
            String[] parts = lines.get(0).split("\t");
            assertEquals("load", parts[0]);
            assertEquals("cost", parts[1]);
            assertTrue(lines.get(0), Long.parseLong(parts[2]) >= 20);
            assertEquals("millisecond", parts[3]);

            // a failure passes through unchanged and is still timed
            try {
                timed.getMethod("fail").invoke(target);
                fail();
            } catch (InvocationTargetException e) {
                assertEquals("boom", e.getCause().getMessage());
            }
            assertTrue(lines.get(1), lines.get(1).startsWith("fail\tcost\t"));
        } finally {
            // Removes the handler so that later tests do not add lines to this list.
            costTime.removeHandler(handler);
        }
    }

    /** Loads the whole test class path afresh, weaving in the aspects found in the main classes. */
    private static ClassLoader weavingLoader() throws Exception {
        List<URL> classPath = new ArrayList<>();
        // Every class path entry is reloaded through the weaving loader.
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            classPath.add(new File(entry).toURI().toURL());
        }
        // The location StatisticsAspect was loaded from is where the aspect definitions are looked
        // for.
        URL aspects = StatisticsAspect.class.getProtectionDomain().getCodeSource().getLocation();
        // With the platform loader as parent, application classes are not found by delegation, so
        // Timed and the aspect are loaded, and woven, by this loader.
        return new WeavingURLClassLoader(classPath.toArray(new URL[0]), new URL[] {aspects},
                ClassLoader.getPlatformClassLoader());
    }
}

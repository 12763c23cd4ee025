/*
 * Marks a method for StatisticsAspect timing. Runtime retention lets the aspect read name and type
 * reflectively from the Method.
 */
package cn.com.lannotro.commons.statistics;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface StatisticsLog {
    /**
     * for statistics name
     */
    String name();
    
    /**
     * logger type
     */
    StatisticsType type();
}

/*
 * Selects what StatisticsAspect records; costTime is the only value.
 */
package cn.com.lannotro.commons.statistics;

public enum StatisticsType {
    costTime;
}

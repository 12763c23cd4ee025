/*
 * Maps each service plan type to an integer code and back.
 */
package cn.com.lannotro.swiftmedia.sdk.consts;

public enum ServicePlanType {
    PRODUCT(1),
    CONTRACT(2),
    ALL_IN_ONE(3);

    private int type;

    ServicePlanType(int code) {
        type = code;
    }

    /**
     * Requires a non-null argument; unlike ProductCategory.asInt there is no fallback, so null
     * throws NullPointerException.
     */
    public static int asInt(ServicePlanType planType) {
        return planType.getValue();
    }

    /**
     * Linear search over the values; an unmatched code such as 0 or 4 returns null, which callers
     * must check.
     */
    public static ServicePlanType getServicePlanType(int code) {
        ServicePlanType[] types = ServicePlanType.values();
        for (ServicePlanType type : types) {
            if (type.getValue() == code) {
                return type;
            }
        }
        return null;
    }

    public int getValue() {
        return type;
    }
}

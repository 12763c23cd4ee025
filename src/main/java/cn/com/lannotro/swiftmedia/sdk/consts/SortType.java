/*
 * Sort direction in which each constant carries a lowercase string, and asString returns that
 * string.
 */
package cn.com.lannotro.swiftmedia.sdk.consts;

public enum SortType {
    ASC("asc"),
    DESC("desc");

    private String type;

    SortType(String type) {
        this.type = type;
    }

    /**
     * Null falls back to DESC.
     */
    public static String asString(SortType sortType) {
        // asString(ASC) gives "asc"; asString(null) gives "desc".
        SortType type = (sortType == null) ? SortType.DESC : sortType;
        return type.type;
    }
}

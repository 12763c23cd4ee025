/*
 * Maps each product category to a fixed integer code: ALL is 0, MOVIE is 1 and EPISODE is 2.
 */
package cn.com.lannotro.swiftmedia.sdk.consts;

public enum ProductCategory {
    ALL(0),
    MOVIE(1),
    EPISODE(2);

    private int category;

    ProductCategory(int category) {
        this.category = category;
    }

    /**
     * A null argument falls back to ALL, so asInt(null) returns 0 rather than throwing.
     */
    public static int asInt(ProductCategory productCategory) {
        ProductCategory category = (productCategory == null) ? ProductCategory.ALL : productCategory;
        return category.getValue();
    }

    public int getValue() {
        return category;
    }
}

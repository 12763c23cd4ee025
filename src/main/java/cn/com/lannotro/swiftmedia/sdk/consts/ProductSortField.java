/*
 * Ties each sort option to its lowercase field string and converts in both directions, each
 * direction with its own fallback.
 */
package cn.com.lannotro.swiftmedia.sdk.consts;

public enum ProductSortField {
    ONSHELF_TIME("onshelf_time"),
    VIEWS("views"),
    RATING("rating");

    private String field;

    ProductSortField(String field) {
        this.field = field;
    }

    /**
     * Matches case-sensitively against each field string; null, "Views" or any other unmatched
     * text returns ONSHELF_TIME.
     */
    public static ProductSortField getProductSortField(String sortField) {
        for (ProductSortField field : values()) {
            if (field.field.equals(sortField)) {
                return field;
            }
        }
        return ONSHELF_TIME;
    }

    /**
     * A null argument yields "views", not the ONSHELF_TIME default that parsing uses.
     */
    public static String asString(ProductSortField field) {
        ProductSortField sortField = (field == null) ? ProductSortField.VIEWS : field;
        return sortField.field;
    }
}

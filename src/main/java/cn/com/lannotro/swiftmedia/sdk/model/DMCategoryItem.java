/*
 * JSON-mapped category keyed by a string read from "id", which its accessors expose under the
 * categoryId name; identity rests on that id.
 */
package cn.com.lannotro.swiftmedia.sdk.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class DMCategoryItem {
    @JsonProperty("id")
    private String id;
    @JsonProperty("name")
    private String name;

    public String getCategoryId() {
        return id;
    }

    public void setCategoryId(String category_id) {
        this.id = category_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Null-safe string comparison: two items with null ids are equal, and names never take part.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof DMCategoryItem)) return false;
        DMCategoryItem other = (DMCategoryItem) o;
        return id == null ? other.getCategoryId() == null : id.equals(other.getCategoryId());
    }

    /**
     * A null id hashes to 0, which keeps hashCode consistent with equals treating two null ids as
     * equal.
     */
    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}

/*
 * Serializable, JSON-mapped category with a numeric id and a name, whose identity rests on the id
 * alone.
 */
package cn.com.lannotro.swiftmedia.sdk.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class CategoryItem implements Serializable {
    @JsonProperty("category_id")
    private long categoryId;
    @JsonProperty("name")
    private String name;

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long category_id) {
        this.categoryId = category_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Items with the same categoryId are equal even when their names differ, so a Set keeps only
     * the first of them.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof CategoryItem)) return false;
        CategoryItem other = (CategoryItem) o;
        return categoryId == other.getCategoryId();
    }

    /**
     * Folds the 64-bit id into 32 bits as Long.hashCode does: categoryId 5 gives 5, and 4294967301
     * (2^32 + 5) gives 4.
     */
    @Override
    public int hashCode() {
        return (int) (categoryId ^ (categoryId >>> 32));
    }
}

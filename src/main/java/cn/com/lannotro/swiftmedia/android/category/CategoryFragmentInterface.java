/*
 * Contract for a child fragment that reloads itself for a channel and category.
 */
package cn.com.lannotro.swiftmedia.android.category;

import cn.com.lannotro.swiftmedia.sdk.model.ChannelItem;

public interface CategoryFragmentInterface {
    public boolean refreshCategory(ChannelItem channelItem, Object categoryItem);
}

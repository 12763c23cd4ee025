/*
 * Channel entry mapped from JSON by Jackson. Its setters let code also fill one by hand, and its
 * identity rests on the channel id alone.
 */
package cn.com.lannotro.swiftmedia.sdk.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class ChannelItem implements Serializable {
    @JsonProperty("channel_id")
    private long channelId;
    @JsonProperty("name")
    private String name;

    public long getChannelId() {
        return channelId;
    }

    public void setChannelId(long channelId) {
        this.channelId = channelId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Two channels are equal when their ids match, whatever their names.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ChannelItem)) return false;
        // instanceof also rejects null, so equals(null) returns false.
        return channelId == ((ChannelItem) o).getChannelId();
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int the way Long.hashCode does, which keeps it consistent
        // with equals. Id 5 hashes to 5, and equal ids always give equal hashes.
        return (int) (channelId ^ (channelId >>> 32));
    }
}

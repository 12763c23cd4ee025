/*
 * Groups a product's episodes and trailers, each read from JSON as a list of Episode.
 */
package cn.com.lannotro.swiftmedia.sdk.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.io.Serializable;

public class EpisodeVO implements Serializable {
    @JsonProperty("episodes")
    private List<Episode> episodes;
    @JsonProperty("trailers")
    private List<Episode> trailers;

    public List<Episode> getEpisodes() {
        return episodes;
    }

    public List<Episode> getTrailers() {
        return trailers;
    }

    @Override
    public String toString() {
        // Prints counts rather than items, and a null list counts as 0. For example, 12 episodes
        // and no trailers key give EpisodeVO{episodes=12, trailers=0}.
        return "EpisodeVO{episodes=" + (episodes == null ? 0 : episodes.size())
                + ", trailers=" + (trailers == null ? 0 : trailers.size()) + '}';
    }
}

/*
 * One episode or trailer of a product, mapped from JSON; EpisodeVO holds two lists of this type.
 * Title, sequence and the started flag can be changed after loading, while the rest is read-only.
 */
package cn.com.lannotro.swiftmedia.sdk.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class Episode implements Serializable {
    @JsonProperty("id")
    private long id;
    @JsonProperty("episode_title")
    private String episodeTitle;
    /**
     * Order number within its list. Nothing here sorts by it, so list order comes from the JSON.
     */
    @JsonProperty("sequence")
    private int sequence;
    /**
     * Two playback paths sit side by side, a source path and an HLS path. Either stays null if the
     * JSON omits its key.
     */
    @JsonProperty("src_path")
    private String srcPath;
    @JsonProperty("hls_path")
    private String hlsPath;
    @JsonProperty("runtime")
    private int runtime;
    @JsonProperty("thumbnail_path")
    private String thumbnailPath;
    /**
     * A missing key leaves this false, the boolean default.
     */
    @JsonProperty("started")
    private boolean started;

    public long getId() {
        return id;
    }

    public String getEpisodeTitle() {
        return episodeTitle;
    }

    public void setEpisodeTitle(String episodeTitle) {
        this.episodeTitle = episodeTitle;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public String getSrcPath() {
        return srcPath;
    }

    public String getHlsPath() {
        return hlsPath;
    }

    public int getRuntime() {
        return runtime;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public boolean isStarted() {
        return started;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }
}

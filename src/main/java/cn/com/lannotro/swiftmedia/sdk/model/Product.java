/*
 * Main VOD model, read from JSON by Jackson, that holds listing data, details, credits and event
 * fields in one class. The credit lists hold Tag objects, which expose only their names. A few
 * fields have setters for filling or overriding a product in code; the rest are set only by
 * deserialization.
 */
package cn.com.lannotro.swiftmedia.sdk.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.io.Serializable;

/**
 * A VOD title. category: 1 movie, 2 TV series, 3 event; price_type: 0 free, 2 premium; rating 0-10;
 * runtime in minutes, event_release_date in seconds.
 */
public class Product implements Serializable {
    @JsonProperty("id")
    private long id;
    @JsonProperty("name")
    private String name;
    @JsonProperty("category")
    private int category;
    /**
     * priceType, not price, separates free from premium, and nothing here ties the two fields
     * together.
     */
    @JsonProperty("price_type")
    private int priceType;
    /**
     * A float, while the other price fields in this package are doubles.
     */
    @JsonProperty("price")
    private float price;
    @JsonProperty("summary")
    private String summary;
    @JsonProperty("description")
    private String description;
    /**
     * A long counter; setViews lets code change it locally, for example from 41 to 42, without
     * reloading.
     */
    @JsonProperty("views")
    private long views;
    /**
     * On the 0-10 scale, so dividing by 2 gives a five-star value: 7.4 becomes 3.7.
     */
    @JsonProperty("rating")
    private float rating;
    @JsonProperty("country")
    private String country;
    @JsonProperty("thumbnail_path")
    private String thumbnailPath;
    /**
     * The three credit lists are null, not empty, when the JSON omits them, so check them before
     * iterating.
     */
    @JsonProperty("genres")
    private List<Tag> genres;
    @JsonProperty("starrings")
    private List<Tag> starrings;
    @JsonProperty("directors")
    private List<Tag> directors;
    @JsonProperty("release_year")
    private int releaseYear;
    /**
     * In minutes: 95 shows as 1 h 35 min, using 95 / 60 and 95 % 60.
     */
    @JsonProperty("runtime")
    private int runtime;
    /**
     * Taken from the JSON as reported; it is not derived from any list here.
     */
    @JsonProperty("episodes_count")
    private int episodesCount;
    @JsonProperty("hero_shot_path")
    private String heroShotPath;
    /**
     * In seconds, so multiply by 1000 before building a java.util.Date, which expects
     * milliseconds.
     */
    @JsonProperty("event_release_date")
    private long eventReleaseDate;
    @JsonProperty("event_creator")
    private String eventCreator;
    @JsonProperty("event_type")
    private int eventType;
    @JsonProperty("play_url")
    private String playUrl;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getPriceType() {
        return priceType;
    }

    public float getPrice() {
        return price;
    }

    public String getSummary() {
        return summary;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getViews() {
        return views;
    }

    public void setViews(long views) {
        this.views = views;
    }

    public float getRating() {
        return rating;
    }

    public String getCountry() {
        return country;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public List<Tag> getGenres() {
        return genres;
    }

    public List<Tag> getStarrings() {
        return starrings;
    }

    public void setStarrings(List<Tag> starrings) {
        this.starrings = starrings;
    }

    public List<Tag> getDirectors() {
        return directors;
    }

    public int getReleaseYear() {
        return releaseYear;
    }

    public void setReleaseYear(int releaseYear) {
        this.releaseYear = releaseYear;
    }

    public int getRuntime() {
        return runtime;
    }

    public void setRuntime(int runtime) {
        this.runtime = runtime;
    }

    public int getEpisodesCount() {
        return episodesCount;
    }

    public String getHeroShotPath() {
        return heroShotPath;
    }

    public long getEventReleaseDate() {
        return eventReleaseDate;
    }

    public String getEventCreator() {
        return eventCreator;
    }

    public int getEventType() {
        return eventType;
    }

    public String getPlayUrl() {
        return playUrl;
    }
}

/*
 * Gson model of one movie entry. Each private field is filled by reflection from the JSON key
 * named in its annotation and is exposed only through a getter, with no setters or logic.
 * Implementing Serializable lets Java serialization, such as an Intent or Bundle extra, carry the
 * whole object, so every field type has to stay serializable.
 */
package com.daldatro.android.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Silences warnings for getters that nothing here calls, since Gson writes the fields without
 * them.
 */
@SuppressWarnings("unused")
public class Movie implements Serializable {
    /**
     * These two are primitives, so a missing key leaves them 0 and false rather than null.
     */
    @SerializedName("tickets") private int tickets;
    @SerializedName("canWatch") private boolean canWatch;
    @SerializedName("imdbID") private String imdbId;
    @SerializedName("Title") private String title;
    /**
     * Year, runtime and rating stay unparsed strings, so any numeric use must convert them first.
     */
    @SerializedName("Year") private String year;
    @SerializedName("Runtime") private String runtime;
    @SerializedName("Genre") private String genre;
    @SerializedName("Writer") private String writer;
    @SerializedName("Actors") private String actors;
    @SerializedName("Plot") private String plot;
    @SerializedName("Country") private String country;
    @SerializedName("Awards") private String awards;
    @SerializedName("image") private String image;
    @SerializedName("imdbRating") private String imdbRating;
    @SerializedName("url") private String url;
    @SerializedName("trailer") private String trailer;
    @SerializedName("p2pid") private String p2pId;

    public int getTickets() {
        return tickets;
    }

    public boolean getCanWatch() {
        return canWatch;
    }

    public String getImdbId() {
        return imdbId;
    }

    public String getTitle() {
        return title;
    }

    public String getYear() {
        return year;
    }

    public String getRuntime() {
        return runtime;
    }

    public String getGenre() {
        return genre;
    }

    public String getWriter() {
        return writer;
    }

    public String getActors() {
        return actors;
    }

    public String getPlot() {
        return plot;
    }

    public String getCountry() {
        return country;
    }

    public String getAwards() {
        return awards;
    }

    public String getImage() {
        return image;
    }

    public String getImdbRating() {
        return imdbRating;
    }

    public String getUrl() {
        return url;
    }

    public String getTrailer() {
        return trailer;
    }

    public String getP2pId() {
        return p2pId;
    }
}

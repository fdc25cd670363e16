/*
 * Gson model of one programme-guide channel: its display name, url and id, plus the EpgProgramme
 * list read from the "programme" key.
 */
package com.daldatro.android.models.epg;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EpgChannel {
    /**
     * A hyphenated key cannot be a Java identifier, so the annotation maps it.
     */
    @SerializedName("display-name")
    private String displayName;
    @SerializedName("url")
    private String url;
    @SerializedName("id")
    private String id;
    @SerializedName("programme")
    private List<EpgProgramme> programme;

    public List<EpgProgramme> getProgramme() {
        return programme;
    }

    @Override
    public String toString() {
        return "EPGChannel{" +
                "name='" + displayName + '\'' +
                ", url='" + url + '\'' +
                ", id='" + id + '\'' +
                ", programme=" + programme +
                '}';
    }
}

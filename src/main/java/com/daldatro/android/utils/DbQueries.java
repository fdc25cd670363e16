/*
 * Static ActiveAndroid queries over the local channel, category, server, reminder and stats
 * tables. Each one builds a Select or Update, runs it at once and returns rows, a single row or
 * null. Column names are raw SQL strings that must match the models' columns exactly, while values
 * go through ? placeholders.
 */
package com.daldatro.android.utils;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.daldatro.android.models.Category;
import com.daldatro.android.models.Channel;
import com.daldatro.android.models.ChannelStats;
import com.daldatro.android.models.Reminder;
import com.daldatro.android.models.Server;

import java.util.ArrayList;
import java.util.List;

public class DbQueries {
    public static Channel findChannelByRemoteId(long remoteId) {
        return new Select().from(Channel.class).where("remoteId=?", remoteId).executeSingle();
    }

    /**
     * Sorting selected descending puts a row with selected = 1 first. With none selected, it
     * returns whichever row comes first, and null only when the table is empty.
     */
    public static Server findSelectedServer() {
        return new Select().from(Server.class).orderBy("selected DESC").executeSingle();
    }

    /**
     * Both updates share a transaction, so at most one row ends up selected. If remoteId matches
     * no row, none is selected and the lookup below falls back as findSelectedServer does.
     */
    public static Server selectServer(int remoteId) {
        ActiveAndroid.beginTransaction();
        try {
            new Update(Server.class).set("selected = 0").where("selected = 1").execute();
            new Update(Server.class).set("selected = 1").where("remoteId = ?", remoteId).execute();
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
        return findSelectedServer();
    }

    public static List<Channel> searchChannels(String text) {
        // Wrapping the text in % makes a substring match. A % or _ in the text also acts as a
        // wildcard, and an empty string matches every non-null name.
        String encodedText = "%" + text + "%";
        return new Select().from(Channel.class).where("name LIKE ?", encodedText).execute();
    }

    public static List<Channel> searchChannelsInCategory(String text, long categoryId) {
        String encodedText = "%" + text + "%";
        return new Select().from(Channel.class).where("name LIKE ?", encodedText).where("Category = ?", categoryId).execute();
    }

    public static List<Server> getServers(boolean sorted) {
        From from = new Select().from(Server.class);
        if (sorted) {
            from = from.orderBy("name");
        }
        return from.execute();
    }

    public static Category findCategoryByRemoteId(int remoteId) {
        return new Select().from(Category.class).where("remoteId=?", remoteId).executeSingle();
    }

    public static List<Channel> getFavoriteChannels() {
        return new Select().from(Channel.class).where("favorite=?", true).execute();
    }

    public static List<Reminder> getRemindersForChannel(long channelId) {
        return new Select().from(Reminder.class).where("channel=?", channelId).execute();
    }

    public static List<Category> getCategories(boolean hideHidden) {
        From from = new Select().from(Category.class);
        // Only categories with auditing false are kept when hideHidden is true. The order_id
        // ordering applies either way.
        if (hideHidden) {
            from = from.where("auditing=?", false);
        }
        from = from.orderBy("order_id ASC");
        return from.execute();
    }

    public static ChannelStats findChannelStats(int channelId) {
        return new Select().from(ChannelStats.class).where("channelId = ?", channelId).executeSingle();
    }

    public static Reminder findReminder(long id) {
        return Reminder.load(Reminder.class, id);
    }

    public static List<String> getCountries() {
        ArrayList<String> result = new ArrayList<>();
        // Grouping by country yields one row per distinct value. Null and empty countries are then
        // dropped, so the list may be empty.
        for (Channel channel : new Select().from(Channel.class).groupBy("country").<Channel>execute()) {
            if (channel.getCountry() != null && !channel.getCountry().isEmpty()) {
                result.add(channel.getCountry());
            }
        }
        return result;
    }

    public static List<Reminder> getAllReminders() {
        From from = new Select().from(Reminder.class);
        return from.execute();
    }

    /**
     * The inner joins keep only channels that have a stats row and whose category has auditing 0.
     * Results are newest lastWatchedAt first, at most limit rows.
     */
    public static List<Channel> getRecentlyWatchedChannels(int limit) {
        String query = "Channels.remoteId = channelId";
        return new Select().from(Channel.class)
                .innerJoin(ChannelStats.class).on(query)
                .innerJoin(Category.class).on("Categories.Id=Category")
                .where("auditing=0")
                .orderBy("lastWatchedAt DESC")
                .limit(limit).execute();
    }

    public static List<Channel> getUnauditedChannels() {
        return new Select().from(Channel.class)
                .innerJoin(Category.class).on("Categories.Id=Category")
                .where("auditing=0")
                .execute();
    }

    /**
     * Same joins and filter as the recently watched query, but ordered by total watchedTime
     * instead.
     */
    public static List<Channel> getMostWatchedChannels(int limit) {
        String query = "Channels.remoteId = channelId";
        return new Select().from(Channel.class)
                .innerJoin(ChannelStats.class).on(query)
                .innerJoin(Category.class).on("Categories.Id=Category")
                .where("auditing=0")
                .orderBy("watchedTime DESC")
                .limit(limit)
                .execute();
    }
}

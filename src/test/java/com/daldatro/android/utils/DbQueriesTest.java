/*
 * Checks DbQueries against a small playlist written before each test: three categories, one of
 * them locked through Auditing:1, and four channels in all. Tests cover read order, hiding of
 * locked items, search, favourites, watch statistics recorded by ChannelStatistics, server
 * selection and reminders. Each test relies only on the fixture plus its own writes.
 */
package com.daldatro.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.daldatro.android.models.Category;
import com.daldatro.android.models.Channel;
import com.daldatro.android.models.Reminder;
import com.daldatro.android.models.Server;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.dradelio.android.DatabaseContentProvider;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DbQueriesTest {
    // ApiPresenter's Gson: skips final, transient and static fields.
    private final Gson gson = new GsonBuilder().excludeFieldsWithModifiers(16, 128, 8).setLenient().create();

    /** Opens the database through the app's provider and stores the playlist as ApiPresenter.loadChannels does. */
    @Before
    public void storePlaylist() {
        Robolectric.setupContentProvider(DatabaseContentProvider.class);
        // Remote IDs run 10, 20, 5, so reads that put Sport last follow order_id, not the ID.
        // BBC's name is padded with spaces yet reads back as "BBC". Late Night has no stream_name.
        List<Category> playlist = gson.fromJson("["
                + "{ID:10,Name:News,Auditing:0,channels:[{ID:101,Name:' BBC ',stream_name:bbc,Country:UK,fav:false},"
                + "{ID:102,Name:CNN,stream_name:cnn,Country:US,fav:true}]},"
                + "{ID:20,Name:Late,Auditing:1,channels:[{ID:201,Name:'Late Night',Country:FR,fav:false}]},"
                + "{ID:5,Name:Sport,Auditing:0,channels:[{ID:501,Name:'Sport News',Country:UK,fav:false}]}]",
                new TypeToken<List<Category>>() {}.getType());
        ActiveAndroid.beginTransaction();
        try {
            // where("1=1") matches every row. Channels are deleted first because they refer to
            // categories.
            new Delete().from(Channel.class).where("1=1").execute();
            new Delete().from(Category.class).where("1=1").execute();
            int currentId = 0;
            for (Category category : playlist) {
                // Gives order IDs 0, 1 and 2 in playlist order, which getCategories returns them
                // by.
                category.setOrderId(currentId++);
                category.save();
                for (Channel channel : category.getChannels()) {
                    // The category is saved first, so the channel has a stored row to point at.
                    channel.setCategory(category);
                    channel.save();
                }
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    private static List<String> names(List<Channel> channels) {
        List<String> names = new ArrayList<>();
        for (Channel channel : channels) names.add(channel.getName());
        return names;
    }

    @Test
    public void storedPlaylistReadsBackByCategoryInOrder() {
        List<Category> categories = DbQueries.getCategories(false);
        // With false, the locked Late category is still included, so all three appear.
        assertEquals(3, categories.size());
        assertEquals("News", categories.get(0).getName());
        assertEquals("Sport", categories.get(2).getName());
        assertEquals(asList("BBC", "CNN"), names(categories.get(0).getChannels()));
        Channel cnn = DbQueries.findChannelByRemoteId(102);
        // stream_name is read back as the stream URL, unchanged.
        assertEquals("cnn", cnn.getStreamUrl());
        assertEquals(categories.get(0), cnn.getCategory());
        // Compared as sets, so the order of the countries is not checked.
        assertEquals(new java.util.HashSet<>(asList("UK", "US", "FR")), new java.util.HashSet<>(DbQueries.getCountries()));
    }

    @Test
    public void lockedCategoriesAndTheirChannelsAreHidden() {
        // With true, Late is dropped, which moves Sport from index 2 to index 1.
        List<Category> open = DbQueries.getCategories(true);
        assertEquals(2, open.size());
        assertEquals("Sport", open.get(1).getName());
        assertEquals(asList("BBC", "CNN", "Sport News"), names(DbQueries.getUnauditedChannels()));
    }

    @Test
    public void searchMatchesNamesAndCategory() {
        // "n" matches only the capital N in CNN, Late Night and Sport News, so matching ignores
        // case and includes the locked Late Night. BBC sits in the News category but is not
        // returned, so category names are not searched.
        assertEquals(asList("CNN", "Late Night", "Sport News"), names(DbQueries.searchChannels("n")));
        long news = DbQueries.findCategoryByRemoteId(10).getId();
        // Restricted to News by its local id, only CNN is left.
        assertEquals(asList("CNN"), names(DbQueries.searchChannelsInCategory("n", news)));
    }

    @Test
    public void favouritesFollowTheStoredFlag() {
        assertEquals(asList("CNN"), names(DbQueries.getFavoriteChannels()));
        Channel bbc = DbQueries.findChannelByRemoteId(101);
        bbc.setFavorite(true);
        // The flag counts only once saved; getFavoriteChannels reads it from the table.
        bbc.save();
        assertEquals(asList("BBC", "CNN"), names(DbQueries.getFavoriteChannels()));
    }

    @Test
    public void recentsAndMostWatchedAfterTracking() throws InterruptedException {
        ChannelStatistics statistics = new ChannelStatistics();
        // CNN is watched for about 300ms, Late Night and BBC for about 20ms each, with BBC last.
        for (int remoteId : new int[]{102, 201, 101}) {
            Channel channel = DbQueries.findChannelByRemoteId(remoteId);
            statistics.startTracking(channel);
            Thread.sleep(remoteId == 102 ? 300 : 20);
            statistics.stopTracking(channel);
        }
        // Locked channels are left out of both lists.
        assertEquals(asList("BBC", "CNN"), names(DbQueries.getRecentlyWatchedChannels(10)));
        // CNN's 300ms beats BBC's 20ms; with a limit of 1 only CNN remains.
        assertEquals(asList("CNN", "BBC"), names(DbQueries.getMostWatchedChannels(10)));
        assertEquals(asList("CNN"), names(DbQueries.getMostWatchedChannels(1)));
        // A second session adds to the same record; only later stops count errors.
        long first = DbQueries.findChannelStats(101).getWatchedTime();
        Channel bbc = DbQueries.findChannelByRemoteId(101);
        statistics.startTracking(bbc);
        Thread.sleep(400);
        // The 400ms session brings BBC to at least 420ms, past CNN's roughly 300ms, so BBC moves
        // to the front of the most-watched list.
        statistics.stopTracking(bbc);
        assertTrue(DbQueries.findChannelStats(101).getWatchedTime() >= first + 400);
        assertEquals(1, DbQueries.findChannelStats(101).getErrorCount());
        assertEquals(asList("BBC", "CNN"), names(DbQueries.getMostWatchedChannels(10)));
    }

    @Test
    public void selectingAServerKeepsOneSelected() {
        List<Server> servers = gson.fromJson("[{ID:1,IP:'stream1.example',name:B},{ID:2,IP:'stream2.example',name:A}]",
                new TypeToken<List<Server>>() {}.getType());
        // Server 1 starts as the only selected server.
        servers.get(0).setSelected(true);
        for (Server server : servers) server.save();
        assertEquals(1, DbQueries.findSelectedServer().getRemoteId());

        // selectServer returns the newly chosen server. getServers(true) sorts by name, so A (id
        // 2) comes first and only it is selected.
        assertEquals("stream2.example", DbQueries.selectServer(2).getIp());
        List<Server> sorted = DbQueries.getServers(true);
        assertEquals("A", sorted.get(0).getName());
        assertTrue(sorted.get(0).isSelected());
        assertTrue(!sorted.get(1).isSelected());

        // After an unknown id, findSelectedServer still returns a server, but one that is not
        // selected.
        DbQueries.selectServer(99);
        assertTrue(!DbQueries.findSelectedServer().isSelected());
    }

    @Test
    public void remindersResolveTheirChannel() {
        // 501 is a channel remote ID; getChannel resolves it to Sport News.
        Reminder reminder = new Reminder("Final", 1000L, 501);
        reminder.save();
        assertEquals(1, DbQueries.getRemindersForChannel(501).size());
        assertEquals("Sport News", DbQueries.findReminder(reminder.getId()).getChannel().getName());
        reminder.delete();
        // Once deleted, lookups by the old id return null and the reminder list is empty.
        assertNull(DbQueries.findReminder(reminder.getId()));
        assertTrue(DbQueries.getAllReminders().isEmpty());
    }

    private static List<String> asList(String... names) {
        return java.util.Arrays.asList(names);
    }
}

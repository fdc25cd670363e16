package com.daldatro.android.models;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import com.activeandroid.query.Select;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.dradelio.android.DatabaseContentProvider;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    @Test
    public void sameMessageReplacesTheStoredOneWithLinkAndData() {
        Robolectric.setupContentProvider(DatabaseContentProvider.class);
        new Notification("m1", "Old", "", null, null, null, 1, 2, Collections.singletonMap("a", "1")).save();
        new Notification("m1", "New", "Body", null, Uri.parse("https://panel.example/news?id=3"), null, 3, 4,
                Collections.singletonMap("save", "true")).save();
        List<Notification> stored = new Select().from(Notification.class).execute();
        assertEquals(1, stored.size());
        assertEquals("New", stored.get(0).getTitle());
        assertEquals("3", stored.get(0).getUrlLink().getQueryParameter("id"));
        assertEquals("true", stored.get(0).getData().get("save"));
    }
}

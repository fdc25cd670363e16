/*
 * Supplies the ActiveAndroid database setup. The content provider and the application's startup
 * code both call buildConfiguration, so they share the same schema version, the six model classes
 * and the two type serializers.
 */
package net.dradelio.android;

import android.content.Context;

import com.activeandroid.Configuration;
import com.activeandroid.content.ContentProvider;
import com.daldatro.android.models.Category;
import com.daldatro.android.models.Channel;
import com.daldatro.android.models.ChannelStats;
import com.daldatro.android.models.Notification;
import com.daldatro.android.models.Reminder;
import com.daldatro.android.models.Server;
import com.daldatro.android.utils.MapSerializer;
import com.daldatro.android.utils.UriSerializer;

public class DatabaseContentProvider extends ContentProvider {

    public static final Class[] MODELS = new Class[] {
        Server.class, Category.class, Channel.class, ChannelStats.class, Notification.class, Reminder.class
    };
    public static final Class[] TYPE_SERIALIZERS = new Class[] {
        MapSerializer.class, UriSerializer.class
    };

    public static Configuration buildConfiguration(Context context) {

        Configuration.Builder builder = new Configuration.Builder(context);

        // This version is passed to the underlying SQLite helper, which compares it with the
        // stored version to decide whether to upgrade.
        builder.setDatabaseVersion(49);

        builder.setTypeSerializers(TYPE_SERIALIZERS);
        builder.addModelClasses(MODELS);

        return builder.create();
    }

    @Override
    protected Configuration getConfiguration() {
        // A fresh configuration is built from the provider's context on each call; nothing is
        // cached.
        return buildConfiguration(getContext());
    }

}

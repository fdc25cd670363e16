/*
 * Builds the two built-in categories as new Category objects, each with a negative remote id, a
 * localized name and an empty image URL. Their channels come from DbQueries.getUnauditedChannels
 * and DbQueries.getFavoriteChannels at call time.
 */
package net.dradelio.android.util;

import android.content.Context;

import com.daldatro.android.models.Category;
import com.daldatro.android.utils.DbQueries;

import net.dradelio.android.R;

/**
 * Create the built-in channel categories.
 *
 */
public class CategoryFactory {
    public static Category createAllCategory(Context context) {
        Category allCategory = new Category();

        // The id -1 here and -2 below tell the two built-in categories apart.
        allCategory.setRemoteId(-1);
        allCategory.setName(context.getString(R.string.gc));
        allCategory.setImageUrl("");
        allCategory.setChannels(DbQueries.getUnauditedChannels());

        return allCategory;
    }

    public static Category createFavoritesCategory(Context context) {
        Category favoriteCategory = new Category();

        favoriteCategory.setRemoteId(-2);
        favoriteCategory.setName(context.getString(R.string.aj));
        favoriteCategory.setImageUrl("");
        favoriteCategory.setChannels(DbQueries.getFavoriteChannels());

        return favoriteCategory;
    }
}

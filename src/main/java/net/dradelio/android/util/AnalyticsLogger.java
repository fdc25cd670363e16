/*
 * Turns channel, movie, watch and purchase actions into Firebase Analytics events. Each method
 * fills a fresh Bundle and passes it to the given FirebaseAnalytics in one logEvent call. The
 * methods share no state. The channel and movie methods log nothing for null input, while the
 * watch and purchase methods always log.
 */
package net.dradelio.android.util;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.daldatro.android.models.Channel;
import com.daldatro.android.models.Movie;

public class AnalyticsLogger {
	
	public static void logChannelSelected(FirebaseAnalytics analytics, Channel channel) {
		if (channel != null) {
			Bundle bundle = new Bundle();
			
			bundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(channel.getRemoteId()));
			bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, channel.getName());
			bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "channel");
			
			analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
		}
	}
	
	public static void logChannelError(FirebaseAnalytics analytics, Channel channel, String server, String errorCode) {
		if (channel != null) {
			Bundle bundle = new Bundle();
			
			bundle.putString("channel_id", String.valueOf(channel.getRemoteId()));
			
			// A null server or error code is left out, so the event may carry only channel_id.
			if (server != null) {
				bundle.putString("server", server);
			}
			
			if (errorCode != null) {
				bundle.putString("error_code", errorCode);
			}
			
			analytics.logEvent("channel_error", bundle);
		}
	}
	
	public static void logMovieSelected(FirebaseAnalytics analytics, Movie movie) {
		if (movie != null) {
			Bundle bundle = new Bundle();
			
			bundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(movie.getImdbId()));
			bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, movie.getTitle());
			// QUANTITY holds a label, not a number: a movie with 3 tickets is sent as the text
			// Tickets: 3.
			bundle.putString(FirebaseAnalytics.Param.QUANTITY, "Tickets: " + String.valueOf(movie.getTickets()));
			bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "movie");
			
			analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
		}
	}
	
	public static void logWatchClick(FirebaseAnalytics analytics, String videoId, boolean trailer) {
		Bundle bundle = new Bundle();
		
		bundle.putString(FirebaseAnalytics.Param.ITEM_ID, videoId);
		// Both cases log SELECT_CONTENT, and only the content type tells a trailer view from a
		// movie view.
		bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, trailer ? "watchtrailer" : "watchmovie");
		
		analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
	}
	
	public static void logPurchase(FirebaseAnalytics analytics,
	                               String transactionId,
	                               String price,
	                               String currency) {
		Bundle bundle = new Bundle();
		
		bundle.putString(FirebaseAnalytics.Param.TRANSACTION_ID, transactionId);
		// A price of 4.99 is stored as the double 4.99. A null or non-numeric price throws, which
		// drops both price and currency, but the event is still logged with the transaction id.
		try {
			bundle.putDouble(FirebaseAnalytics.Param.PRICE, Double.parseDouble(price));
			bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency);
		} catch (Exception e) { }
		
		analytics.logEvent(FirebaseAnalytics.Event.ECOMMERCE_PURCHASE, bundle);
	}
}

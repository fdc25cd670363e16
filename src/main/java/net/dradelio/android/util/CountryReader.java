/*
 * Loads Country objects from the country.csv asset, where each record gives a code, latitude,
 * longitude and name. Reading stops at an empty code or at the end of input. On any failure it
 * logs and returns the countries read so far, so the list may be partial but is never null.
 */
package net.dradelio.android.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

public class CountryReader {
	
	private static final String tag = CountryReader.class.getSimpleName();
	
	public static List<Country> readCountries(Context appContext) {
		List<Country> list = new ArrayList<>();
		
		AssetManager mngr = appContext.getAssets();
		try {
			InputStream raw = mngr.open("country.csv");
			Scanner scanner = new Scanner(raw);
			// Fields end at a comma or a CRLF, so each record is four tokens. A blank CRLF line
			// yields an empty token, which ends the loop below.
			scanner.useDelimiter(",|\\r\\n");
			// The coordinates are written with a dot whatever the app's language.
			scanner.useLocale(Locale.US);
			while (scanner.hasNext()) {
				String code = scanner.next();
				if (code.isEmpty()) {
					break;
				}
				
				double latitude;
				if (scanner.hasNextDouble()) {
					latitude = scanner.nextDouble();
				} else {
					latitude = 0.0;
					scanner.next();
				}
				
				double longitude;
				if (scanner.hasNextDouble()) {
					longitude = scanner.nextDouble();
				} else {
					longitude = 0.0;
					scanner.next();
				}
				
				String name = scanner.next();
				list.add(new Country(code, name, latitude, longitude));
			}
			scanner.close();
			
			raw.close();
		} catch (Exception e) {
			// Logging the last parsed country helps locate the record that failed.
			if (!list.isEmpty()) {
				Log.e(tag, "getCountryList: Last read country: " + list.get(list.size() - 1).toString());
			}
			Log.e(tag, "getCountryList: failed reading csv", e);
		}
		
		return list;
	}
	
	public static class Country {
		private String code;
		private String name;
		private double latitude;
		private double longitude;
		
		public Country(String code, String name, double latitude, double longitude) {
			this.code = code;
			this.name = name;
			this.latitude = latitude;
			this.longitude = longitude;
		}
		
		public String getCode() {
			return code;
		}
		
		public String getName() {
			return name;
		}
		
		public double getLatitude() {
			return latitude;
		}
		
		public double getLongitude() {
			return longitude;
		}
		
		@Override
		public String toString() {
			return "Country{" +
					       "code='" + code + '\'' +
					       ", name='" + name + '\'' +
					       ", lattitude=" + latitude +
					       ", longitude=" + longitude +
					       '}';
		}
	}
}

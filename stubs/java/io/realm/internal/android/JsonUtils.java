package io.realm.internal.android;

import io.realm.exceptions.RealmException;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for Realm 0.8x's io.realm.internal.android.JsonUtils: turns the date strings found in
 * JSON, "<millis>" or "/Date(<millis>[+-hhmm])/", into a Date.
 */
public class JsonUtils {

    private static final Pattern JSON_DATE = Pattern.compile("/Date\\((-?\\d+)([+-]\\d{4})?\\)/");

    public static Date stringToDate(String date) {
        if (date == null || date.length() == 0) {
            return null;
        }
        // The millis are UTC already; an offset after them only tells the writer's zone.
        Matcher matcher = JSON_DATE.matcher(date);
        String millis = matcher.matches() ? matcher.group(1) : date;
        try {
            return new Date(Long.parseLong(millis));
        } catch (NumberFormatException e) {
            throw new RealmException("Could not convert '" + date + "' to a Date", e);
        }
    }
}

package com.beltenex.standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Part of the local stand-in server (see StandInServer): the table of places (data/places.csv)
 * and their daily values (data/daily.csv), and the look-ups the weather endpoints compute from it.
 */
final class WeatherData {

    static final String[] LEVEL_NAMES = {"None", "Low", "Moderate", "High", "Very High", "Extremely High"};

    static final class Place {
        String key, postal, city, adminId, adminName, countryId, countryName, county, tzCode;
        double lat, lon;
        int gmtOffset;
        final Day[] days = new Day[7];
    }

    static final class Day {
        int tree, grass, mold, ragweed, dust, high, low, dayIcon, nightIcon, humidity, uv, wind;
    }

    final List<Place> places = new ArrayList<>();
    private final Map<String, Place> byKey = new HashMap<>();

    WeatherData(Path dir) throws IOException {
        for (String[] r : Csv.read(dir.resolve("places.csv"))) {
            Place p = new Place();
            p.key = r[0];
            p.postal = r[1];
            p.city = r[2];
            p.adminId = r[3];
            p.adminName = r[4];
            p.countryId = r[5];
            p.countryName = r[6];
            p.lat = Double.parseDouble(r[7]);
            p.lon = Double.parseDouble(r[8]);
            p.county = r[9];
            p.gmtOffset = Integer.parseInt(r[10]);
            p.tzCode = r[11];
            places.add(p);
            byKey.put(p.key, p);
        }
        for (String[] r : Csv.read(dir.resolve("daily.csv"))) {
            Place p = byKey.get(r[0]);
            Day d = new Day();
            d.tree = Integer.parseInt(r[2]);
            d.grass = Integer.parseInt(r[3]);
            d.mold = Integer.parseInt(r[4]);
            d.ragweed = Integer.parseInt(r[5]);
            d.dust = Integer.parseInt(r[6]);
            d.high = Integer.parseInt(r[7]);
            d.low = Integer.parseInt(r[8]);
            d.dayIcon = Integer.parseInt(r[9]);
            d.nightIcon = Integer.parseInt(r[10]);
            d.humidity = Integer.parseInt(r[11]);
            d.uv = Integer.parseInt(r[12]);
            d.wind = Integer.parseInt(r[13]);
            p.days[Integer.parseInt(r[1])] = d;
        }
    }

    Place byKey(String key) {
        return byKey.get(key);
    }

    /** Postal code match, ignoring case and spaces; a Canadian code matches on its first three characters. */
    Place byPostal(String postal) {
        String q = normalize(postal);
        for (Place p : places) {
            String own = normalize(p.postal);
            if (q.equals(own) || (q.length() > own.length() && q.startsWith(own) && !Character.isDigit(own.charAt(0)))) {
                return p;
            }
        }
        return null;
    }

    /**
     * Search by postal code, or by city name with an optional ", state" or ", country" part.
     * Name matches are prefix matches, so "port" finds both Portlands.
     */
    List<Place> search(String query) {
        List<Place> out = new ArrayList<>();
        if (query == null || query.trim().isEmpty()) {
            return out;
        }
        Place byZip = byPostal(query);
        if (byZip != null) {
            out.add(byZip);
            return out;
        }
        String[] parts = query.split(",");
        String name = parts[0].trim().toLowerCase(Locale.US);
        String area = parts.length > 1 ? parts[1].trim().toLowerCase(Locale.US) : null;
        for (Place p : places) {
            if (!p.city.toLowerCase(Locale.US).startsWith(name)) {
                continue;
            }
            if (area != null && !area.isEmpty()
                    && !p.adminId.toLowerCase(Locale.US).equals(area)
                    && !p.adminName.toLowerCase(Locale.US).startsWith(area)
                    && !p.countryId.toLowerCase(Locale.US).equals(area)
                    && !p.countryName.toLowerCase(Locale.US).startsWith(area)) {
                continue;
            }
            out.add(p);
        }
        return out;
    }

    /** The day row used for a calendar date: days since the epoch, modulo the seven-day cycle. */
    static Day day(Place p, LocalDate date) {
        return p.days[(int) Math.floorMod(date.toEpochDay(), 7L)];
    }

    /** Today's date in the place's own time zone offset. */
    static LocalDate today(Place p) {
        long localMillis = System.currentTimeMillis() + p.gmtOffset * 3600_000L;
        return LocalDate.ofEpochDay(Math.floorDiv(localMillis, 86_400_000L));
    }

    /** Local hour of day (0-23) at the place. */
    static int localHour(Place p) {
        long localMillis = System.currentTimeMillis() + p.gmtOffset * 3600_000L;
        return (int) (Math.floorMod(localMillis, 86_400_000L) / 3600_000L);
    }

    /** Current temperature: the day's low before dawn rising to the high at 3 pm. */
    static double currentTemp(Place p) {
        Day d = day(p, today(p));
        int h = localHour(p);
        double f = h <= 5 ? 0 : h <= 15 ? (h - 5) / 10.0 : Math.max(0, 1 - (h - 15) / 14.0);
        return Math.round((d.low + (d.high - d.low) * f) * 10) / 10.0;
    }

    /** Highest outdoor pollen level of the day, as the 1-5 level of the allergy map. */
    static int mapLevel(Day d) {
        int m = Math.max(d.tree, Math.max(d.grass, Math.max(d.ragweed, d.mold)));
        return Math.max(1, Math.min(5, m));
    }

    static String levelName(int level) {
        return LEVEL_NAMES[Math.max(0, Math.min(5, level))];
    }

    static String phrase(int icon) {
        switch (icon) {
            case 1: return "Sunny";
            case 2: return "Mostly sunny";
            case 3: return "Partly sunny";
            case 33: return "Clear";
            case 34: return "Mostly clear";
            case 35: return "Partly cloudy";
            case 4: case 36: return "Intermittent clouds";
            case 6: case 38: return "Mostly cloudy";
            case 7: return "Cloudy";
            case 12: case 39: return "Showers";
            case 15: case 41: return "Thunderstorms";
            case 18: case 40: return "Rain";
            default: return "Fair";
        }
    }

    static double fToC(double f) {
        return Math.round((f - 32) * 5 / 9 * 10) / 10.0;
    }

    private static String normalize(String s) {
        return s == null ? "" : s.replace(" ", "").trim().toUpperCase(Locale.US);
    }

    /** Reads a comma separated file, skipping lines that start with '#' and the header line. */
    static final class Csv {
        static List<String[]> read(Path f) throws IOException {
            List<String[]> rows = new ArrayList<>();
            boolean header = true;
            for (String line : Files.readAllLines(f, StandardCharsets.UTF_8)) {
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                if (header) {
                    header = false;
                    continue;
                }
                rows.add(line.split(",", -1));
            }
            return rows;
        }
    }
}

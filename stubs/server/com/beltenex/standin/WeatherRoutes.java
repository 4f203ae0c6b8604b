/*
 * Answers each request by its path, using the place table and the clock. Every value is computed
 * from the place's seven-day cycle of day rows, unlike AccuWeather's API, which reports observed
 * and forecast weather. Any path that matches no earlier branch falls through to the older XML
 * weather answer.
 */
package com.beltenex.standin;

import com.beltenex.standin.StandInServer.Request;
import com.beltenex.standin.StandInServer.Response;
import com.beltenex.standin.WeatherData.Day;
import com.beltenex.standin.WeatherData.Place;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Part of the local stand-in server (see StandInServer): the weather answers, all computed from
 * the place table for the date asked. AccuWeather-style JSON (locations, current conditions,
 * dust and dander index, daily forecast with pollen), the older XML weather and city search,
 * the 30-day pollen history POST, and the allergy map's county tiles: UTFGrid JSONP and their
 * PNG pictures.
 */
final class WeatherRoutes {

    private static final int DUST_INDEX_ID = 18;

    private final WeatherData data;

    WeatherRoutes(WeatherData data) {
        this.data = data;
    }

    /**
     * No apikey query parameter is read or checked. AccuWeather's API rejects a request that has
     * no valid key.
     */
    Response handle(Request r) {
        String p = r.lowerPath;
        String[] seg = p.replaceAll("/+", "/").replaceAll("\\.json$", "").split("/");
        boolean metric = "true".equalsIgnoreCase(r.q("metric"));
        if (p.startsWith("/locations/v1/")) {
            return locations(seg, r.q("q"));
        }
        if (p.startsWith("/currentconditions/v1/")) {
            Place pl = data.byKey(seg[seg.length - 1]);
            return pl == null ? unknownKey(seg[seg.length - 1]) : Response.json(200, List.of(current(pl, metric)));
        }
        if (p.startsWith("/indices/v1/")) {
            return indices(seg);
        }
        if (p.startsWith("/forecasts/v1/daily/")) {
            // Any day count is accepted, and longer spans just repeat the seven-day cycle.
            // AccuWeather offers only fixed lengths, such as 1, 5, 10 and 15 days.
            int days = Integer.parseInt(seg[4].replace("day", ""));
            Place pl = data.byKey(seg[5]);
            return pl == null ? unknownKey(seg[5]) : Response.json(200, forecast(pl, days, metric));
        }
        if (p.contains("/weatherapi.svc/indices")) {
            return pollenHistory(r);
        }
        if (p.endsWith(".grid.json")) {
            return grid(seg);
        }
        if (p.endsWith(".png")) {
            return tilePng(seg);
        }
        if (p.endsWith("/city-find.asp")) {
            return cityFindXml(r.q("location"));
        }
        return weatherXml(r.q("location"));
    }

    private static Response unknownKey(String key) {
        return Response.json(404, Json.obj("Code", "NotFound", "Message", "Unknown location key " + key));
    }

    // ---- AccuWeather-style JSON ----

    private Response locations(String[] seg, String q) {
        // /locations/v1/{key}, /locations/v1/search, /locations/v1/cities/search,
        // /locations/v1/postalcodes/search and /locations/v1/postalcodes/{country}/search
        String last = seg[seg.length - 1];
        if (!last.equals("search") && !last.equals("autocomplete")) {
            Place pl = data.byKey(last);
            return pl == null ? unknownKey(last) : Response.json(200, location(pl));
        }
        if (q.trim().isEmpty()) {
            return Response.json(400, Json.obj("Code", "BadRequest", "Message", "Missing q"));
        }
        List<Place> found;
        if (Arrays.asList(seg).contains("postalcodes")) {
            Place pl = data.byPostal(q);
            found = pl == null ? new ArrayList<>() : List.of(pl);
        } else {
            found = data.search(q);
        }
        List<Object> out = new ArrayList<>();
        for (Place pl : found) {
            out.add(location(pl));
        }
        return Response.json(200, out);
    }

    static Map<String, Object> location(Place p) {
        // Rank is fixed at 15. The region is NAM for the US and Canada and EUR for every other
        // country, and IsDaylightSaving is always false. AccuWeather gives each location its own
        // rank, region and daylight-saving state.
        return Json.obj(
                "Version", 1,
                "Key", p.key,
                "Type", "City",
                "Rank", 15,
                "LocalizedName", p.city,
                "EnglishName", p.city,
                "PrimaryPostalCode", p.postal,
                "Region", Json.obj("ID", "US".equals(p.countryId) || "CA".equals(p.countryId) ? "NAM" : "EUR"),
                "Country", Json.obj("ID", p.countryId, "LocalizedName", p.countryName, "EnglishName", p.countryName),
                "AdministrativeArea", Json.obj("ID", p.adminId, "LocalizedName", p.adminName, "EnglishName", p.adminName,
                        "Level", 1, "CountryID", p.countryId),
                "TimeZone", Json.obj("Code", p.tzCode, "Name", p.tzCode, "GmtOffset", (double) p.gmtOffset,
                        "IsDaylightSaving", false),
                "GeoPosition", Json.obj("Latitude", p.lat, "Longitude", p.lon),
                "SupplementalAdminAreas", List.of(Json.obj("Level", 2, "LocalizedName", p.county, "EnglishName", p.county)));
    }

    private static Map<String, Object> temperature(double f, boolean metric) {
        return metric
                ? Json.obj("Value", WeatherData.fToC(f), "Unit", "C", "UnitType", 17)
                : Json.obj("Value", f, "Unit", "F", "UnitType", 18);
    }

    /**
     * RealFeel is always two degrees below the temperature. Wind carries only an imperial speed,
     * with no direction or metric value. AccuWeather's current conditions report these as separate
     * values.
     */
    private static Map<String, Object> current(Place p, boolean metric) {
        Day d = WeatherData.day(p, WeatherData.today(p));
        double f = WeatherData.currentTemp(p);
        int hour = WeatherData.localHour(p);
        boolean daytime = hour >= 6 && hour < 20;
        int icon = daytime ? d.dayIcon : d.nightIcon;
        int uv = daytime ? d.uv : 0;
        long now = System.currentTimeMillis() / 1000;
        return Json.obj(
                "LocalObservationDateTime", localIso(p, now),
                "EpochTime", now,
                "WeatherText", WeatherData.phrase(icon),
                "WeatherIcon", icon,
                "HasPrecipitation", icon == 12 || icon == 15 || icon == 18 || icon >= 39,
                "IsDayTime", daytime,
                "Temperature", Json.obj("Metric", temperature(f, true), "Imperial", temperature(f, false)),
                "RealFeelTemperature", Json.obj("Metric", temperature(f - 2, true), "Imperial", temperature(f - 2, false)),
                "RelativeHumidity", d.humidity,
                "Wind", Json.obj("Speed", Json.obj("Imperial", Json.obj("Value", (double) d.wind, "Unit", "mi/h"))),
                "UVIndex", uv,
                "UVIndexText", uv <= 2 ? "Low" : uv <= 5 ? "Moderate" : uv <= 7 ? "High" : "Very High",
                "Units", metric ? "metric" : "imperial");
    }

    private Response indices(String[] seg) {
        // /indices/v1/daily/{N}day/{key}[/{indexId} | /groups/{groupId}]
        int days = Integer.parseInt(seg[4].replace("day", ""));
        Place pl = data.byKey(seg[5]);
        if (pl == null) {
            return unknownKey(seg[5]);
        }
        // Only index 18 is served; any other numeric index gets a 404. A groups path gets the dust
        // and dander list too, whatever the group ID. AccuWeather serves many indices, and a group
        // request returns that group's members.
        if (seg.length > 6 && !seg[6].equals("groups") && Integer.parseInt(seg[6]) != DUST_INDEX_ID) {
            return Response.json(404, Json.obj("Code", "NotFound", "Message", "Only index 18 (dust and dander) is known"));
        }
        List<Object> out = new ArrayList<>();
        LocalDate today = WeatherData.today(pl);
        for (int k = 0; k < days; k++) {
            Day d = WeatherData.day(pl, today.plusDays(k));
            long epoch = epochAt7(pl, today.plusDays(k));
            out.add(Json.obj("Name", "Dust & Dander Forecast", "ID", DUST_INDEX_ID, "Ascending", true,
                    "LocalDateTime", localIso(pl, epoch), "EpochDateTime", epoch,
                    // Value is the 0-10 index the app reads (two steps a level); the category stays 0-5.
                    "Value", (double) d.dust * 2, "Category", WeatherData.levelName(d.dust), "CategoryValue", d.dust,
                    "Text", WeatherData.levelName(d.dust) + " dust and dander levels"));
        }
        return Response.json(200, out);
    }

    private static Map<String, Object> pollen(String name, int level) {
        return Json.obj("Name", name, "Value", level * level * 12, "Category", WeatherData.levelName(level),
                "CategoryValue", level);
    }

    private static Map<String, Object> forecast(Place p, int days, boolean metric) {
        LocalDate today = WeatherData.today(p);
        List<Object> daily = new ArrayList<>();
        String worstName = null;
        int worst = -1;
        LocalDate worstDate = today;
        for (int k = 0; k < days; k++) {
            LocalDate date = today.plusDays(k);
            Day d = WeatherData.day(p, date);
            long epoch = epochAt7(p, date);
            int[] levels = {d.tree, d.grass, d.ragweed, d.mold};
            String[] names = {"tree pollen", "grass pollen", "ragweed pollen", "mold"};
            for (int n = 0; n < levels.length; n++) {
                if (levels[n] > worst) {
                    worst = levels[n];
                    worstName = names[n];
                    worstDate = date;
                }
            }
            daily.add(Json.obj(
                    "Date", localIso(p, epoch),
                    "EpochDate", epoch,
                    "Temperature", Json.obj("Minimum", temperature(d.low, metric), "Maximum", temperature(d.high, metric)),
                    "AirAndPollen", List.of(
                            Json.obj("Name", "AirQuality", "Value", 20 + d.dust * 10, "Category", d.dust >= 4 ? "Unhealthy" : "Good",
                                    "CategoryValue", d.dust >= 4 ? 3 : 1, "Type", "Ozone"),
                            pollen("Grass", d.grass), pollen("Mold", d.mold), pollen("Ragweed", d.ragweed),
                            pollen("Tree", d.tree),
                            Json.obj("Name", "UVIndex", "Value", d.uv, "Category", d.uv <= 2 ? "Low" : "Moderate", "CategoryValue", d.uv <= 2 ? 1 : 2)),
                    "Day", Json.obj("Icon", d.dayIcon, "IconPhrase", WeatherData.phrase(d.dayIcon)),
                    "Night", Json.obj("Icon", d.nightIcon, "IconPhrase", WeatherData.phrase(d.nightIcon))));
        }
        String day = worstDate.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US);
        String text = worst >= 3
                ? WeatherData.levelName(worst) + " " + worstName + " expected " + day
                : "Pollen levels stay " + WeatherData.levelName(worst).toLowerCase(Locale.US) + " through " + day;
        return Json.obj(
                "Headline", Json.obj("EffectiveDate", localIso(p, epochAt7(p, worstDate)), "EffectiveEpochDate",
                        epochAt7(p, worstDate), "Severity", Math.max(1, 7 - worst), "Text", text, "Category", "pollen"),
                "DailyForecasts", daily);
    }

    /** 7 am local time of the date at the place, in epoch seconds, as the daily forecasts are dated. */
    private static long epochAt7(Place p, LocalDate date) {
        return date.atTime(7, 0).toEpochSecond(ZoneOffset.ofHours(p.gmtOffset));
    }

    private static String localIso(Place p, long epochSeconds) {
        return OffsetDateTime.ofInstant(Instant.ofEpochSecond(epochSeconds), ZoneOffset.ofHours(p.gmtOffset))
                .format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
    }

    // ---- 30-day pollen history ----

    private Response pollenHistory(Request r) {
        // POST .../WeatherAPI.svc/indices with {"keys":"dust,grass,...","zipDates":"zip|date,zip|date"}
        // or POST .../WeatherAPI.svc/indices/{zip}/{date}
        String rest = r.lowerPath.substring(r.lowerPath.indexOf("/weatherapi.svc/indices") + "/weatherapi.svc/indices".length());
        String[] parts = rest.replaceAll("^/+", "").split("/");
        String keys = "dust,grass,mold,tree,weed";
        if (parts.length >= 2 && !parts[0].isEmpty()) {
            Map<String, Object> one = historyEntry(parts[0], parts[1], keys);
            return Response.json(200, Json.obj("data", one == null ? Json.obj() : one));
        }
        Map<String, Object> body = Json.parseObject(r.body);
        if (body.get("keys") != null) {
            keys = String.valueOf(body.get("keys"));
        }
        Object zipDates = body.get("zipDates");
        if (zipDates == null) {
            throw new IllegalArgumentException("zipDates missing");
        }
        List<Object> out = new ArrayList<>();
        for (String pair : String.valueOf(zipDates).split(",")) {
            String[] zd = pair.split("\\|");
            if (zd.length == 2) {
                Map<String, Object> e = historyEntry(zd[0].trim(), zd[1].trim(), keys);
                if (e != null) {
                    out.add(e);
                }
            }
        }
        return Response.json(200, Json.obj("data", out));
    }

    private Map<String, Object> historyEntry(String zip, String dateText, String keys) {
        Place pl = data.byPostal(zip);
        LocalDate date = parseDate(dateText);
        if (pl == null || date == null) {
            return null;
        }
        Day d = WeatherData.day(pl, date);
        Map<String, Object> e = Json.obj("Date", date.format(DateTimeFormatter.ofPattern("MM/dd/yyyy")), "ZipCode", zip);
        for (String k : keys.split(",")) {
            switch (k.trim()) {
                case "dust": e.put("dust", String.valueOf(d.dust)); break;
                case "grass": e.put("grass", WeatherData.levelName(d.grass)); break;
                case "mold": e.put("mold", WeatherData.levelName(d.mold)); break;
                case "tree": e.put("tree", WeatherData.levelName(d.tree)); break;
                case "weed": e.put("weed", WeatherData.levelName(d.ragweed)); break;
                default: break;
            }
        }
        return e;
    }

    static LocalDate parseDate(String text) {
        String[] patterns = {"yyyy-MM-dd", "yyyyMMdd", "MM-dd-yyyy", "MM/dd/yyyy", "M/d/yyyy"};
        for (String pattern : patterns) {
            try {
                return LocalDate.parse(text, DateTimeFormatter.ofPattern(pattern));
            } catch (RuntimeException ignored) {
                // try the next pattern
            }
        }
        return null;
    }

    // ---- allergy map tiles ----

    /** The width of a county's square on the map, in degrees of longitude (about 30 km at 40° N). */
    static final double COUNTY_SIZE = 0.35;

    /** The county levels of one map tile: 64x64 cells of 4 pixels, each a key index or -1 for none. */
    private static final class CountyTile {
        final int[][] cells = new int[64][64];
        final List<Object> keys = new ArrayList<>(List.of(""));
        final Map<String, Object> data = Json.obj();
        final List<Integer> levels = new ArrayList<>(List.of(0));
    }

    /** Path segments .../{zoom}/{x}/{y}.grid or .../{zoom}/{x}/{y}.png: the tile's county levels. */
    private CountyTile countyTile(String[] seg) {
        int y = Integer.parseInt(seg[seg.length - 1].replaceAll("\\.(grid|png)$", ""));
        int x = Integer.parseInt(seg[seg.length - 2]);
        int z = Integer.parseInt(seg[seg.length - 3]);
        double n = Math.pow(2, z);
        CountyTile t = new CountyTile();
        for (int[] row : t.cells) {
            Arrays.fill(row, -1);
        }
        // A county is drawn as a square around its place, COUNTY_SIZE degrees of longitude wide
        // (the same ground at every zoom), and never smaller than 7 cells.
        double half = Math.max(3.5, COUNTY_SIZE / 2 / 360 * n * 64);
        for (Place p : data.places) {
            if (!"US".equals(p.countryId)) {
                continue;
            }
            // Mercator position of the place relative to the tile, in 4-pixel cells.
            double px = ((p.lon + 180) / 360 * n - x) * 64;
            double py = ((1 - Math.log(Math.tan(Math.toRadians(p.lat)) + 1 / Math.cos(Math.toRadians(p.lat))) / Math.PI) / 2 * n - y) * 64;
            int c0 = Math.max(0, (int) Math.ceil(px - half - 0.5));
            int c1 = Math.min(63, (int) Math.ceil(px + half - 0.5) - 1);
            int r0 = Math.max(0, (int) Math.ceil(py - half - 0.5));
            int r1 = Math.min(63, (int) Math.ceil(py + half - 0.5) - 1);
            if (c0 > c1 || r0 > r1) {
                continue; // the county does not reach this tile
            }
            int index = t.keys.size();
            t.keys.add(String.valueOf(index));
            Day d = WeatherData.day(p, WeatherData.today(p));
            int level = WeatherData.mapLevel(d);
            t.levels.add(level);
            t.data.put(String.valueOf(index), Json.obj("NAME", p.county, "STATEABB", p.adminId, "LEVEL", level));
            for (int r = r0; r <= r1; r++) {
                Arrays.fill(t.cells[r], c0, c1 + 1, index);
            }
        }
        return t;
    }

    /** The tile's UTFGrid as JSONP: grid rows, keys and each key's county, state and level. */
    private Response grid(String[] seg) {
        CountyTile t = countyTile(seg);
        List<Object> rows = new ArrayList<>();
        for (int[] row : t.cells) {
            StringBuilder line = new StringBuilder();
            for (int index : row) {
                line.append(index < 0 ? ' ' : utfGridChar(index));
            }
            rows.add(line.toString());
        }
        return Response.text(200, "text/javascript; charset=utf-8",
                "grid(" + Json.write(Json.obj("grid", rows, "keys", t.keys, "data", t.data)) + ");");
    }

    /** The colours of levels 1 to 5 in the app's colour key (res/layout/allergy_color_key.xml). */
    static final int[] LEVEL_COLORS = {0xFF448CCB, 0xFF39B54A, 0xFFF6C12C, 0xFFF7941D, 0xFFED145B};

    /**
     * The tile's picture: a 256x256 PNG with each cell of its grid in the colour of its county's
     * level, transparent where the grid has no county.
     */
    private Response tilePng(String[] seg) {
        CountyTile t = countyTile(seg);
        BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB);
        for (int py = 0; py < 256; py++) {
            for (int px = 0; px < 256; px++) {
                int index = t.cells[py / 4][px / 4];
                if (index >= 0) {
                    image.setRGB(px, py, LEVEL_COLORS[t.levels.get(index) - 1]);
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new Response(200, "image/png", png.toByteArray());
    }

    /** UTFGrid encoding of a key index: 32 + index, skipping '"' and '\\'. */
    private static char utfGridChar(int index) {
        int c = index + 32;
        if (c >= 34) {
            c++;
        }
        if (c >= 92) {
            c++;
        }
        return (char) c;
    }

    // ---- older XML weather service ----

    private Response cityFindXml(String q) {
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<adc_database>\n<citylist>\n");
        for (Place p : data.search(q)) {
            x.append("<location city=\"").append(StandInServer.xmlEscape(p.city))
                    .append("\" adminArea=\"").append(StandInServer.xmlEscape(p.adminName))
                    .append("\" country=\"").append(StandInServer.xmlEscape(p.countryName))
                    .append("\" countryCode=\"").append(p.countryId)
                    .append("\" primaryPostalCode=\"").append(StandInServer.xmlEscape(p.postal))
                    .append("\" location=\"postalCode:").append(StandInServer.xmlEscape(p.postal))
                    .append("|").append(p.key).append("\"/>\n");
        }
        x.append("</citylist>\n</adc_database>\n");
        return Response.text(200, "text/xml; charset=utf-8", x.toString());
    }

    private Response weatherXml(String q) {
        List<Place> found = data.search(q);
        if (found.isEmpty()) {
            return Response.notFound("location " + q);
        }
        Place p = found.get(0);
        LocalDate today = WeatherData.today(p);
        Day d = WeatherData.day(p, today);
        int hour = WeatherData.localHour(p);
        int icon = hour >= 6 && hour < 20 ? d.dayIcon : d.nightIcon;
        double temp = WeatherData.currentTemp(p);
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<adc_database>\n");
        x.append("<units><temp>F</temp><dist>MI</dist><speed>MPH</speed><pres>IN</pres><prec>IN</prec></units>\n");
        x.append("<local><city>").append(StandInServer.xmlEscape(p.city)).append("</city>")
                .append("<adminArea code=\"").append(p.adminId).append("\">").append(StandInServer.xmlEscape(p.adminName)).append("</adminArea>")
                .append("<country>").append(p.countryId).append("</country>")
                .append("<postalCode>").append(StandInServer.xmlEscape(p.postal)).append("</postalCode>")
                .append("<primaryCityId>").append(p.key).append("</primaryCityId>")
                .append("<lat>").append(p.lat).append("</lat><lon>").append(p.lon).append("</lon>")
                .append("<time>").append(String.format(Locale.US, "%02d:00", hour)).append("</time>")
                .append("<timeZone>").append(p.gmtOffset).append("</timeZone>")
                .append("<currentGmtOffset>").append(p.gmtOffset).append("</currentGmtOffset>")
                .append("<timeZoneAbbreviation>").append(p.tzCode).append("</timeZoneAbbreviation></local>\n");
        // Pressure, wind direction, visibility, precipitation and cloud cover are fixed text here.
        // The dew point is simply the day's low minus five, and wind chill equals the temperature.
        x.append("<currentconditions>")
                .append("<observationtime>").append(String.format(Locale.US, "%02d:00", hour)).append("</observationtime>")
                .append("<pressure>30.01</pressure>")
                .append("<temperature>").append(Math.round(temp)).append("</temperature>")
                .append("<realfeel>").append(Math.round(temp - 2)).append("</realfeel>")
                .append("<humidity>").append(d.humidity).append("%</humidity>")
                .append("<weathertext>").append(WeatherData.phrase(icon)).append("</weathertext>")
                .append("<weathericon>").append(String.format(Locale.US, "%02d", icon)).append("</weathericon>")
                .append("<windgusts>").append(d.wind + 5).append("</windgusts>")
                .append("<windspeed>").append(d.wind).append("</windspeed>")
                .append("<winddirection>NW</winddirection><visibility>10</visibility><precip>0.00</precip>")
                .append("<uvindex>").append(d.uv).append("</uvindex>")
                .append("<dewpoint>").append(d.low - 5).append("</dewpoint><cloudcover>40%</cloudcover>")
                .append("<apparenttemp>").append(Math.round(temp)).append("</apparenttemp>")
                .append("<windchill>").append(Math.round(temp)).append("</windchill></currentconditions>\n");
        x.append("<forecast>\n");
        for (int k = 0; k < 5; k++) {
            LocalDate date = today.plusDays(k);
            Day f = WeatherData.day(p, date);
            // Sunrise and sunset are the same fixed times for every place and date.
            x.append("<day number=\"").append(k + 1).append("\">")
                    .append("<obsdate>").append(date.format(DateTimeFormatter.ofPattern("M/d/yyyy"))).append("</obsdate>")
                    .append("<daycode>").append(date.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US)).append("</daycode>")
                    .append("<sunrise>6:45 AM</sunrise><sunset>7:30 PM</sunset>");
            appendHalf(x, "daytime", f.dayIcon, f);
            appendHalf(x, "nighttime", f.nightIcon, f);
            x.append("</day>\n");
        }
        x.append("</forecast>\n");
        x.append("<airandpollen>")
                .append("<tree>").append(WeatherData.levelName(d.tree)).append("</tree>")
                .append("<weed>").append(WeatherData.levelName(d.ragweed)).append("</weed>")
                .append("<grass>").append(WeatherData.levelName(d.grass)).append("</grass>")
                .append("<mold>").append(WeatherData.levelName(d.mold)).append("</mold>")
                .append("<airquality>").append(d.dust >= 4 ? "High" : "Good").append("</airquality>")
                .append("<airqualitytype>Ozone</airqualitytype></airandpollen>\n");
        x.append("<indices><indice name=\"Dust\" value=\"").append(d.dust).append("\"/></indices>\n");
        x.append("</adc_database>\n");
        return Response.text(200, "text/xml; charset=utf-8", x.toString());
    }

    /**
     * Rain, snow, ice and precipitation amounts are always zero. The thunderstorm chance is 60
     * only for icons 15 and 41, otherwise 0.
     */
    private static void appendHalf(StringBuilder x, String tag, int icon, Day f) {
        x.append('<').append(tag).append('>')
                .append("<txtlong>").append(WeatherData.phrase(icon)).append("</txtlong>")
                .append("<weathericon>").append(String.format(Locale.US, "%02d", icon)).append("</weathericon>")
                .append("<hightemperature>").append(f.high).append("</hightemperature>")
                .append("<lowtemperature>").append(f.low).append("</lowtemperature>")
                .append("<realfeelhigh>").append(f.high - 2).append("</realfeelhigh>")
                .append("<realfeellow>").append(f.low - 2).append("</realfeellow>")
                .append("<windspeed>").append(f.wind).append("</windspeed><winddirection>NW</winddirection>")
                .append("<windgust>").append(f.wind + 5).append("</windgust>")
                .append("<maxuv>").append(f.uv).append("</maxuv>")
                .append("<rainamount>0.00</rainamount><snowamount>0.00</snowamount><iceamount>0.00</iceamount>")
                .append("<precipamount>0.00</precipamount><tstormprob>").append(icon == 15 || icon == 41 ? 60 : 0)
                .append("</tstormprob></").append(tag).append(">");
    }
}

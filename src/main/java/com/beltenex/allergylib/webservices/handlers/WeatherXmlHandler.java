/*
 * Builds a nested map of location, units, pollen and air quality, current conditions and daily
 * forecast data from the SAX callbacks of one XML parse. startElement creates a container map when
 * its element opens and records in currTag which leaf element is being read. characters writes
 * that leaf's trimmed text into the matching container; forecast values go under the current day,
 * and under its DAYTIME or NIGHTTIME part. endElement clears the leaf and day/night state, and the
 * close of adc_database gathers the six containers into the map returned by getWeatherDataList.
 * All state lives in fields shared by the three callbacks, so each container element has to open
 * before its leaves are read.
 */
package com.beltenex.allergylib.webservices.handlers;

import java.util.TreeMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class WeatherXmlHandler extends DefaultHandler
{
  /**
   * Set by startElement, read by characters to choose the target map and key, and reset to
   * TAG_EMPTY by endElement so whitespace between elements lands in the default case.
   */
  private TAG_AIRPOLLEN        currTag           = TAG_AIRPOLLEN.TAG_EMPTY;
  /**
   * Created when airandpollen opens; tree, weed, grass, mold, airquality and airqualitytype text
   * is written here, so that element must come first or the put has no map.
   */
  private TreeMap<String, Object> airPollenMap;
  /**
   * Created when a city element opens, which replaces any earlier local data; adminArea and the
   * later location and time leaves write into it, so city must open before them.
   */
  private TreeMap<String, Object> localDataMap;
  private TreeMap<String, Object> unitsMap;
  /**
   * Created when indices opens; filled only from the attributes of each indice element, not from
   * its text.
   */
  private TreeMap<String, Object> indicesMap;
  private TreeMap<String, Object> currConditionsMap;
  /**
   * Keyed by the day number string, so keys sort as text: days "1", "2" and "10" iterate as "1",
   * "10", "2".
   */
  private TreeMap<String, Object> forecastMap;
  /**
   * Stays null until the adc_database element closes, so getWeatherDataList returns null before
   * then.
   */
  private TreeMap<String, Object> masterMap;
  /**
   * Taken from the number attribute of the latest day element; a day with no attributes reuses the
   * previous number and replaces that day's map in forecastMap.
   */
  private String               currDay;
  /**
   * Tells characters whether forecast fields belong to DAYTIME or NIGHTTIME, and lets startElement
   * give weathericon, windspeed and winddirection a current-conditions or a forecast tag.
   */
  private PROCESSING_ENUM      day_night         = PROCESSING_ENUM.PROCESSING_NONE;
  /**
   * Holds the text of the current element across split characters calls; cleared at every start
   * and end tag so text from neighbouring elements does not mix in.
   */
  private StringBuilder        currText          = new StringBuilder();
  
  /**
   * Maps a pollen or air quality description to a numeric level, trimmed and case-insensitive; for
   * example " Moderate " gives 2 and "L" gives 1.
   */
  public static int getNumericCodeForPollenDescription( String val )
  {
    if ( val != null )
    {
      if ( val.trim().equalsIgnoreCase( "none" ) || val.trim().equalsIgnoreCase( "good" ) )
        return ( 0 );
      if ( val.trim().equalsIgnoreCase( "low" ) || val.trim().equalsIgnoreCase( "l" ) )
        return ( 1 );
      if ( val.trim().equalsIgnoreCase( "moderate" ) )
        return ( 2 );
      if ( val.trim().equalsIgnoreCase( "high" ) )
        return ( 3 );
      if ( val.trim().equalsIgnoreCase( "very high" ) )
        return ( 4 );
      // Both spellings are matched and give the same level 5.
      if ( val.trim().equalsIgnoreCase( "extemely high" ) || 
           val.trim().equalsIgnoreCase( "extremely high" ) )
        return ( 5 );
      // Checked after the other levels, and maps to 3, the same code as "high".
      if ( val.trim().equalsIgnoreCase( "hazardous" ) )
        return ( 3 );
    }
    // Reached for null and for any text that matches none of the descriptions, e.g. "medium" gives
    // -1.
    return ( -1 );
  }

  /**
   * One constant per leaf element that characters stores. weathericon, windspeed and winddirection
   * each have two constants, chosen by day_night, so they reach different maps.
   */
  enum TAG_AIRPOLLEN
  {
    TAG_EMPTY(0), TAG_TREE(1),
    TAG_WEED(2), TAG_GRASS(3),
    TAG_MOLD(4), TAG_AIRQUALITY(5),
    TAG_AIRQUALITYTYPE(6), TAG_INDEX(7),
    TAG_TEMP(8), TAG_DIST(9),
    TAG_SPEED(10), TAG_PRES(11),
    TAG_PREC(12), TAG_CITY(13),
    TAG_ADMINAREA(14), TAG_COUNTRY(15),
    TAG_POSTALCODE(16), TAG_PRIMARYCITYID(17),
    TAG_LAT(18), TAG_LON(19),
    TAG_TIME(20), TAG_TIMEZONE(21),
    TAG_OBSDAYLIGHT(22), TAG_CURRENTGMTOFFSET(23),
    TAG_TIMEZONEABBREVIATION(24), TAG_OBSERVATIONTIME(25),
    TAG_PRESSURE(26), TAG_TEMPERATURE(27),
    TAG_REALFEEL(28), TAG_HUMIDITY(29),
    TAG_WEATHERTEXT(30), TAG_WEATHERICON(31),
    TAG_WINDGUSTS(32), TAG_WINDSPEED(33),
    TAG_WINDDIRECTION(34), TAG_VISIBILITY(35),
    TAG_PRECIP(36), TAG_UVINDEX(37),
    TAG_DEWPOINT(38), TAG_CLOUDCOVER(39),
    TAG_APPARENTTEMP(40), TAG_WINDCHILL(41),
    TAG_OBSDATE(42), TAG_DAYCODE(43),
    TAG_SUNRISE(44), TAG_SUNSET(45),
    TAG_TXTLONG(46), TAG_FORECAST_WEATHERICON(47),
    TAG_HIGHTEMPERATURE(48), TAG_LOWTEMPERATURE(49),
    TAG_REALFEELHIGH(50), TAG_REALFEELLOW(51),
    TAG_FORECAST_WINDSPEED(52), TAG_FORECAST_WINDDIRECTION(53),
    TAG_WINDGUST(54), TAG_MAXUV(55),
    TAG_RAINAMOUNT(56), TAG_SNOWAMOUNT(57),
    TAG_ICEAMOUNT(58), TAG_PRECIPAMOUNT(59),
    TAG_TSTORMPROB(60);

    private int value;
    private TAG_AIRPOLLEN(int value) {
        this.value = value;
    }
  };

  /**
   * NONE while outside a daytime or nighttime element, including at the day level of the forecast.
   */
  enum PROCESSING_ENUM
  {
    PROCESSING_NONE(0),
    PROCESSING_DAY(1),
    PROCESSING_NIGHT(2);

    private int value;
    private PROCESSING_ENUM(int value) {
        this.value = value;
    }
  };

  public WeatherXmlHandler()
  {
  }

  /**
   * Returns the map built at the close of adc_database; its values are the container maps
   * themselves, so a later parse with this handler does not change them until adc_database closes
   * again.
   */
  public TreeMap<String, Object> getWeatherDataList()
  {
    return ( masterMap );
  }

  @Override
  public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException, NumberFormatException
  {
    // Each new element starts its text from empty; without this, text before a child element would
    // be prefixed to the child's value.
    currText.setLength( 0 );
    if ( qName.equalsIgnoreCase( "forecast" ) )
    {
      // A second forecast element replaces the earlier map and discards the days already read.
      forecastMap = new TreeMap<String, Object>();
    }
    if ( qName.equalsIgnoreCase( "day" ) )
    {
      if ( attributes != null && attributes.getLength() > 0 )
      {
        // getValue returns null if the attribute is absent, which then becomes the day key.
        currDay = attributes.getValue( "number" );
      }
      TreeMap<String, Object> dayMap = new TreeMap<String, Object>();
      dayMap.put( "number", currDay );
      // Needs forecastMap from an enclosing forecast element; the day map holds its own number so
      // it still carries it once taken out of forecastMap.
      forecastMap.put( currDay, dayMap );
    }
    if ( qName.equalsIgnoreCase( "daytime" ) )
    {
      // The matching DAYTIME map must exist before any forecast leaf inside it is read, because
      // characters looks it up by key and writes into it.
      day_night = PROCESSING_ENUM.PROCESSING_DAY;
      TreeMap<String, Object> dayMap = new TreeMap<String, Object>();
      ((TreeMap<String, Object>) forecastMap.get( currDay )).put( "DAYTIME", dayMap );
    }
    if ( qName.equalsIgnoreCase( "nighttime" ) )
    {
      // The checks are separate ifs rather than else-if, so a tag name is tested against every
      // branch; only one branch matches any given name.
      day_night = PROCESSING_ENUM.PROCESSING_NIGHT;
      TreeMap<String, Object> dayMap = new TreeMap<String, Object>();
      ((TreeMap<String, Object>) forecastMap.get( currDay )).put( "NIGHTTIME", dayMap );
    }
    if ( qName.equalsIgnoreCase( "airandpollen" ) )
    {
      airPollenMap = new TreeMap<String, Object>();
    }
    if ( qName.equalsIgnoreCase( "tree" ) )
    {
      currTag = TAG_AIRPOLLEN.TAG_TREE;
    }
    if ( qName.equalsIgnoreCase( "weed" ) )
    {
      currTag = TAG_AIRPOLLEN.TAG_WEED;
    }
    if ( qName.equalsIgnoreCase( "grass" ) )
    {
      currTag = TAG_AIRPOLLEN.TAG_GRASS;
    }
    if ( qName.equalsIgnoreCase( "mold" ) )
    {
      currTag = TAG_AIRPOLLEN.TAG_MOLD;
    }
    if ( qName.equalsIgnoreCase( "airquality" ) )
    {
      currTag = TAG_AIRPOLLEN.TAG_AIRQUALITY;
    }
    if ( qName.equalsIgnoreCase( "airqualitytype" ) )
    {
      currTag = TAG_AIRPOLLEN.TAG_AIRQUALITYTYPE;
    }
    // A new indices element drops the names and values of any earlier one.
    if ( qName.equalsIgnoreCase( "indices" ) )
    {
      indicesMap = new TreeMap<String, Object>();
    }
    if ( qName.equalsIgnoreCase( "indice" ) )
    {
      // Text inside indice is ignored, since characters has no case for TAG_INDEX.
      currTag = TAG_AIRPOLLEN.TAG_INDEX;
      if ( attributes != null && attributes.getLength() > 0 )
      {
        // Stores value under the name attribute; a repeated name keeps only the last value.
        // TreeMap with natural ordering does not accept a null key, so an indice with attributes
        // but no name throws.
        indicesMap.put( attributes.getValue( "name" ), attributes.getValue( "value" ) );
      }
    }
    if ( qName.equalsIgnoreCase( "units" ) )
    {
      unitsMap = new TreeMap<String, Object>();
    }
    if ( qName.equalsIgnoreCase( "temp" ) )
    {
      currTag = TAG_AIRPOLLEN.TAG_TEMP;
    }
    if ( qName.equalsIgnoreCase( "dist" ) )
    {
      currTag = TAG_AIRPOLLEN.TAG_DIST;
    }
    if ( qName.equalsIgnoreCase( "speed" ) )
    {
      currTag = TAG_AIRPOLLEN.TAG_SPEED;
    }
    if ( qName.equalsIgnoreCase( "pres" ) )
    {
      currTag = TAG_AIRPOLLEN.TAG_PRES;
    }
    if ( qName.equalsIgnoreCase( "prec" ) )
    {
      currTag = TAG_AIRPOLLEN.TAG_PREC;
    }
    if ( qName.equalsIgnoreCase( "city" ) )
    {
      // Paired with the next if on the same name: the map is created first, so the CITY text read
      // next goes into the new map.
      localDataMap = new TreeMap<String, Object>();
    }
    if ( qName.equalsIgnoreCase( "city" ) )
    {
      currTag = TAG_AIRPOLLEN.TAG_CITY;
    }
    if ( qName.equalsIgnoreCase( "adminArea" ) )
    {
      if ( attributes != null && attributes.getLength() > 0 )
      {
        // The code attribute goes straight into localDataMap when adminArea opens, while its text
        // is stored as ADMINAREA by characters.
        localDataMap.put( "ADMINAREA_CODE", attributes.getValue( "code" ) );
      }
      currTag = TAG_AIRPOLLEN.TAG_ADMINAREA;
    }
    if ( qName.equalsIgnoreCase( "country" ) )
    {
      currTag = TAG_AIRPOLLEN.TAG_COUNTRY;
    }
    if ( qName.equalsIgnoreCase( "postalCode" ) )
    {
      currTag = TAG_AIRPOLLEN.TAG_POSTALCODE;
    }
    if ( qName.equalsIgnoreCase( "primaryCityId" ) )
    {
      currTag = TAG_AIRPOLLEN.TAG_PRIMARYCITYID;
    }
    if ( qName.equalsIgnoreCase( "lat" ) )
    {
      currTag = TAG_AIRPOLLEN.TAG_LAT;
    }
    if ( qName.equalsIgnoreCase( "lon" ) )
    {
      currTag = TAG_AIRPOLLEN.TAG_LON;
    }
    if ( qName.equalsIgnoreCase( "time" ) )
    {
      currTag = TAG_AIRPOLLEN.TAG_TIME;
    }
    if ( qName.equalsIgnoreCase( "timeZone" ) )
    {
      currTag = TAG_AIRPOLLEN.TAG_TIMEZONE;
    }
    if ( qName.equalsIgnoreCase( "obsDaylight" ) )
    {
      currTag = TAG_AIRPOLLEN.TAG_OBSDAYLIGHT;
    }
    if ( qName.equalsIgnoreCase( "currentGmtOffset" ) )
    {
      currTag = TAG_AIRPOLLEN.TAG_CURRENTGMTOFFSET;
    }
    if ( qName.equalsIgnoreCase( "timeZoneAbbreviation" ) )
    {
      currTag = TAG_AIRPOLLEN.TAG_TIMEZONEABBREVIATION;
    }
    if ( qName.equalsIgnoreCase( "currentconditions" ) )
    {
      // Current-conditions leaves are told apart from forecast leaves only by day_night, not by
      // this container, so a weathericon outside both daytime and nighttime also counts as current
      // conditions.
      currConditionsMap = new TreeMap<String, Object>();
    }
    if ( qName.equalsIgnoreCase( "observationtime" ) )
    {
      currTag = TAG_AIRPOLLEN.TAG_OBSERVATIONTIME;
    }
    if ( qName.equalsIgnoreCase( "pressure" ) )
    {
      currTag = TAG_AIRPOLLEN.TAG_PRESSURE;
    }
    if ( qName.equalsIgnoreCase( "temperature" ) )
    {
      currTag = TAG_AIRPOLLEN.TAG_TEMPERATURE;
    }
    if ( qName.equalsIgnoreCase( "realfeel" ) )
    {
      currTag = TAG_AIRPOLLEN.TAG_REALFEEL;
    }
    if ( qName.equalsIgnoreCase( "humidity" ) )
    {
      currTag = TAG_AIRPOLLEN.TAG_HUMIDITY;
    }
    if ( qName.equalsIgnoreCase( "weathertext" ) )
    {
      currTag = TAG_AIRPOLLEN.TAG_WEATHERTEXT;
    }
    // Outside daytime/nighttime these tags belong to the current conditions
    if ( qName.equalsIgnoreCase( "weathericon" ) && day_night == PROCESSING_ENUM.PROCESSING_NONE )
    {
      currTag = TAG_AIRPOLLEN.TAG_WEATHERICON;
    }
    // windgusts (current conditions) and windgust (forecast part) are distinct names with separate
    // tags.
    if ( qName.equalsIgnoreCase( "windgusts" ) )
    {
      currTag = TAG_AIRPOLLEN.TAG_WINDGUSTS;
    }
    if ( qName.equalsIgnoreCase( "windspeed" ) && day_night == PROCESSING_ENUM.PROCESSING_NONE )
    {
      currTag = TAG_AIRPOLLEN.TAG_WINDSPEED;
    }
    if ( qName.equalsIgnoreCase( "winddirection" ) && day_night == PROCESSING_ENUM.PROCESSING_NONE )
    {
      currTag = TAG_AIRPOLLEN.TAG_WINDDIRECTION;
    }
    if ( qName.equalsIgnoreCase( "visibility" ) )
    {
      currTag = TAG_AIRPOLLEN.TAG_VISIBILITY;
    }
    if ( qName.equalsIgnoreCase( "precip" ) )
    {
      currTag = TAG_AIRPOLLEN.TAG_PRECIP;
    }
    if ( qName.equalsIgnoreCase( "uvindex" ) )
    {
      currTag = TAG_AIRPOLLEN.TAG_UVINDEX;
    }
    if ( qName.equalsIgnoreCase( "dewpoint" ) )
    {
      currTag = TAG_AIRPOLLEN.TAG_DEWPOINT;
    }
    if ( qName.equalsIgnoreCase( "cloudcover" ) )
    {
      currTag = TAG_AIRPOLLEN.TAG_CLOUDCOVER;
    }
    if ( qName.equalsIgnoreCase( "apparenttemp" ) )
    {
      currTag = TAG_AIRPOLLEN.TAG_APPARENTTEMP;
    }
    if ( qName.equalsIgnoreCase( "windchill" ) )
    {
      currTag = TAG_AIRPOLLEN.TAG_WINDCHILL;
    }
    // obsdate, daycode, sunrise and sunset are stored directly in the day map, so they need a day
    // element to have opened.
    if ( qName.equalsIgnoreCase( "obsdate" ) )
    {
      currTag = TAG_AIRPOLLEN.TAG_OBSDATE;
    }
    if ( qName.equalsIgnoreCase( "daycode" ) )
    {
      currTag = TAG_AIRPOLLEN.TAG_DAYCODE;
    }
    if ( qName.equalsIgnoreCase( "sunrise" ) )
    {
      currTag = TAG_AIRPOLLEN.TAG_SUNRISE;
    }
    if ( qName.equalsIgnoreCase( "sunset" ) )
    {
      currTag = TAG_AIRPOLLEN.TAG_SUNSET;
    }
    if ( qName.equalsIgnoreCase( "txtlong" ) )
    {
      currTag = TAG_AIRPOLLEN.TAG_TXTLONG;
    }
    // The forecast counterpart of the current-conditions weathericon check; day_night decides
    // which of the two tags is set.
    if ( qName.equalsIgnoreCase( "weathericon" ) && day_night != PROCESSING_ENUM.PROCESSING_NONE )
    {
      currTag = TAG_AIRPOLLEN.TAG_FORECAST_WEATHERICON;
    }
    if ( qName.equalsIgnoreCase( "hightemperature" ) )
    {
      currTag = TAG_AIRPOLLEN.TAG_HIGHTEMPERATURE;
    }
    if ( qName.equalsIgnoreCase( "lowtemperature" ) )
    {
      currTag = TAG_AIRPOLLEN.TAG_LOWTEMPERATURE;
    }
    if ( qName.equalsIgnoreCase( "realfeelhigh" ) )
    {
      currTag = TAG_AIRPOLLEN.TAG_REALFEELHIGH;
    }
    if ( qName.equalsIgnoreCase( "realfeellow" ) )
    {
      currTag = TAG_AIRPOLLEN.TAG_REALFEELLOW;
    }
    if ( qName.equalsIgnoreCase( "windspeed" ) && day_night != PROCESSING_ENUM.PROCESSING_NONE )
    {
      currTag = TAG_AIRPOLLEN.TAG_FORECAST_WINDSPEED;
    }
    if ( qName.equalsIgnoreCase( "winddirection" ) && day_night != PROCESSING_ENUM.PROCESSING_NONE )
    {
      currTag = TAG_AIRPOLLEN.TAG_FORECAST_WINDDIRECTION;
    }
    // Whether this lands under DAYTIME or NIGHTTIME is decided in characters; with day_night at
    // NONE the value is dropped.
    if ( qName.equalsIgnoreCase( "windgust" ) )
    {
      currTag = TAG_AIRPOLLEN.TAG_WINDGUST;
    }
    if ( qName.equalsIgnoreCase( "maxuv" ) )
    {
      currTag = TAG_AIRPOLLEN.TAG_MAXUV;
    }
    if ( qName.equalsIgnoreCase( "rainamount" ) )
    {
      currTag = TAG_AIRPOLLEN.TAG_RAINAMOUNT;
    }
    if ( qName.equalsIgnoreCase( "snowamount" ) )
    {
      currTag = TAG_AIRPOLLEN.TAG_SNOWAMOUNT;
    }
    if ( qName.equalsIgnoreCase( "iceamount" ) )
    {
      currTag = TAG_AIRPOLLEN.TAG_ICEAMOUNT;
    }
    if ( qName.equalsIgnoreCase( "precipamount" ) )
    {
      currTag = TAG_AIRPOLLEN.TAG_PRECIPAMOUNT;
    }
    if ( qName.equalsIgnoreCase( "tstormprob" ) )
    {
      currTag = TAG_AIRPOLLEN.TAG_TSTORMPROB;
    }
  }

  @Override
  public void characters(char[] ch, int start, int length) throws SAXException
  {
    // SAX may deliver one element's text in several chunks; appending and storing the whole
    // trimmed buffer each time means the last put holds the full text.
    currText.append( ch, start, length );
    // Example: chunks "Mod" and "erate" first store "Mod" with code -1, then "Moderate" with code
    // 2, which overwrites both keys.
    String val = currText.toString().trim();
    switch ( currTag )
    {
      case TAG_TREE:
        // Each pollen entry is stored twice: the text under its name and the numeric level under
        // the name plus _VAL.
        airPollenMap.put( "TREE", val );
        airPollenMap.put( "TREE_VAL", getNumericCodeForPollenDescription( val ) );
        break;
      case TAG_WEED:
        airPollenMap.put( "WEED", val );
        airPollenMap.put( "WEED_VAL", getNumericCodeForPollenDescription( val ) );
        break;
      case TAG_GRASS:
        airPollenMap.put( "GRASS", val );
        airPollenMap.put( "GRASS_VAL", getNumericCodeForPollenDescription( val ) );
        break;
      case TAG_MOLD:
        airPollenMap.put( "MOLD", val );
        airPollenMap.put( "MOLD_VAL", getNumericCodeForPollenDescription( val ) );
        break;
      case TAG_AIRQUALITY:
        airPollenMap.put( "AIRQUALITY", val );
        airPollenMap.put( "AIRQUALITY_VAL", getNumericCodeForPollenDescription( val ) );
        break;
      case TAG_AIRQUALITYTYPE:
        // Air quality type has no numeric level, so only the text is kept.
        airPollenMap.put( "AIRQUALITYTYPE", val );
        break;
      case TAG_TEMP:
        // The unit leaves write into unitsMap, so a units element must have opened first.
        unitsMap.put( "TEMP", val );
        break;
      case TAG_DIST:
        unitsMap.put( "DIST", val );
        break;
      case TAG_SPEED:
        unitsMap.put( "SPEED", val );
        break;
      case TAG_PRES:
        unitsMap.put( "PRES", val );
        break;
      case TAG_PREC:
        unitsMap.put( "PREC", val );
        break;
      case TAG_CITY:
        localDataMap.put( "CITY", val );
        break;
      case TAG_ADMINAREA:
        localDataMap.put( "ADMINAREA", val );
        break;
      case TAG_COUNTRY:
        localDataMap.put( "COUNTRY", val );
        break;
      case TAG_POSTALCODE:
        localDataMap.put( "POSTALCODE", val );
        break;
      case TAG_PRIMARYCITYID:
        localDataMap.put( "PRIMARYCITYID", val );
        break;
      case TAG_LAT:
        // The key is spelled LATTITUDE; readers of the map must use that spelling.
        localDataMap.put( "LATTITUDE", val );
        break;
      case TAG_LON:
        localDataMap.put( "LONGITUDE", val );
        break;
      case TAG_TIME:
        localDataMap.put( "TIME", val );
        break;
      case TAG_TIMEZONE:
        localDataMap.put( "TIMEZONE", val );
        break;
      case TAG_OBSDAYLIGHT:
        // The value is stored as given under OBSDAYLIGHT.
        localDataMap.put( "OBSDAYLIGHT", val );
        break;
      case TAG_CURRENTGMTOFFSET:
        // The element is currentGmtOffset but the key is CURRGMTOFFSET; likewise TIMEZONEABBR
        // below.
        localDataMap.put( "CURRGMTOFFSET", val );
        break;
      case TAG_TIMEZONEABBREVIATION:
        localDataMap.put( "TIMEZONEABBR", val );
        break;
      case TAG_OBSERVATIONTIME:
        // These leaves write into currConditionsMap, created when currentconditions opens.
        currConditionsMap.put( "OBSERVATIONTIME", val );
        break;
      case TAG_PRESSURE:
        currConditionsMap.put( "PRESSURE", val );
        break;
      case TAG_TEMPERATURE:
        currConditionsMap.put( "TEMPERATURE", val );
        break;
      case TAG_REALFEEL:
        currConditionsMap.put( "REALFEEL", val );
        break;
      case TAG_HUMIDITY:
        currConditionsMap.put( "HUMIDITY", val );
        break;
      case TAG_WEATHERTEXT:
        currConditionsMap.put( "WEATHERTEXT", val );
        break;
      case TAG_WEATHERICON:
        currConditionsMap.put( "WEATHERICON", val );
        break;
      case TAG_WINDGUSTS:
        currConditionsMap.put( "WINDGUSTS", val );
        break;
      case TAG_WINDSPEED:
        currConditionsMap.put( "WINDSPEED", val );
        break;
      case TAG_WINDDIRECTION:
        currConditionsMap.put( "WINDDIRECTION", val );
        break;
      case TAG_VISIBILITY:
        currConditionsMap.put( "VISIBILITY", val );
        break;
      case TAG_PRECIP:
        currConditionsMap.put( "PRECIP", val );
        break;
      case TAG_UVINDEX:
        currConditionsMap.put( "UVINDEX", val );
        break;
      case TAG_DEWPOINT:
        currConditionsMap.put( "DEWPOINT", val );
        break;
      case TAG_CLOUDCOVER:
        currConditionsMap.put( "CLOUDCOVER", val );
        break;
      case TAG_APPARENTTEMP:
        currConditionsMap.put( "APPARENTTEMP", val );
        break;
      case TAG_WINDCHILL:
        currConditionsMap.put( "WINDCHILL", val );
        break;
      case TAG_OBSDATE:
        ((TreeMap<String, Object>) forecastMap.get( currDay )).put( "OBSDATE", val );
        break;
      case TAG_DAYCODE:
        ((TreeMap<String, Object>) forecastMap.get( currDay )).put( "DAYCODE", val );
        break;
      case TAG_SUNRISE:
        ((TreeMap<String, Object>) forecastMap.get( currDay )).put( "SUNRISE", val );
        break;
      case TAG_SUNSET:
        ((TreeMap<String, Object>) forecastMap.get( currDay )).put( "SUNSET", val );
        break;
      case TAG_TXTLONG:
        // Day-part fields go into the DAYTIME or NIGHTTIME map of the current day; when day_night
        // is NONE neither branch runs and the text is discarded.
        if ( day_night == PROCESSING_ENUM.PROCESSING_DAY )
        {
          ((TreeMap<String, Object>) ((TreeMap<String, Object>) forecastMap.get( currDay )).get( "DAYTIME" )).put( "TXTLONG", val );
        }
        else if ( day_night == PROCESSING_ENUM.PROCESSING_NIGHT )
        {
          ((TreeMap<String, Object>) ((TreeMap<String, Object>) forecastMap.get( currDay )).get( "NIGHTTIME" )).put( "TXTLONG", val );
        }
        break;
      case TAG_FORECAST_WEATHERICON:
        if ( day_night == PROCESSING_ENUM.PROCESSING_DAY )
        {
          ((TreeMap<String, Object>) ((TreeMap<String, Object>) forecastMap.get( currDay )).get( "DAYTIME" )).put( "WEATHERICON", val );
        }
        else if ( day_night == PROCESSING_ENUM.PROCESSING_NIGHT )
        {
          ((TreeMap<String, Object>) ((TreeMap<String, Object>) forecastMap.get( currDay )).get( "NIGHTTIME" )).put( "WEATHERICON", val );
        }
        break;
      case TAG_HIGHTEMPERATURE:
        if ( day_night == PROCESSING_ENUM.PROCESSING_DAY )
        {
          ((TreeMap<String, Object>) ((TreeMap<String, Object>) forecastMap.get( currDay )).get( "DAYTIME" )).put( "HIGHTEMPERATURE", val );
        }
        else if ( day_night == PROCESSING_ENUM.PROCESSING_NIGHT )
        {
          ((TreeMap<String, Object>) ((TreeMap<String, Object>) forecastMap.get( currDay )).get( "NIGHTTIME" )).put( "HIGHTEMPERATURE", val );
        }
        break;
      case TAG_LOWTEMPERATURE:
        if ( day_night == PROCESSING_ENUM.PROCESSING_DAY )
        {
          ((TreeMap<String, Object>) ((TreeMap<String, Object>) forecastMap.get( currDay )).get( "DAYTIME" )).put( "LOWTEMPERATURE", val );
        }
        else if ( day_night == PROCESSING_ENUM.PROCESSING_NIGHT )
        {
          ((TreeMap<String, Object>) ((TreeMap<String, Object>) forecastMap.get( currDay )).get( "NIGHTTIME" )).put( "LOWTEMPERATURE", val );
        }
        break;
      case TAG_REALFEELHIGH:
        if ( day_night == PROCESSING_ENUM.PROCESSING_DAY )
        {
          ((TreeMap<String, Object>) ((TreeMap<String, Object>) forecastMap.get( currDay )).get( "DAYTIME" )).put( "REALFEELHIGH", val );
        }
        else if ( day_night == PROCESSING_ENUM.PROCESSING_NIGHT )
        {
          ((TreeMap<String, Object>) ((TreeMap<String, Object>) forecastMap.get( currDay )).get( "NIGHTTIME" )).put( "REALFEELHIGH", val );
        }
        break;
      case TAG_REALFEELLOW:
        if ( day_night == PROCESSING_ENUM.PROCESSING_DAY )
        {
          ((TreeMap<String, Object>) ((TreeMap<String, Object>) forecastMap.get( currDay )).get( "DAYTIME" )).put( "REALFEELLOW", val );
        }
        else if ( day_night == PROCESSING_ENUM.PROCESSING_NIGHT )
        {
          ((TreeMap<String, Object>) ((TreeMap<String, Object>) forecastMap.get( currDay )).get( "NIGHTTIME" )).put( "REALFEELLOW", val );
        }
        break;
      case TAG_FORECAST_WINDSPEED:
        // Reached only inside daytime or nighttime, because startElement chose this tag over
        // TAG_WINDSPEED from day_night.
        if ( day_night == PROCESSING_ENUM.PROCESSING_DAY )
        {
          ((TreeMap<String, Object>) ((TreeMap<String, Object>) forecastMap.get( currDay )).get( "DAYTIME" )).put( "WINDSPEED", val );
        }
        else if ( day_night == PROCESSING_ENUM.PROCESSING_NIGHT )
        {
          ((TreeMap<String, Object>) ((TreeMap<String, Object>) forecastMap.get( currDay )).get( "NIGHTTIME" )).put( "WINDSPEED", val );
        }
        break;
      case TAG_FORECAST_WINDDIRECTION:
        if ( day_night == PROCESSING_ENUM.PROCESSING_DAY )
        {
          ((TreeMap<String, Object>) ((TreeMap<String, Object>) forecastMap.get( currDay )).get( "DAYTIME" )).put( "WINDDIRECTION", val );
        }
        else if ( day_night == PROCESSING_ENUM.PROCESSING_NIGHT )
        {
          ((TreeMap<String, Object>) ((TreeMap<String, Object>) forecastMap.get( currDay )).get( "NIGHTTIME" )).put( "WINDDIRECTION", val );
        }
        break;
      case TAG_WINDGUST:
        if ( day_night == PROCESSING_ENUM.PROCESSING_DAY )
        {
          ((TreeMap<String, Object>) ((TreeMap<String, Object>) forecastMap.get( currDay )).get( "DAYTIME" )).put( "WINDGUST", val );
        }
        else if ( day_night == PROCESSING_ENUM.PROCESSING_NIGHT )
        {
          ((TreeMap<String, Object>) ((TreeMap<String, Object>) forecastMap.get( currDay )).get( "NIGHTTIME" )).put( "WINDGUST", val );
        }
        break;
      case TAG_MAXUV:
        if ( day_night == PROCESSING_ENUM.PROCESSING_DAY )
        {
          ((TreeMap<String, Object>) ((TreeMap<String, Object>) forecastMap.get( currDay )).get( "DAYTIME" )).put( "MAXUV", val );
        }
        else if ( day_night == PROCESSING_ENUM.PROCESSING_NIGHT )
        {
          ((TreeMap<String, Object>) ((TreeMap<String, Object>) forecastMap.get( currDay )).get( "NIGHTTIME" )).put( "MAXUV", val );
        }
        break;
      case TAG_RAINAMOUNT:
        if ( day_night == PROCESSING_ENUM.PROCESSING_DAY )
        {
          ((TreeMap<String, Object>) ((TreeMap<String, Object>) forecastMap.get( currDay )).get( "DAYTIME" )).put( "RAINAMOUNT", val );
        }
        else if ( day_night == PROCESSING_ENUM.PROCESSING_NIGHT )
        {
          ((TreeMap<String, Object>) ((TreeMap<String, Object>) forecastMap.get( currDay )).get( "NIGHTTIME" )).put( "RAINAMOUNT", val );
        }
        break;
      case TAG_SNOWAMOUNT:
        if ( day_night == PROCESSING_ENUM.PROCESSING_DAY )
        {
          ((TreeMap<String, Object>) ((TreeMap<String, Object>) forecastMap.get( currDay )).get( "DAYTIME" )).put( "SNOWAMOUNT", val );
        }
        else if ( day_night == PROCESSING_ENUM.PROCESSING_NIGHT )
        {
          ((TreeMap<String, Object>) ((TreeMap<String, Object>) forecastMap.get( currDay )).get( "NIGHTTIME" )).put( "SNOWAMOUNT", val );
        }
        break;
      case TAG_ICEAMOUNT:
        if ( day_night == PROCESSING_ENUM.PROCESSING_DAY )
        {
          ((TreeMap<String, Object>) ((TreeMap<String, Object>) forecastMap.get( currDay )).get( "DAYTIME" )).put( "ICEAMOUNT", val );
        }
        else if ( day_night == PROCESSING_ENUM.PROCESSING_NIGHT )
        {
          ((TreeMap<String, Object>) ((TreeMap<String, Object>) forecastMap.get( currDay )).get( "NIGHTTIME" )).put( "ICEAMOUNT", val );
        }
        break;
      case TAG_PRECIPAMOUNT:
        if ( day_night == PROCESSING_ENUM.PROCESSING_DAY )
        {
          ((TreeMap<String, Object>) ((TreeMap<String, Object>) forecastMap.get( currDay )).get( "DAYTIME" )).put( "PRECIPAMOUNT", val );
        }
        else if ( day_night == PROCESSING_ENUM.PROCESSING_NIGHT )
        {
          ((TreeMap<String, Object>) ((TreeMap<String, Object>) forecastMap.get( currDay )).get( "NIGHTTIME" )).put( "PRECIPAMOUNT", val );
        }
        break;
      case TAG_TSTORMPROB:
        if ( day_night == PROCESSING_ENUM.PROCESSING_DAY )
        {
          ((TreeMap<String, Object>) ((TreeMap<String, Object>) forecastMap.get( currDay )).get( "DAYTIME" )).put( "TSTORMPROB", val );
        }
        else if ( day_night == PROCESSING_ENUM.PROCESSING_NIGHT )
        {
          ((TreeMap<String, Object>) ((TreeMap<String, Object>) forecastMap.get( currDay )).get( "NIGHTTIME" )).put( "TSTORMPROB", val );
        }
        break;
      // Covers TAG_EMPTY, so whitespace between elements is ignored, and TAG_INDEX, whose value
      // came from attributes.
      default:
        break;
    }
  }

  @Override
  public void endElement(String uri, String localName, String qName) throws SAXException
  {
    // Clearing the tag at every close keeps text after a leaf, such as the line break before the
    // next sibling, from overwriting the stored value.
    currTag = TAG_AIRPOLLEN.TAG_EMPTY;
    // Also cleared here so the text of a closed child does not carry into text its parent receives
    // next.
    currText.setLength( 0 );
    if ( qName.equalsIgnoreCase( "day" ) )
    {
      // Closing a day, daytime or nighttime element each return to NONE; day-level leaves such as
      // sunrise do not depend on day_night.
      day_night = PROCESSING_ENUM.PROCESSING_NONE;
    }
    if ( qName.equalsIgnoreCase( "daytime" ) )
    {
      day_night = PROCESSING_ENUM.PROCESSING_NONE;
    }
    if ( qName.equalsIgnoreCase( "nighttime" ) )
    {
      day_night = PROCESSING_ENUM.PROCESSING_NONE;
    }
    if ( qName.equalsIgnoreCase( "adc_database" ) )
    {
      // A new master map is built at each close of adc_database. Containers that never opened are
      // put as null values, which TreeMap allows.
      masterMap = new TreeMap<String, Object>();
      masterMap.put( "AIRPOLLEN", airPollenMap );
      masterMap.put( "LOCALDATA", localDataMap );
      masterMap.put( "UNITS", unitsMap );
      masterMap.put( "INDICES", indicesMap );
      masterMap.put( "CURRENTCONDITIONS", currConditionsMap );
      masterMap.put( "FORECAST", forecastMap );
    }
  }

}

/*
 * Turns a nested map from a server result into one weather summary holding a daytime forecast and
 * five allergen readings. parseServerResult is the entry point: it keeps the raw map, then
 * configureForecastData reads the first forecast day's daytime high, low and icon.
 * configureAllergyData then builds one AllergyTypeDataBean per allergen from the AIRPOLLEN and
 * INDICES sub-maps. Pollen readings copy a numeric value and a level name straight from the map,
 * while dust parses a numeric string and derives its level name from a 0–10 scale. Missing
 * sub-maps or keys leave the matching values unset instead of failing.
 */
package com.beltenex.allergy.wa.model;

import android.content.Context;

import com.beltenex.allergy.R;
import com.beltenex.allergy.dashboard.AllergyTypeDataBean;

import java.util.TreeMap;

public class WAWeatherData
{
  private String                          highTemperature;
  private String                          lowTemperature;
  private String                          weatherDescription;
  /**
   * Holds the same map reference given to parseServerResult, assigned without copying, so later
   * changes the caller makes to that map show through getSourceData and change equals and
   * hashCode.
   */
  private TreeMap<String, Object>         sourceDataMap;
  private AllergyTypeDataBean             allergyTypeDataObjectGrass;
  private AllergyTypeDataBean             allergyTypeDataObjectTree;
  private AllergyTypeDataBean             allergyTypeDataObjectRagweed;
  private AllergyTypeDataBean             allergyTypeDataObjectDust;
  private AllergyTypeDataBean             allergyTypeDataObjectMold;
  /**
   * Parsing never sets this; only setTemperatureUnit does.
   */
  private String                          temperatureUnit;
  
  
  public TreeMap<String, Object> getSourceData()
  {
    return this.sourceDataMap;
  }

  /**
   * dataTreeMap must not be null, since both steps call methods on it directly. The two configure
   * steps write separate fields, so their order does not change the result. context may be null;
   * only the dust step uses it, and it falls back to a fixed name.
   */
  public static WAWeatherData parseServerResult( Context context, final TreeMap<String, Object> dataTreeMap )
  {
    WAWeatherData weatherObject = new WAWeatherData();
    weatherObject.sourceDataMap = dataTreeMap;
    configureForecastData( dataTreeMap,  weatherObject );
    configureAllergyData( context, dataTreeMap,  weatherObject );
    return weatherObject;
  }
  
  private static void configureForecastData( final TreeMap<String, Object> dataTreeMap, WAWeatherData weatherObject )
  {
    // Expected shape is FORECAST, then day key "1", then DAYTIME, whose values are strings. If a
    // level holds something other than a TreeMap, the cast throws ClassCastException.
    @SuppressWarnings("unchecked")
    final TreeMap<String, TreeMap<String, Object>> forecast = ( TreeMap<String, TreeMap<String, Object>> ) dataTreeMap.get( "FORECAST" );
    if ( forecast != null )
    {
      // Only day "1" is read; any other forecast days in the map are ignored.
      final TreeMap<String, Object> today = forecast.get( "1" );
      if ( today != null )
      {
        @SuppressWarnings("unchecked")
        final TreeMap<String, String> daytimeTM = ( TreeMap<String, String> ) today.get( "DAYTIME" );
        if ( daytimeTM != null )
        {
          final String highTemperature = daytimeTM.get( "HIGHTEMPERATURE" );
          final String lowTemperature = daytimeTM.get( "LOWTEMPERATURE" );
          // High and low are stored only as a pair, so parsing never leaves just one of them set;
          // if either key is missing, both stay null on a fresh object.
          if ( ( highTemperature != null ) && ( lowTemperature != null ))
          {
            weatherObject.lowTemperature = lowTemperature;
            weatherObject.highTemperature = highTemperature;
          }
          
          // Set whenever DAYTIME exists, even when the temperatures were skipped; it is null if
          // WEATHERICON is absent.
          weatherObject.weatherDescription = daytimeTM.get( "WEATHERICON" );
        }
      }
    }
  }
  
  
  /**
   * Overwrites all five allergen fields on the given object with freshly built beans, each of
   * which reads dataTreeMap on its own.
   */
  public static void configureAllergyData(Context context, final TreeMap<String, Object> dataTreeMap, WAWeatherData weatherObject)
  {
    weatherObject.allergyTypeDataObjectGrass = getGrass( dataTreeMap );
    weatherObject.allergyTypeDataObjectTree = getTree( dataTreeMap);
    weatherObject.allergyTypeDataObjectRagweed = getWeed( dataTreeMap);
    weatherObject.allergyTypeDataObjectDust = getDust( context, dataTreeMap);
    weatherObject.allergyTypeDataObjectMold = getMold( dataTreeMap );
  }
   
  
  /**
   * Grass uses ID type 7 and reads GRASS_VAL for the numeric level and GRASS for its name from the
   * AIRPOLLEN sub-map. A missing sub-map or key leaves that property at the bean's default.
   */
  private static AllergyTypeDataBean getGrass( final TreeMap<String, Object> dataTreeMap)
  {
    final AllergyTypeDataBean grassData = new AllergyTypeDataBean();
    grassData.setAllergyIDType( 7 );
    @SuppressWarnings("unchecked")
    final TreeMap<String, Object> pollenTM = ( TreeMap<String, Object> ) (( dataTreeMap.containsKey( "AIRPOLLEN" )) ? dataTreeMap.get( "AIRPOLLEN" ) : null);
    if(( pollenTM != null ) && pollenTM.containsKey( "GRASS_VAL" ))
    {
      // The stored value must be an Integer; a Long or Double in the map would throw
      // ClassCastException here.
      grassData.setAllergyLevelValue( (Integer)pollenTM.get( "GRASS_VAL" ));
    }
    if(( pollenTM != null ) && pollenTM.containsKey( "GRASS" ))
    {
      grassData.setAllergyLevelName( (String) pollenTM.get( "GRASS" ));
    }
    
    grassData.setAllergyTypeName( "Grass" );
    
    return grassData;
  }
  
  
  /**
   * Same pattern as getGrass with ID type 3 and the MOLD_VAL and MOLD keys.
   */
  private static AllergyTypeDataBean getMold( final TreeMap<String, Object> dataTreeMap)
  {
    final AllergyTypeDataBean moldData = new AllergyTypeDataBean();
    moldData.setAllergyIDType( 3 );
    @SuppressWarnings("unchecked")
    final TreeMap<String, Object> pollenTM = (TreeMap<String, Object>)(( dataTreeMap.containsKey( "AIRPOLLEN" )) ? dataTreeMap.get( "AIRPOLLEN" ) : null);
    if(( pollenTM != null ) && pollenTM.containsKey( "MOLD_VAL" ))
    {
       moldData.setAllergyLevelValue( ( Integer )pollenTM.get( "MOLD_VAL" ));
    }
    if(( pollenTM != null ) && pollenTM.containsKey( "MOLD" ))
    {
       moldData.setAllergyLevelName( ( String )pollenTM.get( "MOLD" ));
    }
    
    moldData.setAllergyTypeName( "Mold" );
    
    return moldData;
  }
  
  /**
   * Same pattern as getGrass with ID type 6 and the TREE_VAL and TREE keys.
   */
  private static AllergyTypeDataBean getTree( final TreeMap<String, Object> dataTreeMap)
  {
    final AllergyTypeDataBean treesData = new AllergyTypeDataBean();
    treesData.setAllergyIDType( 6 );
    @SuppressWarnings("unchecked")
    final TreeMap<String, Object> pollenTM = (TreeMap<String, Object>)(( dataTreeMap.containsKey( "AIRPOLLEN" )) ? dataTreeMap.get( "AIRPOLLEN" ) : null);
    if(( pollenTM != null ) && pollenTM.containsKey( "TREE_VAL" ))
    {
       treesData.setAllergyLevelValue( ( Integer )pollenTM.get( "TREE_VAL" ));
    }
    if(( pollenTM != null ) && pollenTM.containsKey( "TREE" ))
    {
       treesData.setAllergyLevelName( ( String )pollenTM.get( "TREE" ));
    }
    
    treesData.setAllergyTypeName( "Tree" );
    
    return treesData;
  }
  
  /**
   * Reads the WEED_VAL and WEED keys under ID type 8, but labels the bean "Ragweed";
   * configureAllergyData stores it in the ragweed field.
   */
  private static AllergyTypeDataBean getWeed( final TreeMap<String, Object> dataTreeMap)
  {
    final AllergyTypeDataBean weedsData = new AllergyTypeDataBean();
    weedsData.setAllergyIDType( 8 );
    @SuppressWarnings("unchecked")
    final TreeMap<String, Object> pollenTM = (TreeMap<String, Object>)(( dataTreeMap.containsKey( "AIRPOLLEN" )) ? dataTreeMap.get( "AIRPOLLEN" ) : null);
    if(( pollenTM != null ) && pollenTM.containsKey( "WEED_VAL" ))
    {
      weedsData.setAllergyLevelValue( (Integer) pollenTM.get( "WEED_VAL" ));
    }
    if(( pollenTM != null ) && pollenTM.containsKey( "WEED" ))
    {
      weedsData.setAllergyLevelName( ( String )pollenTM.get( "WEED" ));
    }
    
    weedsData.setAllergyTypeName( "Ragweed" );
    
    return weedsData;
  }
  
  /**
   * Dust uses ID type 5 and comes from the INDICES sub-map, where "Dust" holds a number as text.
   * Unlike pollen, the level name is derived here from the numeric value rather than read from the
   * map.
   */
  private static AllergyTypeDataBean getDust( Context context, final TreeMap<String, Object> dataTreeMap)
  {
    final AllergyTypeDataBean dustData = new AllergyTypeDataBean();
    dustData.setAllergyIDType( 5 );
    @SuppressWarnings("unchecked")
    final TreeMap<String, Object> dustTM = (TreeMap<String, Object>)(( dataTreeMap.containsKey( "INDICES" )) ? dataTreeMap.get( "INDICES" ) : null);
    if(( dustTM != null ) && dustTM.containsKey( "Dust" ))
    {
      final String level = ( String )dustTM.get( "Dust" );
      // Null, empty or whitespace-only text is skipped, leaving the level value unset; non-numeric
      // text would instead throw NumberFormatException on the next line.
      if(( level != null ) && !level.trim().equals( "" ))
      {
        // Parses as a double and truncates toward zero, so "4.7" becomes 4 and "-0.5" becomes 0.
        dustData.setAllergyLevelValue( Double.valueOf( level ).intValue() );
      }
    }
    
    String lvl = "";
    // Maps the 0–10 scale in pairs: "4.7" gives 4, which is "Moderate", and "10.5" gives 10, which
    // is "Extremely High". A value outside 0–10, such as "11", matches no case and lvl keeps its
    // initial value.
    switch( dustData.getAllergyLevelValue())
    {
      case 0:
        lvl = "None";
        break;
      case 1:
      case 2:
        lvl = "Low";
        break;
      case 3:
      case 4:
        lvl = "Moderate";
        break;
      case 5:
      case 6:
        lvl = "High";
        break;
      case 7:
      case 8:
        lvl = "Very High";
        break;
      case 9:
      case 10:
        lvl = "Extremely High";
        break;
    }
    
    dustData.setAllergyLevelName( lvl );
            
    // Uses the localized string resource when a Context is available and a fixed English name
    // otherwise, so parsing also works without Android resources.
    if ( context != null )
    {
      dustData.setAllergyTypeName( context.getResources().getString( R.string.dust_dander_txt ) );
    } else
    {
      dustData.setAllergyTypeName( "Dust & Dander" );
    }
    
    return dustData;
  }
  
  public String getHighTemperature()
  {
    return highTemperature;
  }

  public void setHighTemperature(String highTemperature)
  {
    this.highTemperature = highTemperature;
  }

  public String getLowTemperature()
  {
    return lowTemperature;
  }

  public void setLowTemperature(String lowTemperature)
  {
    this.lowTemperature = lowTemperature;
  }

  public String getWeatherDescription()
  {
    return weatherDescription;
  }

  public void setWeatherDescription(String weatherDescription)
  {
    this.weatherDescription = weatherDescription;
  }

  /**
   * Each allergen getter returns the bean built by configureAllergyData, or null if that has not
   * run on this object.
   */
  public AllergyTypeDataBean getGrass()
  {
    return this.allergyTypeDataObjectGrass;
  }
  
  
  public AllergyTypeDataBean getMold()
  {
    return this.allergyTypeDataObjectMold;
  }
  
  public AllergyTypeDataBean getTree()
  {
    return this.allergyTypeDataObjectTree;
  }
  
  public AllergyTypeDataBean getRagweed()
  {
    return this.allergyTypeDataObjectRagweed;
  }
  
  public AllergyTypeDataBean getDust()
  {
    return this.allergyTypeDataObjectDust;
  }

  public String getTemperatureUnit()
  {
    return temperatureUnit;
  }

  public void setTemperatureUnit(String temperatureUnit)
  {
    this.temperatureUnit = temperatureUnit;
  }
  
  /**
   * Folds all ten fields, including the raw source map, with the usual multiply-by-31 scheme over
   * the same fields equals compares. Objects with identical extracted values but different source
   * maps therefore usually hash differently.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((allergyTypeDataObjectDust == null) ? 0 : allergyTypeDataObjectDust.hashCode());
    result = prime * result + ((allergyTypeDataObjectGrass == null) ? 0 : allergyTypeDataObjectGrass.hashCode());
    result = prime * result + ((allergyTypeDataObjectMold == null) ? 0 : allergyTypeDataObjectMold.hashCode());
    result = prime * result + ((allergyTypeDataObjectRagweed == null) ? 0 : allergyTypeDataObjectRagweed.hashCode());
    result = prime * result + ((allergyTypeDataObjectTree == null) ? 0 : allergyTypeDataObjectTree.hashCode());
    result = prime * result + ((highTemperature == null) ? 0 : highTemperature.hashCode());
    result = prime * result + ((lowTemperature == null) ? 0 : lowTemperature.hashCode());
    result = prime * result + ((sourceDataMap == null) ? 0 : sourceDataMap.hashCode());
    result = prime * result + ((temperatureUnit == null) ? 0 : temperatureUnit.hashCode());
    result = prime * result + ((weatherDescription == null) ? 0 : weatherDescription.hashCode());
    return result;
  }

  /**
   * Compares field by field, where a null field matches only null. The exact-class check means an
   * instance of a subclass never equals a plain WAWeatherData.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null) return false;
    if (getClass() != obj.getClass()) return false;
    WAWeatherData other = (WAWeatherData) obj;
    if (allergyTypeDataObjectDust == null) {
      if (other.allergyTypeDataObjectDust != null) return false;
    } else if (!allergyTypeDataObjectDust.equals(other.allergyTypeDataObjectDust)) return false;
    if (allergyTypeDataObjectGrass == null) {
      if (other.allergyTypeDataObjectGrass != null) return false;
    } else if (!allergyTypeDataObjectGrass.equals(other.allergyTypeDataObjectGrass)) return false;
    if (allergyTypeDataObjectMold == null) {
      if (other.allergyTypeDataObjectMold != null) return false;
    } else if (!allergyTypeDataObjectMold.equals(other.allergyTypeDataObjectMold)) return false;
    if (allergyTypeDataObjectRagweed == null) {
      if (other.allergyTypeDataObjectRagweed != null) return false;
    } else if (!allergyTypeDataObjectRagweed.equals(other.allergyTypeDataObjectRagweed)) return false;
    if (allergyTypeDataObjectTree == null) {
      if (other.allergyTypeDataObjectTree != null) return false;
    } else if (!allergyTypeDataObjectTree.equals(other.allergyTypeDataObjectTree)) return false;
    if (highTemperature == null) {
      if (other.highTemperature != null) return false;
    } else if (!highTemperature.equals(other.highTemperature)) return false;
    if (lowTemperature == null) {
      if (other.lowTemperature != null) return false;
    } else if (!lowTemperature.equals(other.lowTemperature)) return false;
    if (sourceDataMap == null) {
      if (other.sourceDataMap != null) return false;
    } else if (!sourceDataMap.equals(other.sourceDataMap)) return false;
    if (temperatureUnit == null) {
      if (other.temperatureUnit != null) return false;
    } else if (!temperatureUnit.equals(other.temperatureUnit)) return false;
    if (weatherDescription == null) {
      if (other.weatherDescription != null) return false;
    } else if (!weatherDescription.equals(other.weatherDescription)) return false;
    return true;
  }

  
}

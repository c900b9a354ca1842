/*
 * Holds a fixed record of one building: name, description, id and latitude/longitude, set once in
 * the constructor and read through getters.
 */
package com.ericsson.indoormaps.model;

import java.lang.reflect.Field;

/**
 * A {@link BuildingDescription} contains the name, description, id and location of a building.
 */
public class BuildingDescription {
  private final String name;
  private final String description;
  private final int buildingId;
  private final double latitude;
  private final double longitude;

  public BuildingDescription(String name, String description, int buildingId, double lat, double lon) {
    this.name = name;
    this.description = description;
    this.buildingId = buildingId;
    this.latitude = lat;
    this.longitude = lon;
  }

  public String getName() {
    return this.name;
  }

  public int getBuildingId() {
    return this.buildingId;
  }

  public String getDescription() {
    return this.description;
  }

  public double getLatitude() {
    return this.latitude;
  }

  public double getLongitude() {
    return this.longitude;
  }

  /**
   * Lists every field declared by the runtime class as name=value, each followed by ", " including
   * the last, such as "name=Hall, "; a field that cannot be read has its stack trace printed and
   * is left out.
   */
  @Override
  public final String toString() {
    StringBuilder sb = new StringBuilder();
    for (Field field : getClass().getDeclaredFields()) {
      try {
        sb.append(field.getName() + "=" + field.get(this) + ", ");
      } catch (IllegalArgumentException e) {
        e.printStackTrace();
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      }

    }
    return sb.toString();
  }
}

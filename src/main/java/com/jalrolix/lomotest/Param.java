/*
 * Pairs a parameter name with its raw string value; FilterParams looks parameters up by name, and
 * MultiPicturesFilter creates them for its user parameters.
 */
package com.jalrolix.lomotest;

import java.io.Serializable;

/**
 * A named filter parameter as preset.json gives it; filters convert the value themselves.
 */
public class Param implements Serializable {

  private static final long serialVersionUID = 1L;

  public String name;
  public String value;

  public Param(String name, String value) {
    this.name = name;
    this.value = value;
  }
}

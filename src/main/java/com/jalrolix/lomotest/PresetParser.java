/*
 * Turns preset.json text, a JSON array of preset objects, into Preset objects in the same order,
 * creating each filter through the given factory and handing it its name and value parameters.
 * Optional keys fall back to defaults, while name, filters, each filter's type and params, and
 * each param's name and value are required and throw when missing. The first bad entry aborts the
 * whole parse, so no partial array is returned.
 */
package com.jalrolix.lomotest;

import org.json.JSONArray;
import org.json.JSONObject;

public class PresetParser {

  private static final String PRESET_NAME = "name";
  private static final String PRESET_Z_INDEX = "zIndex";
  private static final String PRESET_SQUARE = "square";
  private static final String PAID = "paid";
  private static final String PRODUCT_ID = "product_id";
  private static final String FILTERS = "filters";
  private static final String PARAMS = "params";
  private static final String PARAM_NAME = "name";
  private static final String PARAM_VALUE = "value";
  private static final String FILTER_TYPE = "type";
  private static final String FREE_PHOTOS = "free_photos";



  /**
   * Decides which filter type strings the JSON may use.
   */
  FilterFactory filterFactory_;

  public PresetParser(FilterFactory filterFactory) {
    this.filterFactory_ = filterFactory;
  }

  public Preset[] parse(String json) throws Exception {
    JSONArray allPresetsJSON = new JSONArray(json);
    Preset[] presets = new Preset[allPresetsJSON.length()];

    for (int iPreset = 0; iPreset < allPresetsJSON.length(); iPreset++) {
      JSONObject presetJSON = allPresetsJSON.getJSONObject(iPreset);
      String name = presetJSON.getString(PRESET_NAME);
      int zIndex = 1;
      // isNull is true both for a missing key and for JSON null, so either gives the default 1.
      if (!presetJSON.isNull(PRESET_Z_INDEX)) {
        zIndex = presetJSON.getInt(PRESET_Z_INDEX);
      }
      Boolean square = false;
      if (!presetJSON.isNull(PRESET_SQUARE)) {
        square = presetJSON.getBoolean(PRESET_SQUARE);
      }

      Boolean paid = false;
      String productId ="";
      int freePhotos = -1;
      // Product id and free photos are read only when paid is present; otherwise the defaults stay
      // even if those keys appear.
      if (!presetJSON.isNull(PAID)) {
        paid = presetJSON.getBoolean(PAID);
        if (!presetJSON.isNull(PRODUCT_ID)) {
          productId = presetJSON.getString(PRODUCT_ID);
        }
        if (!presetJSON.isNull(FREE_PHOTOS)) {
          freePhotos = presetJSON.getInt(FREE_PHOTOS);
        }
      }

      JSONArray filtersJSON = presetJSON.getJSONArray(FILTERS);
      Filter[] filters = new Filter[filtersJSON.length()];
      for (int iFilter = 0; iFilter < filtersJSON.length(); iFilter++) {
        JSONObject filterJSON = filtersJSON.getJSONObject(iFilter);
        String filterType = filterJSON.getString(FILTER_TYPE);
        // A fresh filter per entry, so two presets using the same type never share parameters.
        Filter filter = filterFactory_.getFilter(filterType);

        // Parse filter parameters
        JSONArray paramsJSON = filterJSON.getJSONArray(PARAMS);
        Param[] params = new Param[paramsJSON.length()];
        for (int iParam = 0; iParam < paramsJSON.length(); iParam++) {
          JSONObject paramJSON = paramsJSON.getJSONObject(iParam);
          String paramName = paramJSON.getString(PARAM_NAME);
          String paramValue = paramJSON.getString(PARAM_VALUE);

          params[iParam] = new Param(paramName, paramValue);
        }
        // setParams calls onSetParams, so each filter takes in its string values here, while
        // parsing, not when an image is processed.
        filter.setParams(params);
        filters[iFilter] = filter;
      }

      Preset preset = new Preset(name, zIndex, square, filters);
      preset.setPaid(paid);
      preset.setProductId(productId);
      preset.setFreePhotos(freePhotos);
      // toString re-serialises the object, so key order and spacing can differ from the file, but
      // the keys Preset reads survive.
      preset.json_ = presetJSON.toString();

      presets[iPreset] = preset;
    }
    return presets;
  }
}

/*
 * A serializable report that holds system details and plugin results grouped under string keys.
 */
package com.cisco.ccbu.healthcheck.beans;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor
@Getter
@Setter
public class HealthcheckReport implements Serializable {

  private static final long serialVersionUID = -7799219654621531666L;

  private Object systemDetails;

  private Map<String, List<PluginResult>> healthcheckResults = new HashMap<>();

  /**
   * Puts the error text in systemDetails and replaces any details set before, so that field holds
   * either details or an error string.
   */
  public void addError(String errorMsg) {
    this.setSystemDetails(errorMsg);
  }

  /**
   * Replaces the whole results map instead of merging into it; the caller's map reference is
   * stored directly.
   */
  public void addHealthcheckResults(Map<String, List<PluginResult>> reportResults) {
    this.healthcheckResults = reportResults;
  }

}

package com.cisco.ccbu.healthcheck.beans;

import java.io.Serializable;
import java.util.HashMap;

import lombok.Getter;
import lombok.Setter;

/**
 * Model class for a plugin element of a healthcheck category config.
 */
@Getter
@Setter
public class Plugin implements Serializable {

  /**
   * A fixed serialVersionUID keeps stored plugin configs readable across compatible changes.
   */
  private static final long serialVersionUID = -6030497340305986982L;

  /**
   * Name of the plugin
   */
  private String name;

  /**
   * Description of the plugin
   */
  private String description;

  /**
   * Specify the minimum supported version of CCX for this plugin
   */
  private String supportedMinVersion;

  /**
   * Specify the maximum supported version of CCX for this plugin
   */
  private String supportedMaxVersion;

  /**
   * Declared as HashMap, which is Serializable, so the class can still be serialized.
   */
  private HashMap<String, String> assertions;

  private String runtime;

  /**
   * Command to be executed for the plugin
   */
  private String command;

}

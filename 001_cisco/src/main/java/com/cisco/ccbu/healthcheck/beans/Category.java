package com.cisco.ccbu.healthcheck.beans;

import java.io.Serializable;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * Model class of a healthcheck category config file.
 */
@Getter
@Setter
public class Category implements Serializable {

  private static final long serialVersionUID = 4170981212315262146L;

  private String name;

  private List<Plugin> plugins;

}

/*
 * Pairs a category name with the name of its config file, as a serializable bean with generated
 * getters and setters.
 */
package com.cisco.ccbu.healthcheck.beans;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CategoryConfigFile implements Serializable {

  private static final long serialVersionUID = -7807798808400665303L;

  private String categoryName;

  private String configFileName;

}

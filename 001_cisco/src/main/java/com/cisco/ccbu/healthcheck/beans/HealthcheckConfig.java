/*
 * Wraps the list of category-to-config-file pairs in one serializable bean; the list stays null
 * until a setter supplies it.
 */
package com.cisco.ccbu.healthcheck.beans;

import java.io.Serializable;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class HealthcheckConfig implements Serializable {

  private static final long serialVersionUID = -3472206782626674289L;

  private List<CategoryConfigFile> categoryConfigFiles;

}

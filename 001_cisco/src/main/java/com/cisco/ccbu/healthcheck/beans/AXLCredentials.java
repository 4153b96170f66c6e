/*
 * Groups an AXL username, password and host array, all set at once through the all-arguments
 * constructor.
 */
package com.cisco.ccbu.healthcheck.beans;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@AllArgsConstructor
public class AXLCredentials {

  private String axlUsername;

  private String axlPassword;

  private String[] axlHosts;

}

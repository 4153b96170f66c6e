/*
 * A serializable snapshot of the system a report was taken on: hostname, timezone, locale, remote
 * node and timestamp.
 */
package com.cisco.ccbu.healthcheck.beans;

import com.google.gson.JsonObject;

import java.io.Serializable;
import java.sql.Timestamp;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@NoArgsConstructor
@Getter
@Setter
@ToString
public class SystemDetails implements Serializable {

  private static final long serialVersionUID = 3931493871399672877L;

  /**
   * Starts as an empty JsonObject so properties can be added without a null check.
   */
  private JsonObject ccxVersion = new JsonObject();

  private String hostname;

  private String timezone;

  private String locale;

  private String remoteNode;

  private Timestamp timestamp;

}

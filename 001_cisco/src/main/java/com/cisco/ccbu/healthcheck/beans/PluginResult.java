/*
 * Records the outcome of one plugin within a category: whether it ran, how its assertion turned
 * out, an error message and free-form metadata. The populate methods set execStatus and
 * assertionResult together for the common outcomes.
 */
package com.cisco.ccbu.healthcheck.beans;

import static com.cisco.ccbu.healthcheck.utils.Constants.AssertionResult.NA;
import static com.cisco.ccbu.healthcheck.utils.Constants.AssertionResult.NOT_OK;
import static com.cisco.ccbu.healthcheck.utils.Constants.AssertionResult.OK;
import static com.cisco.ccbu.healthcheck.utils.Constants.Status.FAILED;
import static com.cisco.ccbu.healthcheck.utils.Constants.Status.SUCCESS;

import com.cisco.ccbu.healthcheck.utils.Constants.AssertionResult;
import com.cisco.ccbu.healthcheck.utils.Constants.Status;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@NoArgsConstructor
@ToString
public class PluginResult implements Serializable {

  private static final long serialVersionUID = -5588761264277980416L;

  @Getter
  @Setter
  private String categoryName;

  @Getter
  @Setter
  private String pluginName;

  @Getter
  @Setter
  private String errorMsg;

  /**
   * Together with the NOT_OK default below, this makes a result that was never populated read as a
   * failed run.
   */
  @Getter
  @Setter
  private Status execStatus = Status.FAILED;

  @Getter
  @Setter
  private AssertionResult assertionResult = AssertionResult.NOT_OK;

  @Getter
  @Setter
  private Map<String, Object> metadata = new HashMap<>();

  public void addMetadata(final String key, final Object value) {
    metadata.put(key, value);
  }

  public void populateOkResult() {
    this.setAssertionResult(OK);
    this.setExecStatus(SUCCESS);
  }

  /**
   * The plugin ran but its assertion did not hold, so the status is SUCCESS; the message is stored
   * under the metadata key assertionMsg and overwrites any earlier value.
   */
  public void populateNotOkResult(final String errMsg, final String assertionMsg) {
    this.setAssertionResult(NOT_OK);
    this.setExecStatus(SUCCESS);
    this.setErrorMsg(errMsg);
    addMetadata("assertionMsg", assertionMsg);
  }

  /**
   * NA marks an assertion that did not apply; this sets no error message.
   */
  public void populateNAResult(final String assertionMsg) {
    this.setAssertionResult(NA);
    this.setExecStatus(SUCCESS);
    addMetadata("assertionMsg", assertionMsg);
  }

  /**
   * Leaves assertionResult untouched, so it keeps the NOT_OK default unless an earlier populate
   * call changed it.
   */
  public void populateExecFailedResult(final String errorMsg) {
    this.setExecStatus(FAILED);
    this.setErrorMsg(errorMsg);
  }

}

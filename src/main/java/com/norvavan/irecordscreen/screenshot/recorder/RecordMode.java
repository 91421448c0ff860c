/*
 * Two recording modes; RecordConfig.defaults() selects ADVANCE.
 */
package com.norvavan.irecordscreen.screenshot.recorder;

public enum  RecordMode {
  BASIC,

  ADVANCE,
}

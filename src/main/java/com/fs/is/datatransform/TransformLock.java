package com.fs.is.datatransform;

import java.io.Serializable;

/** utility class to provide a lock object for "guarding" synchronized blocks
  *
  */
public class TransformLock implements Serializable {
  /**
   * Created once when the class loads; every getInstance caller synchronizes on this same monitor.
   */
  private static final TransformLock transform = new TransformLock();
  
  public static TransformLock getInstance() {
    return transform;
  }
}

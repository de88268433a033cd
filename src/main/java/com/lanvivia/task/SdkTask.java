/*
 * Single-method contract the task classes implement to start their request.
 */
package com.lanvivia.task;

public interface SdkTask {

  public void execute();
  
}

/*
 * States a search assigns: INIT before a node is reached, ACTIVE once it is queued, FINISHED when
 * it is done.
 */
package cn.com.solbevel;

public enum VisitState {
  INIT, ACTIVE, FINISHED
}

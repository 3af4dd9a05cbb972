/*
 * Callback run by TimeoutTask when a timeout scheduled through TimeoutManager fires.
 */
package cn.com.solbevel;

public interface TimeoutListener {

    public void onTimeout();
}

/*
 * An on/off switch: isEnabled reads the flag and setEnabled sets it.
 */
package cn.com.solbevel.util;

public interface Toggle {

	boolean isEnabled();
	
	void setEnabled(boolean toggle);
	
}

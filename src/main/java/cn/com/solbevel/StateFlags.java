package cn.com.solbevel;

/**
 * Bits combined into the flags argument of MachineState; each constant uses a distinct bit.
 */
public interface StateFlags {

	long START_FLAG = 0x01;
	long ERROR_FLAG = 0x02;
	long FINAL_FLAG = 0x04;

}

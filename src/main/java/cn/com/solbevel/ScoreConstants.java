/*
 * Two public float constants bounding a weight range from 1.0 up to 5.0.
 */
package cn.com.solbevel;

public class ScoreConstants {

	/**
	 * 最大权重
	 */
	public static final float MAX_WEIGHT = 5.0f;

	/**
	 * 最小权重
	 */
	public static final float MIN_WEIGHT = 1.0f;
}

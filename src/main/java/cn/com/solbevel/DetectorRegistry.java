/*
 * Holds the one static detector list that LabelAnalysis reads. The static initializer fills it
 * with three rules when the class loads, and LabelAnalysis.finish sets it to null.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

public class DetectorRegistry {
	private static List<Detector> detectors;

	static {
		detectors = new ArrayList<>();
		detectors.add(new SensitiveFieldExposureRule());
		detectors.add(new WcfValidationRule());
		detectors.add(new TypeNameHandlingRule());
	}

	public static List<Detector> getDetectors() {
		return detectors;
	}

	/**
	 * Replaces the list for every later caller of getDetectors, and null is accepted as the new
	 * list.
	 */
	public static void setDetectors(List<Detector> detectors) {
		DetectorRegistry.detectors = detectors;
	}
}

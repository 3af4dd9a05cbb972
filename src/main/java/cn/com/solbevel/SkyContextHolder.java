/*
 * Returns the ProjectScan context held by the SkyCSharp singleton instance.
 */
package cn.com.solbevel;

public class SkyContextHolder {

    public static ProjectScan getSkyContext() {
        return SkyCSharp.getInstance().getContext();
    }
}

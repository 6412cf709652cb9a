/*
 * Holds one permission name as a compile-time string constant for code that refers to it.
 */
package cn.com.quamelio.runman;

public final class Manifest {
	  
    public static final class permission {
        public static final String runman = "getui.permission.GetuiService.cn.com.quamelio.runman";
    }
}

/*
 * Reads the runtime's available processor count once, at class initialization.
 */
package unnamed;

public abstract class CpuCount {
   public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
}

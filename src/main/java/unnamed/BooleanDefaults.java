/*
 * Holds one shared default ValueState built from the Boolean value false.
 */
package unnamed;

public abstract class BooleanDefaults {
    public static final ValueState defaultFlag = FlowUtils.stateOf(Boolean.FALSE);
}

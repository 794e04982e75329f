/*
 * True when the node's state property is not NONE and the node carries either the primary or the
 * secondary action key.
 */
package unnamed;

public abstract class SelectionChecks {
    public static final boolean hasSelectionRange(SemanticsNodeData node) {
        SemanticsConfig config = node.config;
        return !ObjectsUtil.areEqual(config.getOrNull(SemanticsProps.STATE), PropertyValues.NONE) && (config.contains(ActionKeys.PRIMARY) || config.contains(ActionKeys.SECONDARY));
    }
}

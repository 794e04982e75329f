/*
 * Node whose tag name is always the fixed string "defs".
 */
package unnamed;

public final class DefsElement extends NodeBase implements ActionType {
    @Override
    public final String getTagName() {
        return "defs";
    }
}

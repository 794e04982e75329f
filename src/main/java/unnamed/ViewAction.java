/*
 * Action type whose type name is always the fixed string view.
 */
package unnamed;

public final class ViewAction extends ViewActionBase implements ActionType {
    @Override
    public final String getTypeName() {
        return "view";
    }
}

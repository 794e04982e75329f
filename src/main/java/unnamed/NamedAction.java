/*
 * Pairs an Action with a name, both fixed at construction.
 */
package unnamed;

public final class NamedAction {
    public final Action action;
    public final String name;

    public NamedAction(String name, Action action) {
        this.name = name;
        this.action = action;
    }
}

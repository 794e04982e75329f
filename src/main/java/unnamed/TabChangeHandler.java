/*
 * Reacts to a change in an observed tab property: a receives the property with its old and new
 * values. By kind, it either forwards string changes to chb.d or, for kind 1, classifies an ogb
 * change and schedules work on the tab's host. Kinds 0, 2 and 3, and any other value except 1, all
 * take the chb.d path.
 */
package unnamed;

public final class TabChangeHandler extends tz7 {

    public final int kind;
    public final chb tab;

    public TabChangeHandler(chb tab, int i) {
        super(null);
        this.kind = i;
        this.tab = tab;
    }

    @Override
    public final void a(l06 property, Object obj, Object obj2) {
        int i = this.kind;
        chb tab = this.tab;
        switch (i) {
            case 0:
                chb.d(tab, (String) obj, (String) obj2);
                return;
            case 1:
                ogb newValue = (ogb) obj2;
                ogb oldValue = (ogb) obj;
                // Nothing happens when cq5.d treats the values as equal. Either side may be null,
                // and each field read below gives null for a null side before cq5.c compares.
                if (!cq5.d(oldValue, newValue)) {
                    boolean sameH = cq5.c(oldValue != null ? oldValue.h : null, newValue != null ? newValue.h : null);
                    int changed = (cq5.c(oldValue != null ? oldValue.k : null, newValue != null ? newValue.k : null) && cq5.c(oldValue != null ? oldValue.l : null, newValue != null ? newValue.l : null)) ? 0 : 1;
                    // A change in h marks tab.m; a change in k or l alone does not.
                    if (!sameH) {
                        tab.m = true;
                    }
                    // When h, k and l all match, the host is only refreshed if it exists, is
                    // attached and its selected tab's H1 is this tab. f.b is set before pgb mode 1
                    // is posted.
                    if (sameH && changed == 0) {
                        dhb host = (dhb) tab.b.get();
                        if (host != null) {
                            sgb container = (sgb) host;
                            if (container.isAttachedToWindow() && container.getSelectedTab$react_native_screens_release().H1 == tab) {
                                container.f.b = true;
                                container.post(new pgb(container, 1));
                            }
                        }
                    } else {
                        // Any change in h, k or l marks tab.n. If the host exists and is attached,
                        // pgb mode 0 is posted without checking which tab is selected.
                        tab.n = true;
                        dhb host2 = (dhb) tab.b.get();
                        if (host2 != null) {
                            sgb container2 = (sgb) host2;
                            if (container2.isAttachedToWindow()) {
                                container2.f.b = true;
                                container2.post(new pgb(container2, 0));
                            }
                        }
                    }
                }
                return;
            case 2:
                chb.d(tab, (String) obj, (String) obj2);
                return;
            case 3:
                chb.d(tab, (String) obj, (String) obj2);
                return;
            default:
                chb.d(tab, (String) obj, (String) obj2);
                return;
        }
    }
}

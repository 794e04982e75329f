/*
 * Acts as a one-argument callback that takes a ConfigEntry and builds a fresh ConfigValues from
 * the source's current values with that entry spliced in. It then passes the new values, along
 * with the captured slots, registry, target list, collector state, flag reference and index, to
 * ConfigRegistry.apply. Every input except the callback argument is fixed at construction, so each
 * call applies against the same context and reads source.values again at that moment.
 */
package unnamed;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ConfigCopier implements Function1 {
    public final ConfigSource source;
    public final int index;
    public final ConfigSlot[] items;
    public final ConfigRegistry registry;
    public final List targets;
    public final CollectorState state;
    public final BoolRef ref;

    public ConfigCopier(int index, ConfigSource source, ConfigSlot[] items, ConfigRegistry registry, List targets, CollectorState state, BoolRef ref) {
        this.index = index;
        this.source = source;
        this.items = items;
        this.registry = registry;
        this.targets = targets;
        this.state = state;
        this.ref = ref;
    }

    @Override
    public final Object invoke(Object classDescriptor) {
        ConfigEntry configEntry = (ConfigEntry) classDescriptor;
        // getClass() throws NullPointerException when the argument is null, so a null entry stops
        // the call before anything is applied.
        configEntry.getClass();
        ConfigValues values = this.source.values;
        ConfigEntry entry = values.first;
        ConfigEntry entry2 = values.second;
        ConfigEntry entry3 = values.third;
        ConfigEntry entry4 = values.fourth;
        Boolean bool = values.fifth;
        Boolean bool2 = values.sixth;
        ConfigState target = values.seventh;
        ConfigEntry entry5 = values.eighth;
        ConfigEntry entry6 = values.ninth;
        ConfigEntry entry7 = values.tenth;
        ConfigEntry entry8 = values.eleventh;
        Boolean bool3 = values.twelfth;
        ConfigEntry entry9 = values.thirteenth;
        // The argument goes in as the eighth constructor argument. Source fields first through
        // seventh come before it, and eighth through thirteenth follow, so they move one position
        // later.
        ConfigValues values2 = new ConfigValues(entry, entry2, entry3, entry4, bool, bool2, target, configEntry, entry5, entry6, entry7, entry8, bool3, entry9);
        ConfigRegistry.apply(this.items, this.registry, this.targets, this.state, this.ref, this.index, values2);
        return Unit.INSTANCE;
    }
}

/*
 * Static helpers that let an ObjectMap hold several values under one key. A key with one value
 * stores it directly, and a second, different value turns the slot into a MultiValue holding both.
 * putValue adds a value, removeEntry removes one value from one key, and removeValue removes a
 * value from every key by walking the map's slot metadata. A key is removed once its MultiValue
 * becomes empty.
 */
package unnamed;

public abstract class ArrayMapUtils {
    /**
     * Adds newValue without replacing what is there. For an absent key, newValue is stored as is.
     * An existing MultiValue gets newValue appended and stays in the slot. A different single
     * object is paired with newValue in a new MultiValue. The very same object, compared by
     * identity, leaves the slot as it was, so repeating a put adds no duplicate.
     */
    public static final void putValue(ObjectMap map, Object key, Object newValue) {
        int index = map.findInsertIndex(key);
        // A negative index means the key is absent; its complement is the slot to insert into.
        boolean absent = index < 0;
        Object oldValue = absent ? null : map.values[index];
        if (oldValue != null) {
            if (oldValue instanceof MultiValue) {
                ((MultiValue) oldValue).add(newValue);
                newValue = oldValue;
            } else if (oldValue != newValue) {
                MultiValue multiValue = new MultiValue();
                multiValue.add(oldValue);
                multiValue.add(newValue);
                newValue = multiValue;
            } else {
                newValue = oldValue;
            }
        }
        if (absent) {
            // For example, an index of -4 gives insertIndex 3, and the key and value are written
            // straight into both arrays at that slot.
            int insertIndex = ~index;
            map.keys[insertIndex] = key;
            map.values[insertIndex] = newValue;
            return;
        }
        map.values[index] = newValue;
    }

    public static Source withMapping(Source source) {
        IndexedFunction function = new IndexedFunction(21);
        return source.lift(new MappingOperator(function));
    }

    public static ObjectMap newMap() {
        long[] emptyGroup = EmptyArrays.emptyGroup;
        return new ObjectMap();
    }

    /**
     * Returns true only when value was actually removed. For a single value, the match uses
     * equals(), unlike removeValue, which compares single values by identity.
     */
    public static final boolean removeEntry(ObjectMap map, Object key, Object value) {
        Object oldValue = map.get(key);
        if (oldValue == null) {
            return false;
        }
        if (oldValue instanceof MultiValue) {
            MultiValue multiValue = (MultiValue) oldValue;
            boolean result = multiValue.remove(value);
            if (result && multiValue.isEmpty()) {
                map.remove(key);
            }
            return result;
        }
        if (oldValue.equals(value)) {
            map.remove(key);
            return true;
        }
        return false;
    }

    public static final void removeValue(ObjectMap map, Object value) {
        long[] metadata = map.metadata;
        int lastGroup = metadata.length - 2;
        if (lastGroup >= 0) {
            int group = 0;
            while (true) {
                long slots = metadata[group];
                // Each metadata word covers eight slots; a control byte below 0x80 marks a full slot.
                if ((~slots << 7 & slots & 0x8080808080808080L) != -9187201950435737472L) {
                    // count is 8 for every group before lastGroup and 7 for lastGroup itself. With
                    // group 5 and lastGroup 5, the difference is 0, and ~0 >>> 31 is 1, so count
                    // is 7.
                    int count = 8 - (~(group - lastGroup) >>> 31);
                    for (int slot = 0; slot < count; slot++) {
                        if ((0xffL & slots) < 128L) {
                            // Each group holds eight slots, so slot 3 of group 2 is index 19.
                            int index = (group << 3) + slot;
                            Object key = map.keys[index];
                            Object current = map.values[index];
                            boolean shouldRemove;
                            if (current instanceof MultiValue) {
                                MultiValue multiValue = (MultiValue) current;
                                multiValue.remove(value);
                                shouldRemove = multiValue.isEmpty();
                            } else {
                                shouldRemove = current == value;
                            }
                            if (shouldRemove) {
                                map.removeValueAt(index);
                            }
                        }
                        slots >>= 8;
                    }
                    if (count != 8) {
                        return;
                    }
                }
                if (group == lastGroup) {
                    return;
                }
                group++;
            }
        }
    }
}

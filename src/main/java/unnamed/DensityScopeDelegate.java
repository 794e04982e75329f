/*
 * Adapts one of two targets to the ByteWriter density and layout queries, choosing the behaviour
 * by kind: kind 0 treats target as a MeasuredPlaceable, and any other kind treats it as a
 * ComposeOwnerView. Density, font scale, layout direction and max width are read straight from
 * that target. resolveAlignment, for kind 0, either asks the line's valueProvider or walks up the
 * placeable chain for a stored or newly computed value for the line. It registers the original's
 * layout node through registerLineReader on the placeable where the search ends. Other kinds
 * return the given value unchanged.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class DensityScopeDelegate extends ByteWriter {
   /**
    * Selects how target is cast in every method: 0 means MeasuredPlaceable, anything else means
    * ComposeOwnerView, so a mismatched pair throws ClassCastException on the first call.
    */
   public final int kind;
   public final Object target;

   public DensityScopeDelegate(int kind, Object target) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final float getDensityValue() {
      switch (this.kind) {
         case 0:
            MeasuredPlaceable placeable = (MeasuredPlaceable)this.target;
            return placeable.density();
         default:
            ComposeOwnerView view = (ComposeOwnerView)this.target;
            return view.getDensity().getScale();
      }
   }

   @Override
   public final float getFontScale() {
      switch (this.kind) {
         case 0:
            return ((MeasuredPlaceable)this.target).fontScale();
         default:
            return ((ComposeOwnerView)this.target).getDensity().getTextScale();
      }
   }

   @Override
   public float resolveAlignment(MeasureScopeLine line, float value) {
      switch (this.kind) {
         case 0:
            // A non-null valueProvider takes precedence over the walk: it is invoked with this
            // delegate and the input value, and its Number result is converted to float.
            Function2 provide = line.valueProvider;
            if (provide != null) {
               value = ((Number)provide.invoke(this, value)).floatValue();
            } else {
               MeasuredPlaceable original = (MeasuredPlaceable)this.target;
               // While the original placeable is placing for alignment, no lookup is done and the
               // input value is returned as is.
               if (!original.placingForAlignment) {
                  // The cursor lives in a MutableRef so that the DeferredAction3 built below sees
                  // the same placeable the loop is visiting.
                  MutableRef current = new MutableRef(0);
                  current.value = original;

                  // Walks up the placeable chain until one of them has a value for the line.
                  while (true) {
                     AlignmentLineBuffer lineValues = ((MeasuredPlaceable)current.value).lineValues;
                     // NaN means "no value for this line" for both the stored and the observed
                     // value.
                     float observedValue = Float.NaN;
                     int index;
                     float storedValue;
                     // keys and values are parallel arrays, so the index of the line in keys
                     // selects its float in values.
                     if (lineValues != null && (index = ArrayUtils.indexOf(line, (MeasureScopeLine[])lineValues.keys)) >= 0) {
                        storedValue = ((float[])lineValues.values)[index];
                     } else {
                        storedValue = Float.NaN;
                     }

                     // A stored value is converted from the coordinates of the placeable that
                     // holds it into the original's coordinates.
                     if (!Float.isNaN(storedValue)) {
                        ((MeasuredPlaceable)current.value).registerLineReader(original.getLayoutNode(), line);
                        return line.calculatePosition(storedValue, ((MeasuredPlaceable)current.value).getCoordinates(), original.getCoordinates());
                     }

                     MeasuredPlaceable candidate = (MeasuredPlaceable)current.value;
                     Function2 lineValueBlock = candidate.lineValueBlock;
                     if (lineValueBlock != null) {
                        Function1 providesLine = candidate.providesLine;
                        // lineValueBlock runs only when providesLine confirms that this placeable
                        // can supply the line.
                        if (providesLine != null && (Boolean)providesLine.invoke(line)) {
                           MeasuredPlaceable reader = (MeasuredPlaceable)current.value;
                           ObjectMap observers = reader.lineObservers;
                           // The observer map is created lazily on the first observed line for
                           // this reader.
                           if (observers == null) {
                              long[] emptyGroup = EmptyArrays.EMPTY_LONGS;
                              observers = new ObjectMap();
                              reader.lineObservers = observers;
                           }

                           Object entry = observers.get(line);
                           // One SnapshotEntry is cached per line and reused, but its scope is
                           // refreshed on every pass.
                           if (entry == null) {
                              entry = new SnapshotEntry(reader.getCurrentScope(), reader, line);
                              observers.set(line, entry);
                           }

                           SnapshotEntry snapshotEntry = (SnapshotEntry)entry;
                           snapshotEntry.scope = reader.getCurrentScope();
                           OwnerRef owner = original.getLayoutNode().owner;
                           // Without an owner or snapshot observer the block is not run, and
                           // lineValues is re-read unchanged.
                           if (owner != null) {
                              SnapshotObserverHost snapshotObserver = ((ComposeOwnerView)owner).getSnapshotObserver();
                              if (snapshotObserver != null) {
                                 DeferredAction3 action = new DeferredAction3(lineValueBlock, current, line, 11);
                                 snapshotObserver.observer.observeReads(snapshotEntry, MeasuredPlaceable.onLineChanged, action);
                              }
                           }

                           ((MeasuredPlaceable)current.value).registerLineReader(original.getLayoutNode(), line);
                           // Values are re-read after observeReads so that anything the block
                           // stored is picked up; if still NaN, the walk moves on to the parent.
                           AlignmentLineBuffer updatedValues = ((MeasuredPlaceable)current.value).lineValues;
                           if (updatedValues != null) {
                              int updatedIndex = ArrayUtils.indexOf(line, (MeasureScopeLine[])updatedValues.keys);
                              if (updatedIndex >= 0) {
                                 observedValue = ((float[])updatedValues.values)[updatedIndex];
                              }
                           }

                           if (!Float.isNaN(observedValue)) {
                              return line.calculatePosition(observedValue, ((MeasuredPlaceable)current.value).getCoordinates(), original.getCoordinates());
                           }
                        }
                     }

                     MeasuredPlaceable parent = ((MeasuredPlaceable)current.value).getParentPlaceable();
                     // Reaching the top of the chain with no value registers the reader there and
                     // returns the input value unchanged.
                     if (parent == null) {
                        ((MeasuredPlaceable)current.value).registerLineReader(original.getLayoutNode(), line);
                        return value;
                     }

                     current.value = parent;
                  }
               }
            }

            return value;
         default:
            return value;
      }
   }

   @Override
   public final LayoutDirection getParentLayoutDirection() {
      switch (this.kind) {
         case 0:
            MeasuredPlaceable placeable = (MeasuredPlaceable)this.target;
            return placeable.getLayoutDirection();
         default:
            ComposeOwnerView view = (ComposeOwnerView)this.target;
            return view.getComposeLayoutDirection();
      }
   }

   @Override
   public final int getMaxWidth() {
      switch (this.kind) {
         case 0:
            MeasuredPlaceable placeable = (MeasuredPlaceable)this.target;
            return placeable.getMeasuredWidth();
         default:
            ComposeOwnerView view = (ComposeOwnerView)this.target;
            // The root's outer width is used as the maximum width.
            return view.getRoot().delegate.outer.width;
      }
   }
}

/*
 * Value object for one pointer's input event: identity, timing, positions, press state, pressure,
 * type, hover, historical samples, and scroll, scale and pan data. The long-valued id, positions
 * and deltas go through PointerIdUtils and TimeValue helpers for comparison and printing; uptime
 * is handled as a plain number. equals, hashCode and toString all cover the same thirteen fields,
 * so two instances are equal only when every field matches.
 */
package unnamed;

import java.util.ArrayList;

public final class PointerInputEventData {
   public final long id;
   public final long uptime;
   public final long positionOnScreen;
   public final long position;
   public final boolean down;
   public final float pressure;
   public final int type;
   public final boolean activeHover;
   /**
    * Must be non-null, because equals, hashCode and toString all use it directly.
    */
   public final ArrayList historical;
   public final long scrollDelta;
   public final float scaleGestureFactor;
   public final long panGestureOffset;
   public final long originalEventPosition;

   public PointerInputEventData(long id, long uptime, long positionOnScreen, long position, boolean down, float pressure, int type, boolean activeHover, ArrayList historical, long scrollDelta, float scaleGestureFactor, long panGestureOffset, long originalEventPosition) {
      this.id = id;
      this.uptime = uptime;
      this.positionOnScreen = positionOnScreen;
      this.position = position;
      this.down = down;
      this.pressure = pressure;
      this.type = type;
      this.activeHover = activeHover;
      this.historical = historical;
      this.scrollDelta = scrollDelta;
      this.scaleGestureFactor = scaleGestureFactor;
      this.panGestureOffset = panGestureOffset;
      this.originalEventPosition = originalEventPosition;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (other instanceof PointerInputEventData && PointerIdUtils.equalsId(this.id, ((PointerInputEventData)other).id) && this.uptime == ((PointerInputEventData)other).uptime && TimeValue.areEqual(this.positionOnScreen, ((PointerInputEventData)other).positionOnScreen) && TimeValue.areEqual(this.position, ((PointerInputEventData)other).position) && this.down == ((PointerInputEventData)other).down && Float.compare(this.pressure, ((PointerInputEventData)other).pressure) == 0 && this.type == ((PointerInputEventData)other).type && this.activeHover == ((PointerInputEventData)other).activeHover && this.historical.equals(((PointerInputEventData)other).historical) && TimeValue.areEqual(this.scrollDelta, ((PointerInputEventData)other).scrollDelta) && Float.compare(this.scaleGestureFactor, ((PointerInputEventData)other).scaleGestureFactor) == 0 && TimeValue.areEqual(this.panGestureOffset, ((PointerInputEventData)other).panGestureOffset) && TimeValue.areEqual(this.originalEventPosition, ((PointerInputEventData)other).originalEventPosition)) {
         return true;
      } else {
         return false;
      }
   }

   @Override
   public final int hashCode() {
      // Folds the fields in the same order as equals, multiplying by 31 at each step; every helper
      // receives the running hash, 31 and the next field.
      int downHash = HashMixer.hashBoolean(LongHashing.hashLong(LongHashing.hashLong(LongHashing.hashLong(Long.hashCode(this.id) * 31, 31, this.uptime), 31, this.positionOnScreen), 31, this.position), 31, this.down);
      int pressureHash = HashMixer.hashFloat(this.pressure, downHash, 31);
      int hoverHash = HashMixer.hashBoolean(BuilderUtils.hashInt(this.type, pressureHash, 31), 31, this.activeHover);
      // historical's hash is added to the running value before multiplying by 31, and then
      // scrollDelta is folded in.
      int scrollHash = LongHashing.hashLong((this.historical.hashCode() + hoverHash) * 31, 31, this.scrollDelta);
      int panHash = LongHashing.hashLong(HashMixer.hashFloat(this.scaleGestureFactor, scrollHash, 31), 31, this.panGestureOffset);
      // The last field is added without another multiply, which ends the chain.
      return Long.hashCode(this.originalEventPosition) + panHash;
   }

   @Override
   public final String toString() {
      // Fields that have helper formatters are converted to text first; the rest are appended
      // directly below.
      String idText = PointerIdUtils.idToString(this.id);
      String positionOnScreenText = TimeValue.format(this.positionOnScreen);
      String positionText = TimeValue.format(this.position);
      String typeText = PointerTypeUtils.toName(this.type);
      String scrollDeltaText = TimeValue.format(this.scrollDelta);
      String panGestureOffsetText = TimeValue.format(this.panGestureOffset);
      String originalEventPositionText = TimeValue.format(this.originalEventPosition);
      StringBuilder builder = new StringBuilder("PointerInputEventData(id=");
      builder.append(idText);
      builder.append(", uptime=");
      builder.append(this.uptime);
      BuilderUtils.appendFields(builder, ", positionOnScreen=", positionOnScreenText, ", position=", positionText);
      // The output follows field order, for example PointerInputEventData(id=..., uptime=..., ...,
      // originalEventPosition=...).
      return StringBuilders.appendAndClose(builder.append(", down=").append(this.down).append(", pressure=").append(this.pressure).append(", type=").append(typeText)
            .append(", activeHover=").append(this.activeHover).append(", historical=").append(this.historical).append(", scrollDelta=")
            .append(scrollDeltaText).append(", scaleGestureFactor=").append(this.scaleGestureFactor).append(", panGestureOffset=").append(panGestureOffsetText),
            ", originalEventPosition=", originalEventPositionText, ")");
   }
}

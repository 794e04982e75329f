/*
 * Static helpers that read a semantics node's property map to answer accessibility questions:
 * whether it is hidden or checked, which state text to announce from string resources, and whether
 * its children and ancestors allow traversal. hasNoDescription combines the others, calling
 * getFirstChildNode, getStateDescription, isChecked and areAllChildrenTraversable in turn. Two
 * separate helpers work on Opus audio bytes: one builds codec setup data from an identification
 * header, the other computes a packet's duration from its first bytes.
 */
package unnamed;

import android.content.res.Resources;

import com.telrerio.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class SemanticsUtils {
   /**
    * Only the presence of the InvisibleToUser key in the merged configuration counts, not its
    * value.
    */
   public static final boolean isNotHidden(SemanticsNode node) {
      return !node.getMergedConfig().props.contains(SemanticsProperties.InvisibleToUser);
   }

   /**
    * Returns three arrays: the header itself, then the pre-skip in nanoseconds and the fixed
    * 80000000, each as an 8-byte long in native order. Example: header[10]=0x38, header[11]=0x01
    * gives 312 samples, 312 * 1000000000 / 48000 = 6500000 ns. The header needs at least 12 bytes.
    */
   public static ArrayList createOpusCodecData(byte[] header) {
      // pre-skip (little-endian bytes 10-11, 48 kHz samples) converted to nanoseconds
      var preSkipNanos = (long)((header[11] & 255) << 8 | header[10] & 255) * 1000000000L / 48000L;
      ArrayList data = new ArrayList(3);
      data.add(header);
      // A fresh buffer for each value, so the two arrays do not share backing bytes.
      ByteBuffer buffer = ByteBuffer.allocate(8).order(ByteOrder.nativeOrder());
      data.add(buffer.putLong(preSkipNanos).array());
      buffer = ByteBuffer.allocate(8).order(ByteOrder.nativeOrder());
      data.add(buffer.putLong(80000000L).array());
      return data;
   }

   /**
    * True when a Selected value exists and the role is absent or not value 4; otherwise true
    * exactly when any ToggleableState is set. The on/off or selected value itself is not
    * consulted.
    */
   public static final boolean isChecked(SemanticsNode node) {
      var toggleState = (ToggleState)node.config.props.get(SemanticsProperties.ToggleableState);
      PropertyMap props = node.config.props;
      var role = (SemanticsRole)props.get(SemanticsProperties.Role);
      boolean hasToggleState;
      if (toggleState != null) {
         hasToggleState = true;
      } else {
         hasToggleState = false;
      }

      if ((Boolean)props.get(SemanticsProperties.Selected) != null && (role == null || role.value != 4)) {
         return true;
      }

      return hasToggleState;
   }

   /**
    * Starts from ContentDescription and fills the result only while it is still null, in this
    * order: toggle state, selection, then progress. An EditableText key finally overrides whatever
    * was found.
    */
   public static final String getStateDescription(SemanticsNode node, Resources resources) {
      SemanticsConfiguration config = node.config;
      Object description = config.props.get(SemanticsProperties.ContentDescription);
      PropertyMap props = config.props;
      var toggleState = (ToggleState)props.get(SemanticsProperties.ToggleableState);
      var role = (SemanticsRole)props.get(SemanticsProperties.Role);
      if (toggleState != null) {
         // Ordinals 0 and 1 give on/off text only for role value 2; ordinal 2 gives the
         // indeterminate text for any role; any other ordinal ends in CoroutineErrors.fail().
         switch (toggleState.ordinal()) {
            case 0:
               if (role != null && role.value == 2 && description == null) {
                  description = resources.getString(R.string.state_on);
               }
               break;
            case 1:
               if (role != null && role.value == 2 && description == null) {
                  description = resources.getString(R.string.state_off);
               }
               break;
            case 2:
               if (description == null) {
                  description = resources.getString(R.string.indeterminate);
               }
               break;
            default:
               CoroutineErrors.fail();
               return null;
         }
      }

      Boolean selected = (Boolean)props.get(SemanticsProperties.Selected);
      if (selected != null) {
         boolean isSelected = selected;
         // Role value 4 is excluded here just as in isChecked.
         if ((role == null || role.value != 4) && description == null) {
            if (isSelected) {
               description = resources.getString(R.string.selected);
            } else {
               description = resources.getString(R.string.not_selected);
            }
         }
      }

      ProgressBarRangeInfo progress = (ProgressBarRangeInfo)props.get(SemanticsProperties.ProgressBarRangeInfo);
      if (progress != null) {
         // The EMPTY instance, compared by identity, gets the in-progress text; any other range
         // gets a percentage.
         if (progress != ProgressBarRangeInfo.EMPTY) {
            if (description == null) {
               FloatRange range = progress.range;
               float end = range.end;
               float start = range.start;
               float fraction;
               // A zero-width range yields 0 instead of dividing by zero; the fraction is then
               // kept within 0..1.
               if (end - start == 0.0F) {
                  fraction = 0.0F;
               } else {
                  fraction = (progress.current - start) / (range.end - start);
               }

               if (fraction < 0.0F) {
                  fraction = 0.0F;
               }

               if (fraction > 1.0F) {
                  fraction = 1.0F;
               }

               // Only exact 0 and 1 map to 0 and 100; anything else is rounded and clamped to
               // 1..99, so partial progress never reads as 0% or 100%. Example: range 0..200 with
               // current 199 gives 0.995, rounds to 100, clamped to 99.
               description = resources.getString(R.string.template_percent,
                     Integer.valueOf(fraction == 0.0F ? 0 : fraction == 1.0F ? 100 : MathUtil.clamp(Math.round(fraction * 100.0F), 1, 99)));
            }
         } else if (description == null) {
            description = resources.getString(R.string.in_progress);
         }
      }

      if (props.contains(SemanticsProperties.EditableText)) {
         String emptyDescription = null;
         // The node is rebuilt with the second constructor argument true, and Text, TextValues and
         // EditableText are all read from that copy's merged configuration.
         PropertyMap mergedProps = new SemanticsNode(node.id, true, node.layoutNode, config).getMergedConfig().props;
         Collection texts = (Collection)mergedProps.get(SemanticsProperties.Text);
         if (texts == null || texts.isEmpty()) {
            Collection textValues = (Collection)mergedProps.get(SemanticsProperties.TextValues);
            if (textValues == null || textValues.isEmpty()) {
               CharSequence editableText = (CharSequence)mergedProps.get(SemanticsProperties.EditableText);
               if (editableText == null || editableText.length() == 0) {
                  emptyDescription = resources.getString(R.string.state_empty);
               }
            }
         }

         // Replaces every earlier result, even a content description: the empty-state text when
         // all three are null or empty, otherwise null.
         description = emptyDescription;
      }

      return (String)description;
   }

   /**
    * Prefers the EditableText value; otherwise the first TextValues entry, or null when that list
    * is absent.
    */
   public static final TextValue getFirstChildNode(SemanticsNode node) {
      TextValue editableText = (TextValue)node.config.props.get(SemanticsProperties.EditableText);
      List textValues = (List)node.config.props.get(SemanticsProperties.TextValues);
      TextValue firstText;
      if (textValues != null) {
         firstText = (TextValue)CollectionUtils2.first(textValues);
      } else {
         firstText = null;
      }

      return editableText == null ? firstText : editableText;
   }

   /**
    * Duration in microseconds is the packet's frame count times one frame's length. The low two
    * bits of toc give the count: 0 means 1, 1 or 2 mean 2, 3 takes the low six bits of the second
    * byte. The top five bits form config.
    */
   public static long getOpusPacketDurationUs(byte toc, byte frameCountByte) {
      int tocValue = toc & 255;
      int code = toc & 3;
      int frameCount;
      if (code != 0) {
         if (code != 1 && code != 2) {
            frameCount = frameCountByte & 63;
         } else {
            frameCount = 2;
         }
      } else {
         frameCount = 1;
      }

      int config = tocValue >> 3;
      int sizeIndex = config & 3;
      long frameDurationUs;
      // Config 16 and up gives 2500 shifted by its low two bits; 12 to 15 gives 10000 or 20000 by
      // the lowest bit; below 12 gives 10000, 20000 or 40000, or 60000 when the low bits are 3.
      // Example: toc 0xFC has config 31 and code 0, so 1 * 20000 = 20000; toc 0x03 with second
      // byte 5 gives 5 * 10000 = 50000.
      if (config >= 16) {
         frameDurationUs = (long)(2500 << sizeIndex);
      } else if (config >= 12) {
         frameDurationUs = (long)(10000 << (config & 1));
      } else if (sizeIndex == 3) {
         frameDurationUs = 60000L;
      } else {
         frameDurationUs = (long)(10000 << sizeIndex);
      }

      return (long)frameCount * frameDurationUs;
   }

   /**
    * Hidden nodes give false and visible nodes whose config merges descendants give true. Any
    * other node gives true only when it has some Text, a first child text value, a state
    * description or a checked state, and areAllChildrenTraversable also holds.
    */
   public static final boolean hasNoDescription(SemanticsNode node, Resources resources) {
      if (!NodeVisibility.isHidden(node)) {
         SemanticsConfiguration config = node.config;
         if (!config.mergeDescendants) {
            List texts = (List)config.props.get(SemanticsProperties.Text);
            if ((texts != null ? (String)CollectionUtils2.first(texts) : null) == null && getFirstChildNode(node) == null
                  && getStateDescription(node, resources) == null && !isChecked(node) || !areAllChildrenTraversable(node)) {
               return false;
            }
         }

         return true;
      }

      return false;
   }

   /**
    * False for a merging node or when any child from SemanticsNode.children(4, node) fails
    * isTraversable; otherwise the layout ancestors are walked up to the root.
    */
   public static final boolean areAllChildrenTraversable(SemanticsNode node) {
      if (node.isMerging()) {
         return false;
      } else {
         List children = SemanticsNode.children(4, node);
         int index = 0;

         for(int size = children.size(); index < size; ++index) {
            if (!TraversalUtils.isTraversable((SemanticsNode)children.get(index))) {
               return false;
            }
         }

         // look for an ancestor that merges its descendants
         LayoutElement ancestor = node.layoutNode.getParent();
         while(ancestor != null) {
            SemanticsConfiguration ancestorConfig = ancestor.getSemanticsConfiguration();
            if (ancestorConfig != null && ancestorConfig.mergeDescendants) {
               break;
            }

            ancestor = ancestor.getParent();
         }

         // Null only when the walk reached the root without meeting an ancestor whose config
         // merges descendants.
         return ancestor == null;
      }
   }
}

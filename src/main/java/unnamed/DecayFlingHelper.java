/*
 * Builds AlignedElement modifiers. withFling appends one with the given alignment and a false flag
 * to an existing chain, while defaultFling returns a lone element with Alignments.standard and a
 * true flag.
 */
package unnamed;

public final class DecayFlingHelper {
   public static final DecayFlingHelper instance = new DecayFlingHelper();

   public static ModifierChain withFling(ModifierChain modifier, AlignmentRule alignment) {
      boolean flingSign = false;
      return modifier.append(new AlignedElement(alignment, flingSign));
   }

   public static ModifierChain defaultFling() {
      AlignmentRule horizontalAlignment = Alignments.standard;
      boolean fadeEdges = true;
      return new AlignedElement(horizontalAlignment, fadeEdges);
   }
}

/*
 * Builds a table from each ContentAlignment constant's ordinal to a fixed case number from 1 to 9,
 * so a switch over the enum can branch on those numbers. Each slot is filled in its own try, so a
 * constant missing at runtime (NoSuchFieldError) leaves only its slot at 0 and the others still
 * fill.
 */
package unnamed;

import expo.modules.ui.convertibles.ContentAlignment;

public abstract class ContentAlignmentSwitchMap {
  public static final int[] $SwitchMap$expo$modules$ui$convertibles$ContentAlignment;

  static {
    // Sized from the enum's constant count at run time; any ordinal not assigned below stays 0,
    // which no case number uses.
    int[] mapping = new int[ContentAlignment.values().length];
    try {
      mapping[ContentAlignment.TOP_START.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      mapping[ContentAlignment.TOP_CENTER.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      mapping[ContentAlignment.TOP_END.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}
    try {
      mapping[ContentAlignment.CENTER_START.ordinal()] = 4;
    } catch (NoSuchFieldError e) {}
    try {
      mapping[ContentAlignment.CENTER.ordinal()] = 5;
    } catch (NoSuchFieldError e) {}
    try {
      mapping[ContentAlignment.CENTER_END.ordinal()] = 6;
    } catch (NoSuchFieldError e) {}
    try {
      mapping[ContentAlignment.BOTTOM_START.ordinal()] = 7;
    } catch (NoSuchFieldError e) {}
    try {
      mapping[ContentAlignment.BOTTOM_CENTER.ordinal()] = 8;
    } catch (NoSuchFieldError e) {}
    try {
      mapping[ContentAlignment.BOTTOM_END.ordinal()] = 9;
    } catch (NoSuchFieldError e) {}
    // Published only after every slot has been tried, so the field is never seen partly filled.
    $SwitchMap$expo$modules$ui$convertibles$ContentAlignment = mapping;
  }
}

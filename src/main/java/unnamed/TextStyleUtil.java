/*
 * Static helpers that build a control's color set from the current theme and read a required
 * nested Bundle from saved state. mergeTextStyle reads the palette through the composer and builds
 * the default ControlColors once per palette. It then fills each slot from the matching argument
 * or from those cached defaults.
 */
package unnamed;

import android.os.Bundle;

public abstract class TextStyleUtil {
   public static ControlColors mergeTextStyle(long contentColor, long accentColor, long baseColor, long disabledColor, long disabledAccentColor, long disabledContentColor, ReactionState composer) {
      LocalKey key = ThemeLocals.colorSchemeKey;
      // The palette comes from the theme value the composer reads for colorSchemeKey, so the
      // result follows whichever theme is in scope at the call.
      Palette palette = ((ThemeValues)((LocalReader)composer).consume(key)).palette;
      ControlColors defaults = palette.cachedControlColors;
      // Defaults are stored in the palette's cachedControlColors and reused by later calls with
      // the same palette object. Overlay slots take ColorValues.clear, and every disabled slot is
      // palette token 17 at 0.38 alpha.
      if (defaults == null) {
         int marker = ColorTokens.marker;
         long defaultBase = PaletteColors.fromToken(palette, 9);
         long clearColor = ColorValues.clear;
         long defaultSelectedBase = PaletteColors.fromToken(palette, 34);
         long defaultContent = PaletteColors.fromToken(palette, 25);
         long defaultDisabled = ColorValues.withAlpha(PaletteColors.fromToken(palette, 17), 0.38F);
         long defaultDisabledContent = ColorValues.withAlpha(PaletteColors.fromToken(palette, 17), 0.38F);
         long defaultSelectedContent = PaletteColors.fromToken(palette, 25);
         long defaultAccent = PaletteColors.fromToken(palette, 18);
         long defaultSelectedDisabled = ColorValues.withAlpha(PaletteColors.fromToken(palette, 17), 0.38F);
         long defaultDisabledAccent = ColorValues.withAlpha(PaletteColors.fromToken(palette, 17), 0.38F);
         long defaultSelectedDisabledContent = ColorValues.withAlpha(PaletteColors.fromToken(palette, 17), 0.38F);
         defaults = palette.cachedControlColors = new ControlColors(defaultBase, clearColor, defaultContent, clearColor, defaultDisabled, clearColor, defaultDisabledContent, defaultSelectedContent, defaultAccent, defaultSelectedDisabled, defaultDisabledAccent, defaultSelectedDisabledContent, defaultSelectedBase);
      }

      // 16L means no color was given; the cached default is used instead
      long clear = ColorValues.clear;
      long base = baseColor != 16L ? baseColor : defaults.baseColor;
      // Overlay slots take ColorValues.clear rather than a caller argument; the cached default is
      // used only if clear itself equals 16L.
      long baseOverlay = clear != 16L ? clear : defaults.baseOverlayColor;
      long content = contentColor != 16L ? contentColor : defaults.contentColor;
      long contentOverlay = clear != 16L ? clear : defaults.contentOverlayColor;
      long disabled;
      if (disabledColor != 16L) {
         disabled = disabledColor;
      } else {
         disabled = defaults.disabledColor;
      }
      if (clear == 16L) {
         clear = defaults.disabledOverlayColor;
      }
      boolean hasDisabledContent = disabledContentColor != 16L;
      long disabledContent;
      if (hasDisabledContent) {
         disabledContent = disabledContentColor;
      } else {
         disabledContent = defaults.disabledContentColor;
      }
      // Each of four arguments fills two slots: contentColor sets both content slots,
      // disabledColor both disabled slots, disabledContentColor both disabled-content slots and
      // baseColor both base slots. For example, contentColor 16L with a given baseColor yields the
      // cached content colors and the given base in both base slots.
      long selectedContent = contentColor != 16L ? contentColor : defaults.selectedContentColor;
      long accent = accentColor != 16L ? accentColor : defaults.accentColor;
      long selectedDisabled = disabledColor != 16L ? disabledColor : defaults.selectedDisabledColor;
      long disabledAccent = disabledAccentColor != 16L ? disabledAccentColor : defaults.disabledAccentColor;
      long selectedDisabledContent = hasDisabledContent ? disabledContentColor : defaults.selectedDisabledContentColor;
      long selectedBase = baseColor != 16L ? baseColor : defaults.selectedBaseColor;
      return new ControlColors(base, baseOverlay, content, contentOverlay, disabled, clear, disabledContent, selectedContent, accent, selectedDisabled, disabledAccent, selectedDisabledContent, selectedBase);
   }

   public static final Bundle requireBundle(Bundle state, String key) {
      Bundle bundle = state.getBundle(key);
      if (bundle != null) {
         return bundle;
      }
      // When getBundle gives null, the failure is reported through Assertions2.fail with the key
      // in the message. The null return after it is reached only if that call returns.
      Assertions2.fail(TextJoin.concat("No valid saved state was found for the key '", key,
            "'. It may be missing, null, or not of the expected type. This can occur if the value was saved with a different type or if the saved state was modified unexpectedly."));
      return null;
   }
}

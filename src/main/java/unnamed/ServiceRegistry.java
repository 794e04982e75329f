/*
 * One class implementing many small service interfaces, where the int kind alters behavior only in
 * apply, where kind 3 wraps the value, and getReturnType. The static instances differ only in
 * kind. It builds typefaces from a family name, weight and style and maps view tags to
 * accessibility roles and roles to Android widget class names. It also creates SHA-256 hashers,
 * HTTP data sources and subtitle decoders chosen by MIME type, and logs unclosed references.
 * Several interface methods are empty or return fixed values.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.View;

import com.telrerio.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;

public final class ServiceRegistry implements ObjectFactory, ResourceLoader, Allocator, Parser, Source, MessageInfoSource, DrawParams, FontLoader, Sink, Timer, Recycler, Extractor, Renderer, Bitmapper, Releaser {
   /**
    * Set once by a constructor; read only by getReturnType and apply.
    */
   public final int kind;
   public static ServiceRegistry instance;
   public static final ServiceRegistry variantOne = new ServiceRegistry(1);
   public static final ServiceRegistry variantTwo = new ServiceRegistry(2);
   public static final LayoutDirection defaultLayoutDirection;
   public static final UnitScale unitScale;
   public static final ServiceRegistry variantThree;
   public static final ServiceRegistry variantFour;
   public static final ServiceRegistry variantFive;
   public static final ServiceRegistry variantSix;
   public static final ServiceRegistry variantSeven;
   public static final ServiceRegistry variantEight;
   public static final SharedHolder sharedHolder;
   public static final ServiceRegistry variantTen;
   public static final ServiceRegistry variantEleven;
   public static final ServiceRegistry variantTwelve;
   public static final ServiceRegistry variantThirteen;
   public static final ServiceRegistry variantFourteen;

   public ServiceRegistry(int kind) {
      this.kind = kind;
   }

   /**
    * Gives kind 16; the client is only null-checked by getClass and is not kept.
    */
   public ServiceRegistry(HttpClient client) {
      this(16);
      client.getClass();
   }

   /**
    * Typeface.DEFAULT only for style 0, Normal weight and no family name. Otherwise weight and
    * style become one style through FontUtils.toStyle, used with the family name, or alone when
    * the name is null or empty.
    */
   public static Typeface createTypeface(String familyName, FontWeight weight, int style) {
      if (style == 0 && ObjectCompare.areEqual(weight, FontWeight.Normal) && (familyName == null || familyName.length() == 0)) {
         return Typeface.DEFAULT;
      } else {
         int typefaceStyle = FontUtils.toStyle(weight, style);
         if (familyName != null && familyName.length() != 0) {
            return Typeface.create(familyName, typefaceStyle);
         } else {
            return Typeface.defaultFromStyle(typefaceStyle);
         }
      }
   }

   /**
    * Linear, case-insensitive comparison of value with each enum constant's name, so "button"
    * matches BUTTON. With no match the failure goes to Assertions2.report and null is returned.
    */
   public static AccessibilityRole parseAccessibilityRole(String value) {
      EnumEntryList entries = AccessibilityRole.entries;
      entries.getClass();
      ArrayIterator iterator = new ArrayIterator(0, entries);

      while(iterator.hasNext()) {
         AccessibilityRole role = (AccessibilityRole)iterator.next();
         if (StringCompare.equals(role.name(), value, true)) {
            return role;
         }
      }

      Assertions2.report("Invalid accessibility role value: ".concat(value));
      return null;
   }

   /**
    * A ViewRole tag under R.id.role takes precedence and maps by ordinal; an ordinal without a
    * case returns null without consulting the second tag. Only when that tag is absent is the tag
    * under R.id.accessibility_role returned, itself possibly null. Reordering ViewRole's constants
    * shifts this mapping.
    */
   public static AccessibilityRole getAccessibilityRole(View view) {
      view.getClass();
      ViewRole role = (ViewRole)view.getTag(R.id.role);
      if (role != null) {
         switch (role.ordinal()) {
            case 0:
               return AccessibilityRole.ALERT;
            case 5:
               return AccessibilityRole.BUTTON;
            case 7:
               return AccessibilityRole.CHECKBOX;
            case 9:
               return AccessibilityRole.COMBOBOX;
            case 19:
               return AccessibilityRole.GRID;
            case 21:
               return AccessibilityRole.HEADER;
            case 22:
               return AccessibilityRole.IMAGE;
            case 23:
               return AccessibilityRole.LINK;
            case 24:
               return AccessibilityRole.LIST;
            case 30:
               return AccessibilityRole.MENU;
            case 31:
               return AccessibilityRole.MENUBAR;
            case 32:
               return AccessibilityRole.MENUITEM;
            case 35:
               return AccessibilityRole.NONE;
            case 39:
               return AccessibilityRole.PROGRESSBAR;
            case 40:
               return AccessibilityRole.RADIO;
            case 41:
               return AccessibilityRole.RADIOGROUP;
            case 46:
               return AccessibilityRole.SCROLLBAR;
            case 47:
               return AccessibilityRole.SEARCH;
            case 49:
               return AccessibilityRole.ADJUSTABLE;
            case 50:
               return AccessibilityRole.SPINBUTTON;
            case 52:
               return AccessibilityRole.SUMMARY;
            case 53:
               return AccessibilityRole.SWITCH;
            case 54:
               return AccessibilityRole.TAB;
            case 56:
               return AccessibilityRole.TABLIST;
            case 59:
               return AccessibilityRole.TIMER;
            case 60:
               return AccessibilityRole.TOOLBAR;
            default:
               return null;
         }
      }

      return (AccessibilityRole)view.getTag(R.id.accessibility_role);
   }

   /**
    * Maps by AccessibilityRole ordinal, so reordering or inserting constants shifts every result.
    * Ordinals 0 through 39 each have a case, and the generic ones share android.view.View; any
    * higher ordinal ends in CoroutineErrors.fail().
    */
   public static String getRoleClassName(AccessibilityRole role) {
      switch (role.ordinal()) {
         case 0:
         case 4:
         case 11:
         case 12:
         case 13:
         case 15:
         case 16:
         case 17:
         case 18:
         case 19:
         case 21:
         case 22:
         case 25:
         case 26:
         case 27:
         case 28:
         case 39:
            return "android.view.View";
         case 1:
            return "android.widget.Button";
         case 2:
            return "android.widget.Spinner";
         case 3:
            return "android.widget.ToggleButton";
         case 5:
            return "android.widget.EditText";
         case 6:
            return "android.widget.ImageView";
         case 7:
            return "android.widget.ImageButton";
         case 8:
            return "android.inputmethodservice.Keyboard$Key";
         case 9:
            return "android.widget.TextView";
         case 10:
            return "android.widget.SeekBar";
         case 14:
            return "android.widget.CheckBox";
         case 20:
            return "android.widget.RadioButton";
         case 23:
            return "android.widget.SpinButton";
         case 24:
            return "android.widget.Switch";
         case 29:
            return "android.widget.AbsListView";
         case 30:
            return "android.widget.GridView";
         case 31:
            return "androidx.viewpager.widget.ViewPager";
         case 32:
            return "android.widget.ScrollView";
         case 33:
            return "android.widget.HorizontalScrollView";
         case 34:
            return "android.view.ViewGroup";
         case 35:
            return "android.webkit.WebView";
         case 36:
            return "androidx.drawerlayout.widget.DrawerLayout";
         case 37:
            return "android.widget.SlidingDrawer";
         case 38:
            return "com.android.internal.view.menu.IconMenuView";
         default:
            CoroutineErrors.fail();
            return null;
      }
   }

   /**
    * Every instance returns the same shared UnitScale(1, 1).
    */
   @Override
   public DensityInfo getDensity() {
      return unitScale;
   }

   /**
    * Accepts LiteMessage and any subclass; getMessageInfo applies the same test.
    */
   @Override
   public boolean isSupported(Class type) {
      return LiteMessage.class.isAssignableFrom(type);
   }

   /**
    * Lists the same nine MIME types as createDecoder and getMimeTypeBehavior; a type added here
    * but not there would reach their unsupported branch. Objects.equals makes a null type return
    * false.
    */
   @Override
   public boolean supportsMimeType(Format format) {
      String mimeType = format.mimeType;
      return Objects.equals(mimeType, "text/x-ssa") || Objects.equals(mimeType, "text/vtt") || Objects.equals(mimeType, "application/x-mp4-vtt") || Objects.equals(mimeType, "application/x-subrip") || Objects.equals(mimeType, "application/x-quicktime-tx3g") || Objects.equals(mimeType, "application/pgs") || Objects.equals(mimeType, "application/vobsub") || Objects.equals(mimeType, "application/dvbsubs") || Objects.equals(mimeType, "application/ttml+xml");
   }

   /**
    * Each call returns a new SHA-256 hasher, or null after logging when MessageDigest has no such
    * algorithm, so callers must handle null.
    */
   @Override
   public Object create() {
      Object hasher;
      try {
         hasher = new MessageDigestHasher(MessageDigest.getInstance("SHA-256"));
      } catch (NoSuchAlgorithmException e) {
         CursorUtils.logError(e);
         hasher = null;
      }

      return hasher;
   }

   /**
    * No-op for every kind, like release, acceptBitmap and clear.
    */
   @Override
   public void reset() {
   }

   /**
    * Same as createTypeface with no family name.
    */
   @Override
   public Typeface getDefaultTypeface(FontWeight weight, int style) {
      return createTypeface((String)null, weight, style);
   }

   /**
    * The message info comes from dynamicMethod(3, null) on the type's default instance. Any
    * exception there is reported with the type name and yields null; a non-LiteMessage type goes
    * to Assertions2.report instead.
    */
   @Override
   public MessageInfo getMessageInfo(Class type) {
      if (LiteMessage.class.isAssignableFrom(type)) {
         try {
            return (MessageInfo)LiteMessage.defaultInstanceFor(type.asSubclass(LiteMessage.class)).dynamicMethod(3, (Object)null);
         } catch (Exception e) {
            CoroutineErrors.report("Unable to get message info for ".concat(type.getName()), e);
            return null;
         }
      }

      Assertions2.report("Unsupported message type: ".concat(type.getName()));
      return null;
   }

   /**
    * Both getFirst and getLast throw NoSuchElementException, so this instance acts as an empty
    * sequence.
    */
   @Override
   public long getFirst() {
      throw new NoSuchElementException();
   }

   @Override
   public long getPositiveInfinity() {
      return 9205357640488583168L;
   }

   @Override
   public LayoutDirection getLayoutDirection() {
      return defaultLayoutDirection;
   }

   /**
    * Kind 3 and every other kind give UNKNOWN, so kind has no effect here.
    */
   @Override
   public ReturnType getReturnType() {
      switch (this.kind) {
         case 3:
            return ReturnType.UNKNOWN;
         default:
            return ReturnType.UNKNOWN;
      }
   }

   @Override
   public long getLast() {
      throw new NoSuchElementException();
   }

   /**
    * Chooses by exact MIME string: the dvbsubs, tx3g, ssa and vobsub decoders receive the format's
    * initializationData, and pgs and vobsub both use BitmapSubtitleDecoder through different
    * constructors. A null or unknown type falls through to the report and returns null.
    */
   @Override
   public Decoder createDecoder(Format format) {
      String mimeType = format.mimeType;
      List initializationData = format.initializationData;
      if (mimeType != null) {
         switch (mimeType) {
            case "application/dvbsubs":
               return new DvbSubtitleDecoder(initializationData);
            case "application/pgs":
               return new BitmapSubtitleDecoder(19, (byte)0);
            case "application/x-mp4-vtt":
               return new Mp4VttDecoder();
            case "text/vtt":
               return new WebVttDecoder(16);
            case "application/x-quicktime-tx3g":
               return new Tx3gDecoder(initializationData);
            case "text/x-ssa":
               return new SsaDecoder(initializationData);
            case "application/vobsub":
               return new BitmapSubtitleDecoder(initializationData);
            case "application/x-subrip":
               return new SubripDecoder();
            case "application/ttml+xml":
               return new TtmlDecoder();
            default:
               break;
         }
      }

      Assertions2.report(StringConcat.concat("Unsupported MIME type: ", mimeType));
      return null;
   }

   @Override
   public void release(Object value) {
   }

   @Override
   public DataSource createDataSource(Params params) {
      // Each call builds a new HttpSource from the params' context, name, callback and both
      // timeouts; the casts throw ClassCastException if the params hold other types.
      DataSource source = new HttpSource((Context)params.context, (String)params.name, (HttpCallback)params.callback, params.connectTimeout, params.readTimeout);
      return source;
   }

   /**
    * First tries a name with a weight suffix from weight / 100: 0-1 adds -thin, 2-3 -light, 5
    * -medium, 8-10 -black; 4, 6, 7 and anything above 10 keep the bare name. Example: weight 300
    * gives "name-light", weight 700 gives "name".
    */
   @Override
   public Typeface createFromFamily(FontFamily family, FontWeight weight, int style) {
      String familyName = family.name;
      int weightClass = weight.weight / 100;
      if (0 <= weightClass && weightClass < 2) {
         familyName = familyName.concat("-thin");
      } else if (2 <= weightClass && weightClass < 4) {
         familyName = familyName.concat("-light");
      } else if (weightClass != 4) {
         if (weightClass == 5) {
            familyName = familyName.concat("-medium");
         } else if (8 <= weightClass && weightClass < 11) {
            familyName = familyName.concat("-black");
         }
      }

      Typeface typeface = null;
      // Any suffix makes the name non-empty, so only an empty family with no suffix skips this
      // attempt; the fallback then passes the empty name, which createTypeface treats as no
      // family.
      if (familyName.length() != 0) {
         Typeface candidate = createTypeface(familyName, weight, style);
         // only use the suffixed family if it resolved to something other than a default typeface
         if (!ObjectCompare.areEqual(candidate, Typeface.create(Typeface.DEFAULT, FontUtils.toStyle(weight, style))) && !ObjectCompare.areEqual(candidate, createTypeface((String)null, weight, style))) {
            typeface = candidate;
         }
      }

      // Reached when the attempt was skipped or matched a default typeface; falls back to the
      // unsuffixed family name.
      if (typeface == null) {
         return createTypeface(family.name, weight, style);
      }

      return typeface;
   }

   @Override
   public void acceptBitmap(ImageHandle handle, Bitmap bitmap) {
   }

   /**
    * Returns false regardless of kind, as does isAvailable.
    */
   @Override
   public boolean next() {
      return false;
   }

   @Override
   public boolean isAvailable() {
      return false;
   }

   /**
    * Returns 2 for dvbsubs, pgs, x-mp4-vtt, tx3g and vobsub; 1 for vtt, ssa, subrip and ttml; 0
    * after a report for anything else, null included.
    */
   @Override
   public int getMimeTypeBehavior(Format format) {
      String mimeType = format.mimeType;
      if (mimeType != null) {
         switch (mimeType) {
            case "application/dvbsubs":
            case "application/pgs":
            case "application/x-mp4-vtt":
               return 2;
            case "text/vtt":
               return 1;
            case "application/x-quicktime-tx3g":
               return 2;
            case "text/x-ssa":
               return 1;
            case "application/vobsub":
               return 2;
            case "application/x-subrip":
            case "application/ttml+xml":
               return 1;
            default:
               break;
         }
      }

      Assertions2.report(StringConcat.concat("Unsupported MIME type: ", mimeType));
      return 0;
   }

   @Override
   public void clear() {
   }

   /**
    * Only kind 3 (variantThree) wraps through ValueWrappers.wrap(2, value); every other instance
    * returns the value unchanged.
    */
   @Override
   public Object apply(Object value) {
      switch (this.kind) {
         case 3:
            return ValueWrappers.wrap(2, value);
         default:
            return value;
      }
   }

   /**
    * Logs under CloseableRef the identity hashes of this registry and of the ref in hex, plus the
    * class name of the held value, or null when the ref already returns null.
    */
   @Override
   public void reportLeak(SharedRef ref, Throwable stackTrace) {
      Object value = ref.get();
      Object[] args = {System.identityHashCode(this), System.identityHashCode(ref),
            value == null ? null : value.getClass().getName()};
      LogUtil.warn(CloseableRef.class, "Finalized without closing: %x %x (type = %s)", args);
   }

   static {
      // Runs after variantOne and variantTwo, which are built in their declarations; the rest are
      // created here in declaration order.
      defaultLayoutDirection = LayoutDirection.Ltr;
      unitScale = new UnitScale(1.0F, 1.0F);
      variantThree = new ServiceRegistry(3);
      variantFour = new ServiceRegistry(4);
      variantFive = new ServiceRegistry(5);
      variantSix = new ServiceRegistry(6);
      variantSeven = new ServiceRegistry(7);
      variantEight = new ServiceRegistry(8);
      sharedHolder = new SharedHolder();
      variantTen = new ServiceRegistry(10);
      variantEleven = new ServiceRegistry(11);
      variantTwelve = new ServiceRegistry(12);
      variantThirteen = new ServiceRegistry(13);
      variantFourteen = new ServiceRegistry(14);
   }
}

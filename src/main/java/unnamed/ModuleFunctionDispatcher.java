/*
 * Implements one Function1 whose behavior is fixed at construction by caseIndex; invoke switches
 * on it to run one of many small, unrelated handlers. Most cases unpack an Object[] of arguments.
 * Some forward commands to a LibVlcPlayerView, one lists locale details, and several add filters,
 * sort descriptors or int settings to a media Query, returning that same Query for chaining.
 * query.f collects clause text and query.g the values bound to it, in matching order. The
 * remaining cases return their argument, run a factory, register a class name or change static
 * fields.
 */
package unnamed;

import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import expo.modules.kotlin.types.Either;
import expo.modules.kotlin.types.EitherOfThree;
import expo.modules.libvlcplayer.LibVlcPlayerView;
import expo.modules.medialibrary.next.objects.album.Album;
import expo.modules.medialibrary.next.objects.asset.Asset;
import expo.modules.medialibrary.next.objects.query.Query;
import expo.modules.medialibrary.next.records.AssetField;
import expo.modules.medialibrary.next.records.SortDescriptor;

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ModuleFunctionDispatcher implements Function1
{
	/**
	 * Set once by a constructor and never changed, so each instance always runs the same case.
	 */
	public final int caseIndex;

	/**
	 * Ignores its argument and always selects case 9, the locale listing.
	 */
	public ModuleFunctionDispatcher(final LocaleMeasurement localeMeasurement) {
        this.caseIndex = 9;
    }

	@Override
	public final Object invoke(final Object o) {
		switch (this.caseIndex) {
			case 0: {
				final Object[] args = (Object[])o;
				// getClass() here only makes the call fail fast with a NullPointerException when
				// the argument array is null. The same idiom recurs in the cases below.
				args.getClass();
				((LibVlcPlayerView)args[0]).postAction(((Number)args[1]).intValue());
				return Unit.INSTANCE;
			}
			case 1: {
				final Object[] args = (Object[])o;
				args.getClass();
				((LibVlcPlayerView)args[0]).postLogin((String)args[1], (String)args[2], (Boolean)args[3]);
				return Unit.INSTANCE;
			}
			case 2: {
				final Object[] args = (Object[])o;
				args.getClass();
				((LibVlcPlayerView)args[0]).dismiss();
				return Unit.INSTANCE;
			}
			case 3: {
				final Object[] args = (Object[])o;
				args.getClass();
				((LibVlcPlayerView)args[0]).startPictureInPicture();
				return Unit.INSTANCE;
			}
			case 4: {
				final Object[] args = (Object[])o;
				args.getClass();
				((LibVlcPlayerView)args[0]).play();
				return Unit.INSTANCE;
			}
			case 5: {
				final Object[] args = (Object[])o;
				args.getClass();
				((LibVlcPlayerView)args[0]).pause();
				return Unit.INSTANCE;
			}
			case 6: {
				final Object[] args = (Object[])o;
				args.getClass();
				((LibVlcPlayerView)args[0]).stop();
				return Unit.INSTANCE;
			}
			case 7: {
				// Cases 7 and 8 receive the view itself rather than an argument array.
				final View view = (View)o;
				view.getClass();
				((LibVlcPlayerView)view).deinit();
				return Unit.INSTANCE;
			}
			case 8: {
				final View view = (View)o;
				view.getClass();
				((LibVlcPlayerView)view).initPlayer();
				return Unit.INSTANCE;
			}
			case 9: {
				(((Object[])o)).getClass();
				final ArrayList list = new ArrayList();
				final LocaleListWrapper emptyList = LocaleListWrapper.emptyList;

				// Reads the device's current default locale list. Each entry becomes one map, in
				// list order.
				final LocaleListWrapper localeListWrapper = new LocaleListWrapper(new PlatformLocaleList(LocaleList.getDefault()));
				final int count = localeListWrapper.size();
				for (int i = 0; i < count; ++i) {
					try {
						final Locale locale = localeListWrapper.get(i);
						// Null entries are skipped. Each locale yields a map of tags, codes,
						// separators and units, merged with extraLocaleInfo. textDirection is
						// "rtl" only when the layout direction is 1 (right-to-left) and empty
						// otherwise. languageScriptCode is null for an empty script.
						// temperatureUnit is null without a region, "fahrenheit" for regions in
						// fahrenheitRegions, and "celsius" otherwise.
						if (locale != null) {
							final DecimalFormatSymbols instance = DecimalFormatSymbols.getInstance(locale);
							list.add(MapUtils.plus(MapUtils.mapOf(new Pair[] { new Pair("languageTag", locale.toLanguageTag()), new Pair("regionCode", LocaleRegionCodes.regionCodeOf(locale)), new Pair("languageRegionCode", LocaleRegionCodes.languageRegionCodeOf(locale)), new Pair("textDirection", (TextUtils.getLayoutDirectionFromLocale(locale) == 1) ? "rtl" : ""), new Pair("languageCode", locale.getLanguage()), new Pair("languageScriptCode", locale.getScript().isEmpty() ? null : locale.getScript()), new Pair("decimalSeparator", String.valueOf(instance.getDecimalSeparator())), new Pair("digitGroupingSeparator", String.valueOf(instance.getGroupingSeparator())), new Pair("measurementSystem", LocaleMeasurement.measurementSystemOf(locale)), new Pair("temperatureUnit", (LocaleRegionCodes.regionCodeOf(locale) == null) ? null : (LocaleRegionCodes.fahrenheitRegions.contains(LocaleRegionCodes.regionCodeOf(locale)) ? "fahrenheit" : "celsius")) }), LocaleMeasurement.extraLocaleInfo(locale)));
						}
					}
					catch (Exception ex) {
						// A failing locale is logged and skipped, so the returned list can be
						// shorter than the locale count.
						Log.w("expo-localization", "Failed to get locale for index " + i, ex);
					}
				}
				return list;
			}
			case 10: {
				// Runs the holder's factory on every call; nothing here caches the result.
				return ((LazyHolder)o).factory.invoke();
			}
			case 11: {
				final Object[] args = (Object[])o;
				args.getClass();
				return ((Asset)args[0]).c.i();
			}
			case 12: {
				final Object[] args = (Object[])o;
				args.getClass();
				return ((Album)args[0]).c;
			}
			case 13: {
				final Object[] args = (Object[])o;
				args.getClass();
				final Query query = (Query)args[0];
				final AssetField key = (AssetField)args[1];
				final String value = AssetFieldValueResolver.resolve(key, (EitherOfThree)args[2]);
				query.getClass();
				value.getClass();
				// IS_FAVORITE filters are added only on API 29 and later; on older releases the
				// query is returned unchanged. Otherwise one "column = ?" clause and its value are
				// appended together.
				if (key != AssetField.IS_FAVORITE || Build.VERSION.SDK_INT >= 29) {
					query.f.add(key.toMediaStoreColumn() + " = ?");
					query.g.add(value);
				}
				return query;
			}
			case 14: {
				final Object[] args = (Object[])o;
				args.getClass();
				final Query query = (Query)args[0];
				final AssetField key = (AssetField)args[1];
				final List values = (List)args[2];
				// Each list item is resolved to a string for the key. The list's size, or 10 when
				// it is unknown, presizes the result.
				final ArrayList resolved = new ArrayList(CollectionUtils3.sizeOrDefault(values, 10));
				final Iterator iterator = values.iterator();
				while (iterator.hasNext()) {
					resolved.add(AssetFieldValueResolver.resolve(key, (EitherOfThree)iterator.next()));
				}
				query.getClass();
				key.getClass();
				if (key != AssetField.IS_FAVORITE || Build.VERSION.SDK_INT >= 29) {
					// One clause joins the column with all resolved values, each mapped by
					// Decoder(0) and separated by ", ". Every value is also appended as an
					// argument, in order.
					final String string = key.toMediaStoreColumn() + "" + CollectionUtils2.joinToString(resolved, ", ", null, null, (Function1)new Decoder(0), 30) + ")";
					query.f.add(string);
					query.g.addAll(resolved);
				}
				return query;
			}
			case 15: {
				final Object[] args = (Object[])o;
				args.getClass();
				final Query query = (Query)args[0];
				final AssetField key = (AssetField)args[1];
				final long longValue = ((Number)args[2]).longValue();
				key.getClass();
				final String value;
				// Modification times arrive in milliseconds and are converted to seconds before
				// being bound; other keys bind the raw number. Cases 16 to 18 repeat this with >=,
				// < and <=.
				if (key == AssetField.MODIFICATION_TIME) {
					final long duration = DurationConverter.toDuration(longValue, TimeScale.MILLISECONDS);
					final int marker = DurationMath.initMarker;
					value = String.valueOf(DurationMath.inUnit(duration, TimeScale.SECONDS));
				}
				else {
					value = String.valueOf(longValue);
				}
				query.getClass();
				value.getClass();
				query.f.add(key.toMediaStoreColumn() + " > ?");
				query.g.add(value);
				return query;
			}
			case 16: {
				final Object[] args = (Object[])o;
				args.getClass();
				final Query query = (Query)args[0];
				final AssetField key = (AssetField)args[1];
				final long longValue = ((Number)args[2]).longValue();
				key.getClass();
				final String value;
				if (key == AssetField.MODIFICATION_TIME) {
					final long duration = DurationConverter.toDuration(longValue, TimeScale.MILLISECONDS);
					final int marker = DurationMath.initMarker;
					value = String.valueOf(DurationMath.inUnit(duration, TimeScale.SECONDS));
				}
				else {
					value = String.valueOf(longValue);
				}
				query.getClass();
				value.getClass();
				query.f.add(key.toMediaStoreColumn() + " >= ?");
				query.g.add(value);
				return query;
			}
			case 17: {
				final Object[] args = (Object[])o;
				args.getClass();
				final Query query = (Query)args[0];
				final AssetField key = (AssetField)args[1];
				final long longValue = ((Number)args[2]).longValue();
				key.getClass();
				final String value;
				if (key == AssetField.MODIFICATION_TIME) {
					final long duration = DurationConverter.toDuration(longValue, TimeScale.MILLISECONDS);
					final int marker = DurationMath.initMarker;
					value = String.valueOf(DurationMath.inUnit(duration, TimeScale.SECONDS));
				}
				else {
					value = String.valueOf(longValue);
				}
				query.getClass();
				value.getClass();
				query.f.add(key.toMediaStoreColumn() + " < ?");
				query.g.add(value);
				return query;
			}
			case 18: {
				final Object[] args = (Object[])o;
				args.getClass();
				final Query query = (Query)args[0];
				final AssetField key = (AssetField)args[1];
				final long longValue = ((Number)args[2]).longValue();
				key.getClass();
				final String value;
				if (key == AssetField.MODIFICATION_TIME) {
					final long duration = DurationConverter.toDuration(longValue, TimeScale.MILLISECONDS);
					final int marker = DurationMath.initMarker;
					value = String.valueOf(DurationMath.inUnit(duration, TimeScale.SECONDS));
				}
				else {
					value = String.valueOf(longValue);
				}
				query.getClass();
				value.getClass();
				query.f.add(key.toMediaStoreColumn() + " <= ?");
				query.g.add(value);
				return query;
			}
			case 19: {
				final Object[] args = (Object[])o;
				args.getClass();
				final Query query = (Query)args[0];
				final Either either = (Either)args[1];
				final ClassRegistry registry = ClassRegistryHolder.registry;
				registry.lookup(AssetField.class);
				either.getClass();
				// A bare AssetField becomes a SortDescriptor built from that field alone, while a
				// full SortDescriptor is appended as given. Descriptors accumulate in query.h in
				// call order.
				if (either.b(0)) {
					registry.lookup(AssetField.class);
					final AssetField assetField = (AssetField)either.a(0);
					query.h.add(new SortDescriptor(assetField, null, 2, null));
				}
				else {
					registry.lookup(SortDescriptor.class);
					final SortDescriptor sortDescriptor = (SortDescriptor)either.a(1);
					query.h.add(sortDescriptor);
				}
				return query;
			}
			case 20: {
				final Object[] args = (Object[])o;
				args.getClass();
				final Query query = (Query)args[0];
				final int intValue = ((Number)args[1]).intValue();
				// Case 20 stores the number in query.i and case 21 in query.j, replacing any
				// earlier value.
				query.i = intValue;
				return query;
			}
			case 21: {
				final Object[] args = (Object[])o;
				args.getClass();
				final Query query = (Query)args[0];
				final int intValue = ((Number)args[1]).intValue();
				query.j = intValue;
				return query;
			}
			case 22: {
				final Object[] args = (Object[])o;
				args.getClass();
				final Query query = (Query)args[0];
				final Album album = (Album)args[1];
				query.getClass();
				album.getClass();
				// Restricts results to the album's bucket by binding album.c to bucket_id.
				query.f.add("bucket_id = ?");
				query.g.add(album.c);
				return query;
			}
			case 23: {
				// Cases 23 and 24 hand back their argument unchanged, only cast.
				return (ValueHolder)o;
			}
			case 24: {
				return (ValueHolder)o;
			}
			case 25: {
				((ClassFileBuilder)o).getClass();
				// Registers java/util/Spliterator with two slots, both set to the default
				// attribute.
				final String className = "java/util/".concat("Spliterator");
				final ClassAttribute[] attributes = { null, null };
				attributes[1] = (attributes[0] = SpecialTypes.defaultAttribute);
				((ClassFileBuilder)o).register(className, attributes);
				return Unit.INSTANCE;
			}
			case 26: {
				(((Object[])o)).getClass();
				// Cases 26 to 28 ignore their arguments apart from the null check and only change
				// static state.
				ContextHolder.instance = null;
				return Unit.INSTANCE;
			}
			case 27: {
				(((Object[])o)).getClass();
				FeatureFlags.secondaryFlag = true;
				return Unit.INSTANCE;
			}
			case 28: {
				(((Object[])o)).getClass();
				FeatureFlags.primaryFlag = false;
				return Unit.INSTANCE;
			}
			// Any index outside 0 to 28 behaves like case 28.
			default: {
				(((Object[])o)).getClass();
				FeatureFlags.primaryFlag = false;
				return Unit.INSTANCE;
			}
		}
	}

	/**
	 * Selects which handler invoke runs; the switch gives the meaning of each index.
	 */
	public ModuleFunctionDispatcher(final int caseIndex) {
		this.caseIndex = caseIndex;
	}
}

/*
 * Builds one fixed, static table of LibraryConverterRegistry entries. Each entry pairs a property
 * key, or a collection of keys, with an ordered array of Step objects. Every array starts with a
 * ValueCodec: DEFAULT in every entry except keyD's, which uses ALTERNATE. The arrays may go on
 * with ModeA, ScopeA, ValueKind or IntArgument steps, and a few entries also pass a RuleOptions
 * value. The list is built once, when the class initializes, and callers read it through the
 * public entries field.
 */
package unnamed;

import java.util.Collection;
import java.util.List;

/**
 * It is abstract and has no instance members, so it acts only as a holder for the static table and
 * cannot be instantiated directly.
 */
public abstract class ConverterRegistry {


	/**
	 * The casts to Collection select the constructor overload that takes several keys; this
	 * applies to keyS, keyR, keyT and the keyN/keyO pair. The last entry uses the five-argument
	 * form, passing null first and third, with PropertyKeys.schema and Category.DEFAULT.
	 * IntArgument appears with 1, 2, 2 and 3, and once with no argument.
	 */
	public static final List entries = CollectionUtils.listOf(new LibraryConverterRegistry[]{
		new LibraryConverterRegistry(
			PropertyKeys.keyI,
			new Step[]{ValueCodec.DEFAULT, new IntArgument(1)}
		),
		new LibraryConverterRegistry(
			PropertyKeys.keyJ,
			new Step[]{ValueCodec.DEFAULT, new IntArgument(2)},
			RuleOptions.OPTIONS_U
		),
		new LibraryConverterRegistry(
			PropertyKeys.keyA,
			new Step[]{ValueCodec.DEFAULT, ModeA.FIRST, new IntArgument(2), ModeA.SECOND}
		),
		new LibraryConverterRegistry(
			PropertyKeys.keyB,
			new Step[]{ValueCodec.DEFAULT, ModeA.FIRST, new IntArgument(3), ModeA.SECOND}
		),
		new LibraryConverterRegistry(
			PropertyKeys.keyC,
			new Step[]{ValueCodec.DEFAULT, ModeA.FIRST, new IntArgument(), ModeA.SECOND}
		),
		new LibraryConverterRegistry(
			PropertyKeys.keyG,
			new Step[]{ValueCodec.DEFAULT}
		),
		new LibraryConverterRegistry(
			PropertyKeys.keyF,
			new Step[]{ValueCodec.DEFAULT, ScopeA.FIRST, ModeA.FIRST, ValueKindA.VALUE}
		),
		new LibraryConverterRegistry(
			PropertyKeys.keyH,
			new Step[]{ValueCodec.DEFAULT, ScopeA.SECOND}
		),
		new LibraryConverterRegistry(
			PropertyKeys.keyK,
			new Step[]{ValueCodec.DEFAULT, ScopeA.SECOND}
		),
		new LibraryConverterRegistry(
			PropertyKeys.keyL,
			new Step[]{ValueCodec.DEFAULT, ScopeA.SECOND, ValueKindA.VALUE}
		),
		new LibraryConverterRegistry(
			PropertyKeys.keyP,
			new Step[]{ValueCodec.DEFAULT, ScopeA.FIRST, ModeA.FIRST}
		),
		new LibraryConverterRegistry(
			PropertyKeys.keyQ,
			new Step[]{ValueCodec.DEFAULT, ScopeA.FIRST, ModeA.FIRST}
		),
		new LibraryConverterRegistry(
			PropertyKeys.keyD,
			new Step[]{ValueCodec.ALTERNATE},
			RuleOptions.OPTIONS_V
		),
		new LibraryConverterRegistry(
			PropertyKeys.keyE,
			new Step[]{ValueCodec.DEFAULT, ValueKindB.VALUE, ScopeA.FIRST, ModeA.FIRST}
		),
		new LibraryConverterRegistry(
			(Collection) PropertyKeys.keyS,
			new Step[]{ValueCodec.DEFAULT, ScopeA.FIRST, ModeA.FIRST}
		),
		new LibraryConverterRegistry(
			(Collection) PropertyKeys.keyR,
			new Step[]{ValueCodec.DEFAULT, ScopeA.SECOND}
		),
		new LibraryConverterRegistry(
			(Collection) CollectionUtils.listOf(new PropertyKey[]{PropertyKeys.keyN, PropertyKeys.keyO}),
			new Step[]{ValueCodec.DEFAULT},
			RuleOptions.OPTIONS_W
		),
		new LibraryConverterRegistry(
			(Collection) PropertyKeys.keyT,
			new Step[]{ValueCodec.DEFAULT, ValueKindC.VALUE, ScopeA.FIRST, ModeA.FIRST}
		),
		new LibraryConverterRegistry(
			null,
			PropertyKeys.schema,
			null,
			Category.DEFAULT,
			new Step[]{ValueCodec.DEFAULT, ScopeA.SECOND}
		)
	});
}

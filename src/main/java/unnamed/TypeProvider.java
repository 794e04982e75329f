/*
 * Supplies type information or built-ins on demand through invoke, with the result fixed by the
 * kind each shared static instance was created with. Most kinds return LoggerRegistry.typeOf for
 * one class. Kinds 4 and 26 return built-ins objects, and kind 5 returns EmptyListHolder.INSTANCE.
 */
package unnamed;

import ct.fullscreen.CtFullscreenExitOptions;
import ct.fullscreen.CtFullscreenOptions;

import expo.modules.documentpicker.DocumentPickerOptions;
import expo.modules.fetch.NativeRequest;
import expo.modules.fetch.NativeResponse;
import expo.modules.kotlin.jni.JavaScriptObject;
import expo.modules.webview.DomWebView;
import expo.modules.webview.DomWebViewSource;
import expo.modules.webview.ScrollToParam;

import java.util.Set;

public final class TypeProvider implements Action {
	/**
	 * kind selects the switch case in invoke, and several kinds share a result: kinds 6, 9, 14,
	 * 18, 19 and 20 all yield the String type.
	 */
	public final int kind;
	public static final TypeProvider javaScriptObjectType = new TypeProvider(0);
	public static final TypeProvider ctFullscreenOptionsType = new TypeProvider(1);
	public static final TypeProvider ctFullscreenExitOptionsType = new TypeProvider(2);

	public static final TypeProvider booleanType = new TypeProvider(3);
	public static final TypeProvider defaultBuiltIns = new TypeProvider(4);

	public static final TypeProvider emptySetProvider = new TypeProvider(5);

	public static final TypeProvider stringType = new TypeProvider(6);
	public static final TypeProvider documentPickerOptionsType = new TypeProvider(7);

	public static final TypeProvider intType = new TypeProvider(8);

	public static final TypeProvider nameStringType = new TypeProvider(9);
	public static final TypeProvider domWebViewType = new TypeProvider(10);
	public static final TypeProvider domWebViewOnLoadType = new TypeProvider(11);
	public static final TypeProvider scrollToParamType = new TypeProvider(12);
	public static final TypeProvider domWebViewScrollType = new TypeProvider(13);
	public static final TypeProvider uriStringType = new TypeProvider(14);
	public static final TypeProvider domWebViewHistoryType = new TypeProvider(15);
	public static final TypeProvider flagType = new TypeProvider(16);
	public static final TypeProvider domWebViewSourceType = new TypeProvider(17);
	public static final TypeProvider tagStringType = new TypeProvider(18);
	public static final TypeProvider messageStringType = new TypeProvider(19);
	public static final TypeProvider keyStringType = new TypeProvider(20);
	public static final TypeProvider enabledType = new TypeProvider(21);
	public static final TypeProvider visibleType = new TypeProvider(22);
	public static final TypeProvider activeType = new TypeProvider(23);
	public static final TypeProvider loadingType = new TypeProvider(24);
	public static final TypeProvider finishedType = new TypeProvider(25);
	public static final TypeProvider lazyBuiltInsProvider = new TypeProvider(26);
	public static final TypeProvider byteArrayType = new TypeProvider(27);
	public static final TypeProvider nativeResponseType = new TypeProvider(28);
	public static final TypeProvider nativeRequestType = new TypeProvider(29);

	/**
	 * The constructor is public, so a kind outside 0 to 29 can be created, and invoke treats it
	 * like 29.
	 */
	public TypeProvider(int i) {
		this.kind = i;
	}

	@Override
	public final Object invoke() {
		int i = this.kind;
		// Boolean.TYPE is the primitive boolean class, reused by kinds 3, 16 and 21 to 25.
		Class cls = Boolean.TYPE;
		switch (i) {
			case 0:
				return LoggerRegistry.typeOf(JavaScriptObject.class);
			case 1:
				return LoggerRegistry.typeOf(CtFullscreenOptions.class);
			case 2:
				return LoggerRegistry.typeOf(CtFullscreenExitOptions.class);
			case 3:
				return LoggerRegistry.typeOf(cls);
			case 4:
				// Kind 4 builds and initializes a fresh instance on every invoke. Kind 26, by
				// contrast, returns one lazily created shared instance.
				BuiltInsBase builtIns = new BuiltInsImpl(new NamedStorageManager("DefaultBuiltIns"));
				builtIns.initialize();
				return builtIns;
			case 5:
				// Reading names triggers initialization of the BuiltInsPackages class before
				// EmptyListHolder.INSTANCE is returned.
				Set packageNames = BuiltInsPackages.names;
				return EmptyListHolder.INSTANCE;
			case 6:
				return LoggerRegistry.typeOf(String.class);
			case 7:
				return LoggerRegistry.typeOf(DocumentPickerOptions.class);
			case 8:
				return LoggerRegistry.typeOf(Integer.TYPE);
			case 9:
			case 18:
			case 19:
			case 20:
				return LoggerRegistry.typeOf(String.class);
			case 10:
			case 11:
			case 13:
			case 15:
				return LoggerRegistry.typeOf(DomWebView.class);
			case 12:
				return LoggerRegistry.typeOf(ScrollToParam.class);
			case 14:
				return LoggerRegistry.typeOf(String.class);
			case 16:
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
				return LoggerRegistry.typeOf(cls);
			case 17:
				return LoggerRegistry.typeOf(DomWebViewSource.class);
			case 26:
				// Reading the companion triggers its class initialization before the lazy value is
				// fetched and cast.
				BuiltInsCompanion companion = BuiltInsCompanion.INSTANCE;
				return (BuiltInsImpl) BuiltInsImpl.lazyInstance.getValue();
			case 27:
				return LoggerRegistry.typeOf(byte[].class);
			case 28:
				return LoggerRegistry.typeOf(NativeResponse.class);
			// Kind 29 and any value outside 0 to 28 fall through to the NativeRequest type.
			default:
				return LoggerRegistry.typeOf(NativeRequest.class);
		}
	}
}

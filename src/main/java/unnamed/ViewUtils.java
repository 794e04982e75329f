/*
 * Holds two unrelated helpers: type-argument capture for substitutions, and the window position of
 * an Android view. captureArguments pairs each argument with its parameter and passes every pair
 * through captureArgument. captureArgument keeps the argument, rewraps it or replaces it,
 * depending on the two variances. locationInWindow reads a view's window coordinates and, unless
 * the edge-to-edge feature flag is on, shifts them by the root window insets.
 */
package unnamed;

import android.graphics.Point;
import android.view.View;

import com.facebook.react.views.view.WindowUtilKt;

import java.util.ArrayList;
import java.util.WeakHashMap;

import kotlin.Pair;

public abstract class ViewUtils {
    public static final TypeArgument captureArgument(TypeArgument aType, TypeParameter parameter) {
        // The argument comes back unchanged when there is no parameter or its variance is
        // INVARIANT, so only projected arguments are captured.
        if (parameter != null && aType.getVariance() != VarianceKind.INVARIANT) {
            if (parameter.getVariance() == aType.getVariance()) {
                // For a star projection whose variance matches the parameter, the type is a
                // DeferredType over unlocked storage, with a factory that holds the argument.
                if (aType.isStar()) {
                    Storage storage = LockingStorage.UNLOCKED;
                    ModuleDataFactory factory = new ModuleDataFactory(7, aType);
                    DeferredType deferredType = new DeferredType(storage, factory);
                    return new SimpleTypeArgument(deferredType);
                }
                TypeModel fType = aType.getType();
                return new SimpleTypeArgument(fType);
            }
            // When the variances differ, the argument becomes a captured type with its own
            // constructor, the flag set to false and empty attributes.
            CapturedTypeConstructor constructor = new CapturedTypeConstructor(aType);
            TypeAttrs attributes = TypeAttrs.EMPTY;
            CapturedTypeModel fType = new CapturedTypeModel(aType, constructor, false, attributes);
            return new SimpleTypeArgument(fType);
        }
        return aType;
    }

    public static final Point locationInWindow(View view) {
        int[] locationInWindow = new int[2];
        view.getLocationInWindow(locationInWindow);
        // With the flag off, the root window's left and top insets are subtracted, e.g. a view at
        // (0, 120) with a top inset of 80 yields (0, 40). Without root insets the raw position is
        // kept.
        if (!WindowUtilKt.isEdgeToEdgeFeatureFlagOn()) {
            WeakHashMap viewMap = ViewCompatHelper.viewMap;
            WindowInsetsWrapper rootWindowInsets = ViewInsetsHelper.getRootInsets(view);
            if (rootWindowInsets != null) {
                InsetValues loc = rootWindowInsets.impl.getInsets(129);
                locationInWindow[0] -= loc.left;
                locationInWindow[1] -= loc.top;
            }
        }
        return new Point(locationInWindow[0], locationInWindow[1]);
    }

    public static Substitution captureArguments(Substitution arguments) {
        if (arguments instanceof IndexedSubstitution) {
            IndexedSubstitution argument = (IndexedSubstitution) arguments;
            TypeParameter[] parameters = argument.parameters;
            TypeArgument[] typeArguments = argument.arguments;
            // Pairs are formed only up to the shorter array, e.g. 3 parameters and 2 arguments
            // give 2 captured arguments. The result still keeps the full parameters array.
            int min = Math.min(typeArguments.length, parameters.length);
            ArrayList list = new ArrayList<>(min);
            for (int i = 0; i < min; i++) {
                TypeArgument type = typeArguments[i];
                TypeParameter typeParameter = parameters[i];
                list.add(new Pair(type, typeParameter));
            }
            ArrayList destination = new ArrayList<>(CollectionUtils3.sizeOrDefault(list, 10));
            for (Pair pair : (ArrayList<Pair>) list) {
                destination.add(captureArgument((TypeArgument) pair.getFirst(), (TypeParameter) pair.getSecond()));
            }
            TypeArgument[] fType = (TypeArgument[]) destination.toArray(new TypeArgument[0]);
            return new IndexedSubstitution(parameters, fType, true);
        }
        // Any other substitution is not rewritten here; it is wrapped in a CapturingSubstitution
        // with 0.
        return new CapturingSubstitution(arguments, 0);
    }
}

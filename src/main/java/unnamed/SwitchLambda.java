/*
 * Dispatches on a fixed kind code to one branch for each kind from 0 to 11, with any other kind
 * going to the default branch, and every branch calls the stored Action. Some branches write the
 * action's number into a receiver, some publish it as a progress value on a PropertyReceiver, and
 * the rest only run it or return its result. The argument is cast to the type each kind expects,
 * so the wrong receiver type throws ClassCastException.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class SwitchLambda implements Function1 {
    /**
     * Fixed at construction, so a given instance always takes the same branch.
     */
    public final int kind;
    public final Action action;

    public SwitchLambda(int kind, Action action) {
        this.kind = kind;
        this.action = action;
    }

    @Override
    public final Object invoke(Object params) {
        int kind = this.kind;
        Action action = this.action;
        switch (kind) {
            case 0:
                Object receiver = params;
                ValueTarget valueTarget = (ValueTarget) receiver;
                // The action must return a Number, and its float value is written into the
                // receiver.
                valueTarget.setValue(((Number) action.invoke()).floatValue());
                return Unit.INSTANCE;
            case 1:
                // Kinds 1, 3, 7 and 10 run the action only for its side effects, drop its result
                // and return Unit.
                CallbackScope scope = (CallbackScope) params;
                Object invoke = action.invoke();
                return Unit.INSTANCE;
            case 2:
                PropertyReceiver viaVar = (PropertyReceiver) params;
                Object object = action.invoke();
                // NaN becomes null and then 0, so a NaN result shows as 0 progress. Other values
                // are not clamped here, e.g. 1.4 is published as 1.4 against the 0 to 1 range.
                Float value = (Float) (Float.isNaN(((Number) object).floatValue()) ? null : object);
                ReceiverProperties.setProgressRange(viaVar, new ProgressBarRangeInfo(value != null ? value.floatValue() : 0.0f, 0, new FloatRange(0.0f, 1.0f)));
                return Unit.INSTANCE;
            case 3:
                Throwable th = (Throwable) params;
			    action.invoke();
                return Unit.INSTANCE;
            case 4: {
                PropertyReceiver viaVar2 = (PropertyReceiver) params;
                // Kinds 4 and 5 repeat kind 2 step for step.
                Object object2 = action.invoke();
                Float value2 = (Float) (Float.isNaN(((Number) object2).floatValue()) ? null : object2);
                float floatValue = value2 != null ? value2.floatValue() : 0.0f;

                FloatRange cs1 = new FloatRange(0.0f, 1.0f);
                ReceiverProperties.setProgressRange(viaVar2, new ProgressBarRangeInfo(floatValue, 0, cs1));
                return Unit.INSTANCE;
            }
            case 5: {
                PropertyReceiver viaVar2 = (PropertyReceiver) params;
                Object object2 = action.invoke();
                Float value2 = (Float) (Float.isNaN(((Number) object2).floatValue()) ? null : object2);
                float floatValue = value2 != null ? value2.floatValue() : 0.0f;

                FloatRange cs1 = new FloatRange(0.0f, 1.0f);
                ReceiverProperties.setProgressRange(viaVar2, new ProgressBarRangeInfo(floatValue, 0, cs1));
                return Unit.INSTANCE;
            }
            case 6:
                ((Database) params).getClass();
                // Kinds 6 and 8 null-check the argument through getClass, then return the action's
                // result instead of Unit.
                return action.invoke();
            case 7:
                Object receiver2 = params;
                TimeValue timeValue = (TimeValue) receiver2;
                Object invoke2 = action.invoke();
                return Unit.INSTANCE;
            case 8:
                params.getClass();
                return action.invoke();
            case 9:
                Density density = (Density) params;
                // The result is cast to TimeValue, so this kind throws if the action returns any
                // other type.
                return (TimeValue) action.invoke();
            case 10:
                ((Boolean) params).booleanValue();
                action.invoke();
                return Unit.INSTANCE;
            case 11:
                PropertyReceiver viaVar3 = (PropertyReceiver) params;
                float floatValue2 = ((Number) action.invoke()).floatValue();
                // Clamps first and maps NaN to 0 afterwards, e.g. 1.7 becomes 1.0 and -3 becomes
                // 0.0.
                float floatValue3 = MathUtil.coerceIn(floatValue2, 0.0f, 1.0f);
                float rangeEnd2 = Float.isNaN(floatValue3) ? 0.0f : floatValue3;
                ReceiverProperties.setProgressRange(viaVar3, new ProgressBarRangeInfo(rangeEnd2, 0, new FloatRange(0.0f, 1.0f)));
                return Unit.INSTANCE;
            default:
                PropertyReceiver viaVar4 = (PropertyReceiver) params;
                Object object4 = action.invoke();
                // NaN maps to 0 first, then the value is clamped by hand to 0 to 1, e.g. 1.4 gives
                // 1.0 and -0.2 gives 0.0.
                Float value4 = (Float) (Float.isNaN(((Number) object4).floatValue()) ? null : object4);
                float floatValue4 = value4 != null ? value4.floatValue() : 0.0f;
                if (floatValue4 < 0.0f) {
                    floatValue4 = 0.0f;
                }
                if (floatValue4 > 1.0f) {
                    floatValue4 = 1.0f;
                }
                FloatRange cs14 = new FloatRange(0.0f, 1.0f);
                ReceiverProperties.setProgressRange(viaVar4, new ProgressBarRangeInfo(floatValue4, 0, cs14));
                return Unit.INSTANCE;
        }
    }
}

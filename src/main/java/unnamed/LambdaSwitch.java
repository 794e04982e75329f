/*
 * Runs one of five three-argument bodies chosen by kind, casting the three captured objects to the
 * types that body needs. Kind 0 reports a queue element to a drop callback, and kind 1 clips
 * bounds and places a draw layer. Kinds 2 and 3 render date and date-range picker surfaces, and
 * any other kind renders slider content. The picker and slider bodies share one pattern: flag bits
 * in p3 and the GroupRecorder in p2 decide whether to run the body or call skipRest.
 */
package unnamed;

import expo.modules.kotlin.views.ExpoComposeView;
import expo.modules.ui.DatePickerDialogProps;
import expo.modules.ui.DateRangePickerDialogProps;
import expo.modules.ui.SliderProps;
import expo.modules.ui.SlotView;

import kotlin.Unit;

public final class LambdaSwitch implements TriFunction {

    public final int kind;

    public final Object owner;

    public final Object context;
    public final Object extra;

    public LambdaSwitch(Object owner, Object context, Object extra, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.context = context;
        this.extra = extra;
    }

    @Override
    public final Object invoke(Object p1, Object p2, Object p3) {
        boolean restartable;
        Object message = this.extra;
        Object group = this.context;
        Object metadata = this.owner;
        switch (this.kind) {
            case 0:

                BufferedQueue queue = (BufferedQueue) group;
                SelectCall selectCall = (SelectCall) message;
                Throwable throwable = (Throwable) p1;
                TaskScope taskScope = (TaskScope) p3;
                // When the captured element is the QueueSymbols.NO_VALUE marker, nothing is
                // reported; otherwise the queue's onDropped callback receives the element and the
                // select call's context.
                if (metadata != QueueSymbols.NO_VALUE) {
                    DropCallbacks.invokeOnDropped(queue.onDropped, metadata, selectCall.context);
                }
                return Unit.INSTANCE;

            case 1:

                BoundsHolder holder = (BoundsHolder) metadata;
                ChangeSource changeSource = (ChangeSource) group;
                PlacementMode placementMode = (PlacementMode) message;
                DrawLayer layer = (DrawLayer) p1;
                SizeSpec sizeSpec = (SizeSpec) p2;
                SpaceInfo space = (SpaceInfo) p3;
                // The source bounds are clipped by a rectangle built from 0L and sizeSpec.size.
                // Only the clipped size goes to the change source, which returns the long k that
                // DrawLayers.place uses.
                Rect2 rotateRectToTileAxes = holder.source.bounds().intersect(RectFactory.create(0L, sizeSpec.size));
                long k = changeSource.position(rotateRectToTileAxes.size(), space, placementMode);
                DrawLayers.place(layer, k);
                // both coordinates packed into one long: left in the high bits, top in the low bits
                layer.setOrigin((((long) Float.floatToRawIntBits(rotateRectToTileAxes.left)) << 32) | (Float.floatToRawIntBits(rotateRectToTileAxes.top) & 4294967295L));
                return Unit.INSTANCE;

            case 2:

                DateDialogState dateState = (DateDialogState) metadata;
                PickerStyle pickerStyle = (PickerStyle) group;
                DatePickerDialogProps datePickerDialogProps = (DatePickerDialogProps) message;
                ContentScope contentScope = (ContentScope) p1;
                ReactionState reactionState = (ReactionState) p2;
                int integerValue = (Integer) p3;
                contentScope.getClass();
                // Example: flags 16 gives 16 & 0x11 = 16, so restartable is false, while flags 0
                // or 17 give 0 or 17, so it is true. Bit 0 alone then goes to shouldRun together
                // with that result, and when shouldRun returns false the body is skipped through
                // skipRest.
                if ((integerValue & 0x11) != 16) {
                    restartable = true;
                } else {
                    restartable = false;
                }
                GroupRecorder composer = (GroupRecorder) reactionState;
                if (composer.shouldRun(integerValue & 1, restartable)) {
                    int groupId = dateState.mode();
                    // The mode read just above is also the first argument of DatePickerContent, so
                    // the effect and the content use the same value.
                    ModeEffects.apply(groupId, composer, 0);
                    ThemePalette scheme = ThemeDefaults.palette;
                    PickerSurface.render(StyleOps.withScheme(pickerStyle.background, scheme), GroupLambdas.create(744053147, new DatePickerContent(groupId, dateState, datePickerDialogProps, pickerStyle), composer), composer, 56);
                } else {
                    composer.skipRest();
                }
                return Unit.INSTANCE;

            case 3:

                RangeDialogState rangeState = (RangeDialogState) metadata;
                PickerStyle rangeStyle = (PickerStyle) group;
                DateRangePickerDialogProps dateRangePickerDialogProps = (DateRangePickerDialogProps) message;
                ContentScope rangeScope = (ContentScope) p1;
                ReactionState rangeReactionState = (ReactionState) p2;
                int value = (Integer) p3;
                rangeScope.getClass();
                // This uses the same flag test and run-or-skip structure as the date branch; only
                // the state, props and content object differ.
                if ((value & 0x11) != 16) {
                    restartable = true;
                } else {
                    restartable = false;
                }
                GroupRecorder rangeComposer = (GroupRecorder) rangeReactionState;
                if (rangeComposer.shouldRun(value & 1, restartable)) {
                    ModeEffects.apply(rangeState.mode(), rangeComposer, 0);
                    ThemePalette scheme2 = ThemeDefaults.palette;
                    ContentLambda content = new ContentLambda(rangeState, dateRangePickerDialogProps, rangeStyle, 12);
                    PickerSurface.render(StyleOps.withScheme(rangeStyle.background, scheme2), GroupLambdas.create(-1501706518, content, rangeComposer), rangeComposer, 56);
                } else {
                    rangeComposer.skipRest();
                }
                return Unit.INSTANCE;

            default:

                SlotView slotView = (SlotView) metadata;
                SliderProps enabled = (SliderProps) group;
                SliderPalette palette = (SliderPalette) message;
                SliderModel model = (SliderModel) p1;
                ReactionState sliderReactionState = (ReactionState) p2;
                int integerValue2 = (Integer) p3;
                model.getClass();
                // When bits 1 and 2 are both clear, the recorder is asked whether model changed.
                // The answer is folded in as 4 when it changed and 2 when it did not, and bit 3
                // chooses hasChangedRef over hasChanged.
                if ((integerValue2 & 6) == 0) {
                    boolean changed;
                    if ((integerValue2 & 8) == 0) {
                        changed = ((GroupRecorder) sliderReactionState).hasChanged(model);
                    } else {
                        changed = ((GroupRecorder) sliderReactionState).hasChangedRef(model);
                    }
                    integerValue2 |= changed ? 4 : 2;
                }
                // Example: flags 16 with an unchanged model become 18, and 18 & 19 = 18 makes
                // restartable false. The same flags with a changed model become 20, and 20 & 19 =
                // 16 makes it true, as does flags 0, which becomes 2.
                if ((integerValue2 & 19) == 18) {
                    restartable = false;
                } else {
                    restartable = true;
                }
                GroupRecorder sliderComposer = (GroupRecorder) sliderReactionState;
                if (sliderComposer.shouldRun(integerValue2 & 1, restartable)) {
                    // A supplied slotView replaces the default slider entirely. The two groups
                    // opened here are closed in reverse order, and every beginGroup needs a
                    // matching endGroup on each path.
                    if (slotView != null) {
                        sliderComposer.beginGroup(-111750087);
                        SlotParams uiSlotParent = new SlotParams(null, null, null, 15);
                        sliderComposer.beginGroup(-1527624327);
                        slotView.Content(uiSlotParent, sliderComposer, (ExpoComposeView.$stable | 8) << 3);
                        sliderComposer.endGroup(false);
                        sliderComposer.endGroup(false);
                    } else {
                        sliderComposer.beginGroup(-111661551);
                        SliderParts inst = SliderParts.INSTANCE;
                        // Only bits 1 to 3 of the flags, found with & 14, are passed on, combined
                        // with a fixed constant; enabled comes from the props and palette from the
                        // captured third object.
                        inst.render(model, null, enabled.getEnabled(), palette, null, null, 0f, 0f, sliderComposer, ((integerValue2 & 14) | 0x6000008));
                        sliderComposer.endGroup(false);
                    }
                } else {
                    sliderComposer.skipRest();
                }
                return Unit.INSTANCE;
        }
    }
}

/*
 * Turns single-argument callbacks into event dispatches. Each instance is built with a sender, a
 * host and a kind number, and every invoke call picks one branch by that kind. Each branch casts
 * its argument to the payload type it expects and checks it, along with one entry of
 * UiEvents.properties, for null. It then hands the host and the payload to sender.dispatch. The
 * two boolean branches first wrap the value in a CheckedChangeEvent, and every branch returns
 * Unit.INSTANCE, as a Kotlin Function1 returning Unit expects.
 */
package unnamed;

import expo.modules.ui.CheckedChangeEvent;
import expo.modules.ui.ChipPressedEvent;
import expo.modules.ui.DatePickerResult;
import expo.modules.ui.DateRangePickerResult;
import expo.modules.ui.GenericEventPayload1;
import expo.modules.ui.HorizontalPagerCurrentPageChangeEvent;
import expo.modules.ui.HorizontalPagerDragInteractionEvent;
import expo.modules.ui.HorizontalPagerPageScrollEvent;
import expo.modules.ui.HorizontalPagerScrollInProgressChangeEvent;
import expo.modules.ui.HorizontalPagerSettledPageChangeEvent;
import expo.modules.ui.SliderValueChangedEvent;
import expo.modules.ui.button.ButtonPressedEvent;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class EventForwarder implements Function1 {
    /**
     * This selects the branch in invoke: 0 through 28 have their own cases, and any other value,
     * including 29 or a negative number, falls to the default branch.
     */
    public final int kind;
    public final EventSender sender;
    /**
     * This is passed unchanged as the first argument of each dispatch call.
     */
    public final ClipboardHost host;

    /**
     * The kind comes last here, unlike the field order, so check argument positions when creating
     * forwarders.
     */
    public EventForwarder(EventSender eventSender, ClipboardHost clipboardHost, int kind) {
        this.kind = kind;
        this.sender = eventSender;
        this.host = clipboardHost;
    }

    @Override
    public final Object invoke(Object p1) {
        // The cast in each branch throws ClassCastException when p1 has another type, so a
        // forwarder must only get payloads that match its kind; for example, kind 12 needs a
        // SliderValueChangedEvent.
        switch (this.kind) {
            case 0: {
                GenericEventPayload1 payload = (GenericEventPayload1) p1;
                // Calling getClass on a null argument throws NullPointerException, so a null
                // payload is never dispatched.
                payload.getClass();
                // Reading this slot throws if the index is past the end of the array, and getClass
                // throws if the slot holds null; both happen before dispatch. The indexes do not
                // follow kind one to one, for example kind 0 reads 5 and kind 19 reads 26, so
                // check both when adding or renumbering a case.
                UiEvents.properties[5].getClass();
                this.sender.dispatch(this.host, payload);
                return Unit.INSTANCE;
            }
            case 1: {
                // Unboxing a null Boolean throws NullPointerException, which does the same job as
                // the getClass checks in other branches.
                boolean value = (Boolean) p1;
                UiEvents.properties[6].getClass();
                // Unlike the other branches, this one wraps the raw value in a new
                // CheckedChangeEvent, so the sender receives an event object and not a bare
                // boolean.
                this.sender.dispatch(this.host, new CheckedChangeEvent(value));
                return Unit.INSTANCE;
            }
            case 2: {
                boolean value = (Boolean) p1;
                // This wraps the value the same way as kind 1 and differs only in the slot it
                // reads, 7 instead of 6.
                UiEvents.properties[7].getClass();
                this.sender.dispatch(this.host, new CheckedChangeEvent(value));
                return Unit.INSTANCE;
            }
            case 3: {
                // Kinds 3 through 11 all forward a ButtonPressedEvent unchanged and differ only in
                // the slot they read, 9 through 17 in order.
                ButtonPressedEvent event = (ButtonPressedEvent) p1;
                event.getClass();
                UiEvents.properties[9].getClass();
                this.sender.dispatch(this.host, event);
                return Unit.INSTANCE;
            }
            case 4: {
                ButtonPressedEvent event = (ButtonPressedEvent) p1;
                event.getClass();
                UiEvents.properties[10].getClass();
                this.sender.dispatch(this.host, event);
                return Unit.INSTANCE;
            }
            case 5: {
                ButtonPressedEvent event = (ButtonPressedEvent) p1;
                event.getClass();
                UiEvents.properties[11].getClass();
                this.sender.dispatch(this.host, event);
                return Unit.INSTANCE;
            }
            case 6: {
                ButtonPressedEvent event = (ButtonPressedEvent) p1;
                event.getClass();
                UiEvents.properties[12].getClass();
                this.sender.dispatch(this.host, event);
                return Unit.INSTANCE;
            }
            case 7: {
                ButtonPressedEvent event = (ButtonPressedEvent) p1;
                event.getClass();
                UiEvents.properties[13].getClass();
                this.sender.dispatch(this.host, event);
                return Unit.INSTANCE;
            }
            case 8: {
                ButtonPressedEvent event = (ButtonPressedEvent) p1;
                event.getClass();
                UiEvents.properties[14].getClass();
                this.sender.dispatch(this.host, event);
                return Unit.INSTANCE;
            }
            case 9: {
                ButtonPressedEvent event = (ButtonPressedEvent) p1;
                event.getClass();
                UiEvents.properties[15].getClass();
                this.sender.dispatch(this.host, event);
                return Unit.INSTANCE;
            }
            case 10: {
                ButtonPressedEvent event = (ButtonPressedEvent) p1;
                event.getClass();
                UiEvents.properties[16].getClass();
                this.sender.dispatch(this.host, event);
                return Unit.INSTANCE;
            }
            case 11: {
                ButtonPressedEvent event = (ButtonPressedEvent) p1;
                event.getClass();
                UiEvents.properties[17].getClass();
                this.sender.dispatch(this.host, event);
                return Unit.INSTANCE;
            }
            case 12: {
                // Kinds 12 and 14 forward slider events and read slots 18 and 20, while kinds 13
                // and 15 between them pass Unit through.
                SliderValueChangedEvent event = (SliderValueChangedEvent) p1;
                event.getClass();
                UiEvents.properties[18].getClass();
                this.sender.dispatch(this.host, event);
                return Unit.INSTANCE;
            }
            case 13: {
                // The payload here is Unit itself, so the dispatch carries no data, yet the null
                // check still rejects a null argument.
                Unit unit = (Unit) p1;
                unit.getClass();
                UiEvents.properties[19].getClass();
                this.sender.dispatch(this.host, unit);
                return Unit.INSTANCE;
            }
            case 14: {
                SliderValueChangedEvent event = (SliderValueChangedEvent) p1;
                event.getClass();
                UiEvents.properties[20].getClass();
                this.sender.dispatch(this.host, event);
                return Unit.INSTANCE;
            }
            case 15: {
                Unit unit = (Unit) p1;
                unit.getClass();
                UiEvents.properties[21].getClass();
                this.sender.dispatch(this.host, unit);
                return Unit.INSTANCE;
            }
            case 16: {
                // Kinds 16 to 20 forward picker results: single-date results for 16, 18 and 20,
                // and range results for 17 and 19.
                DatePickerResult result = (DatePickerResult) p1;
                result.getClass();
                UiEvents.properties[22].getClass();
                this.sender.dispatch(this.host, result);
                return Unit.INSTANCE;
            }
            case 17: {
                DateRangePickerResult result = (DateRangePickerResult) p1;
                result.getClass();
                UiEvents.properties[23].getClass();
                this.sender.dispatch(this.host, result);
                return Unit.INSTANCE;
            }
            case 18: {
                DatePickerResult result = (DatePickerResult) p1;
                result.getClass();
                UiEvents.properties[24].getClass();
                this.sender.dispatch(this.host, result);
                return Unit.INSTANCE;
            }
            case 19: {
                DateRangePickerResult result = (DateRangePickerResult) p1;
                result.getClass();
                // Slot 26 here and slot 28 in the next branch leave gaps of one, unlike the
                // consecutive slots of the button kinds.
                UiEvents.properties[26].getClass();
                this.sender.dispatch(this.host, result);
                return Unit.INSTANCE;
            }
            case 20: {
                DatePickerResult result = (DatePickerResult) p1;
                result.getClass();
                UiEvents.properties[28].getClass();
                this.sender.dispatch(this.host, result);
                return Unit.INSTANCE;
            }
            case 21: {
                // Kinds 21 and 22 forward the same payload type as kind 0 but read slots 32 and
                // 33.
                GenericEventPayload1 payload = (GenericEventPayload1) p1;
                payload.getClass();
                UiEvents.properties[32].getClass();
                this.sender.dispatch(this.host, payload);
                return Unit.INSTANCE;
            }
            case 22: {
                GenericEventPayload1 payload = (GenericEventPayload1) p1;
                payload.getClass();
                UiEvents.properties[33].getClass();
                this.sender.dispatch(this.host, payload);
                return Unit.INSTANCE;
            }
            case 23: {
                // Kinds 23 through 27 each forward a different pager event type and read slots 37
                // through 41 in order.
                HorizontalPagerCurrentPageChangeEvent event = (HorizontalPagerCurrentPageChangeEvent) p1;
                event.getClass();
                UiEvents.properties[37].getClass();
                this.sender.dispatch(this.host, event);
                return Unit.INSTANCE;
            }
            case 24: {
                HorizontalPagerSettledPageChangeEvent event = (HorizontalPagerSettledPageChangeEvent) p1;
                event.getClass();
                UiEvents.properties[38].getClass();
                this.sender.dispatch(this.host, event);
                return Unit.INSTANCE;
            }
            case 25: {
                HorizontalPagerPageScrollEvent event = (HorizontalPagerPageScrollEvent) p1;
                event.getClass();
                UiEvents.properties[39].getClass();
                this.sender.dispatch(this.host, event);
                return Unit.INSTANCE;
            }
            case 26: {
                HorizontalPagerScrollInProgressChangeEvent event = (HorizontalPagerScrollInProgressChangeEvent) p1;
                event.getClass();
                UiEvents.properties[40].getClass();
                this.sender.dispatch(this.host, event);
                return Unit.INSTANCE;
            }
            case 27: {
                HorizontalPagerDragInteractionEvent event = (HorizontalPagerDragInteractionEvent) p1;
                event.getClass();
                UiEvents.properties[41].getClass();
                this.sender.dispatch(this.host, event);
                return Unit.INSTANCE;
            }
            case 28: {
                // Kind 28 and the default branch both forward a ChipPressedEvent and differ only
                // in the slot they read, 43 or 44.
                ChipPressedEvent event = (ChipPressedEvent) p1;
                event.getClass();
                UiEvents.properties[43].getClass();
                this.sender.dispatch(this.host, event);
                return Unit.INSTANCE;
            }
            // This catches every kind not listed above, so a kind such as 30 still dispatches when
            // p1 is a ChipPressedEvent, and fails with a cast error otherwise.
            default: {
                ChipPressedEvent event = (ChipPressedEvent) p1;
                event.getClass();
                UiEvents.properties[44].getClass();
                this.sender.dispatch(this.host, event);
                return Unit.INSTANCE;
            }
        }
    }
}

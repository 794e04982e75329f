/*
 * Carries the answer to a caret-rect or markdown request back to React Native as an event for one
 * view on one surface. Both the event name and the data switch on kind, and the payload's type
 * must match it: a CaretRectSource for kind 0, a String otherwise, or the cast in getEventData
 * fails.
 */
package unnamed;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

public final class RequestResultEvent extends BaseEvent {
    // 0 answers a caret rect request, any other value a markdown request.
    public final int kind;
    public final Object payload;
    public final int requestId;

    public RequestResultEvent(int surfaceId, int viewTag, int requestId, int kind, Object payload) {
        super(surfaceId, viewTag);
        this.kind = kind;
        this.requestId = requestId;
        this.payload = payload;
    }

    @Override
    public String getEventName() {
        switch (this.kind) {
            case 0:
                return "onRequestCaretRectResult";
            default:
                return "onRequestMarkdownResult";
        }
    }

    @Override
    public WritableMap getEventData() {
        int kind = this.kind;
        Object payload = this.payload;
        int requestId = this.requestId;
        // Every event carries requestId so the receiver can pair it with the request it answers.
        // For caret results, the rest of the map is written by the payload itself.
        switch (kind) {
            case 0: {
                WritableMap map = Arguments.createMap();
                map.putInt("requestId", requestId);
                ((CaretRectSource) payload).writeTo(map);
                return map;
            }
            default: {
                WritableMap map = Arguments.createMap();
                map.putInt("requestId", requestId);
                map.putString("markdown", (String) payload);
                return map;
            }
        }
    }
}

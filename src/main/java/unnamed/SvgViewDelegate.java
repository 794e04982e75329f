/*
 * Contract a view manager fulfils to apply SVG presentation props to a view; each setter receives
 * the target view and one prop value. Values arrive as plain Java types, as React Native Dynamic
 * values whose type is checked at runtime, or as ReadableArray for the matrix and prop list. Rule,
 * line cap, line join and vector effect props arrive as int.
 */
package unnamed;

import android.view.View;

import com.facebook.react.bridge.Dynamic;
import com.facebook.react.bridge.ReadableArray;

public interface SvgViewDelegate extends ViewManagerInterface {
    void setClipPath(View svgView, String clipPath);

    void setClipRule(View svgView, int clipRule);

    /**
     * color is a boxed Integer, so callers can pass null, unlike the primitive int and float
     * setters.
     */
    void setColor(View svgView, Integer color);

    void setDisplay(View svgView, String display);

    void setFill(View svgView, Dynamic fill);

    void setFillOpacity(View svgView, float opacity);

    void setFillRule(View svgView, int fillRule);

    void setFilter(View svgView, String filter);

    void setFont(View svgView, Dynamic font);

    void setFontSize(View svgView, Dynamic fontSize);

    void setFontWeight(View svgView, Dynamic fontWeight);

    void setMarkerEnd(View svgView, String markerEnd);

    void setMarkerMid(View svgView, String markerMid);

    void setMarkerStart(View svgView, String markerStart);

    void setMask(View svgView, String mask);

    void setMatrix(View svgView, ReadableArray matrix);

    void setName(View svgView, String name);

    void setPointerEvents(View svgView, String pointerEvents);

    void setPropList(View svgView, ReadableArray propList);

    void setResponsible(View node, boolean responsible);

    void setStroke(View svgView, Dynamic stroke);

    void setStrokeDasharray(View svgView, Dynamic strokeDasharray);

    void setStrokeDashoffset(View svgView, float strokeDashoffset);

    void setStrokeLinecap(View svgView, int strokeLinecap);

    void setStrokeLinejoin(View svgView, int strokeLinejoin);

    void setStrokeMiterlimit(View svgView, float strokeMiterlimit);

    void setStrokeOpacity(View svgView, float strokeOpacity);

    void setStrokeWidth(View svgView, Dynamic strokeWidth);

    void setVectorEffect(View svgView, int vectorEffect);
}

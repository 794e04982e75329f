/*
 * Holds two view helpers. drawLayer draws a RenderLayer into the canvas of a draw scope. On a
 * canvas without hardware acceleration it saves and translates the canvas, may clip to the layer's
 * outline, and draws the content through a cached CanvasScope; a hardware canvas draws the layer's
 * recording instead. It also registers the layer as a dependency of the parent layer that is
 * drawing it, and restores every canvas save and the drawOffset before it returns normally.
 * getVisiblePercent reports how much of a VideoView's area is visible on screen.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import expo.modules.video.VideoView;

public abstract class VideoViewUtils {
    // Draws the layer into the scope's target, wrapping it in a canvas layer when not hardware accelerated
    public static final void drawLayer(LayerDrawScope e, RenderLayer renderNode) {
        float left;
        float top;
        float right;
        float bottom;
        int blendMode;
        LayerImpl ownerLayer;
        // The target canvas and parent layer are read from the scope's context before the context
        // is swapped further down.
        DrawTarget drawTarget = e.getContext().getCanvas();
        RenderLayer parentLayer = (RenderLayer) e.getContext().layer;
        ownerLayer = renderNode.impl;
        // A released layer returns before any save, so there is nothing to restore.
        if(renderNode.released){
            return;
        }
        // The entry drawOffset is kept so that both the error path and the normal end can put it
        // back.
        long existingPosition = renderNode.drawOffset;
        Canvas androidCanvas2 = NativeCanvasAccess.getNativeCanvas(drawTarget);
        // androidCanvasLayer is true for a hardware-accelerated canvas, and in that case the whole
        // save and translate block is skipped.
        boolean androidCanvasLayer = androidCanvas2.isHardwareAccelerated();
        if(!androidCanvasLayer) {
            long topLeft = renderNode.topLeft;
            // topLeft packs x as an int in the high 32 bits and y in the low 32 bits. For example,
            // x 10 with outsetLeft 4 gives left 6.
            float x = (float)((int)(topLeft >> 32));
            left = x - renderNode.outsetLeft;
            float y = (float)((int)(topLeft & 0xFFFFFFFFL));
            top = y - renderNode.outsetTop;

            long size = renderNode.size;
            // size packs width high and height low, and each edge is pushed out by its outset. For
            // example, x 10, width 100 and outsetRight 4 give right 114.
            right = x + (float) ((int) (size >> 32)) + renderNode.outsetRight;
            bottom = y + ((float)((int)(size & 0xFFFFFFFFL))) + renderNode.outsetBottom;

            float alph = ownerLayer.getAlpha();
            LayerColorFilter colorFilt = ownerLayer.getColorFilter();
            blendMode = ownerLayer.getBlendMode();
            // A plain save is enough when alpha is full, blend mode is 3, there is no color filter
            // and the compositing mode is not 1. Anything else needs an offscreen saveLayer whose
            // paint carries these settings.
            if (!(alph < 1.0F) && blendMode == 3 && colorFilt == null && ownerLayer.getCompositingMode() != 1) {
                androidCanvas2.save();
            } else {
                LayerPaint paint_ = renderNode.layerPaint;
                // The paint is made once and cached on the node for later draws.
                if (paint_ == null) {
                    paint_ = PaintFactory.create();
                    renderNode.layerPaint = paint_;
                }
                paint_.setAlpha(alph);
                paint_.setBlendMode(blendMode);
                paint_.setColorFilter(colorFilt);
                androidCanvas2.saveLayer(left, top, right, bottom, (Paint) paint_.nativePaint);
            }
            // The canvas moves to the outset-expanded corner, and the matrix is pre-translated by
            // the outsets, so content starts at x: 6 plus 4 gives 10.
            androidCanvas2.translate(left, top);
            Matrix androidMatrx = ownerLayer.getMatrix();
            androidMatrx.preTranslate(renderNode.outsetLeft, renderNode.outsetTop);
            androidCanvas2.concat(androidMatrx);
            // The outsets are packed as raw float bits, left high and top low, and added to
            // drawOffset; this is undone at the end.
            renderNode.drawOffset = TimeValue.plus(renderNode.drawOffset, ((long) Float.floatToRawIntBits(renderNode.outsetLeft)) << 32 | ((long) Float.floatToRawIntBits(renderNode.outsetTop)) & 0xFFFFFFFFL);
        }
        // The outline is refreshed before the clip code below reads it.
        renderNode.updateOutline();
        boolean hardwareBl = ownerLayer.hasRecording();
        // The layer is recorded only when it has no recording yet.
        if(!hardwareBl) {
            try {
                // Recording failures are passed on once the save and draw offset made above are
                // undone.
                renderNode.impl.record(renderNode.density, renderNode.layoutDirection, renderNode, renderNode.drawBlock);
            } catch (Throwable throwable) {
                if (!androidCanvasLayer) {
                    androidCanvas2.restore();
                }
                renderNode.drawOffset = existingPosition;
                // Errors and RuntimeExceptions are rethrown as they are, and checked throwables
                // are wrapped in a RuntimeException.
                if (throwable instanceof Error) {
                    throw (Error) throwable;
                }
                if (throwable instanceof RuntimeException) {
                    throw (RuntimeException) throwable;
                }
                throw new RuntimeException(throwable);
            }
        }


        // A positive elevation turns on Z drawing for the shadow; it is turned off again after the
        // draw.
        boolean shadowDetected = ((double)ownerLayer.getElevation()) > 0d;
        if(shadowDetected){
            drawTarget.enableZ();
        }
        // The outline clip applies only on the software path with clipToOutline set, and it has
        // its own save, which is restored after drawing.
        boolean monitorBl = !androidCanvasLayer && renderNode.clipToOutline;
        if(monitorBl){
            drawTarget.save();
            ShapeOutline outline = renderNode.getOutline();
            if(outline instanceof RectOutline){
                DrawTarget.clipRect(drawTarget, ((RectOutline) outline).rect);
            }else{
                if(outline instanceof RoundedOutline){
                    LayerPath outlinePath;
                    LayerPath path = renderNode.outlinePath;
                    // A cached path is reset and reused, so a new path is made only on the first
                    // rounded-outline draw.
                    if(path != null) {
                        path.reset();
                        outlinePath = path;
                    }else{
                        outlinePath = PathFactory.create();
                        renderNode.outlinePath = outlinePath;
                    }
                    RoundedOutline n = (RoundedOutline) outline;
                    LayerPath.addRoundRect(outlinePath, n.roundRect);
                    drawTarget.clipPath(outlinePath);
                }else if(outline instanceof PathOutline){
                    drawTarget.clipPath(((PathOutline)outline).path);
                }else{
                    Assertions.unexpectedBranch();
                    return;
                }
            }
        }

        // While the parent is tracking, this node is added to the parent's dependencies. One
        // dependency is held in a single field, and a second one moves both into a new MultiValue.
        if(parentLayer != null) {
            DependencyTracker offsLyer = parentLayer.dependencyTracker;
            if(!offsLyer.trackingInProgress){
                StateChecks.illegalState("Only add dependencies during a tracking");
            }
            MultiValue dependencies = (MultiValue) offsLyer.dependencies;
            if(dependencies != null) {
                dependencies.add(renderNode);
            }else {
                if((RenderLayer) offsLyer.dependency != null){
                    MultiValue emptySet = SetDefaults.EMPTY;
                    MultiValue newSet = new MultiValue();
                    RenderLayer previous = (RenderLayer)offsLyer.dependency;
                    previous.getClass();
                    newSet.add(previous);
                    newSet.add(renderNode);
                    offsLyer.dependencies = newSet;
                    offsLyer.dependency = null;
                }else{
                    offsLyer.dependency = renderNode;
                }

            }
            boolean childScopeBl;
            // If the node is found among the old dependencies it is removed from them and the
            // count stays as it is. Only a node that was not there before raises usageCount.
            MultiValue oldDependencies = (MultiValue)offsLyer.oldDependencies;
            if(oldDependencies != null){
                childScopeBl = !oldDependencies.remove(renderNode);
            }else{
                childScopeBl = ((RenderLayer) offsLyer.oldDependency) != renderNode;
                if(!childScopeBl) {
                    offsLyer.oldDependency = null;
                }
            }

            if(childScopeBl) {
                renderNode.usageCount += 1;
            }
        }

        // This cast assumes the target is an AndroidCanvasDrawer and throws ClassCastException
        // otherwise.
        AndroidCanvasDrawer androidCanvasDrawz = (AndroidCanvasDrawer)drawTarget;
        // A software canvas draws the content directly through a cached CanvasScope, while a
        // hardware canvas uses ownerLayer.draw.
        boolean drawerBl = androidCanvasDrawz.canvas.isHardwareAccelerated() ^ true;
        if(drawerBl) {
            CanvasScope cv = renderNode.drawScope;
            if(cv == null) {
                cv = new CanvasScope();
                renderNode.drawScope = cv;
            }

            DrawingContext drawContext = cv.context;
            ScreenDensity hwDensity = renderNode.density;
            LayoutDirectionMode hwDir = renderNode.layoutDirection;
            long tmpHolder = SizeConversions.toSize(renderNode.size);
            // The context's density, layout direction, canvas, size and layer are saved here and
            // restored in finally, so the outer scope is unchanged even if drawContent throws.
            ScreenDensity prevDensity = drawContext.getDensity();
            LayoutDirectionMode prevLayDir = drawContext.getLayoutDirection();
            DrawTarget prevCanvas = drawContext.getCanvas();
            long prevHold = drawContext.getSize();
            RenderLayer prevScope = (RenderLayer) drawContext.layer;
            drawContext.setDensity(hwDensity);
            drawContext.setLayoutDirection(hwDir);
            drawContext.setCanvas(drawTarget);
            drawContext.setSize(tmpHolder);
            drawContext.layer = renderNode;
            drawTarget.save();
            try {
                renderNode.drawContent(cv);
            }finally {
                drawTarget.restore();
                drawContext.setDensity(prevDensity);
                drawContext.setLayoutDirection(prevLayDir);
                drawContext.setCanvas(prevCanvas);
                drawContext.setSize(prevHold);
                drawContext.layer = prevScope;
            }
        }else{
            ownerLayer.draw(drawTarget);
        }
        // The restores run in reverse order of the saves: the clip first, then Z, then the outer
        // save.
        if(monitorBl) {
            drawTarget.restore();
        }

        if(shadowDetected) {
            drawTarget.disableZ();
        }
        if(!androidCanvasLayer) {
            androidCanvas2.restore();
        }
        // drawOffset returns to its entry value, which cancels the outset shift.
        renderNode.drawOffset = existingPosition;
    }


    /**
     * Returns the percentage of the view's area inside its global visible rect. For example, a
     * 200x100 view with a 200x50 visible rect gives 50.0. It returns 0 when nothing is visible or
     * the view has zero area.
     */
    public static final float getVisiblePercent(VideoView view) {
        // Throws NullPointerException if view is null.
        view.getClass();
        Rect rect = new Rect();
        if (view.getGlobalVisibleRect(rect)) {
            int visibleArea = (rect.height() * rect.width());
            int totalArea = view.getHeight() * view.getWidth();

            if (totalArea != 0) {
                return visibleArea * 100.0F / totalArea;
            } else {
                return 0.0F;
            }

        } else {
            return 0.0F;
        }

    }
}

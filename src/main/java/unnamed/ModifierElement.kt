/*
 * Builds and refreshes a PainterNodeImpl from the values it holds. create sets up a new node and
 * then assigns style. update pushes every value into an existing node, always passing false and
 * null for the fixed slots. equals and hashCode define when two elements count as the same
 * configuration.
 */
package unnamed

private class ModifierElement(
    val style: RenderWidgetState,
    val scope: FlowListener?,
    val source: Source?,
    val enabled: Boolean,
    val config: Config,
    val handler: Action,
) : PainterNodeElement<PainterNodeImpl>() {
    override fun create(): PainterNodeImpl {
        return PainterNodeImpl(
            scope,
            source,
            false,
            enabled,
            null,
            config,
            handler
        ).also { node ->
            node.style = style
        }
    }

    override fun update(node: PainterNodeImpl) {
        // Only a style change calls invalidate; the other values are pushed through node.update on
        // every call, whether they changed or not.
        if (node.style != style) {
            node.style = style
            invalidate(node)
        }
        node.update(
            scope,
            source,
            false,
            enabled,
            null,
            config,
            handler
        )
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        other as ModifierElement
        // style and handler are compared by identity while the other fields use equals, so an
        // equal but distinct style or handler object makes two elements unequal.
        return style === other.style &&
            scope == other.scope &&
            source == other.source &&
            enabled == other.enabled &&
            config == other.config &&
            handler === other.handler
    }

    override fun hashCode(): Int {
        var result = style.hashCode()
        result = 31 * result + (scope?.hashCode() ?: 0)
        result = 31 * result + (source?.hashCode() ?: 0)
        // 传给节点的固定 false 参数也参与哈希
        result = 31 * result + false.hashCode()
        result = 31 * result + enabled.hashCode()
        result = 31 * result + config.hashCode()
        result = 31 * result + handler.hashCode()
        return result
    }
}

/*
 * Describes a ProviderNode by nine values. It builds a new node from them, or copies them onto an
 * existing one. Its equals and hashCode compare those same values, some by identity and some by
 * equality.
 */
package unnamed

class ProviderFactory(
    val source: ProviderSource,
    val firstFactory: ItemFactory?,
    val secondFactory: ItemFactory?,
    val thirdFactory: ItemFactory?,
    val config: ProviderConfig,
    val mapper: ProviderMapper,
    val scope: ProviderScope,
    val dispatcher: ProviderDispatcher,
    val handler: ProviderHandler
) : PainterNodeElement() {
    override fun createInstance(): PainterNode =
        ProviderNode(source, firstFactory, secondFactory, thirdFactory, config, mapper, scope, dispatcher, handler)

    /**
     * The cast throws if the node given is not a ProviderNode.
     */
    override fun updateNode(node: PainterNode) {
        (node as ProviderNode).source = source
        node.firstFactory = firstFactory
        node.secondFactory = secondFactory
        node.thirdFactory = thirdFactory
        node.config = config
        node.mapper = mapper
        node.scope = scope
        node.dispatcher = dispatcher
        node.handler = handler
    }

    /**
     * Fields are combined with a factor of 31 and absent factories count as 0. Config and mapper
     * contribute the hash of their value, and the handler hash is added without a multiply.
     */
    override fun hashCode(): Int {
        var result = source.hashCode()
        result = 31 * result + (firstFactory?.hashCode() ?: 0)
        result = 31 * result + (secondFactory?.hashCode() ?: 0)
        result = 31 * result + (thirdFactory?.hashCode() ?: 0)
        result = 31 * result + config.value.hashCode()
        result = 31 * result + mapper.value.hashCode()
        result = 31 * result + dispatcher.hashCode()
        result += handler.hashCode()
        result = 31 * result + scope.hashCode()
        return result
    }

    /**
     * Source, scope and dispatcher must be the same instances. The three factories, config, mapper
     * and handler are compared with equals.
     */
    override fun equals(other: Any?): Boolean =
        other is ProviderFactory && other.source === source && other.firstFactory == firstFactory && other.secondFactory == secondFactory && other.thirdFactory == thirdFactory && other.config == config && other.mapper == mapper && other.scope === scope && other.dispatcher === dispatcher && other.handler == handler
}

/*
 * Builds JSON type adapters for collection or map types, chosen by the kind given at construction,
 * and returns null for any type whose raw class doesn't match. Element, key and value types come
 * from the resolved supertype's type arguments. Each gets an adapter from the context, wrapped in
 * a CompositeAdapter, and the SessionHolder supplies the factory passed to the container adapter.
 */
package unnamed;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Map;
import java.util.Properties;

/**
 * Adapt a {@link Collection} by its element type, or a {@link Map} by its key and value types.
 */
// AdapterFactory 的实现，用于产生 Collection 以及 Map 的类型适配器
public final  class CollectionMapAdapterFactory implements AdapterFactory {
    /**
     * 0 selects the collection branch; every other value, including 1, selects the map branch.
     */
    private  final int kind;
    private final SessionHolder constructorConstructor;

    // 通过构造函数初始化constructorConstructor属性，kind被供给决定是产生Collection还是Map相关适配器
    public CollectionMapAdapterFactory(SessionHolder constructorConstructor, int kind) {
        this.kind = kind;
        this.constructorConstructor = constructorConstructor;
    }
    //create()根据type合格与否，产生相应的typeAdapter：kind为0时产生Collection适配器，否则产生Map适配器，
    //Map的key为boolean.class或Boolean.class时，使用BuiltinAdapters#booleanAdapter
    @Override
    public final TypeAdapter create(JsonContext context, TypeKey typeKey){
        TypeAdapter result = null;
        Type type;
        Class rawType;
        switch(this.kind) {
            case 0:
                type = typeKey.type;
                rawType = typeKey.rawType;
                if (Collection.class.isAssignableFrom(rawType)) {
                    Type elementType = Object.class;
                    // Resolves the Collection supertype so that, e.g., a class extending
                    // ArrayList<String> still yields String, while a raw List keeps Object.
                    Type collectionType = TypeResolver.getSupertype(type, rawType, Collection.class);
                    if (collectionType instanceof ParameterizedType) {
                        // getActualTypeArguments方法可以获得泛型类型的泛型参数列表，数组中返回的参数类型按照声明的顺序
                        elementType = ((ParameterizedType)collectionType).getActualTypeArguments()[0];
                    }

                    TypeAdapter elementAdapter = context.getAdapter(new TypeKey<>(elementType));
                    CompositeAdapter elementWrapper = new CompositeAdapter(context, elementAdapter, elementType, 2);
                    InstanceFactory instanceFactory = this.constructorConstructor.getFactory(typeKey, false);
                    result = new CollectionAdapter(elementWrapper, instanceFactory, 0);
                }

                // The result stays null when the raw type isn't a Collection.
                return result;
            case 1:
            default:
                type = typeKey.type;
                rawType = typeKey.rawType;
                if (Map.class.isAssignableFrom(rawType)) {
                    Type[] typeArguments;
                    // Properties is fixed to String keys and values instead of being resolved from
                    // its declared supertype.
                    if (Properties.class.isAssignableFrom(rawType)) {
                        typeArguments = new Type[]{String.class, String.class};
                    } else {
                        Type mapType = TypeResolver.getSupertype(type, rawType, Map.class);
                        if (mapType instanceof ParameterizedType) {
                            typeArguments = ((ParameterizedType)mapType).getActualTypeArguments();
                        } else {
                            // A raw Map, e.g. HashMap without type arguments, falls back to Object
                            // for both key and value.
                            typeArguments = new Type[]{Object.class, Object.class};
                        }
                    }

                    Type keyType = typeArguments[0];
                    Type valueType = typeArguments[1];
                    TypeAdapter keyAdapter = keyType != boolean.class && keyType != Boolean.class
                            ? context.getAdapter(new TypeKey<>(keyType))
                            : BuiltinAdapters.booleanAdapter;

                    CompositeAdapter keyWrapper = new CompositeAdapter(context, keyAdapter, keyType, 2);
                    TypeAdapter valueAdapter = context.getAdapter(new TypeKey<>(valueType));
                    CompositeAdapter valueWrapper = new CompositeAdapter(context, valueAdapter, valueType, 2);
                    InstanceFactory instanceFactory = this.constructorConstructor.getFactory(typeKey, false);
                    // The map adapter takes this factory as its first argument, whereas the key
                    // and value wrappers take the context.
                    result = new CompositeAdapter(this, keyWrapper, valueWrapper, instanceFactory);
                }
                return result;
        }
    }
}

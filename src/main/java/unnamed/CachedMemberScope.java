/*
 * Member scope that serves a class's functions and properties from two memoized lists. Each list
 * is filled on first use by a MemberLoader, selector 0 for functions and 1 for properties, backed
 * by the given storage provider. Lookups by name filter the cached list, the all-descriptors query
 * returns both lists joined, and no classifier is ever contributed.
 */
package unnamed;

import java.util.Collection;
import java.util.List;

import kotlin.jvm.functions.Function1;

public final class CachedMemberScope extends MemberScopeBase {
    /**
     * Index 0 is used with functionsCache and index 1 with propertiesCache when calling
     * LazyGetter.getValue.
     */
    public static final PropertyHandle[] DELEGATED_PROPERTIES;
    public final ClassSymbol containingClass;
    public final boolean fromCompanion;
    public final MemoizedCache functionsCache;
    public final MemoizedCache propertiesCache;

    static {
        PropertyHandle[] propertyHandles = new PropertyHandle[2];
        propertyHandles[0] = ReflectionSupport.factory.property(new PropertyRef(CachedMemberScope.class, "functions", "getFunctions()Ljava/util/List;", 0));
        propertyHandles[1] = ReflectionSupport.factory.property(new PropertyRef(CachedMemberScope.class, "properties", "getProperties()Ljava/util/List;", 0));
        DELEGATED_PROPERTIES = propertyHandles;
    }

    public CachedMemberScope(StorageProvider storageProvider, ClassSymbol classSymbol, boolean fromCompanion) {
        super();
        this.containingClass = classSymbol;
        this.fromCompanion = fromCompanion;
        this.functionsCache = new MemoizedCache(storageProvider, new MemberLoader(this, 0));
        this.propertiesCache = new MemoizedCache(storageProvider, new MemberLoader(this, 1));
    }

    @Override
    public final Collection getContributedFunctions(PropertyKey name, LookupSite location) {
        PropertyHandle property = DELEGATED_PROPERTIES[0];
        // Each call builds a new list of every function whose name equals the requested one, so
        // overloads sharing a name are all returned; location is not consulted.
        Iterable<FunctionSymbol> iterable = (List) LazyGetter.getValue(this.functionsCache, property);
        DescriptorList descriptorList = new DescriptorList();
        for (FunctionSymbol function : iterable) {
            if (Checks.areEqual(function.getName(), name)) {
                descriptorList.add(function);
            }
        }
        return descriptorList;
    }

    @Override
    public final Collection getAllDescriptors(KindFilter kindFilter, Function1 nameFilter) {
        // Both filters are ignored: the result is all functions followed by all properties.
        return CollectionOps.plus((Collection) (List) LazyGetter.getValue(this.functionsCache, DELEGATED_PROPERTIES[0]), (Iterable) (List) LazyGetter.getValue(this.propertiesCache, DELEGATED_PROPERTIES[1]));
    }

    @Override
    public final ClassifierSymbol getContributedClassifier(PropertyKey name, LookupSite location) {
        // Always null, whatever the name.
        return null;
    }

    @Override
    public final Collection getContributedProperties(PropertyKey name, LookupSite location) {
        PropertyHandle property = DELEGATED_PROPERTIES[1];
        Iterable<PropertySymbol> iterable = (List) LazyGetter.getValue(this.propertiesCache, property);
        DescriptorList descriptorList = new DescriptorList();
        for (PropertySymbol propertySymbol : iterable) {
            if (Checks.areEqual(propertySymbol.getName(), name)) {
                descriptorList.add(propertySymbol);
            }
        }
        return descriptorList;
    }
}

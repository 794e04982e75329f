/*
 * The constructor stores the result of LazyValues.create over a ModuleDataFactory that wraps the
 * given source. The static block records a reflective reference to moduleData in
 * $$delegatedProperties.
 */
package unnamed;

public abstract class ModuleDataHolder {
    public static final DelegatedProperty[] $$delegatedProperties;
    public final LazyModuleData moduleData;

    static {
        MemberPropertyRef ref = new MemberPropertyRef(ModuleDataHolder.class, "moduleData",
                "getModuleData()Lorg/jetbrains/kotlin/descriptors/runtime/components/RuntimeModuleData;", 0);
        $$delegatedProperties = new DelegatedProperty[]{ReflectionSupport.factory.property(ref)};
    }

    public ModuleDataHolder(ModuleDataSource moduleData) {
        this.moduleData = LazyValues.create(null, new ModuleDataFactory(24, moduleData));
    }
}

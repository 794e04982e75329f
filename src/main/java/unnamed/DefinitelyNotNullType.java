/*
 * Wraps a simple Kotlin type as its definitely non-null form, printed as the inner type followed
 * by " & Any". Most behavior is delegated to the inner type through the delegating base. The
 * nullable flag is carried unchanged into every copy made by substitute, replaceAttributes and
 * wrap.
 */
package unnamed;

public final class DefinitelyNotNullType extends DelegatingChainBase implements TypeVariableLike, NotNullTypeMarker {

    public final SimpleKotlinType inner;
    public final boolean nullable;

    public DefinitelyNotNullType(final SimpleKotlinType inner, final boolean nullable) {
        this.inner = inner;
        this.nullable = nullable;
    }

    @Override
    public final boolean isTypeParameter() {
        AbstractType innerType = this.inner;
        innerType.getConstructor();
        // True only when the inner type's constructor is declared by a type parameter.
        return innerType.getConstructor().getDeclaration() instanceof TypeParameterDeclaration;
    }

    @Override
    public final boolean isEnabled() {
        return false;
    }

    @Override
    public final SimpleKotlinType withNullability(final boolean markNullable) {
        // Asking for nullable drops this wrapper and returns the inner type's nullable form;
        // asking for non-null keeps this wrapper as it is.
        if (markNullable) {
            return this.inner.withNullability(markNullable);
        }
        return this;
    }

    @Override
    public final UnwrappedType substitute(final AbstractType type) {
        type.getClass();
        // Substitution applies the non-null marking to the new type instead of keeping the old
        // inner type.
        return NotNullTypes.makeNotNull(type.unwrap(), this.nullable);
    }

    @Override
    public final SimpleKotlinType replaceAttributes(final TypeAttributes attributes) {
        attributes.getClass();
        return new DefinitelyNotNullType(this.inner.replaceAttributes(attributes), this.nullable);
    }

    @Override
    public final SimpleKotlinType delegate() {
        return this.inner;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        final AbstractType innerType = this.inner;
        sb.append(innerType);
        sb.append(" & Any");
        return sb.toString();
    }

    @Override
    public final DelegatingChainBase wrap(final SimpleChain delegate) {
        // The new delegate must be a SimpleKotlinType, or the cast fails.
        return new DefinitelyNotNullType((SimpleKotlinType) delegate, this.nullable);
    }
}

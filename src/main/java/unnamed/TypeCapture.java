/*
 * Models a captured type whose identity lives in its TypeCaptureData: it has no type parameters,
 * answers member lookups with a fresh captured-type error scope, and reports nullability and
 * attributes from its fields. Because every field is final, each change of nullability, attributes
 * or refiner produces a new instance through one of the two constructors. Copies made through the
 * mask constructor always get projectionFlag false, while withAnnotations keeps the current flag.
 */
package unnamed;

import java.util.List;

public final class TypeCapture extends TypeBase implements ContentSource {
    public final InferenceMode inferenceMode;
    public final TypeCaptureData constructorData;
    public final ResolvedType lowerType;
    public final AttributeSet attributes;
    public final boolean markedNullable;
    public final boolean projectionFlag;

    // Bit 8 of the mask selects empty attributes, bit 16 selects a non-nullable type
    public TypeCapture(InferenceMode inferenceMode, TypeCaptureData constructorData, ResolvedType lowerType, AttributeSet attributes, boolean z, int i) {
        // Example: mask 24 forces empty attributes and a non-nullable result whatever is passed;
        // the mask 32 used by the copy methods sets neither bit, so both arguments are kept.
        this(inferenceMode, constructorData, lowerType, (i & 8) != 0 ? AttributeSet.EMPTY : attributes, (i & 16) != 0 ? false : z, false);
    }

    public TypeCapture(InferenceMode inferenceMode, TypeCaptureData constructorData, ResolvedType lowerType, AttributeSet attributes, boolean markedNullable, boolean projectionFlag) {
        // inferenceMode, constructorData and attributes must be non-null or construction throws
        // NullPointerException; lowerType may be null.
        inferenceMode.getClass();
        constructorData.getClass();
        attributes.getClass();
        this.inferenceMode = inferenceMode;
        this.constructorData = constructorData;
        this.lowerType = lowerType;
        this.attributes = attributes;
        this.markedNullable = markedNullable;
        this.projectionFlag = projectionFlag;
    }

    @Override
    public List getParameters() {
        return EmptyItems.INSTANCE;
    }

    @Override
    public ConstructorNode getConstructor() {
        return this.constructorData;
    }

    @Override
    public LookupScope createScope() {
        return ErrorScopes.create(ErrorScopeType.CAPTURED_TYPE_SCOPE, true, new String[0]);
    }

    @Override
    public boolean isNullable() {
        return this.markedNullable;
    }

    @Override
    public ResolvedType withNullability(boolean z) {
        return new TypeCapture(this.inferenceMode, this.constructorData, this.lowerType, this.attributes, z, 32);
    }

    @Override
    public AttributeSet getAnnotations() {
        return this.attributes;
    }

    @Override
    public TypeBase withAnnotations(AttributeSet newAnnotations) {
        newAnnotations.getClass();
        return new TypeCapture(this.inferenceMode, this.constructorData, this.lowerType, newAnnotations, this.markedNullable, this.projectionFlag);
    }

    @Override
    public ResolvedType refineType(TypeRefiner refiner) {
        return refine(refiner);
    }

    @Override
    public TypeCapture refine(TypeRefiner refiner) {
        refiner.getClass();
        TypeCaptureData captureType = this.constructorData;
        captureType.getClass();
        ProjectionValue typeProjection = captureType.projection.refine(refiner);
        // A DispatchCallable is built only when the capture data has a bound; otherwise the
        // refined data gets null there.
        DispatchCallable dispatchCallable = captureType.bound != null ? new DispatchCallable(captureType, false, refiner, 28) : null;
        TypeCaptureData parent = captureType.parent;
        // The new data's parent is the oldest known one: refining A with no parent gives parent A,
        // and refining that result gives A again, not the intermediate data.
        TypeCaptureData original = parent == null ? captureType : parent;
        ResolvedType lower = this.lowerType;
        // The lower type is carried over as is, not refined.
        ResolvedType refinedLower = lower != null ? lower : null;
        return new TypeCapture(this.inferenceMode, new TypeCaptureData(typeProjection, dispatchCallable, original, captureType.kind), refinedLower, this.attributes, this.markedNullable, 32);
    }

    @Override
    public TypeBase withNullabilityOnly(boolean z) {
        AttributeSet currentAttributes = this.attributes;
        return new TypeCapture(this.inferenceMode, this.constructorData, this.lowerType, currentAttributes, z, 32);
    }
}

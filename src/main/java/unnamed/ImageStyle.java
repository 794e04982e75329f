/*
 * Immutable value for an image's layout: height and max height, aspect ratio, a resize-mode
 * string, corner radius, and top and bottom margins. equals, hashCode and toString each cover all
 * seven fields in declaration order, so equal styles hash alike.
 */
package unnamed;

public final class ImageStyle
{
	public final float height;
	public final float maxHeight;
	public final float aspectRatio;
	public final String resizeMode;
	public final float borderRadius;
	public final float marginTop;
	public final float marginBottom;

	public ImageStyle(final float height, final float maxHeight, final float aspectRatio, final String resizeMode, final float borderRadius, final float marginTop, final float marginBottom)
	{
		this.height = height;
		this.maxHeight = maxHeight;
		this.aspectRatio = aspectRatio;
		this.resizeMode = resizeMode;
		this.borderRadius = borderRadius;
		this.marginTop = marginTop;
		this.marginBottom = marginBottom;
	}

	/**
	 * Floats are compared with Float.compare, so NaN equals NaN while 0.0f and -0.0f differ.
	 * resizeMode is compared by calling equals on this side, so it must not be null.
	 */
	@Override
	public final boolean equals(final Object o)
	{
		if (this != o) {
			if (o instanceof ImageStyle) {
				final ImageStyle imageStyle = (ImageStyle) o;
				if (Float.compare(this.height, imageStyle.height) == 0 && Float.compare(this.maxHeight, imageStyle.maxHeight) == 0 && Float.compare(this.aspectRatio, imageStyle.aspectRatio) == 0 && this.resizeMode.equals(imageStyle.resizeMode) && Float.compare(this.borderRadius, imageStyle.borderRadius) == 0 && Float.compare(this.marginTop, imageStyle.marginTop) == 0 && Float.compare(this.marginBottom, imageStyle.marginBottom) == 0) {
					return true;
				}
			}
			return false;
		}
		return true;
	}

	@Override
	public final int hashCode()
	{
		// Starts from height's hash times 31 and folds each following field in through the helpers
		// with multiplier 31. marginBottom's hash is added last.
		return Float.hashCode(this.marginBottom) + HashCodeUtils.mixFloat(this.marginTop, HashCodeUtils.mixFloat(this.borderRadius, HashCodeUtils.mixString(HashCodeUtils.mixFloat(this.aspectRatio, HashCodeUtils.mixFloat(this.maxHeight, Float.hashCode(this.height) * 31, 31), 31), 31, this.resizeMode), 31), 31);
	}

	@Override
	public final String toString()
	{
		// Produces ImageStyle(height=..., ..., marginBottom=...) with the fields in declaration
		// order, built through shared helpers.
		final StringBuilder builder = AppendableRange.builderOf("ImageStyle(height=", this.height, ", maxHeight=", this.maxHeight, ", aspectRatio=");
		builder.append(this.aspectRatio);
		builder.append(", resizeMode=");
		builder.append(this.resizeMode);
		builder.append(", borderRadius=");
		ChainInfo.appendFloatPair(builder, this.borderRadius, ", marginTop=", this.marginTop, ", marginBottom=");
		return ExceptionsH.finish(builder, this.marginBottom, ")");
	}
}

// Stand-in for fbjni's DoNotStrip annotation: marks code that native code reaches, so shrinkers keep it.
package com.facebook.proguard.annotations

@Retention(AnnotationRetention.BINARY)
@Target(
  AnnotationTarget.CLASS, AnnotationTarget.FUNCTION, AnnotationTarget.FIELD, AnnotationTarget.CONSTRUCTOR,
  AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.PROPERTY_SETTER, AnnotationTarget.PROPERTY
)
annotation class DoNotStrip

// Stand-in for Expo modules core's records: a class whose @Field properties are filled from a JS object.
package expo.modules.kotlin.records

interface Record

/** Marks a property of a [Record] that is read from the JS object's key of the same name, or of [key]. */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class Field(val key: String = "")

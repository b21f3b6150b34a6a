/*
 * Holds one nullable value; value returns it unchanged, null included.
 */
package util

/**
 * A value that may be absent, for streams that cannot carry null.
 */
class Optional<T>(private val value: T?) {
    fun value(): T? = value
}

/*
 * Reads a whole file into one byte array, so it must fit in memory.
 */
package common

import java.io.File

object FileReader {
    /** The whole file; throws IOException when it cannot be read. */
    fun read(file: File): ByteArray = file.readBytes()
}

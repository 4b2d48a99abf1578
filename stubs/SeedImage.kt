// Stand-in for the app's server, which cannot be had: draws the picture behind a seeded image
// message (a small PNG whose colours follow the file name), so the image viewer has something to show.
package br.com.mivolin.messenger.stubs

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream

internal object SeedImage {
    fun png(name: String, width: Int = 240, height: Int = 160): ByteArray {
        val h = name.hashCode()
        val (r0, g0, b0) = Triple(h and 0xFF, (h shr 8) and 0xFF, (h shr 16) and 0xFF)
        val raw = ByteArrayOutputStream()
        for (y in 0 until height) {
            raw.write(0) // filter: none
            for (x in 0 until width) {
                raw.write((r0 + x) and 0xFF)
                raw.write((g0 + y) and 0xFF)
                raw.write((b0 + (x xor y)) and 0xFF)
            }
        }
        val idat = ByteArrayOutputStream().also { out -> DeflaterOutputStream(out).use { it.write(raw.toByteArray()) } }.toByteArray()
        val ihdr = ByteArrayOutputStream().also {
            DataOutputStream(it).apply { writeInt(width); writeInt(height); write(8); write(2); write(0); write(0); write(0) }
        }.toByteArray()
        val png = ByteArrayOutputStream()
        png.write(byteArrayOf(0x89.toByte(), 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A))
        chunk(png, "IHDR", ihdr)
        chunk(png, "IDAT", idat)
        chunk(png, "IEND", ByteArray(0))
        return png.toByteArray()
    }

    private fun chunk(out: ByteArrayOutputStream, type: String, data: ByteArray) {
        val d = DataOutputStream(out)
        d.writeInt(data.size)
        val typeBytes = type.toByteArray(Charsets.US_ASCII)
        d.write(typeBytes)
        d.write(data)
        val crc = CRC32().apply { update(typeBytes); update(data) }
        d.writeInt(crc.value.toInt())
    }
}

/*
 * Represents a byte string as a list of byte arrays without joining them, and uses the directory
 * to map logical positions to positions inside those arrays. For segment i, directory[i] is its
 * cumulative end offset and directory[segments.size + i] is its start position inside segments[i],
 * so its length is directory[i] minus the previous end. Encoding, text, substring and case
 * conversions first copy every byte into a new contiguous ByteString. Digest, hashing, range
 * comparison and writing to a Buffer walk the segments in place.
 */
package okio

import bytestring.segmentIndex
import java.security.MessageDigest

/**
 * Passes an empty array to the ByteString constructor; the overrides below read bytes from
 * segments and directory instead.
 */
internal class SegmentedByteString (
    @Transient internal val segments: Array<ByteArray>,
    // Cumulative end offset of each segment, followed by each segment's start position in its array.
    @Transient internal val directory: IntArray
) : ByteString(ByteString.EMPTY.data) {
    /** Returns a copy as a non-segmented byte string. */
    private fun toByteString(): ByteString = ByteString(joinSegments())

    /**
     * Each conversion here joins all segments into one new array before delegating, so it costs
     * time and memory proportional to size.
     */
    override fun base64(): String = toByteString().base64()
    override fun base64Url(): String = toByteString().base64Url()
    override fun hex(): String = toByteString().hex()
    override fun utf8(): String = toByteString().utf8()
    override fun toAsciiUppercase(): ByteString = toByteString().toAsciiUppercase()
    override fun substring(beginIndex: Int, endIndex: Int): ByteString =
        toByteString().substring(beginIndex, endIndex)
    /**
     * Returns a fresh joined copy, not an array shared with the segments.
     */
    override fun internalArray(): ByteArray = toByteArray()

    override fun  digest(algorithm: String): ByteString {
        val messageDigest = MessageDigest.getInstance(algorithm)
        // s holds the previous segment's cumulative end, so nextSegmentOffset - s is the current
        // segment's length and each slice is fed to the digest in order.
        var s = 0
        for (segmentIndex in segments.indices) {
            val segmentPos = directory[segments.size + segmentIndex]
            val nextSegmentOffset = directory[segmentIndex]
            messageDigest.update(segments[segmentIndex], segmentPos, nextSegmentOffset - s)
            s = nextSegmentOffset
        }
        return ByteString(messageDigest.digest()!!)
    }

    override fun toByteArray(): ByteArray {
        return joinSegments()
    }

    /**
     * The last cumulative end is the total length: directory [3, 8, 2, 0] describes segments of 3
     * and 5 bytes, starting at positions 2 and 0, and a size of 8.
     */
    override fun getSize(): Int = directory[segments.size - 1]

    override fun internalGet(pos: Int): Byte {
        checkOffsetAndCount(size.toLong(), pos.toLong(), 1L)
        val segment = segmentIndex(this, pos)
        // With directory [3, 8, 2, 0] and pos 5 in segment 1, segmentOffset is 3 and segmentPos is
        // 0, so the byte is read from segments[1][2].
        val segmentOffset = if (segment == 0) 0 else directory[segment - 1]
        val segmentPos = directory[segments.size + segment]
        return segments[segment][pos - segmentOffset + segmentPos]
    }

    override fun rangeEquals(
        offset: Int,
        other: ByteString,
        otherOffset: Int,
        byteCount: Int
    ): Boolean {
        // Rejects ranges that run past the end of this string; a byteCount of zero with an
        // in-range offset returns true without entering the loop.
        if (offset < 0 || offset > size - byteCount) return false
        var s = offset
        var otherPos: Int = otherOffset
        var segment = segmentIndex(this, offset)
        val end = s + byteCount
        while (s < end) {
            val segmentOffset = if (segment == 0) 0 else directory[segment - 1]
            val segmentSize = directory[segment] - segmentOffset
            val segmentPos = directory[segments.size + segment]
            // count stops at the end of the range or of this segment, whichever comes first. With
            // directory [3, 8, 2, 0], offset 2 and byteCount 4, segment 0 gives count 1 and
            // segment 1 gives count 3.
            val count = minOf(end, segmentSize + segmentOffset) - s
            // Comparison is delegated to other, which is given this segment's array at the
            // translated position.
            if (!other.rangeEquals(otherPos, segments[segment],
                    segmentPos + (s - segmentOffset), count)) {
                return false
            }
            otherPos += count
            s += count
            segment++
        }
        return true
    }

    override fun rangeEquals(
        offset: Int,
        other: ByteArray,
        otherOffset: Int,
        byteCount: Int
    ): Boolean {
        // This overload also checks that the range fits inside other before any bytes are
        // compared.
        if (offset < 0 || offset > size - byteCount ||
            otherOffset < 0 || otherOffset > other.size - byteCount
        ) {
            return false
        }
        var s = offset
        var otherPos: Int = otherOffset
        var segment = segmentIndex(this, offset)
        val end = s + byteCount
        while (s < end) {
            val segmentOffset = if (segment == 0) 0 else directory[segment - 1]
            val segmentSize = directory[segment] - segmentOffset
            val segmentPos = directory[segments.size + segment]
            val count = minOf(end, segmentSize + segmentOffset) - s
            if (!segments[segment].arrayRangeEquals(
                    segmentPos + (s - segmentOffset), other, otherPos, count)) {
                return false
            }
            otherPos += count
            s += count
            segment++
        }
        return true
    }

    override fun hashCode(): Int {
        // A cached value of zero means not yet computed.
        var result = hashCode
        if (result != 0) return result
        result = 1
        var s = 0
        for (segmentIndex in segments.indices) {
            val segmentPos = directory[segments.size + segmentIndex]
            val nextSegmentOffset = directory[segmentIndex]
            val segment = segments[segmentIndex]
            val segmentSize = nextSegmentOffset - s
            var i = segmentPos
            val limit = segmentPos + segmentSize
            while (i < limit) {
                // Same formula as java.util.Arrays.hashCode over the joined bytes, starting from 1
                // and multiplying by 31 per byte.
                result = 31 * result + segment[i]
                i++
            }
            s = nextSegmentOffset
        }
        hashCode = result
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        // Matches any ByteString of equal size and content, segmented or not.
        if (other is ByteString && other.size == size &&
            rangeEquals(0, other, 0, size)
        ) {
            return true
        }
        return false
    }

    internal fun joinSegments(): ByteArray {
        val result = ByteArray(size)
        var resultPos = 0
        var s = 0
        for (segmentIndex in segments.indices) {
            val segmentPos = directory[segments.size + segmentIndex]
            val nextSegmentIndex = directory[segmentIndex]
            // The length comes from the difference of consecutive cumulative ends, and resultPos
            // advances by it so the slices land back to back.
            val segmentSize = nextSegmentIndex - s
            segments[segmentIndex].copyInto(result, resultPos, segmentPos, segmentPos + segmentSize)
            resultPos += segmentSize
            s = nextSegmentIndex
        }
        return result
    }

    override fun toString() = toByteString().toString()

    override fun write(buffer: Buffer, offset: Int, byteCount: Int) {
        var s = offset
        val end = offset + byteCount
        var segment = segmentIndex(this, offset)
        while (s < end) {
            val segmentOffset = if (segment == 0) 0 else directory[segment - 1]
            val segmentSize = directory[segment] - segmentOffset
            val segmentPos = directory[segments.size + segment]

            val count = minOf(end, segmentSize + segmentOffset) - s
            // The new Segment points into this string's array with shared set and owner cleared,
            // so the buffer references the bytes instead of copying them.
            val tail = Segment(
                data = segments[segment],
                pos = segmentPos + (s - segmentOffset),
                limit = segmentPos + (s - segmentOffset) + count,
                shared = true,
                owner = false
            )
            // An empty buffer gets a one-node circular list. Otherwise head.prev is the current
            // tail, and the new segment is pushed after it.
            if (buffer.head == null) {
                tail.prev = tail
                tail.next = tail
                buffer.head = tail
            } else {
                buffer.head!!.prev!!.push(tail)
            }
            s += count
            segment++
        }
        // The size is increased once, by the full byteCount, after every slice has been linked.
        buffer.size += byteCount
    }

    override fun toAsciiLowercase(): ByteString = toByteString().toAsciiLowercase()
}

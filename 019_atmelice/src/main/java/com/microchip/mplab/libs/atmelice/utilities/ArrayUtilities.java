package com.microchip.mplab.libs.atmelice.utilities;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public final class ArrayUtilities {
  /**
   * Splits data into consecutive copies of size bytes, the last one shorter if the length is not a
   * multiple. Ten bytes with size 4 give 4, 4 and 2. size must be positive, since zero throws
   * ArithmeticException.
   */
  public static List<byte[]> chunk(byte[] data, int size) {
    int count = data.length / size;
    int overhang = data.length % size;

    List<byte[]> chunks = new ArrayList<>(count + (overhang == 0 ? 0 : 1));

    for (int i = 0; i < count; i++) {
      chunks.add(Arrays.copyOfRange(data, i * size, (i * size) + size));
    }

    if (overhang > 0) {
      chunks.add(Arrays.copyOfRange(data, data.length - overhang, data.length));
    }

    return chunks;
  }

  /**
   * Like chunk, but the short last chunk is padded with fill up to size, so every chunk has the
   * same length.
   */
  public static List<byte[]> chunkAndAlign(byte[] data, final int size, final byte fill) {

    final List<byte[]> exploded = chunk(data, size);
    extendLastElement(exploded, size, fill);

    return exploded;
  }

  /**
   * If the last array is not the size of the packet buffer, we extend it to the size of the buffer and fill the extra
   * bytes with the filler value.
   *
   * @param exploded Array of arrays to be examined and extended
   */
  private static void extendLastElement(List<byte[]> exploded, int size, byte fill) {
    // An empty data array leaves the list empty, so this throws IndexOutOfBoundsException.
    final byte[] last = exploded.get(exploded.size() - 1);
    if (last.length != size) {
      extendArray(size, fill, last, exploded);
    }
  }

  protected static void extendArray(final int size, final byte fill, byte[] last, List<byte[]> exploded) {
    final byte[] replaced = new byte[size];
    Arrays.fill(replaced, fill);
    System.arraycopy(last, 0, replaced, 0, last.length);
    exploded.set(exploded.size() - 1, replaced);
  }


  /**
   * Joins an ordered list of byte arrays.
   *
   * @param c the collection of arrays to join
   * @return a ByteBuffer setup for reading the joined arrays
   */
  public static ByteBuffer join(final Collection<byte[]> c) {
    // Sizes the buffer to the total length so every put fits exactly.
    final ByteBuffer joined = ByteBuffer.allocate(c.stream()
      .map(arr -> arr.length).collect(Collectors.summingInt(Integer::intValue)));
    c.stream().forEach(joined::put);
    // Rewind moves position back to zero so the caller reads from the start.
    joined.rewind();
    return joined;
  }


  /**
   * Two or more byte arrays can be joined by listing them as arguments
   *
   * @param c the arrays to join
   * @return a ByteBuffer to read the entire buffer of joined arrays
   */
  public static ByteBuffer join(final byte[]... c) {
    List<byte[]> buffers = Arrays.asList(c);
    return join(buffers);
  }

  /**
   * Just like join(byte[]...), but for ByteBuffers
   *
   * @param buffers the byte buffers to join
   * @return a ByteBuffer to read the entire buffer of joined byte buffers
   */
  public static ByteBuffer join(final ByteBuffer... buffers) {
    // Uses capacity, not remaining, so each buffer contributes all its bytes whatever its current
    // position.
    final ByteBuffer joined = ByteBuffer.allocate(Arrays.stream(buffers).mapToInt(Buffer::capacity).sum());
    Arrays.stream(buffers).forEach(buf -> joined.put(duplicateAndRewind(buf)));
    joined.rewind();
    return joined;
  }

  // duplicate so the position of the passed buffer stays untouched
  private static ByteBuffer duplicateAndRewind(ByteBuffer buffer) {
    ByteBuffer b = buffer.duplicate();
    b.rewind();
    return b;
  }

  /**
   * returns a byte array that holds the integers as 'unsigned bytes'
   *
   * @param ints an int array to be converted
   * @return a byte array of the converted ints
   */
  public static byte[] bytes(final int... ints) {
    ByteBuffer buffer = ByteBuffer.allocate(ints.length);
    // Keeps only the low 8 bits of each int, so 0x1FF becomes 0xFF and -1 becomes 0xFF.
    IntStream.of(ints).forEachOrdered(i -> buffer.put((byte) ((i) & 0xFF)));
    return buffer.array();
  }

  public static byte[] repeat(final int value, final int repeat) {
    // repeat(0xFF, 3) gives three bytes of 0xFF.
    return bytes(IntStream.generate(() -> value).limit(repeat).toArray());
  }

  private ArrayUtilities() {
    throw new IllegalStateException("Utility class");
  }
}

package oracle.adf.view.rich.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Base64;
import java.util.zip.GZIPOutputStream;

/**
 * Turns serializable objects into strings.
 */
public final class SerializationUtils
{
  private SerializationUtils()
  {
  }

  /**
   * Returns the Java serialization of an object as Base64 text.
   * 
   * @param obj - A serializable object
   * @param compress - true to gzip the serialized bytes before they are encoded
   * @return the serialized form as text
   * @throws IOException if the object, or an object it refers to, cannot be serialized
   */
  public static String toString(
    Serializable obj,
    boolean      compress
    ) throws IOException
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // Without compression, the object stream writes straight into the byte buffer.
    OutputStream out = compress ? new GZIPOutputStream(bytes) : bytes;
    // The stream header is written here, so with compression it is inside the gzip data too.
    ObjectOutputStream objectOut = new ObjectOutputStream(out);
    try
    {
      objectOut.writeObject(obj);
    }
    finally
    {
      // Closing finishes the gzip trailer before the bytes are read.
      objectOut.close();
    }
    // Standard Base64 with padding, so the text may contain '+', '/' and '='.
    return Base64.getEncoder().encodeToString(bytes.toByteArray());
  }
}

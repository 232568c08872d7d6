/*
 * Tests the entries that pair a class with a text form of an object. The serializable entry stores
 * its value as gzip-compressed Java serialization encoded in Base64, which _read reverses. A plain
 * ClassEntry built from the same type and text matches it in one direction only. The exception
 * entry keeps the exception's toString in place of a serialized value, and it never equals a
 * serializable entry with the same type and text.
 */
package oracle.adf.view.rich.automation.test.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.util.Base64;
import java.util.zip.GZIPInputStream;

import oracle.adf.view.rich.util.SerializationUtils;

import org.junit.Test;

public class ClassEntryTest
{
  @Test
  public void serializableEntryHoldsTheSerializedObject() throws Exception
  {
    SerializableClassEntry entry = new SerializableClassEntry("abc");
    assertEquals(String.class, entry.getType());
    // The stored value has to be Base64-decoded and gunzipped before ordinary deserialization
    // gives the string back.
    assertEquals("abc", _read(entry.getValue(), true));
    // With false, SerializationUtils.toString writes the same form without gzip, and 42 comes back
    // boxed as an Integer.
    assertEquals(42, _read(SerializationUtils.toString(42, false), false));
  }

  @Test
  public void entriesMatchOnTypeValueAndKind() throws IOException
  {
    SerializableClassEntry entry = new SerializableClassEntry("abc");
    assertEquals(entry, new SerializableClassEntry("abc"));
    assertEquals(entry.hashCode(), new SerializableClassEntry("abc").hashCode());
    assertNotEquals(entry, new SerializableClassEntry("abd"));

    // A plain entry with the same type and value equals the serializable entry and has the same
    // hash code, but the reverse comparison is false.
    ClassEntry plain = new ClassEntry(String.class, entry.getValue());
    assertEquals(plain, entry);
    assertEquals(plain.hashCode(), entry.hashCode());
    assertFalse(entry.equals(plain));

    // An exception entry with the same type and value is another kind of entry.
    final String value = entry.getValue();
    // The anonymous exception's toString returns the serialized text, so this entry carries the
    // same type and value as the serializable one.
    SerializationExceptionClassEntry other = new SerializationExceptionClassEntry(String.class, new Exception()
    {
      public String toString()
      {
        return value;
      }
    });
    assertFalse(entry.equals(other));
    assertFalse(other.equals(entry));
  }

  @Test
  public void exceptionEntryRecordsWhySerializationFailed()
  {
    Object notSerializable = new Object();
    try
    {
      // Wrapping the object in an array still fails, because serializing the array serializes its
      // element.
      new SerializableClassEntry(new Object[] { notSerializable });
      throw new AssertionError("an object that cannot be serialized gave an entry");
    }
    catch (IOException e)
    {
      assertTrue(e instanceof NotSerializableException);
      SerializationExceptionClassEntry entry = new SerializationExceptionClassEntry(Object[].class, e);
      assertEquals(e.toString(), entry.getValue());
      // toString joins the class, a colon and the value in square brackets.
      assertEquals("class [Ljava.lang.Object;:[" + e + "]", entry.toString());
      assertEquals(entry, new SerializationExceptionClassEntry(Object[].class, e));
      // A different exception gives a different toString, so the two entries differ.
      assertNotEquals(entry, new SerializationExceptionClassEntry(Object[].class, new NotSerializableException()));
    }
  }

  /**
   * Reverses the entry encoding: Base64-decodes the text, optionally gunzips it, then reads one
   * object.
   */
  private static Object _read(String value, boolean compressed) throws Exception
  {
    InputStream in = new ByteArrayInputStream(Base64.getDecoder().decode(value));
    return new ObjectInputStream(compressed ? new GZIPInputStream(in) : in).readObject();
  }
}

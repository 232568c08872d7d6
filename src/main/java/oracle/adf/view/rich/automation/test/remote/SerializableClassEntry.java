package oracle.adf.view.rich.automation.test.remote;

import java.io.IOException;
import java.io.Serializable;

import oracle.adf.view.rich.util.SerializationUtils;

/**
 * Specialization of ClassEntry for Serializable objects.
 */
public class SerializableClassEntry extends ClassEntry
{
  /**
   * Creates a new SerializableClassEntry with the type and value of the specified serializable object.
   * 
   * @param obj - A serializable object instance
   * @throws IOException if the object cannot be serialized
   */
  public SerializableClassEntry(
  	Serializable obj
  	
  	) throws IOException
  {
  	// The value stored is the object's serialized string form; an IOException from serialization
  	// leaves no entry built.
  	super(obj.getClass(), SerializationUtils.toString(obj, true));
  }
  
  public boolean equals(
  	Object 	obj
  	)
  {    	
  	// Equality also needs the other object to be a SerializableClassEntry, so an entry of another
  	// subclass with the same type and value does not match.
  	return (super.equals(obj) && obj instanceof SerializableClassEntry);
  }
  
  public String toString()
  {
  	return getType() + ":" + getValue();
  }
  
  private static final long			serialVersionUID = 1L;
}

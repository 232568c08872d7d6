package oracle.adf.view.rich.automation.test.remote;

import java.io.Serializable;

/**
 * An entry that pairs a class with a string value standing for an instance of it. Two entries
 * are equal when their types and values are.
 */
public class ClassEntry implements Serializable
{
  /**
   * Creates a new ClassEntry.
   * 
   * @param type - Object type
   * @param value - String value for the object
   */
  public ClassEntry(
  	Class<?>	type,
  	
  	String	value
  	)
  {
  	_type = type;
  	_value = value;
  }
  
  public Class<?> getType()
  {
  	return _type;
  }
  
  public String getValue()
  {
  	return _value;
  }
  
  public int hashCode()
  {
  	// A null value hashes as 0, matching equals, which treats two null values as equal. The type
  	// must not be null.
  	return (31 * _type.hashCode() + ((_value == null) ? 0 : _value.hashCode()));
  }
  
  public boolean equals(
  	Object 	obj
  	)
  {
  	if (!(obj instanceof ClassEntry))
  	  return false;
  	ClassEntry other = (ClassEntry)obj;
  	// The type is compared with equals, so entries of the same class and value are equal.
  	return (_type.equals(other._type) &&
  	        ((_value == null) ? (other._value == null) : _value.equals(other._value)));
  }
  
  private final Class<?>	_type;
  private final String		_value;
  
  private static final long 		serialVersionUID = 1L;
}

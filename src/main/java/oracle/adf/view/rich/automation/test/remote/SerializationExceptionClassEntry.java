package oracle.adf.view.rich.automation.test.remote;

/**
 * Specialization of ClassEntry used to represent serialization exceptions
 * encountered for a serializable object.
 */
public class SerializationExceptionClassEntry extends ClassEntry
{
  /**
   * Creates a new SerializationExceptionClassEntry with the specified type and the exception that caused the 
   * serialization problem.
   * 
   * @param cl - Object type
   * @param t - Exception
   */
  public SerializationExceptionClassEntry(
  	Class<?>	cl,
  	
  	Throwable	t
  	)
  {
  	// The exception text becomes the entry value, so t must not be null.
  	super(cl, t.toString());
  	_cause = t;
  }
  
  /**
   * Gets the exception associated with this entry.
   * 
   * @return Exception
   */
  public Throwable getCause()
  {
  	return _cause;
  }
  
  public int hashCode()
  {
  	// The cause is mixed into the hash so that entries differing only by cause tend to hash apart,
  	// keeping hashCode in step with equals.
  	return (31 * super.hashCode() + _cause.hashCode());
  }
  
  public boolean equals(
  	Object 	obj
  	)
  {    	
  	// Entries match only when type, value and cause are all equal; the cause is compared with its
  	// own equals method.
  	return (super.equals(obj) && obj instanceof SerializationExceptionClassEntry && 
  	        getCause().equals(((SerializationExceptionClassEntry)obj).getCause()));
  }
  
  public String toString()
  {
  	return getType() + ":[" + getValue() + "]";
  }
  
  private Throwable _cause;
  
  private static final long 		serialVersionUID = 1L;
}

package oracle.adf.view.rich.automation.test;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;

/**
 * Soft verification for tests. A failed verify is recorded and the test goes on; the recorded
 * failures fail the test when it ends, after the subclasses' own tear down has run.
 */
public abstract class Verify
{
  /**
   * Records a failure with the message when the condition is false.
   */
  public void verifyTrue(String message, boolean condition)
  {
    if (!condition)
    {
      _recordFailure(message);
    }
  }

  /**
   * Records a failure when the actual value does not equal the expected one.
   */
  public void verifyEquals(String message, Object expected, Object actual)
  {
    // Null equals only null. Otherwise the expected value's equals decides.
    verifyTrue(message + " expected:<" + expected + "> but was:<" + actual + ">",
               (expected == null) ? (actual == null) : expected.equals(actual));
  }

  /**
   * Records a failure unless the actual value equals the expected one and is of the same class,
   * so an Integer 1 does not satisfy a Long 1.
   */
  public void verifyValueAndClass(Object expected, Object actual, String message)
  {
    // A null on either side skips the class check. The value check still requires both to be null.
    boolean sameClass = (expected == null) || (actual == null) ||
                        expected.getClass().equals(actual.getClass());
    verifyTrue(message + " expected:<" + _describe(expected) + "> but was:<" + _describe(actual) + ">",
               sameClass && ((expected == null) ? (actual == null) : expected.equals(actual)));
  }

  /**
   * Runs after every other tear down of the test: fails the test with all the failures that the
   * verify methods recorded, and forgets them for the next test.
   */
  @After
  public void verifyNoFailuresRecorded()
  {
    if (_failures.isEmpty())
    {
      return;
    }
    StringBuilder message = new StringBuilder(_failures.size() + " verification(s) failed:");
    for (String failure : _failures)
    {
      message.append("\n  ").append(failure);
    }
    // Cleared before the throw, so the list is empty however the test ends.
    _failures.clear();
    throw new AssertionError(message.toString());
  }

  private void _recordFailure(String message)
  {
    // Each failure goes to standard error when it happens, and again in the final error.
    System.err.println("Verification failed: " + message);
    _failures.add(message);
  }

  private static String _describe(Object value)
  {
    return (value == null) ? "null" : value + " (" + value.getClass().getName() + ")";
  }

  private final List<String> _failures = new ArrayList<String>();
}

/*
 * Runs a nested Verify subclass through JUnitCore to show how verify methods behave. Each failed
 * verification is recorded and the test method goes on. The method fails only at its end, with one
 * message that counts and lists every recorded failure in order.
 */
package oracle.adf.view.rich.automation.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

public class VerifyTest
{
  public static class Sample extends Verify
  {
    @Test
    public void failsLate()
    {
      verifyTrue("first check", false);
      verifyEquals("ints", 3, 3);
      // 1L and 1 are equal numbers of different classes, so this check fails and its message names
      // both classes.
      verifyValueAndClass(1L, 1, "number class");
      verifyValueAndClass("a", "a", "same string");
      // This step is reached only because the failed verifications above did not throw at once.
      _STEPS.add("went on");
    }

    @Test
    public void passes()
    {
      verifyEquals("null", null, null);
      verifyValueAndClass(2L, 2L, "same long");
    }
  }

  @Test
  public void recordedFailuresFailTheTestAtItsEnd()
  {
    Result result = JUnitCore.runClasses(Sample.class);
    assertEquals(2, result.getRunCount());
    assertEquals(1, result.getFailureCount());
    String message = result.getFailures().get(0).getMessage();
    assertTrue(message, message.startsWith("2 verification(s) failed:\n  first check"));
    assertTrue(message, message.contains("number class expected:<1 (java.lang.Long)> but was:<1 (java.lang.Integer)>"));
    assertEquals("[went on]", _STEPS.toString());
  }

  /**
   * It is static so the instance that JUnitCore creates for Sample and this outer test see the
   * same list.
   */
  private static final List<String> _STEPS = new ArrayList<String>();
}

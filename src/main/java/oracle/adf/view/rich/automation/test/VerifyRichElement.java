package oracle.adf.view.rich.automation.test;

/**
 * Verifications on the rendered size of a rich component. A failed check is recorded through
 * {@link Verify} and fails the test at its end.
 */
public interface VerifyRichElement
{
  /**
   * Verifies the offset width and height of a component; -1 for either skips that check.
   */
  void verifyComponentDimensions(String locator, int expectedOffsetWidth, int expectedOffsetHeight);

  /**
   * Verifies that the offset width and height of a component lie within the ranges given, both
   * ends included; -1 for either bound of a range skips that check.
   */
  void verifyComponentDimensionsWithinRange(String locator,
                                            int minimumExpectedOffsetWidth,
                                            int maximumExpectedOffsetWidth,
                                            int minimumExpectedOffsetHeight,
                                            int maximumExpectedOffsetHeight);
}

package oracle.adf.view.rich.automation.test;

import java.util.List;
import java.util.Map;

import org.openqa.selenium.Dimension;
import org.openqa.selenium.Point;
import org.openqa.selenium.WebElement;

/**
 * Locator-based DOM queries and actions. Each deprecated do-style method is paired with a
 * WebDriver-style replacement declared after it.
 */
public interface RichElement extends VerifyRichElement
{

  /**
   * Get the attribute value from the dom state
   * @param attr
   */
  String getAttribute(String attr);


  /**
   * Takes no locator, so it reports bounds for the document body rather than for a chosen element.
   */
  PageBounds getBodyBounds();
  
  /**
   * Returns the computed style of the element.
   * @param locator
   * @return The computed style mapping of an element.
   */
  public Map<String, String> getComputedStyle(String locator);

  /**
   * Get the value from the dom state
   * @param locator
   */
  String getElementValue(String locator);

  /**
   * Returns the upper-case DOM node name of the element specified.
   * 
   * @param locator
   * @return The node name of the element specified.
   * @deprecated use {@link #getTagName(String)} instead
   */
  @Deprecated
  String getElementNodeName(String locator);


  /**
   * Returns the node tag name of an element specified.
   * 
   * @param locator
   * @return The node tag name of the element specified.
   */
  String getTagName(String locator);

  /**
   * Returns the text of the element specified.
   * 
   * @param locator
   * @return The text value of the element specified. "null" is not returned if the text value is
   *         null.
   */
  String getElementText(String locator);

  /**
   * Returns the value of the element specified. For select and checkboxes, the returned value is
   * the text of the selected item for select element or "checked" or "not checked" for checkbox
   * elements. For buttons and links, the returned value is the link text. For input elements, the
   * returned value is the input text. Use {@link #getTagName(String)} to understand what kind of
   * element it is.
   * 
   * @param locator
   * @return The value of the element
   */
  String getValue(String locator);

  /**
   * Gets the bounds of an element
   * 
   * @param locator
   * @return the bounds within the document
   * @see RichElement.PageBounds
   */
  PageBounds getElementPageBounds(String locator);

  /**
   * Gets the client dimensions of an element
   * 
   * @param locator
   * @return the dimensions of the client view area of the element
   * @see RichElement.ElementDimensions
   */
  ElementDimensions getElementClientDimensions(String locator);

  /**
   * Gets the value of a property of an ADF Faces component found at a specified locator
   * @param locator
   * @param propertyName
   * @return the component value
   */
  Object getRichComponentProperty(String locator, String propertyName);

  /**
   * Checks if the specified text pattern is present on this page
   * 
   * @param pattern A pattern to match with the text of the page
   * @return true if pattern matches the text, false otherwise
   */
  boolean isTextPresent(String pattern);

  /**
   * Determines if the specified element is editable
   * 
   * @param locator an element locator
   * @return true if the input element is editable, false otherwise
   * 
   * @deprecated use {@link #isEnabled(String)} instead
   */
  @Deprecated
  boolean isEditable(String locator);

  /**
   * This is the replacement for isEditable, and RichTestBase.verifyEditable checks editability
   * through this method.
   */
  boolean isEnabled(String locator);

  /**
   * Verifies an element is present for a given locator
   * 
   * @param locator the locator of an element
   * @return true if an element exists; false otherwise
   */
  boolean isElementPresent(String locator);

  /**
   * Verifies an element is visible for given a locator
   * 
   * @param locator the locator of an element
   * @return true if the element is visible; false otherwise
   * @deprecated use {@link #isDisplayed(String)} instead
   */
  @Deprecated
  boolean isElementVisible(String locator);

  /**
   * This is the replacement for isElementVisible.
   */
  boolean isDisplayed(String locator);
  
  public boolean isSelected(String locator);

  /**
   * Clicks an element identified by locator
   * 
   * @param locator an element locator
   * @deprecated use {@link #click(String)} instead
   */
  @Deprecated
  void doClick(String locator);
  
  public void click(String locator);
  
  public void clear(String locator);

  /**
   * Returns a list rather than one element, so a locator matching nothing can yield an empty list.
   */
  public List<WebElement> findElements(String locator);
  
  public String getCssValue(String locator, String propertyName);
  
  public Point getLocation(String locator);
  
  public Dimension getSize(String locator);

  public void submit(String locator);

  /**
   * Double-clicks on an element identified by locator by performing a sequence of a mouseDown
   * mouseUp mouseDown mouseUp mouseDblClk commands
   * 
   * @param locator an element locator
   * @deprecated use {@link #doubleClick(String)} instead
   */
  @Deprecated
  void doDoubleClick(String locator);
  public void doubleClick(String locator);

  /**
   * Right clicks on an element identified by locator by performing a sequence of a mouseDown
   * mouseUp contextMenu commands
   * 
   * @param locator an element locator
   * @deprecated use {@link #contextClick(String)} instead
   */
  @Deprecated
  void doRightClick(String locator);
    public void contextClick(String locator);

  /**
   * Clicks on an element by performing a sequence of a mouseDown mouseUp click command.
   * 
   * @param locator Element identifier
   * @deprecated use {@link #click(String)} instead
   */
  @Deprecated
  void doMouseClick(String locator);

  /**
   * Deprecated in favour of select below, which names its first parameter as a select-element
   * locator.
   */
  @Deprecated
  void doSelect(String locator, String optionLocator);
  public void select(String selectLocator, String optionLocator);

  /**
   * Deprecated in favour of deselect below.
   */
  @Deprecated
  void doDeselect(String locator, String optionLocator);
  public void deselect(String selectLocator, String optionLocator);

  /**
   * Types text into an element identified by locator
   * 
   * @param locator an element locator
   * @param text text to type into the element
   * @deprecated use {@link #sendKeys(String, CharSequence...)} instead
   */
  @Deprecated
  void doType(String locator, CharSequence text);
  /**
   * Varargs, so several sequences can be typed in one call, unlike the single text of doType.
   */
  public void sendKeys(String locator, CharSequence... text);
  
  /**
   * The four booleans say which modifier keys (control, alt, shift, meta) are held during the key
   * event; keyDown and keyUp take the same set of flags.
   */
  public void keyPress(String locator, int keyCode, boolean controlKeyDown, boolean altKeyDown,
                       boolean shiftKeyDown, boolean metaKeyDown);

  public void keyDown(String locator, int keyCode, boolean controlKeyDown, boolean altKeyDown,
                       boolean shiftKeyDown, boolean metaKeyDown);
  public void keyUp(String locator, int keyCode, boolean controlKeyDown, boolean altKeyDown,
                       boolean shiftKeyDown, boolean metaKeyDown);
  
  public void waitForElementPresent(String locator);
  
  public void waitForElementNotPresent(String locator);




  /**
   * A bounding box of an element on the screen. The top, right, bottom and left are document-wide Y
   * or X values, e.g. top is not the distance from the top of a parent, it is the top edge of the
   * page.
   * 
   */
  public static class PageBounds
  {
    /**
     * @param top
     * @param right
     * @param left
     * @param bottom
     */
    public PageBounds(double top, double right, double left, double bottom)
    {
      // The constructor order is top, right, left, bottom, which differs from the order that
      // toString prints, so take care to pass arguments in the right positions.
      this.top = top;
      this.right = right;
      this.left = left;
      this.bottom = bottom;
    }

    public double getHeight()
    {
      // Page Y grows downward, so bottom is at least top for a laid-out box; with top 10 and
      // bottom 40 the height is 30. Reversed inputs give a negative height rather than an error.
      return this.bottom - this.top;
    }

    public double getWidth()
    {
      // For example, left 5 and right 105 give a width of 100.
      return this.right - this.left;
    }

    public String toDimensionsString()
    {
      return "{ width: " + this.getWidth() + ", height: " + this.getHeight() + " }";
    }

    @Override
    public String toString()
    {
      return "{ top: " + top + ", right: " + right + ", bottom: " + bottom + ", left: " + left +
             " }";
    }

    public final double top;

    public final double right;

    public final double left;

    public final double bottom;
  }


  /**
   * Represents the clientHeight and clientWidth properties of an element.
   * 
   */
  public static class ElementDimensions
  {

    /**
     * @param width
     * @param height
     */
    public ElementDimensions(double width, double height)
    {
      // Unlike PageBounds, these are client-area sizes taken directly, not differences between
      // edges.
      this.width = width;
      this.height = height;
    }

    @Override
    public String toString()
    {
      return "{ width: " + width + ", height: " + height + " }";
    }

    public final double height;

    public final double width;

  }


}
